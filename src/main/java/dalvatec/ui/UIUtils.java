package dalvatec.ui;

import dalvatec.core.DalvaTec;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.util.ColoredSquare;
import dalvatec.util.LinkLabel;

import edu.stanford.ejalbert.BrowserLauncher;
import edu.stanford.ejalbert.exceptionhandler.BrowserLauncherErrorHandler;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.TickUnitSource;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import net.sf.wraplog.NoneLogger;

/**
 * Factories and helpers shared by the windows, and the entry to the settings dialog.
 */
public class UIUtils {

	private static Logger logger = Logger.getLogger(UIUtils.class.getName());

	/**
	 * Opens the modal settings dialog over the window of parent.
	 * 
	 * @param tab title of the page to show first (settings.Item.* text), null for the first page
	 * @return true if the dialog was closed with OK and the settings saved
	 */
	public static boolean callSettingsDialog(Component parent, String tab) {
		Settings settings = DalvaTec.getSettings();
		if (settings == null) return false;
		SettingsDialog dialog = new SettingsDialog(getBestDialogParent(parent), settings, tab);
		dialog.setVisible(true);
		return dialog.isConfirmed();
	}

	/**
	 * @return the window that holds c, or c itself if it is a window; null for null
	 */
	public static Window getBestDialogParent(Component c) {
		return (c == null || c instanceof Window) ? (Window) c : SwingUtilities.getWindowAncestor(c);
	}

	public static void centerAndShow(Window window) {
		window.setLocationRelativeTo(window.getOwner());
		window.setVisible(true);
	}

	/**
	 * Lets the Escape key call close() of the window.
	 */
	public static <T extends RootPaneContainer & WindowClosingOnEsc> void registerForClosing(final T window) {
		JRootPane root = window.getRootPane();
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "closeOnEsc");
		root.getActionMap().put("closeOnEsc", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				window.close();
			}
		});
	}

	/**
	 * Tab header with the title and a small close button that runs closeAction.
	 */
	public static JPanel createPaneComponent(String title, Action closeAction) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.setOpaque(false);
		JLabel label = new JLabel(title);
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		JButton close = new JButton("\u00d7");
		close.addActionListener(closeAction);
		close.setMargin(new Insets(0, 2, 0, 2));
		close.setBorderPainted(false);
		close.setContentAreaFilled(false);
		close.setFocusable(false);
		panel.add(label);
		panel.add(close);
		return panel;
	}

	public static JLabel createLabel(String text, Color color, int style, int size) {
		JLabel label = new JLabel(text);
		label.setFont(new Font(label.getFont().getName(), style, size));
		label.setForeground(color);
		return label;
	}

	/**
	 * Legend line: a square of the colour before the text.
	 */
	public static JLabel createLegendEntry(Color color, String text, int size) {
		JLabel label = createLabel(text, Color.black, Font.PLAIN, size);
		label.setIcon(new ColoredSquare(color));
		return label;
	}

	/**
	 * Read-only, right-aligned value field.
	 */
	public static JTextField createText(String text, int columns, Color color) {
		JTextField field = new JTextField(text, columns);
		field.setEditable(false);
		field.setHorizontalAlignment(JTextField.RIGHT);
		field.setForeground(color);
		return field;
	}

	public static JRadioButton createRadioButton(String text, ColoredSquare square, boolean selected) {
		return new JRadioButton(text, square, selected);
	}

	public static TitledBorder createTitledEtchedBorder(String title) {
		return BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title);
	}

	public static TitledBorder createTitledEtchedBorder(String title, int justification, Color color) {
		return BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title, justification,
				TitledBorder.DEFAULT_POSITION, null, color);
	}

	/**
	 * Bold label for a titled separator of a settings page.
	 */
	public static JLabel createSeparatorLabel(String text) {
		JLabel label = new JLabel(text, JLabel.LEFT);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		return label;
	}

	/**
	 * Read-only, wrapping text in the look of a label.
	 */
	public static JTextArea createHelpTextArea(String text) {
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		area.setFocusable(false);
		area.setOpaque(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setFont(javax.swing.UIManager.getFont("Label.font"));
		return area;
	}

	/**
	 * Chart axis "type - unit" drawn in the colour. With both bounds it shows lb..ub, otherwise it
	 * follows the data.
	 */
	public static NumberAxis createNumberAxis(String type, String unit, Color color, TickUnitSource units,
			Double lb, Double ub) {
		NumberAxis axis = new NumberAxis(type + " - " + unit);
		axis.setLabelPaint(color);
		axis.setTickLabelPaint(color);
		axis.setAxisLinePaint(color);
		axis.setStandardTickUnits(units);
		if (lb != null && ub != null) axis.setRange(lb, ub);
		else axis.setAutoRangeIncludesZero(false);
		return axis;
	}

	/**
	 * Tells that a newer version is on the server, with a link to the folder of the version file.
	 */
	public static void createNewVersionDialog(Component parent, String version) {
		Localizer local = Settings.getLocal();
		Object[] message = { local.getBundleStr("ui.newVersion").replaceFirst("@version", version), " " };
		try {
			String page = new URL(new URL(local.getBundleStr("version.File")), ".").toString();
			message[1] = new LinkLabel(page, page);
		} catch (Exception e) {
			logger.info("No download page: " + e.getMessage());
		}
		JOptionPane.showMessageDialog(parent, message, local.getBundleStr("settings.DirSettingsTab.checkUpdate"), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Opens the URL in the browser chosen in the settings (the preferred browser property, set
	 * from userBrowser) or else the system's default browser. Failures are shown to the user.
	 */
	public static void openURLinBrowser(String url) {
		BrowserLauncherErrorHandler handler = new BrowserLauncherErrorHandler() {
			public void handleException(Exception e) {
				showBrowserError(e);
			}
		};
		try {
			BrowserLauncher launcher = new BrowserLauncher(new NoneLogger(), handler);
			String browser = System.getProperty(BrowserLauncher.BROWSER_SYSTEM_PROPERTY);
			if (browser != null && browser.length() > 0 && !browser.equals("Default")) {
				launcher.openURLinBrowser(browser, url);
			} else {
				launcher.openURLinBrowser(url);
			}
		} catch (Exception e) {
			showBrowserError(e);
		}
	}

	private static void showBrowserError(final Exception e) {
		logger.warning("Browser: " + e);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(null, e.getMessage() != null ? e.getMessage() : e.toString(), "Browser", JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	public static String getDefaultLookAndFeelClassName() {
		return javax.swing.UIManager.getSystemLookAndFeelClassName();
	}
}
