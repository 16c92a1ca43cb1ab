/*
 * Runs a PortalServer on a free local port and drives HTTPService against it. It covers uploads
 * with the right and a wrong password, track lists, the log, and downloads of present and missing
 * files. A second test runs a first web sync through HTTPDevice, confirms its dialog and waits for
 * the portal to receive export.dat.
 */
package dalvatec.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dalvatec.TempHome;
import dalvatec.datamodel.Maintenance;
import dalvatec.datamodel.TourLogsData;
import dalvatec.gpsviewer.GPSViewerTest;
import dalvatec.setting.Settings;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import portal.PortalServer;

public class HTTPServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds the multipart form the upload page reads: the file as "datei", plus user name,
	 * password and target folder 2011.
	 */
	private static MultipartEntity upload(File file, String password) throws Exception {
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("datei", new FileBody(file));
		entity.addPart("username", new StringBody("user"));
		entity.addPart("password", new StringBody(password));
		entity.addPart("dir", new StringBody("2011"));
		return entity;
	}

	@Test
	public void uploadListAndDownloadThroughThePortal() throws Exception {
		// Port 0 lets the system choose; the chosen port is read back into the URL.
		HttpServer server = PortalServer.start(tmp.newFolder("portal"), 0);
		try {
			String domain = "http://localhost:" + server.getAddress().getPort() + "/bxpportal/";
			HTTPService http = new HTTPService();
			File profile = tmp.newFile("ride.tur");
			// Non-ASCII bytes, a CRLF and a line starting with "--" like a multipart boundary must
			// all survive upload and download unchanged.
			byte[] data = "[Tour]\nName=Hill ride\n\u00e4\r\n--x\n".getBytes("UTF-8");
			Files.write(profile.toPath(), data);

			// sendFileToURL returns false when the upload is accepted and true when it fails. With
			// password "user" the portal accepts it.
			assertFalse(http.sendFileToURL(domain + "bxpupload.php", upload(profile, "user")));
			assertTrue("wrong password", http.sendFileToURL(domain + "bxpupload.php", upload(profile, "wrong")));
			// The list is keyed by folder and file name.
			assertEquals(Collections.singleton("2011/ride.tur"), http.readFromURL(domain + "showtracklist.php?type=Profile&username=user").keySet());
			// The upload counts as a profile, so the track list stays empty.
			assertTrue(http.readFromURL(domain + "showtracklist.php?type=Tracks&username=user").isEmpty());
			assertTrue(http.execute(domain + "logfile.php").contains("ride.tur"));

			File fresh = tmp.newFolder("fresh");
			// copyFromURL also returns false on success. The file lands under its relative path,
			// inside a folder 2011 that did not exist in fresh.
			assertFalse(http.copyFromURL(domain + "user", fresh.getPath(), "2011/ride.tur"));
			assertArrayEquals(data, Files.readAllBytes(new File(fresh, "2011/ride.tur").toPath()));
			// export.dat is served even though this test never uploaded it.
			assertFalse(http.copyFromURL(domain + "user", fresh.getPath(), "export.dat"));
			// A file missing on the portal makes it return true.
			assertTrue("missing file", http.copyFromURL(domain + "user", fresh.getPath(), "none.tur"));
		} finally {
			server.stop(0);
		}
	}

	/** A first sync, with no tour file on the portal yet, still uploads the logbook's tours. */
	@Test
	public void firstSyncUploadsTheToursThePortalLacks() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File portal = tmp.newFolder("portal");
		HttpServer server = PortalServer.start(portal, 0);
		try {
			File export = new File(portal, "user/export.dat");
			// Deleted so the portal holds no tour file, as on a first sync.
			export.delete();
			Settings settings = TempHome.settings(tmp.newFolder("home"));
			settings.setWebDomain("http://localhost:" + server.getAddress().getPort() + "/bxpportal/");
			// A logbook built on settings in a temporary home that point at the local portal.
			TourLogsData data = new TourLogsData(null, new Maintenance(Settings.getLocal(), settings.getDataDirectory()), Settings.getLocal(), settings);
			// syncTours and the button click both run on the event thread. The sync dialog is
			// found by its title once syncTours has returned.
			SwingUtilities.invokeAndWait(() -> {
				new HTTPDevice(Settings.getLocal(), settings, new JPanel(), false).syncTours(data, "");
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && Settings.getLocal().getBundleStr("syncWebLabel").equals(((JDialog) w).getTitle()))
						GPSViewerTest.find((JDialog) w, JButton.class).doClick();
			});
			// The upload finishes in the background, so the test polls for up to 100 × 100 ms = 10
			// s.
			for (int i = 0; i < 100 && !export.exists(); i++)
				Thread.sleep(100);
			assertTrue(export.exists());
		} finally {
			server.stop(0);
		}
	}
}
