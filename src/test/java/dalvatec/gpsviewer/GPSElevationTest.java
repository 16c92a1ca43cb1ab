/*
 * Checks GPSElevation against a local HTTP server reached through the application's proxy
 * settings. With the server up, a lookup returns the altitude it serves; with the proxy port
 * closed, a point keeps its altitude. Both tests switch the proxy off again in finally, so later
 * tests connect directly.
 */
package dalvatec.gpsviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dalvatec.TempHome;
import dalvatec.gps.Track;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.util.Utils;

import java.awt.GraphicsEnvironment;
import java.net.ServerSocket;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import geonames.GeoNamesServer;

public class GPSElevationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void elevationComesFromTheStandInThroughTheProxySetting() throws Exception {
		Settings settings = TempHome.settings(tmp.getRoot());
		// Port 0 lets the server pick a free port, which is read back from its address for the
		// proxy setting.
		HttpServer geonames = GeoNamesServer.start(0);
		try {
			settings.setHttpProxyUseProxy(true);
			settings.setHttpProxyHost("localhost");
			settings.setHttpProxyPort(String.valueOf(geonames.getAddress().getPort()));
			Utils.updateProxySettings(settings);
			GPSElevation elevation = new GPSElevation(null, settings, new Localizer(Locale.ENGLISH));
			// The ws.geonames.org request goes through the proxy, so the local server answers it;
			// the expected value comes from GeoNamesServer.altitude for the same coordinates.
			assertEquals(GeoNamesServer.altitude(52.52, 13.405), elevation.getElevation("http://ws.geonames.org/srtm3?lat=52.52&lng=13.405", 0));
		} finally {
			settings.setHttpProxyUseProxy(false);
			Utils.updateProxySettings(settings);
			geonames.stop(0);
		}
	}

	/** With "only missing values" unticked, a point keeps its altitude when the server can't be reached. */
	@Test
	public void unreachableServerKeepsTheAltitude() throws Exception {
		// The update shows dialogs, so it needs a display.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Settings settings = TempHome.settings(tmp.getRoot());
		// Opening and closing a socket leaves a port that nobody listens on, so every request
		// through the proxy fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		try {
			settings.setHttpProxyUseProxy(true);
			settings.setHttpProxyHost("localhost");
			settings.setHttpProxyPort(String.valueOf(closed.getLocalPort()));
			Utils.updateProxySettings(settings);
			Track track = new Track();
			track.addTrackPt("52.52", "13.405", "0", "34", Calendar.getInstance(), "120", "80");
			GPSElevation elevation = new GPSElevation(new JFrame(), settings, new Localizer(Locale.ENGLISH));
			CountDownLatch done = new CountDownLatch(1);
			// The first property change the elevation object fires releases the latch, and the
			// test waits up to 20 s for it.
			elevation.addPropertyChangeListener(e -> done.countDown());
			GPSViewerTest.answeringDialogs(() -> elevation.updateElevation(track), d -> {
				// Only a dialog holding the checkbox is answered: it is unticked and OK is set as
				// the value.
				JCheckBox onlyMissing = GPSViewerTest.find(d, JCheckBox.class);
				if (onlyMissing != null) {
					onlyMissing.setSelected(false);
					GPSViewerTest.find(d, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
				}
			});
			assertTrue(done.await(20, TimeUnit.SECONDS));
			// 34 is the altitude the point was added with.
			assertEquals(34, track.getTrackPt(0).getAlt());
		} finally {
			settings.setHttpProxyUseProxy(false);
			Utils.updateProxySettings(settings);
		}
	}
}
