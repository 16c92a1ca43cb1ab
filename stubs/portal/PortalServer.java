package portal;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in web portal for the web sync (HTTPDevice, HTTPService) and the update check, a test
 * program, not part of the app. It keeps each account's files in FOLDER/USER/ and answers, on
 * localhost below /bxpportal/ (the web domain setting http://localhost:PORT/bxpportal/):
 *   GET  logfile.php                                one text line: the last upload
 *   GET  USER/PATH                                  a stored file (export.dat, tracks, profiles ...)
 *   POST any script, multipart parts datei, username, password and optional dir:
 *                                                   stores USER/[DIR/]FILENAME
 *   GET  any script?type=Tracks|Profile&username=USER
 *                                                   the stored .tcx or .tur files, one path a line
 * and GET /version.txt with FOLDER/version.txt (made with 4.2.0 if missing; write a higher
 * version into it to see the update notice). Every answer carries Content-Length. Each account
 * USER:PASSWORD (default user:user, the program's default) starts with an empty export.dat;
 * an upload with another password is refused with 403.
 *
 *   java stubs/portal/PortalServer.java FOLDER [PORT [USER:PASSWORD ...]]   (default port 8089)
 */
public class PortalServer {
	private static final String PREFIX = "/bxpportal/";

	public static void main(String[] args) throws IOException {
		start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089, Arrays.copyOfRange(args, Math.min(2, args.length), args.length));
	}

	/** Starts the portal on the port (0: a free one) and returns the running server. */
	public static HttpServer start(final File folder, int port, String... accounts) throws IOException {
		final Map<String, String> passwords = new HashMap<>();
		for (String a : accounts.length > 0 ? accounts : new String[] { "user:user" }) {
			String user = a.substring(0, a.indexOf(':'));
			passwords.put(user, a.substring(a.indexOf(':') + 1));
			File log = new File(folder, user + "/export.dat");
			log.getParentFile().mkdirs();
			log.createNewFile();
		}
		File version = new File(folder, "version.txt");
		if (!version.exists()) Files.write(version.toPath(), "4.2.0\n".getBytes());
		final String[] last = { "no upload yet" };
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/version.txt", ex -> answer(ex, 200, Files.readAllBytes(version.toPath())));
		server.createContext(PREFIX, ex -> {
			try {
				String path = ex.getRequestURI().getPath().substring(PREFIX.length());
				String query = ex.getRequestURI().getRawQuery();
				if (ex.getRequestMethod().equals("POST")) {
					Map<String, byte[]> parts = parts(ex);
					String user = text(parts, "username"), dir = text(parts, "dir").replace('\\', '/');
					String name = text(parts, "filename");
					if (!text(parts, "password").equals(passwords.get(user)) || !parts.containsKey("datei")) {
						answer(ex, 403, "wrong user, password or file\n".getBytes());
						return;
					}
					File f = file(folder, user + "/" + (dir.isEmpty() ? "" : dir + "/") + name);
					f.getParentFile().mkdirs();
					Files.write(f.toPath(), parts.get("datei"));
					last[0] = new Date() + " " + user + " uploaded " + f.getName();
					answer(ex, 200, ("stored " + f.getName() + "\n").getBytes());
				} else if (query != null && query.contains("type=")) {
					Map<String, String> q = new HashMap<>();
					for (String p : query.split("&")) q.putIfAbsent(p.substring(0, p.indexOf('=') + 1), URLDecoder.decode(p.substring(p.indexOf('=') + 1), "UTF-8"));
					Path home = file(folder, q.get("username=")).toPath();
					String ext = q.get("type=").equals("Profile") ? ".tur" : ".tcx";
					String list = "";
					if (Files.isDirectory(home)) {
						try (Stream<Path> s = Files.walk(home)) {
							list = s.filter(p -> p.toString().toLowerCase().endsWith(ext)).map(p -> home.relativize(p).toString().replace('\\', '/') + "\n").sorted().collect(Collectors.joining());
						}
					}
					answer(ex, 200, list.getBytes(StandardCharsets.UTF_8));
				} else if (path.endsWith("logfile.php")) {
					answer(ex, 200, (last[0] + "\n").getBytes());
				} else {
					File f = file(folder, path);
					if (f.isFile()) answer(ex, 200, Files.readAllBytes(f.toPath()));
					else answer(ex, 404, ("not found: " + path + "\n").getBytes());
				}
			} catch (RuntimeException | IOException e) {
				answer(ex, 400, (e + "\n").getBytes());
			}
		});
		server.start();
		System.out.println("portal on http://localhost:" + server.getAddress().getPort() + PREFIX + ", files in " + folder);
		return server;
	}

	/** The file below the folder; a name leading out of it is refused. */
	private static File file(File folder, String name) {
		if (name == null || name.isEmpty() || Arrays.asList(name.split("[/\\\\]")).contains("..")) throw new IllegalArgumentException("bad name " + name);
		return new File(folder, name);
	}

	private static String text(Map<String, byte[]> parts, String name) {
		return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8).trim() : "";
	}

	/** The parts of a multipart/form-data body by name; a file part's name also under "filename". */
	private static Map<String, byte[]> parts(HttpExchange ex) throws IOException {
		String boundary = ex.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		String body = "\r\n" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new HashMap<>();
		for (String part : body.split(Pattern.quote("\r\n--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(h < 0 ? "" : part.substring(0, h));
			if (!m.find()) continue;
			parts.put(m.group(1), part.substring(h + 4).getBytes(StandardCharsets.ISO_8859_1));
			if (m.group(3) != null) parts.put("filename", m.group(3).getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
