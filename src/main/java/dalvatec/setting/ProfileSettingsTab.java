/*
 * Lets the user turn the heart-rate display on or off and pick its lower and upper bounds with two
 * sliders, prefilled from Settings. The checkbox and the initial build both run updateEnabled, so
 * the sliders are usable only while the display is switched on. Saving writes the bounds and the
 * flag, then calls saveBiker, but only when the lower slider is strictly below the upper one.
 * Otherwise an error dialog appears and nothing is stored.
 */
package dalvatec.setting;

import dalvatec.resource.Localizer;
import dalvatec.ui.SliderPanel;
import dalvatec.ui.UIUtils;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * <h2>Tab for profile settings the application</h2>
 * This tab creates a panel with diverse options
 * on it, which can be saved in the Settings.
 */
public class ProfileSettingsTab implements SettingsTab {

    /**
     * Static, so each construction replaces the Settings and Localizer seen by every instance.
     */
    private static Settings settings;
    private static Localizer local;
    /**
     * Kept as a field so saveSettings can find a dialog parent for its error message.
     */
    private JPanel mainPanel;
    private JCheckBox jCBshowHW;
    private SliderPanel slFromPanel;
    private SliderPanel slToPanel;
    
    /**
     * Constructs an instance of ProfileSettingsTab.
     * @param settings      settings file associated with the tab.
     */
    public ProfileSettingsTab(Settings settings) {
        ProfileSettingsTab.settings = settings;
        local = Settings.getLocal();
    }

    /*
     * Creates the profile panel.
     */
    @Override
    public JPanel createSettingsPanel() {
        // One listener object, attached to the checkbox, keeps the sliders' enabled state in step
        // with it.
        ActionListener updateEnabledListener = new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                updateEnabled();
            }
        };

        mainPanel = new JPanel();
        mainPanel.setLayout(new FormLayout(
                "5dlu, fill:default:grow, 3dlu",
                "pref, 5dlu, pref, 5dlu, pref, 5dlu, pref"));

        mainPanel.setBorder(Borders.DIALOG_BORDER);
        CellConstraints cc = new CellConstraints();

        // Heart rate area
        mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
                UIUtils.createSeparatorLabel(local.getBundleStr("settings.ProfileSettingsTab.heartrateBar"))),
                cc.xyw(1, 1, 2));

        jCBshowHW = new JCheckBox(local.getBundleStr("settings.ProfileSettingsTab.showHF"));
        jCBshowHW.setSelected(settings.isShowHF());
        jCBshowHW.addActionListener(updateEnabledListener);
        jCBshowHW.setToolTipText(local.getBundleStr("settings.ProfileSettingsTab.tooltipArea"));

        mainPanel.add(jCBshowHW, cc.xyw(2, 3, 2));

        slFromPanel =
                new SliderPanel(local.getBundleStr("settings.ProfileSettingsTab.minHF"),
                60, settings.getHfMin());
        slToPanel =
                new SliderPanel(local.getBundleStr("settings.ProfileSettingsTab.maxHF"),
                60, settings.getHfMax());

        mainPanel.add(slFromPanel, cc.xy(2, 5));
        mainPanel.add(slToPanel, cc.xy(2, 7));
        // Runs after both sliders exist, since updateEnabled dereferences them, and makes the
        // initial enabled state follow the stored flag.
        updateEnabled();
        return mainPanel;
    }

    /**
     * Disabled sliders still hold values, and saveSettings reads and checks them regardless of the
     * checkbox.
     */
    private void updateEnabled() {
        slFromPanel.setEnabled(jCBshowHW.isSelected());
        slToPanel.setEnabled(jCBshowHW.isSelected());
    }

    /*
     * Saves the current profile settings to the setting file.
     */
    @Override
    public void saveSettings() {
        //Checks if the first slider goes always under the second one .
        if (slFromPanel.getSliderValue() < slToPanel.getSliderValue()) {
            // Reached only when from is below to. Equal values such as 120 and 120 go to the error
            // branch, which also discards a changed checkbox.
            settings.setHfMin(slFromPanel.getSliderValue());
            settings.setHfMax(slToPanel.getSliderValue());
            settings.setShowHF(jCBshowHW.isSelected());
            settings.saveBiker();
        } else {
            JOptionPane.showMessageDialog(
                    (JDialog) UIUtils.getBestDialogParent(mainPanel),
                    local.getBundleStr("settings.ProfileSettingsTab.error1"),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * No icon, a title from the resource bundle, and no change log for this tab.
     */
    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public String getTitle() {
        return local.getBundleStr("settings.ProfileSettingsTab.title");
    }

    @Override
    public Hashtable<String, String> getChangeLog() {
        return null;
    }
}
