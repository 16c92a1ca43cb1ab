package dalvatec.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dalvatec.core.DalvaTec;
import dalvatec.setting.Settings;
import dalvatec.util.IniFileHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the real settings dialog, so it needs a display (CI runs the tests under xvfb-run).
 */
public class SettingsDialogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void okSavesTheChangedValueAndCancelChangesNothing() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		String home = System.getProperty("user.home");
		File dir = tmp.newFolder("DalvaTec");
		File ini = new File(dir, "dalvatec.ini");
		Files.write(ini.toPath(), ("[Settings]\nuserLanguage=en\ndataDirectory=" + dir + "\n").getBytes());
		try {
			System.setProperty("user.home", tmp.getRoot().getPath());
			DalvaTec.settings = new Settings();
			boolean shown = DalvaTec.settings.showUnitHM();
			String page = Settings.getLocal().getBundleStr("settings.Item.UnitSettingsTab");

			assertTrue(toggleFirstCheckBox(page, "OptionPane.okButtonText"));
			assertEquals(String.valueOf(!shown), new IniFileHandler(ini.getPath()).loadSection("Settings").get("showUnitHM"));
			assertEquals(!shown, new Settings().showUnitHM());

			byte[] saved = Files.readAllBytes(ini.toPath());
			assertFalse(toggleFirstCheckBox(page, "OptionPane.cancelButtonText"));
			assertArrayEquals(saved, Files.readAllBytes(ini.toPath()));
		} finally {
			System.setProperty("user.home", home);
		}
	}

	/**
	 * Opens the dialog on the page, clicks the page's first check box, then the button.
	 */
	private boolean toggleFirstCheckBox(String page, final String buttonTextKey) throws Exception {
		final Timer timer = new Timer(100, null);
		timer.addActionListener(e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof SettingsDialog && w.isShowing()) {
					timer.stop();
					try {
						find(w, JCheckBox.class, null).doClick();
						find(w, AbstractButton.class, javax.swing.UIManager.getString(buttonTextKey)).doClick();
					} finally {
						w.dispose();
					}
				}
			}
		});
		timer.start();
		final boolean[] result = new boolean[1];
		SwingUtilities.invokeAndWait(() -> result[0] = UIUtils.callSettingsDialog(null, page));
		return result[0];
	}

	private static AbstractButton find(Component c, Class<? extends AbstractButton> type, String text) {
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return (AbstractButton) c;
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				AbstractButton found = find(child, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
