package dalvatec.gpsviewer;

import dalvatec.gps.TCXDefinitions;
import dalvatec.gps.Track;
import dalvatec.tour.TrackPoint;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.jxmapviewer.JXMapKit;
import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.OSMTileFactoryInfo;
import org.jxmapviewer.input.CenterMapListener;
import org.jxmapviewer.painter.Painter;
import org.jxmapviewer.viewer.DefaultTileFactory;
import org.jxmapviewer.viewer.GeoPosition;
import org.jxmapviewer.viewer.empty.EmptyTileFactory;

/**
 * The tile map of the GPS viewer: tiles from &lt;base&gt;/{z}/{x}/{y}.png, and drawn over them the
 * overlay tracks, the track line (with its points and directions on demand), course points,
 * waypoints, pictures, the highlighted position and an info line. Screen points are those of
 * getMainMap(), where the viewer listens for clicks.
 */
public class MapPanel extends JXMapKit implements Painter<JXMapViewer> {

	private static final long serialVersionUID = -2730845614117620924L;

	/** Pick radius for overlay points, in pixels. */
	private static final int PickDistance = 8;
	/** Screen distance between two direction arrows, in pixels. */
	private static final int ArrowDistance = 60;
	/** Zoom level of a new map (jxmapviewer counts 0 as the closest view). */
	private static final int DefaultZoom = 8;

	private String onlineTileProvider = null;
	private Vector<GeoPosition> trackPts = new Vector<GeoPosition>();
	private Vector<GeoPosition> pictures = new Vector<GeoPosition>();
	private Track waypoints = null;
	private Track coursePoints = null;
	private Map<String, Track> overlays = null;
	private GeoPosition highlightPos = null;
	private String infoMessage = "";
	private boolean fitPending = false;

	private Color lineColor = Color.red;
	private Color overlayColor = Color.blue;
	private Color pointColor = Color.black;
	private int lineWidth = 3;
	private boolean showTrackPoints = false;
	private boolean showWaypoints = true;
	private boolean showOverlayPoints = false;
	private boolean showTrackDirections = false;

	private ImageIcon photosymbol, flagsymbol, startsymbol, bulletsymbol, bulletsmallsymbol;
	private ImageIcon courseLeftIcon, courseRightIcon, courseGeneralIcon;

	/**
	 * A map without tiles.
	 */
	public MapPanel() {
		this(null, true, 0.0, 0.0);
	}

