package dalvatec.setting;

import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * One page of the settings dialog. The dialog builds the panel when the page is first shown and
 * calls saveSettings on OK.
 */
public interface SettingsTab {

	JPanel createSettingsPanel();

	void saveSettings();

	Icon getIcon();

	String getTitle();

	Hashtable<String, String> getChangeLog();
}
