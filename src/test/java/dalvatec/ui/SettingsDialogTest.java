/*
 * Opens the settings dialog through UIUtils.callSettingsDialog and clicks and types into it,
 * finding components by type, label text or button text. It checks what reaches the ini file, a
 * fresh Settings and system properties. Each test first points user.home at a temporary folder
 * holding a minimal dalvatec.ini and replaces DalvaTec.settings. Tests restore user.home, and
 * DalvaTec.data where swapped, in finally, because both are shared by the whole JVM. Tests that
 * open the dialog are skipped without a display.
 */
package dalvatec.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dalvatec.core.DalvaTec;
import dalvatec.datamodel.TourLogsData;
import dalvatec.setting.Settings;
import dalvatec.util.EquipData;
import dalvatec.util.IniFileHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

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
		File ini = freshHome();
		try {
			// Read before the dialog opens, so the expected stored values are its negation.
			boolean shown = DalvaTec.settings.showUnitHM();
			String page = Settings.getLocal().getBundleStr("settings.Item.UnitSettingsTab");

			// OK returns true and saves at once, so both the raw ini and a fresh Settings see the
			// flipped value.
			assertTrue(toggleFirstCheckBox(page, "OptionPane.okButtonText"));
			assertEquals(String.valueOf(!shown), new IniFileHandler(ini.getPath()).loadSection("Settings").get("showUnitHM"));
			assertEquals(!shown, new Settings().showUnitHM());

			byte[] saved = Files.readAllBytes(ini.toPath());
			// Cancel returns false and must leave the file byte for byte as it was saved.
			assertFalse(toggleFirstCheckBox(page, "OptionPane.cancelButtonText"));
			assertArrayEquals(saved, Files.readAllBytes(ini.toPath()));
		} finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	public void generalSettingsAreSavedAndTheProxyTakesEffect() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		String home = System.getProperty("user.home");
		File ini = freshHome();
		try {
			// A null page opens the dialog on its first page. Its fields are looked up by their
			// label text plus ":".
			assertTrue(edit(null, w -> {
				find(w, JCheckBox.class, text("useProxy")).doClick();
				((JTextComponent) next(w, text("proxyHost") + ":")).setText("localhost");
				((JTextComponent) next(w, text("proxyPort") + ":")).setText("8091");
				((JTextComponent) next(w, text("proxyPassword") + ":")).setText("secret");
				((JSpinner) next(w, text("traceLevel") + ":")).setValue(2);
				find(w, AbstractButton.class, javax.swing.UIManager.getString("OptionPane.okButtonText")).doClick();
			}));
			IniFileHandler saved = new IniFileHandler(ini.getPath());
			assertEquals("true", saved.loadSection("Settings").get("httpProxyUseProxy"));
			assertEquals("localhost", saved.loadSection("Settings").get("httpProxyHost"));
			assertEquals("8091", saved.loadSection("Settings").get("httpProxyPort"));
			assertEquals("2", saved.loadSection("Trace").get("traceLevel"));
			// Host, port and trace level are compared in the raw file; the password is compared
			// after Settings reads it back.
			assertEquals("secret", new Settings().getHttpProxyPassword());
			// Saving also applies the proxy to the running JVM.
			assertEquals("localhost", System.getProperty("http.proxyHost"));
		} finally {
			// Proxy properties are JVM-wide, so they are cleared for later tests.
			for (String p : new String[] { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" }) System.clearProperty(p);
			System.setProperty("user.home", home);
		}
	}

	@Test
	public void maxHeartRateTypedOnPersonalDataSurvivesAVisitToTrainingZones() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		String home = System.getProperty("user.home");
		TourLogsData data = DalvaTec.data;
		File ini = freshHome();
		try {
			// Replaced with a TourLogsData built on the fresh settings; the previous one is
			// restored in finally.
			DalvaTec.data = new TourLogsData(null, null, Settings.getLocal(), DalvaTec.settings);
			final String zones = Settings.getLocal().getBundleStr("settings.Item.TrainzoneSettingsTab");
			// The heart rate is typed on the personal page, then another page is selected before
			// OK, so the value must be kept when its page is left.
			assertTrue(edit(Settings.getLocal().getBundleStr("settings.Item.PersonalSettingsTab"), w -> {
				((JTextComponent) next(w, Settings.getLocal().getBundleStr("settings.PersonalSettingsTab.persDataHfMax"))).setText("175");
				JTree tree = (JTree) findAny(w, JTree.class);
				// Depth-first search of the page tree for the node whose text is the
				// training-zones title.
				for (Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
					if (zones.equals(node.toString())) tree.setSelectionPath(new TreePath(node.getPath()));
				}
				find(w, AbstractButton.class, javax.swing.UIManager.getString("OptionPane.okButtonText")).doClick();
			}));
			assertEquals("175", new IniFileHandler(ini.getPath()).loadSection("Biker").get("pulsemax"));
		} finally {
			DalvaTec.data = data;
			System.setProperty("user.home", home);
		}
	}

	@Test
	public void trainingZonesAreSavedWhenFewerZonesAreStored() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		String home = System.getProperty("user.home");
		TourLogsData data = DalvaTec.data;
		File ini = freshHome();
		try {
			// Stores only the first three pulse zones, then reloads Settings so the dialog starts
			// from that shorter list.
			DalvaTec.settings.saveLimitsData("LimitsPulseTrain", new Vector<String>(DalvaTec.settings.getLimitsPulseTrain().subList(0, 3)));
			DalvaTec.settings = new Settings();
			DalvaTec.data = new TourLogsData(null, null, Settings.getLocal(), DalvaTec.settings);
			assertTrue(edit(Settings.getLocal().getBundleStr("settings.Item.TrainzoneSettingsTab"),
					w -> find(w, AbstractButton.class, javax.swing.UIManager.getString("OptionPane.okButtonText")).doClick()));
			// OK must write one zone per area of the logbook data, not the three that were stored.
			assertEquals(DalvaTec.data.getAreaValSize(), new IniFileHandler(ini.getPath()).loadSectionAsVector("LimitsPulseTrain").size());
		} finally {
			DalvaTec.data = data;
			System.setProperty("user.home", home);
		}
	}

	/** Keys that no page shows, such as the default training area, are kept by a save. */
	@Test
	public void savingKeepsTheDefaultTrainingAreaAndTheViewerUrl() throws Exception {
		String home = System.getProperty("user.home");
		File ini = freshHome();
		try {
			// Needs no display, because the values are saved through Settings directly.
			DalvaTec.settings.setDefaultTrainArea("K0");
			DalvaTec.settings.saveSettings();
			assertEquals("K0", new IniFileHandler(ini.getPath()).loadSection("Settings").get("defaultTrainArea"));
			// A second section, saved by its own method.
			DalvaTec.settings.setGpsviewerUrl("http://example.org/pictures");
			DalvaTec.settings.saveGPSViewer();
			assertEquals("http://example.org/pictures", new IniFileHandler(ini.getPath()).loadSection("GPSViewer").get("url"));
		} finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	public void twoDefaultEquipmentsAreBothKept() throws Exception {
		String home = System.getProperty("user.home");
		File ini = freshHome();
		try {
			// Marks every equipment entry that the fresh Settings left in the file as default. The
			// assertion below expects two of them, named Bike1 and Bike2.
			Files.write(ini.toPath(), new String(Files.readAllBytes(ini.toPath())).replace("default=false", "default=true").getBytes());
			Vector<String> names = new Vector<String>();
			for (EquipData e : new Settings().getEquipments()) names.add(e.getName());
			// Both entries must load, in this order, even though each claims to be the default.
			assertEquals("[Bike1, Bike2]", names.toString());
		} finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	public void okWithAPageThatCannotBeSavedKeepsTheDialogOpen() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		String home = System.getProperty("user.home");
		TourLogsData data = DalvaTec.data;
		freshHome();
		try {
			DalvaTec.data = new TourLogsData(null, null, Settings.getLocal(), DalvaTec.settings);
			// "18o" ends with the letter o, so the maximum heart rate is not a number. false means
			// the dialog did not end with a save, and edit's dispose closes it anyway.
			assertFalse(edit(Settings.getLocal().getBundleStr("settings.Item.TrainzoneSettingsTab"), w -> {
				((JTextComponent) next(w, Settings.getLocal().getBundleStr("settings.TrainzoneSettingsTab.maxHF") + ":")).setText("18o");
				find(w, AbstractButton.class, javax.swing.UIManager.getString("OptionPane.okButtonText")).doClick();
			}));
		} finally {
			DalvaTec.data = data;
			System.setProperty("user.home", home);
		}
	}

	/**
	 * A settings file in a fresh home, which becomes user.home and the program's settings.
	 */
	private File freshHome() throws Exception {
		// The folder is named DalvaTec directly under the new user.home; the tests rely on
		// Settings finding dalvatec.ini there.
		File dir = tmp.newFolder("DalvaTec");
		File ini = new File(dir, "dalvatec.ini");
		// Only the language and the data directory are set; the data directory is this same
		// folder.
		Files.write(ini.toPath(), ("[Settings]\nuserLanguage=en\ndataDirectory=" + dir + "\n").getBytes());
		System.setProperty("user.home", tmp.getRoot().getPath());
		// Later reads through new Settings() use this same file.
		DalvaTec.settings = new Settings();
		return ini;
	}

	private static String text(String key) {
		return Settings.getLocal().getBundleStr("settings.GeneralSettingsTab." + key);
	}

	/**
	 * Opens the dialog on the page, clicks the page's first check box, then the button.
	 */
	private boolean toggleFirstCheckBox(String page, final String buttonTextKey) throws Exception {
		return edit(page, w -> {
			// A null text matches the first check box in depth-first order on the page.
			find(w, JCheckBox.class, null).doClick();
			find(w, AbstractButton.class, javax.swing.UIManager.getString(buttonTextKey)).doClick();
		});
	}

	/**
	 * Opens the dialog on the page (null: the first) and runs the action on it, which ends with a
	 * button.
	 */
	private boolean edit(String page, final Consumer<Window> action) throws Exception {
		// The timer is started before the dialog opens, because invokeAndWait below does not
		// return until callSettingsDialog does. It polls every 100 ms for the shown dialog.
		final Timer timer = new Timer(100, null);
		timer.addActionListener(e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof SettingsDialog && w.isShowing()) {
					// Stopped first, so the action runs only once.
					timer.stop();
					try {
						action.accept(w);
					} finally {
						// Disposed in finally, so callSettingsDialog can return even when the
						// action throws or leaves the dialog open.
						w.dispose();
					}
				}
			}
		});
		timer.start();
		// A one-element array, because the lambda cannot assign a local variable.
		final boolean[] result = new boolean[1];
		// Returns callSettingsDialog's result. The tests expect true after OK saves, and false
		// after Cancel or when OK cannot save.
		SwingUtilities.invokeAndWait(() -> result[0] = UIUtils.callSettingsDialog(null, page));
		return result[0];
	}

	/**
	 * The component that follows the label with this text in the label's container.
	 */
	private static Component next(Component c, String label) {
		if (c instanceof Container) {
			Component[] children = ((Container) c).getComponents();
			for (int i = 0; i < children.length; i++) {
				// The label must not be the last child. Its whole text must match, so callers
				// append ":" where the page shows one.
				if (children[i] instanceof JLabel && label.equals(((JLabel) children[i]).getText()) && i + 1 < children.length) return children[i + 1];
				// Searched depth-first, so the first match in component order wins.
				Component found = next(children[i], label);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static Component findAny(Component c, Class<?> type) {
		// Returns the first component of the type in depth-first order, starting with c itself.
		if (type.isInstance(c)) return c;
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				Component found = findAny(child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static AbstractButton find(Component c, Class<? extends AbstractButton> type, String text) {
		// A null text accepts any button of the type.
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
