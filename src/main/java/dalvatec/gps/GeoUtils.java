package dalvatec.gps;

import dalvatec.tour.TrackPoint;

import java.awt.Point;

/**
 * Geographic and screen geometry helpers for tracks and maps.
 */
public class GeoUtils {

	/**
	 * Screen direction of a segment, by the signs of its x and y steps (y grows downwards).
	 */
	public enum Direction {
		N(0, -1), NE(1, -1), E(1, 0), SE(1, 1), S(0, 1), SW(-1, 1), W(-1, 0), NW(-1, -1), UNDEF(0, 0);

		private final int sx;
		private final int sy;

		private Direction(int sx, int sy) {
			this.sx = sx;
			this.sy = sy;
		}
	}

	public enum RouteDirection { LEFT, RIGHT, UNDEF };

	/** Mean earth radius in metres. */
	private static final double EarthRadius = 6371000.0;

	/**
	 * Great-circle (haversine) distance of two points in metres.
	 */
	public static double getDist(TrackPoint p1, TrackPoint p2) {
		double lat1 = Math.toRadians(p1.getLat());
		double lat2 = Math.toRadians(p2.getLat());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(p2.getLon() - p1.getLon());
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EarthRadius * Math.asin(Math.min(1.0, Math.sqrt(a)));
	}

	/**
	 * Pixel distance of two screen points.
	 */
	public static double getDistanceGeom(int x1, int y1, int x2, int y2) {
		return Math.hypot(x2 - x1, y2 - y1);
	}

	/**
	 * Converts pixels to km when screenWidth pixels span screenKm km.
	 */
	public static double getKmValue(double pixels, double screenWidth, double screenKm) {
		return pixels * screenKm / screenWidth;
	}

	/**
	 * Converts km to pixels when screenWidth pixels span screenKm km.
	 */
	public static double getPixValue(double km, double screenKm, double screenWidth) {
		return km * screenWidth / screenKm;
	}

	/**
	 * The point km kilometres from 'from' on the line towards 'to'.
	 */
	public static Point getNewCoordinates(Point from, Point to, double km, double screenWidth, double screenKm) {
		double len = getDistanceGeom(from.x, from.y, to.x, to.y);
		if (len == 0) {
			return new Point(from);
		}
		double f = getPixValue(km, screenKm, screenWidth) / len;
		return new Point((int) Math.round(from.x + (to.x - from.x) * f), (int) Math.round(from.y + (to.y - from.y) * f));
	}

	public static Direction getDirection(Point from, Point to) {
		int sx = Integer.signum(to.x - from.x);
		int sy = Integer.signum(to.y - from.y);
		for (Direction d : Direction.values()) {
			if (d.sx == sx && d.sy == sy) {
				return d;
			}
		}
		return Direction.UNDEF;
	}

	/**
	 * Turn from the first segment to the second, given their directions and pixel extents (dx, dy
	 * as absolute values). A clockwise turn on the screen is RIGHT.
	 */
	public static RouteDirection getRouteDirection(Direction dir1, Direction dir2, int dx1, int dy1, int dx2, int dy2) {
		long cross = (long) dir1.sx * dx1 * dir2.sy * dy2 - (long) dir1.sy * dy1 * dir2.sx * dx2;
		if (cross > 0) {
			return RouteDirection.RIGHT;
		} else if (cross < 0) {
			return RouteDirection.LEFT;
		}
		return RouteDirection.UNDEF;
	}
}
