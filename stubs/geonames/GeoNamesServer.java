package geonames;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the geonames web service at http://ws.geonames.org, a test program, not part of
 * the app. The app keeps that address and reaches the stand-in as its http proxy (settings: use
 * a proxy, host localhost, port PORT), so requests arrive with the absolute URI; requests for
 * another host are refused (502). It answers
 *   GET /srtm3, /srtm1, /astergdem or /gtopo30 ?lat=LAT&lng=LON   the altitude in metres, one line,
 *                                                computed from the position
 *   GET /findNearbyPostalCodes?placename=NAME    XML with <lat> and <lng> of the place from a
 *                                                small table, an empty <geonames/> for other names
 *
 *   java stubs/geonames/GeoNamesServer.java [PORT]   (default port 8091)
 */
public class GeoNamesServer {
	private static final String[][] PLACES = { { "Berlin", "52.52", "13.405" }, { "Hamburg", "53.551", "9.994" },
			{ "München", "48.137", "11.575" }, { "Munich", "48.137", "11.575" }, { "Köln", "50.938", "6.96" },
			{ "Frankfurt", "50.111", "8.682" }, { "Stuttgart", "48.776", "9.183" }, { "Wien", "48.208", "16.373" },
			{ "Zürich", "47.377", "8.541" } };

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
	}

	/** Starts the stand-in on the port (0: a free one) and returns the running server. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", GeoNamesServer::answer);
		server.start();
		System.out.println("geonames stand-in: http proxy localhost:" + server.getAddress().getPort());
		return server;
	}

	/** The altitude of the position: hills of up to 400 m over a plain at 300 m. */
	public static int altitude(double lat, double lon) {
		return (int) Math.round(300 + 400 * Math.abs(Math.sin(lat * 20) * Math.cos(lon * 20)));
	}

	private static void answer(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		Map<String, String> q = new HashMap<>();
		if (uri.getRawQuery() != null) {
			for (String p : uri.getRawQuery().split("&")) q.put(p.substring(0, p.indexOf('=') + 1), URLDecoder.decode(p.substring(p.indexOf('=') + 1), "UTF-8"));
		}
		String path = uri.getPath(), body;
		int code = 200;
		try {
			if (uri.getHost() != null && !uri.getHost().equals("ws.geonames.org")) {
				code = 502;
				body = "only ws.geonames.org is served here\n";
			} else if (path.matches("/(srtm3|srtm1|astergdem|gtopo30)")) {
				body = altitude(Double.parseDouble(q.get("lat=")), Double.parseDouble(q.get("lng="))) + "\n";
			} else if (path.equals("/findNearbyPostalCodes")) {
				body = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n<geonames>\n";
				for (String[] p : PLACES) {
					if (p[0].equalsIgnoreCase(String.valueOf(q.get("placename=")).trim())) {
						body += "<code>\n<name>" + p[0] + "</name>\n<lat>" + p[1] + "</lat>\n<lng>" + p[2] + "</lng>\n</code>\n";
						break;
					}
				}
				body += "</geonames>\n";
			} else {
				code = 404;
				body = "unknown request " + path + "\n";
			}
		} catch (RuntimeException e) {
			code = 400;
			body = e + "\n";
		}
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}
}
