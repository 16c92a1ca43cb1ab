package tiles;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in tile server for the GPS viewer's map, a test program, not part of the app. It answers
 * GET /{z}/{x}/{y}.png on localhost with a generated 256x256 PNG tile: a light background, a grid
 * and the tile's z/x/y written on it; any other path gets 404. Point the tile provider setting
 * (gpsviewerTileProvider, or the own cache) at it:
 *
 *   java stubs/tiles/TileServer.java [PORT]      (default port 8090: http://localhost:8090)
 */
public class TileServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", TileServer::answer);
		server.start();
		System.out.println("tile stand-in on http://localhost:" + port);
	}

	private static void answer(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().split("/");
		byte[] body;
		int status = 200;
		if (p.length == 4 && p[1].matches("\\d+") && p[2].matches("\\d+") && p[3].matches("\\d+\\.png")) {
			body = tile(p[1] + "/" + p[2] + "/" + p[3].substring(0, p[3].length() - 4));
			ex.getResponseHeaders().set("Content-Type", "image/png");
		} else {
			status = 404;
			body = "no tile".getBytes();
		}
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] tile(String zxy) throws IOException {
		BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(235, 240, 225));
		g.fillRect(0, 0, 256, 256);
		g.setColor(new Color(200, 205, 190));
		for (int i = 0; i < 256; i += 32) {
			g.drawLine(i, 0, i, 255);
			g.drawLine(0, i, 255, i);
		}
		g.setColor(Color.gray);
		g.drawRect(0, 0, 255, 255);
		g.setColor(Color.darkGray);
		g.drawString(zxy, 10, 20);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
