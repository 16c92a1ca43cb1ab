/*
 * Points user.home at a temporary folder for one test and keeps a Swing timer running that answers
 * any option dialog. It then checks which files Settings and TourLogsData create there, and the
 * old user.home is restored in finally.
 */
package dalvatec.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dalvatec.datamodel.Maintenance;
import dalvatec.datamodel.TourLogsData;
import dalvatec.setting.Settings;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start path on a fresh HOME: the first-start question is answered with Yes, as a user does,
 * then the main objects are built the way DalvaTec.init builds them.
 */
public class StartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void freshHomeBuildsSettingsAndTourData() throws Exception {
		// The test is skipped without a display, because the start question is a real modal
		// dialog.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		String home = System.getProperty("user.home");
		// Every 100 ms on the event thread, any showing JDialog whose first content component is a
		// JOptionPane gets Yes as its value. This ends the modal wait that would otherwise block
		// the Settings constructor.
		Timer yes = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.YES_OPTION);
		});
		yes.start();
		try {
			// Settings is expected to build its paths from user.home, so the property must be set
			// before the constructor runs.
			System.setProperty("user.home", tmp.getRoot().getPath());
			Settings settings = new Settings();
			File dataDir = new File(settings.getDataDirectory());
			assertEquals(new File(tmp.getRoot(), "DalvaTec"), dataDir);
			assertTrue(new File(dataDir, "dalvatec.ini").isFile());

			Maintenance maintenance = new Maintenance(Settings.getLocal(), settings.getDataDirectory());
			TourLogsData data = new TourLogsData(null, maintenance, Settings.getLocal(), settings);
			// The training file's name comes from the trainfile bundle entry, so this check
			// follows the bundle text.
			assertTrue(new File(dataDir, Settings.getLocal().getBundleStr("trainfile")).isFile());
			assertEquals(0, data.getTotalNumTours());
		} finally {
			yes.stop();
			System.setProperty("user.home", home);
		}
	}
}