	/**
	 * @param tileProvider base URL of the tiles (http: or file:), null for none
	 * @param showControls show the mini map and the zoom controls
	 * @param homeLat latitude of the start position
	 * @param homeLon longitude of the start position
	 */
	public MapPanel(String tileProvider, boolean showControls, double homeLat, double homeLon) {
		setTileFactory(tileProvider == null ? new EmptyTileFactory() : new DefaultTileFactory(new Tiles(trim(tileProvider))));
		setMiniMapVisible(showControls);
		setZoomSliderVisible(showControls);
		setZoomButtonsVisible(showControls);
		setAddressLocationShown(false);
		JXMapViewer map = getMainMap();
		// a double click selects points in the viewer instead of centring the map
		for (MouseListener l : map.getMouseListeners()) {
			if (l instanceof CenterMapListener) {
				map.removeMouseListener(l);
			}
		}
		map.setOverlayPainter(this);
		setZoom(DefaultZoom);
		setAddressLocation(new GeoPosition(homeLat, homeLon));
		// a track shown before the map has a size is fitted once it gets one
		map.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				if (fitPending) {
					fit();
				}
			}
		});
	}

	/**
	 * OSM tile names under the base URL; a tile missing from a file: cache is taken from the online
	 * provider.
	 */
	private class Tiles extends OSMTileFactoryInfo {
		Tiles(String base) {
			super("dalvaTec", base);
		}

		@Override
		public String getTileUrl(int x, int y, int zoom) {
			String url = super.getTileUrl(x, y, zoom);
			if (onlineTileProvider != null && url.startsWith("file:") && !new File(URI.create(url)).exists()) {
				return onlineTileProvider + url.substring(getBaseURL().length());
			}
			return url;
		}
	}

	private static String trim(String url) {
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	public void setOnlineTileProvider(String url) {
		onlineTileProvider = (url == null || url.length() == 0) ? null : trim(url);
	}

	public int getZoom() {
		return getMainMap().getZoom();
	}

	public int getMapWidth() {
		return getMainMap().getWidth();
	}

	/**
	 * Positions of the left and right map edge at half height: lat1, lon1, lat2, lon2. Their
	 * distance is the width of the map (getMapWidth pixels).
	 */
	public double[] getMapBounds() {
		JXMapViewer map = getMainMap();
		GeoPosition a = map.convertPointToGeoPosition(new Point(0, map.getHeight() / 2));
		GeoPosition b = map.convertPointToGeoPosition(new Point(map.getWidth(), map.getHeight() / 2));
		return new double[] { a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude() };
	}

	public void gotoPosition(double lat, double lon) {
		setCenterPosition(new GeoPosition(lat, lon));
	}

	/**
	 * Screen point of a position.
	 */
	public Point getUserPt(double lat, double lon) {
		Point2D p = getMainMap().convertGeoPositionToPoint(new GeoPosition(lat, lon));
		return new Point((int) Math.round(p.getX()), (int) Math.round(p.getY()));
	}

	/**
	 * Position (lat, lon) of a screen point.
	 */
	public double[] getTrackPt(int x, int y) {
		GeoPosition g = getMainMap().convertPointToGeoPosition(new Point(x, y));
		return new double[] { g.getLatitude(), g.getLongitude() };
	}

	/**
	 * Appends the position of a screen point to the drawn track and returns it (lat, lon).
	 */
	public double[] addTrackPt(int x, int y) {
		double[] pos = getTrackPt(x, y);
		addTrackPt(pos[0], pos[1]);
		return pos;
	}

	public void addTrackPt(double lat, double lon) {
		trackPts.add(new GeoPosition(lat, lon));
		repaint();
	}

	public int getTrackPtSize() {
		return trackPts.size();
	}

	public void removeTrackPt(int idx) {
		trackPts.remove(idx);
		repaint();
	}

	/**
	 * The overlay point nearest to a screen point within the pick radius, as the hash code of its
	 * track, its index and its position (lat, lon); null if none.
	 */
	public double[] isOverlayPt(int x, int y) {
		double[] found = null;
		double best = PickDistance;
		if (overlays != null) {
			for (Track t : overlays.values()) {
				for (int i = 0; t.isVisible() && i < t.size(); i++) {
					TrackPoint tp = t.getTrackPt(i);
					double d = (tp.getLat() == 0 || tp.getLon() == 0) ? best : getUserPt(tp.getLat(), tp.getLon()).distance(x, y);
					if (d < best) {
						best = d;
						found = new double[] { t.hashCode(), i, tp.getLat(), tp.getLon() };
					}
				}
			}
		}
		return found;
	}

	/**
	 * Shows the track and fits the map to it.
	 */
	public void showTrack(Track track, int altThreshold) {
		updateTrack(track, altThreshold);
		fit();
	}

	/**
	 * Shows the changed track without moving the map. Points with latitude or longitude 0 are left
	 * out.
	 */
	public void updateTrack(Track track, int altThreshold) {
		trackPts.clear();
		for (int i = 0; track != null && i < track.size(); i++) {
			TrackPoint tp = track.getTrackPt(i);
			if (tp.getLat() != 0 && tp.getLon() != 0) {
				trackPts.add(new GeoPosition(tp.getLat(), tp.getLon()));
			}
		}
		repaint();
	}

	private void fit() {
		fitPending = getMainMap().getWidth() == 0;
		if (!fitPending && trackPts.size() > 0) {
			// the library needs a box of some height and width: one point, or points on one
			// latitude or longitude, get a neighbour that differs in both
			HashSet<GeoPosition> box = new HashSet<GeoPosition>(trackPts);
			box.add(new GeoPosition(trackPts.get(0).getLatitude() + 1e-6, trackPts.get(0).getLongitude() + 1e-6));
			getMainMap().zoomToBestFit(box, 0.8);
		}
	}

	public void showCoursePoints(Track track, ImageIcon left, ImageIcon right, ImageIcon general) {
		coursePoints = track;
		courseLeftIcon = left;
		courseRightIcon = right;
		courseGeneralIcon = general;
		repaint();
	}

	public void showWaypoints(Track argWaypoints) {
		waypoints = argWaypoints;
		repaint();
	}

	/**
	 * The overlay tracks to draw (a live map: changes show with the next repaint).
	 */
	public void setOverlays(Map<String, Track> argOverlays) {
		overlays = argOverlays;
		repaint();
	}

	public void addPicture(double lat, double lon) {
		pictures.add(new GeoPosition(lat, lon));
	}

	public void removeAllPictures() {
		pictures.clear();
	}

	/**
	 * Marks a position; 0, 0 removes the mark.
	 */
	public void highlight(double lat, double lon) {
		highlightPos = (lat == 0 && lon == 0) ? null : new GeoPosition(lat, lon);
		repaint();
	}

	public void setInfoMessage(String msg) {
		infoMessage = msg;
		repaint();
	}

	/**
	 * @param cursorType a java.awt.Cursor type
	 */
	public void changeCursor(int cursorType) {
		getMainMap().setCursor(Cursor.getPredefinedCursor(cursorType));
	}

	@Override
	public void paint(Graphics2D g0, JXMapViewer map, int width, int height) {
		Graphics2D g = (Graphics2D) g0.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (overlays != null) {
			for (Track t : overlays.values()) {
				if (t.isVisible()) {
					Vector<Point> pts = new Vector<Point>();
					for (int i = 0; i < t.size(); i++) {
						if (t.getTrackPt(i).getLat() != 0 && t.getTrackPt(i).getLon() != 0) {
							pts.add(getUserPt(t.getTrackPt(i).getLat(), t.getTrackPt(i).getLon()));
						}
					}
					drawLine(g, pts, overlayColor, showOverlayPoints ? bulletsmallsymbol : null);
				}
			}
		}
		Vector<Point> pts = new Vector<Point>();
		for (GeoPosition p : trackPts) {
			pts.add(getUserPt(p.getLatitude(), p.getLongitude()));
		}
		drawLine(g, pts, lineColor, null);
		if (showTrackPoints) {
			g.setColor(pointColor);
			for (Point p : pts) {
				g.fillOval(p.x - lineWidth, p.y - lineWidth, 2 * lineWidth, 2 * lineWidth);
			}
		}
		if (showTrackDirections) {
			drawDirections(g, pts);
		}
		if (pts.size() > 0) {
			drawIcon(g, startsymbol, pts.firstElement(), null);
		}
		for (int i = 0; coursePoints != null && i < coursePoints.coursePointSize(); i++) {
			TrackPoint cp = coursePoints.getCoursePt(i);
			ImageIcon icon = cp.getType() == TCXDefinitions.CoursePointType.Left.getValue() ? courseLeftIcon
					: (cp.getType() == TCXDefinitions.CoursePointType.Right.getValue() ? courseRightIcon : courseGeneralIcon);
			drawIcon(g, icon, getUserPt(cp.getLat(), cp.getLon()), cp.getName());
		}
		for (int i = 0; showWaypoints && waypoints != null && i < waypoints.size(); i++) {
			TrackPoint wp = waypoints.getTrackPt(i);
			drawIcon(g, flagsymbol, getUserPt(wp.getLat(), wp.getLon()), wp.getName());
		}
		for (GeoPosition p : pictures) {
			drawIcon(g, photosymbol, getUserPt(p.getLatitude(), p.getLongitude()), null);
		}
		if (highlightPos != null) {
			Point p = getUserPt(highlightPos.getLatitude(), highlightPos.getLongitude());
			if (bulletsymbol != null) {
				drawIcon(g, bulletsymbol, p, null);
			} else {
				g.setColor(pointColor);
				g.drawOval(p.x - 6, p.y - 6, 12, 12);
			}
		}
		if (infoMessage != null && infoMessage.length() > 0) {
			int w = g.getFontMetrics().stringWidth(infoMessage);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
			g.setColor(Color.white);
			g.fillRoundRect(5, 5, w + 10, 20, 6, 6);
			g.setComposite(AlphaComposite.SrcOver);
			g.setColor(Color.black);
			g.drawString(infoMessage, 10, 20);
		}
		g.dispose();
	}

	private void drawLine(Graphics2D g, Vector<Point> pts, Color color, ImageIcon pointIcon) {
		g.setColor(color);
		g.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		for (int i = 1; i < pts.size(); i++) {
			g.drawLine(pts.get(i - 1).x, pts.get(i - 1).y, pts.get(i).x, pts.get(i).y);
		}
		for (int i = 0; pointIcon != null && i < pts.size(); i++) {
			drawIcon(g, pointIcon, pts.get(i), null);
		}
	}

	/**
	 * An arrow head in the middle of a segment about every ArrowDistance pixels.
	 */
	private void drawDirections(Graphics2D g, Vector<Point> pts) {
		g.setColor(lineColor.darker());
		double run = 0;
		for (int i = 1; i < pts.size(); i++) {
			Point a = pts.get(i - 1);
			Point b = pts.get(i);
			run += a.distance(b);
			if (run >= ArrowDistance && !a.equals(b)) {
				run = 0;
				double ang = Math.atan2(b.y - a.y, b.x - a.x);
				double mx = (a.x + b.x) / 2.0;
				double my = (a.y + b.y) / 2.0;
				int len = 4 + 2 * lineWidth;
				Polygon head = new Polygon();
				head.addPoint((int) (mx + len * Math.cos(ang)), (int) (my + len * Math.sin(ang)));
				head.addPoint((int) (mx + len * Math.cos(ang + 2.5)), (int) (my + len * Math.sin(ang + 2.5)));
				head.addPoint((int) (mx + len * Math.cos(ang - 2.5)), (int) (my + len * Math.sin(ang - 2.5)));
				g.fill(head);
			}
		}
	}

	/**
	 * An icon centred on the point, with an optional label to its right.
	 */
	private void drawIcon(Graphics2D g, ImageIcon icon, Point p, String label) {
		int w = 0;
		if (icon != null) {
			w = icon.getIconWidth() / 2;
			icon.paintIcon(this, g, p.x - w, p.y - icon.getIconHeight() / 2);
		}
		if (label != null && label.length() > 0) {
			g.setColor(Color.black);
			g.drawString(label, p.x + w + 2, p.y + 4);
		}
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public void setOverlayColor(Color overlayColor) {
		this.overlayColor = overlayColor;
	}

	public void setPointColor(Color pointColor) {
		this.pointColor = pointColor;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setShowTrackPoints(boolean showTrackPoints) {
		this.showTrackPoints = showTrackPoints;
	}

	public boolean getShowWaypoints() {
		return showWaypoints;
	}

	public void setShowWaypoints(boolean showWaypoints) {
		this.showWaypoints = showWaypoints;
	}

	public void setShowOverlayPoints(boolean showOverlayPoints) {
		this.showOverlayPoints = showOverlayPoints;
		repaint();
	}

	public boolean isShowTrackDirections() {
		return showTrackDirections;
	}

	public void setShowTrackDirections(boolean showTrackDirections) {
		this.showTrackDirections = showTrackDirections;
	}

	public void setPhotosymbol(ImageIcon photosymbol) {
		this.photosymbol = photosymbol;
	}

	public void setFlagsymbol(ImageIcon flagsymbol) {
		this.flagsymbol = flagsymbol;
	}

	public void setStartsymbol(ImageIcon startsymbol) {
		this.startsymbol = startsymbol;
	}

	public void setBulletsymbol(ImageIcon bulletsymbol) {
		this.bulletsymbol = bulletsymbol;
	}

	public void setBulletsmallsymbol(ImageIcon bulletsmallsymbol) {
		this.bulletsmallsymbol = bulletsmallsymbol;
	}
}
