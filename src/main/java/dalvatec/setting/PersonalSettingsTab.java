/*
 * Shows the rider's profile fields (names, club, home location, birthday, weight, height and pulse
 * limits) prefilled from Settings, and writes them back when saved. createSettingsPanel builds the
 * form and fills the field members, so it must run before saveSettings, which reads those members.
 * Saving parses the numeric fields, replaces out-of-range weight and height, calls every biker
 * setter and then saveBiker. Any exception on the way is reported in a dialog instead of
 * propagating.
 */
package dalvatec.setting;

import dalvatec.resource.Localizer;
import dalvatec.ui.DateFieldPanel;
import dalvatec.ui.TextFieldPanel;
import dalvatec.ui.UIUtils;
import dalvatec.util.Utils;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Font;
import java.awt.GridLayout;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * <h2>Tab for personal settings of the application</h2>
 * This class is used to display the personal settings
 * in a tab panel and save the changes to the settings 
 * file. 
 */
public class PersonalSettingsTab implements SettingsTab {

    /**
     * Static, so each new tab's constructor replaces the values seen by every instance of this
     * class.
     */
    private static Localizer local;
    private static Settings settings;

    //Profile information
    private TextFieldPanel kgtf, cmtf, fname, lname, club, homelocation,
    bikerHfMin, bikerHfMax;
    private DateFieldPanel birthday;

    /**
     * Constructs an instance of PersonalSettingsTab.
     * @param settings      settings file associated with the tab.
     */
    public PersonalSettingsTab(Settings settings) {
        PersonalSettingsTab.settings = settings;
        local = Settings.getLocal();
    }

    /*
     * Creates the personal settings panel.
     */
    @Override
    public JPanel createSettingsPanel() {
        // Kept local, since saveSettings anchors its error dialog on kgtf rather than on this
        // panel.
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new FormLayout(
                "5dlu, fill:default:grow, 3dlu",
                "pref, 3dlu, pref"));
        mainPanel.setBorder(Borders.DIALOG_BORDER);
        CellConstraints cc = new CellConstraints();
        JComponent sep1 = DefaultComponentFactory.getInstance().createSeparator(
                UIUtils.createSeparatorLabel(local.getBundleStr("settings.PersonalSettingsTab.persData")));
        // Bold 11-point version of the current look and feel's label font family.
        sep1.setFont(new Font(UIManager.getFont("Label.font").getName(), Font.BOLD, 11));
        mainPanel.add(sep1, cc.xyw(1, 1, 2));
        kgtf = new TextFieldPanel(local.getBundleStr("settings.PersonalSettingsTab.persDataWeight"),
                String.valueOf(settings.getBikerWeight()), settings, 1);
        cmtf = new TextFieldPanel(local.getBundleStr("settings.PersonalSettingsTab.persDataHeight"),
                String.valueOf(settings.getBikerHeight()), settings, 1);
        fname = new TextFieldPanel(local.getBundleStr("settings.PersonalSettingsTab.persDataFirstName"),
                settings.getBikerFirstname());
        lname = new TextFieldPanel(local.getBundleStr("settings.PersonalSettingsTab.persDataLastName"),
                settings.getBikerLastname());
        club = new TextFieldPanel(local.getBundleStr("settings.PersonalSettingsTab.persDataClub"),
                settings.getBikerOrg());
        homelocation = new TextFieldPanel(local.getBundleStr("settings.PersonalSettingsTab.persDataHomelocation"),
                settings.getBikerHomelocation());
        bikerHfMin = new TextFieldPanel(local.getBundleStr("settings.PersonalSettingsTab.persDataHfMin"),
                String.valueOf(settings.getBikerPulseMin()), settings, 1);
        bikerHfMax = new TextFieldPanel(local.getBundleStr("settings.PersonalSettingsTab.persDataHfMax"),
                String.valueOf(settings.getBikerPulseMax()), settings, 1);
        birthday = new DateFieldPanel(local.getBundleStr("settings.PersonalSettingsTab.persDataBirthday"),
                settings.getBikerBirthday(), local);
        // Ten cells in five rows of two, filled row by row, so first and last name share a row.
        JPanel tabPanel = new JPanel(new GridLayout(5, 2, 7, 3));
        tabPanel.add(fname);
        tabPanel.add(lname);
        tabPanel.add(birthday);
        // Placeholder beside birthday, so weight and height start the next row together.
        tabPanel.add(new JLabel(" "));
        tabPanel.add(kgtf);
        tabPanel.add(cmtf);
        tabPanel.add(bikerHfMin);
        tabPanel.add(bikerHfMax);
        tabPanel.add(homelocation);
        tabPanel.add(club);
        mainPanel.add(tabPanel, cc.xy(2, 3));
        return mainPanel;
    }

    /*
     * Saves the current personal settings to the setting file.
     */
    @Override
    public void saveSettings() {
        // The catch covers parsing, date formatting, the setters and saveBiker alike, so a failure
        // after the parse step can leave some setters applied without saveBiker being reached.
        try {
            // All four numbers are parsed before any setter runs. A non-integer here therefore leaves
            // every setting untouched.
            int kg = Integer.parseInt(kgtf.getText());
            int cm = Integer.parseInt(cmtf.getText());
            int hfMin = Integer.parseInt(bikerHfMin.getText());
            int hfMax = Integer.parseInt(bikerHfMax.getText());
            // Only a weight of zero or below and a negative height are replaced, so a height of 0
            // is kept. For example, an entry of -5 kg is stored as 75.
            if (kg <= 0) {
                kg = 75;
            }
            if (cm < 0) {
                cm = 186;
            }
            settings.setBikerWeight(kg);
            settings.setBikerHeight(cm);
            settings.setBikerFirstname(fname.getText());
            settings.setBikerLastname(lname.getText());
            settings.setBikerOrg(club.getText());
            // The birthday text goes through Utils.formatDate before it is stored.
            settings.setBikerBirthday(Utils.formatDate(birthday.getText()));
            settings.setBikerHomelocation(homelocation.getText());
            // The minimum and maximum pulse are stored as entered, without checking one against
            // the other.
            settings.setBikerPulseMin(hfMin);
            settings.setBikerPulseMax(hfMax);
            settings.saveBiker();
        } catch (Exception e) {
            // Shows the exception's message in an error dialog titled with this tab's title.
            JOptionPane.showMessageDialog(kgtf, e.getLocalizedMessage(), getTitle(),
                    JOptionPane.ERROR_MESSAGE);
        }

    }

    /*
     * Returns no icon.
     */
    @Override
    public Icon getIcon() {
        return null;
    }

    /*
     * Returns the personal settings tab name.
     */
    @Override
    public String getTitle() {
        return local.getBundleStr("settings.PersonalSettingsTab.title");
    }

    /*
     * Returns no change log.
     */
    @Override
    public Hashtable<String, String> getChangeLog() {
        // No change log entries are supplied for this tab.
        return null;
    }
}
