/*
 * Builds the general settings form for user language, browser, trace level and an HTTP proxy with
 * optional credentials. On save, it writes every value into the shared Settings object, persists
 * it, and applies the proxy and browser settings at once. createSettingsPanel must run before
 * saveSettings, because saveSettings reads the widgets it creates. The Settings and Localizer
 * fields are static, so each construction replaces them for all instances.
 */
package dalvatec.setting;

import dalvatec.resource.Localizer;
import dalvatec.ui.InputField;
import dalvatec.ui.UIUtils;
import dalvatec.util.Utils;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import edu.stanford.ejalbert.BrowserLauncher;

import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class GeneralSettingsTab implements SettingsTab {

	/**
	 * Static and replaced by each constructor call, so all instances share the last Settings
	 * passed in.
	 */
	private static Settings settings;
	private static Localizer local;

	private JComboBox userLanguage;
	private JComboBox userBrowser;
	private JSpinner traceLevel;
	private JCheckBox useProxy;
	private InputField proxyHost;
	private InputField proxyPort;
	private JCheckBox authentifyAtProxy;
	private InputField proxyUser;
	private JPasswordField proxyPassword;
		
	public GeneralSettingsTab(Settings settings) {
		GeneralSettingsTab.settings = settings;
		local = Settings.getLocal();		
	}

	@Override
	public JPanel createSettingsPanel() {
		// Column 2 holds labels and column 4 holds the growing fields. Odd rows hold content, row
		// 9 holds the restart help text, and a 15dlu gap comes before the proxy heading in row 11.
		JPanel mainPanel = new JPanel(new FormLayout(
				"5dlu, pref, 3dlu, fill:default:grow, 5dlu", // cols
				"pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 15dlu, " +
				"pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref")); // rows
		mainPanel.setBorder(Borders.DIALOG_BORDER);
		CellConstraints cc = new CellConstraints();

		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local.getBundleStr("settings.GeneralSettingsTab.general"))),
				cc.xyw(1, 1, 5));

		// Both boxes are editable, so a language or browser missing from the list can be typed in;
		// a stored value missing from the list is shown as typed text.
		userLanguage = new JComboBox(local.getBundleStr("settings.GeneralSettingsTab.languages").split(";"));
		userLanguage.setEditable(true);
		userLanguage.setSelectedItem(settings.getUserLanguage());
		// "Default" is the system's browser; the others are the browsers BrowserLauncher2 finds.
		userBrowser = new JComboBox(new String[] { "Default" });
		try {
			for (Object browser : new BrowserLauncher().getBrowserList()) {
				if (!"Default".equals(browser)) userBrowser.addItem(browser);
			}
		} catch (Exception e) {
			// no browser found: only Default or a typed name
		}
		userBrowser.setEditable(true);
		userBrowser.setSelectedItem(settings.getUserBrowser());
		// Allows levels from 0 to 10. SpinnerNumberModel throws IllegalArgumentException if the
		// stored level lies outside that range.
		traceLevel = new JSpinner(new SpinnerNumberModel(settings.getTraceLevel(), 0, 10, 1));

		mainPanel.add(new JLabel(local.getBundleStr("settings.GeneralSettingsTab.language") + ":"), cc.xy(2, 3));
		mainPanel.add(userLanguage, cc.xy(4, 3));
		mainPanel.add(new JLabel(local.getBundleStr("settings.GeneralSettingsTab.browser") + ":"), cc.xy(2, 5));
		mainPanel.add(userBrowser, cc.xy(4, 5));
		mainPanel.add(new JLabel(local.getBundleStr("settings.GeneralSettingsTab.traceLevel") + ":"), cc.xy(2, 7));
		// "left, default" keeps the spinner at its preferred width instead of stretching it across
		// column 4.
		mainPanel.add(traceLevel, cc.xy(4, 7, "left, default"));
		mainPanel.add(UIUtils.createHelpTextArea(local.getBundleStr("settings.GeneralSettingsTab.restartInfo")),
				cc.xyw(2, 9, 3));

		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local.getBundleStr("settings.GeneralSettingsTab.proxy"))),
				cc.xyw(1, 11, 5));

		useProxy = new JCheckBox(local.getBundleStr("settings.GeneralSettingsTab.useProxy"));
		useProxy.setSelected(settings.isHttpProxyUseProxy());
		proxyHost = new InputField(settings.getHttpProxyHost());
		proxyPort = new InputField(settings.getHttpProxyPort());
		authentifyAtProxy = new JCheckBox(local.getBundleStr("settings.GeneralSettingsTab.authentify"));
		authentifyAtProxy.setSelected(settings.isHttpProxyAuthentifyAtProxy());
		proxyUser = new InputField(settings.getHttpProxyUser());
		proxyPassword = new JPasswordField(settings.getHttpProxyPassword());

		mainPanel.add(useProxy, cc.xyw(2, 13, 3));
		mainPanel.add(new JLabel(local.getBundleStr("settings.GeneralSettingsTab.proxyHost") + ":"), cc.xy(2, 15));
		mainPanel.add(proxyHost, cc.xy(4, 15));
		mainPanel.add(new JLabel(local.getBundleStr("settings.GeneralSettingsTab.proxyPort") + ":"), cc.xy(2, 17));
		mainPanel.add(proxyPort, cc.xy(4, 17));
		mainPanel.add(authentifyAtProxy, cc.xyw(2, 19, 3));
		mainPanel.add(new JLabel(local.getBundleStr("settings.GeneralSettingsTab.proxyUser") + ":"), cc.xy(2, 21));
		mainPanel.add(proxyUser, cc.xy(4, 21));
		mainPanel.add(new JLabel(local.getBundleStr("settings.GeneralSettingsTab.proxyPassword") + ":"), cc.xy(2, 23));
		mainPanel.add(proxyPassword, cc.xy(4, 23));

		return mainPanel;
	}

	@Override
	public void saveSettings() {
		// String.valueOf turns the selection into text, including typed entries; with no selection
		// it stores the text "null".
		settings.setUserLanguage(String.valueOf(userLanguage.getSelectedItem()));
		settings.setUserBrowser(String.valueOf(userBrowser.getSelectedItem()));
		// The model was built from ints, so its value is an Integer.
		settings.setTraceLevel((Integer) traceLevel.getValue());
		settings.setHttpProxyUseProxy(useProxy.isSelected());
		settings.setHttpProxyHost(proxyHost.getText());
		settings.setHttpProxyPort(proxyPort.getText());
		settings.setHttpProxyAuthentifyAtProxy(authentifyAtProxy.isSelected());
		settings.setHttpProxyUser(proxyUser.getText());
		// saveSettings stores the password XOR-encoded
		settings.setHttpProxyPassword(new String(proxyPassword.getPassword()));

		// Both persist calls run after every setter and before the Utils updates, so those updates
		// read the values just set.
		settings.saveSettings();
		settings.saveTrace();
		// proxy and browser take effect at once, as at the start; language and trace level after a restart
		Utils.updateProxySettings(settings);
		Utils.updateBrowserSettings(settings);
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public String getTitle() {
		// Unlike the other texts in this form, the title is a fixed English string and is not
		// taken from the Localizer.
		return "General Settings";
	}

	@Override
	public Hashtable<String, String> getChangeLog() {
		// This tab provides no change log.
		return null;
	}

}
