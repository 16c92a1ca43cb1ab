/*
 * start writes a fresh home with an ini file and a three-point ride.tcx, launches the application
 * with -gps under a temporary user.home and returns the showing viewer. Each test then drives that
 * viewer on the event thread through invokeAndWait and disposes it at the end. button and find
 * walk a component tree depth-first, and click sends a synthetic mouse click. answeringDialogs
 * runs a job on the event thread while a helper thread answers the dialogs it opens.
 */
package dalvatec.gpsviewer;

import static org.junit.Assert.assertEquals;

import dalvatec.core.DalvaTec;
import dalvatec.gps.GeoUtils;
import dalvatec.gps.TCXWriter;
import dalvatec.gps.Track;
import dalvatec.graphic.TourChart;
import dalvatec.resource.Localizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler.TransferSupport;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The viewer started as -gps does: a recorded ride opened and inverted keeps its times and
 * distances growing, so the profile still has them; a track dropped from the tour browser on an
 * empty viewer is shown; a point inserted on the map in draw mode lands in the track.
 */
public class GPSViewerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The viewer as -gps starts it, on a fresh home whose data directory holds ride.tcx. */
	private GPSViewer start(Calendar start) throws Exception {
		// The viewer is a real window, so the test is skipped without a display.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File dir = tmp.newFolder("DalvaTec");
		Files.write(new File(dir, "dalvatec.ini").toPath(),
				("[Settings]\nuserLanguage=en\ndataDirectory=" + dir + "\n").getBytes());
		Track ride = new Track();
		for (int i = 0; i < 3; i++) {
			Calendar date = (Calendar) start.clone();
			// Offsets of 10 i² seconds and distances of 100 i² metres put the points at 0, 10 and
			// 40 s and 0, 100 and 400 m, so the unequal gaps show an inversion; altitude is 200
			// throughout and latitude rises by 0.001.
			date.add(Calendar.SECOND, 10 * i * i);
			ride.addTrackPt(String.valueOf(50.2 + 0.001 * i), "8.7", String.valueOf(100 * i * i), "200", date, "120", "80", "0", "0", "");
		}
		BufferedWriter bw = new BufferedWriter(new FileWriter(new File(dir, "ride.tcx")));
		new TCXWriter().write(bw, ride, "ride.tcx", new String[] { "tcx" });
		bw.close();

		String home = System.getProperty("user.home");
		try {
			// user.home is swapped only while main starts and is restored in finally.
			System.setProperty("user.home", tmp.getRoot().getPath());
			DalvaTec.main(new String[] { "-gps" });
		} finally {
			System.setProperty("user.home", home);
		}
		GPSViewer viewer = null;
		// The last showing GPSViewer found is returned, or null if none shows.
		for (Window w : Window.getWindows())
			if (w instanceof GPSViewer && w.isShowing())
				viewer = (GPSViewer) w;
		return viewer;
	}

	@Test
	public void invertMirrorsTimesAndDistances() throws Exception {
		Calendar start = Calendar.getInstance();
		start.set(2011, Calendar.JUNE, 13, 9, 0, 0);
		start.set(Calendar.MILLISECOND, 0);
		GPSViewer v = start(start);
		SwingUtilities.invokeAndWait(() -> {
			v.readTrack(new File(tmp.getRoot(), "DalvaTec/ride.tcx").getPath());
			v.getMenubar().getItemByName(GPSViewer.invertAction).doClick();
		});
		Track t = v.getTrack();
		// 50.202 was the last ride point and is now the first.
		assertEquals(50.202, t.getTrackPt(0).getLat(), 1e-9);
		// the gaps 10 s / 30 s and 100 m / 300 m come back in reverse order
		long t0 = start.getTimeInMillis();
		assertEquals(t0, t.getTrackPt(0).getDate().getTimeInMillis());
		assertEquals(t0 + 30000, t.getTrackPt(1).getDate().getTimeInMillis());
		assertEquals(t0 + 40000, t.getTrackPt(2).getDate().getTimeInMillis());
		assertEquals(0, t.getTrackPt(0).getDist());
		assertEquals(300, t.getTrackPt(1).getDist());
		assertEquals(400, t.getTrackPt(2).getDist());
		SwingUtilities.invokeAndWait(v::dispose);
	}

	@Test
	public void browserRowDroppedOnEmptyViewerShowsOverlay() throws Exception {
		GPSViewer v = start(Calendar.getInstance());
		// a tour browser row: field 1 the name, field 17 the track relative to the data directory
		String row = "\tRide" + "\t".repeat(16) + "ride.tcx";
		SwingUtilities.invokeAndWait(() -> v.getTransferHandler().importData(new TransferSupport(v, new StringSelection(row))));
		// The overlay is keyed by the name in field 1 and holds the ride's 3 points; the map
		// centre takes the first point's latitude of 50.2, not the middle one's 50.201.
		assertEquals(3, v.getOverlays().get("Ride").size());
		assertEquals(50.2, v.getMap().getCenterPosition().getLatitude(), 1e-9);
		SwingUtilities.invokeAndWait(v::dispose);
	}

	private static AbstractButton button(Container c, String name) {
		for (Component k : c.getComponents()) {
			// Matches by component name, depth-first; null names never match, and the first match
			// is cast, so it must be a button.
			AbstractButton b = name.equals(k.getName()) ? (AbstractButton) k : k instanceof Container ? button((Container) k, name) : null;
			if (b != null) return b;
		}
		return null;
	}

	private static void click(JComponent map, Point p) {
		// Dispatched straight to the component as a single left click, with no real mouse
		// involved.
		map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void pointInsertedOnMapLandsInTrack() throws Exception {
		GPSViewer v = start(Calendar.getInstance());
		// An array is used because the lambda cannot assign a local; index 1 of getTrackPt holds
		// the longitude at the given pixel.
		double[] pos = new double[2];
		SwingUtilities.invokeAndWait(() -> {
			v.readTrack(new File(tmp.getRoot(), "DalvaTec/ride.tcx").getPath());
			button(v, "Draw").doClick();
			button(v, "Insert after").doClick();
			// the first click selects point 1, the second inserts the clicked position after it
			Point p = v.getMap().getUserPt(50.201, 8.7);
			click(v.getMap().getMainMap(), p);
			p.translate(30, 0);
			// The longitude 30 pixels east of point 1 is read before the click that inserts it.
			pos[1] = v.getMap().getTrackPt(p.x, p.y)[1];
			click(v.getMap().getMainMap(), p);
		});
		assertEquals(4, v.getTrack().size());
		assertEquals(4, v.getTrTable().getRowSize());
		// Inserted after point 1, the new point takes index 2, and both track and table grow to 4
		// rows.
		assertEquals(pos[1], v.getTrack().getTrackPt(2).getLon(), 1e-9);
		SwingUtilities.invokeAndWait(v::dispose);
	}

	public static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			// Returns the first component of the type, searching a child's subtree before later
			// siblings; null if none.
			T t = type.isInstance(k) ? type.cast(k) : k instanceof Container ? find((Container) k, type) : null;
			if (t != null) return t;
		}
		return null;
	}

	/** Runs the job on the event thread, closing each dialog it shows with the window close button. */
	private static void closingDialogs(Runnable job) throws Exception {
		// WINDOW_CLOSING is what the title-bar close button sends, so each dialog is dismissed
		// without confirming.
		answeringDialogs(job, w -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
	}

	/** Runs the job on the event thread, handing each dialog it shows to the answer there. */
	static void answeringDialogs(Runnable job, Consumer<JDialog> answer) throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		// The job runs on the event thread and can wait there in a modal dialog. A separate thread
		// therefore looks for showing dialogs every 200 ms and hands each to answer back on the
		// event thread; a dialog still showing at the next look is handed over again.
		Thread closer = new Thread(() -> {
			while (!done.get()) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						SwingUtilities.invokeLater(() -> answer.accept((JDialog) w));
				try { Thread.sleep(200); } catch (InterruptedException e) { return; }
			}
		});
		closer.start();
		SwingUtilities.invokeAndWait(job);
		// This is set only after the job returns, and join then waits for the helper thread's last
		// round.
		done.set(true);
		closer.join();
	}

	@Test
	public void closedSpeedAndSmoothingDialogsLeaveTheTrack() throws Exception {
		Calendar start = Calendar.getInstance();
		start.set(2011, Calendar.JUNE, 13, 9, 0, 0);
		start.set(Calendar.MILLISECOND, 0);
		GPSViewer v = start(start);
		SwingUtilities.invokeAndWait(() -> v.readTrack(new File(tmp.getRoot(), "DalvaTec/ride.tcx").getPath()));
		closingDialogs(v::calculateTimeAvg);
		// Point 1 keeps its original 10 s offset when the speed dialog is closed.
		assertEquals(start.getTimeInMillis() + 10000, v.getTrack().getTrackPt(1).getDate().getTimeInMillis());
		closingDialogs(v::smoothTrack);
		assertEquals(3, v.getTrack().size());
		SwingUtilities.invokeAndWait(v::dispose);
	}

	/** A print centres the map on the page the job hands in, here a portrait one. */
	@Test
	public void printCentresOnThePortraitPage() throws Exception {
		GPSPanel panel = new GPSPanel(null, null, new Localizer(Locale.ENGLISH));
		panel.setSize(400, 300);
		// 612 by 792 matches the default PageFormat paper in 1/72-inch units in portrait, so each
		// unit is one pixel.
		BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		panel.print(page.createGraphics(), new PageFormat(), 0);
		assertEquals(Color.lightGray.getRGB(), page.getRGB(150, 550));
	}

	@Test
	public void tableRowClickSetsCrosshairAtItsProfileDistance() throws Exception {
		GPSViewer v = start(Calendar.getInstance());
		SwingUtilities.invokeAndWait(() -> {
			v.readTrack(new File(tmp.getRoot(), "DalvaTec/ride.tcx").getPath());
			JTable table = find(v.getTrTable(), JTable.class);
			table.changeSelection(1, 0, false, false);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
		});
		Track t = v.getTrack();
		// The crosshair sits at the distance between points 0 and 1 computed from their positions,
		// in km: 0.001 degree of latitude is about 0.111 km, not the 100 m given as the ride's
		// distance.
		assertEquals(GeoUtils.getDist(t.getTrackPt(0), t.getTrackPt(1)) / 1000, find(v, TourChart.class).getDomainCrosshairValue(), 1e-9);
		SwingUtilities.invokeAndWait(v::dispose);
	}
}
