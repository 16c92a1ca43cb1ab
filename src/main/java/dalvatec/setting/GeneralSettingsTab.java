package dalvatec.setting;

import dalvatec.resource.Localizer;

import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JPanel;

public class GeneralSettingsTab implements SettingsTab {

	/**
	 * These are static and set by the constructor, so the last instance's Settings is shared.
	 */
	private static Settings settings;
	private static Localizer local;
		
	public GeneralSettingsTab(Settings settings) {
		GeneralSettingsTab.settings = settings;
		local = Settings.getLocal();		
	}

	@Override
	public JPanel createSettingsPanel() {
		// No panel is built here; callers receive null.
		return null;
	}

	@Override
	public void saveSettings() {
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public String getTitle() {
		return "General Settings";
	}

	@Override
	public Hashtable<String, String> getChangeLog() {
		return null;
	}

}
