package dalvatec.setting;

import dalvatec.resource.Localizer;
import dalvatec.ui.InputField;
import dalvatec.ui.LookAndFeelObject;
import dalvatec.ui.SkinLaFSettings;
import dalvatec.ui.SliderPanel;
import dalvatec.ui.UIUtils;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * <h2>Tab for changing the look and feel of the application</h2>
 * This class is used to display the look
 * and feel settings in a tabpanel and to change
 * the settings based on the user choose.
 */
public class LookAndFeelSettingsTab implements SettingsTab {
    //Localizer
    private static Localizer local;
    //Settings file
    private static Settings settings;
    //JComboBox which holds all possible L&F
    private JComboBox jCBLaF;
    //JComboBox which holds all possible icon sets
    private JComboBox jCIcons;
    //Main panel for holding the content
    private JPanel mainPanel;
    //Config button
    private JButton jBConfig;
    //sets the logo
    InputField logoTF;
    //TextArea to show information about restart
    private JTextArea jTAInfoArea;
    //The index of the loaded L&F
    //Needed, to check if something has changed
    private static int indexStartLaF;
    //Old index of icons
    //Needed, to check if something has changed
    private static int iconidx;
    //Old skin theme name
    //Needed, to check if something has changed
    private static String indexStartSkinLF;
    //Slider for changing opacity of ReportPanel
    private SliderPanel opacityReport;
    //Slider for changing opacity of SystemWindow
    private SliderPanel opacitySystem;
    //Slider for changing opacity of all other windows
    private SliderPanel opacityOthers;
    //Boolean which checks if something has changed since the start
    private static boolean isSomethingChanged = false;
    
    /**
     * Constructs an instance of LookAndFeelSettingsTab.
     * @param settings      settings file associated with the tab.
     */
    public LookAndFeelSettingsTab(Settings settings) {
        // Both fields are static, so every instance shares the settings and localizer passed to
        // the most recently constructed tab.
        LookAndFeelSettingsTab.settings = settings;
        local = Settings.getLocal();
    }
    
    /**
     * Extract the look and feels installed in the java runtime.
     * @return array with look and feel information.
     */
    private LookAndFeelObject[] getLookAndFeelObjects() {
        // Keeps the runtime's installation order, so a combo box index stands for the same look
        // and feel on every build of the panel.
        UIManager.LookAndFeelInfo info[] = UIManager.getInstalledLookAndFeels();
        LookAndFeelObject[] result = new LookAndFeelObject[info.length];
        for (int i = 0; i < info.length; i++) {
            result[i] = new LookAndFeelObject(info[i]);
        }
        return result;
    }
    
    /*
    * Initializes mainPanel and returns an JPanel
    * with the look and feel settings in it.
    */
    public JPanel createSettingsPanel() {
        FormLayout layout = new FormLayout(
                "5dlu, pref, 3dlu, fill:default:grow, 3dlu, pref, 5dlu",
                "pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 10dlu, pref, 10dlu, pref, 5dlu, pref, 5dlu, pref, fill:3dlu:grow, pref");

        CellConstraints cc = new CellConstraints();
        mainPanel = new JPanel(layout);
        mainPanel.setBorder(Borders.DIALOG_BORDER);

        mainPanel.add(
                DefaultComponentFactory.getInstance().createSeparator(
                        UIUtils.createSeparatorLabel(local.getBundleStr("settings.L&FTab.look"))),
                cc.xyw(1, 1, 7));

        mainPanel.add(new JLabel(local.getBundleStr("settings.L&FTab.label.theme") + ":"), cc.xy(2, 3));
        //Checks the actual LaF option
        LookAndFeelObject[] obj = getLookAndFeelObjects();
        jCBLaF = new JComboBox(obj);
        String lf = settings.getLookAndFeel();

        // The loop does not stop at the first match, so the last match wins. With no match, the
        // combo box keeps its default first item, and that item becomes the starting index below.
        for (int i = 0; i < obj.length; i++) {
            if (obj[i].getLFClassName().equals(lf)) {
                jCBLaF.setSelectedItem(obj[i]);
            }
        }
        // Registered only after the initial selection. lookChanged needs jBConfig and jTAInfoArea,
        // and neither exists yet.
        jCBLaF.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                lookChanged();
            }
        });

        mainPanel.add(jCBLaF, cc.xy(4, 3));
        //Config Button
        jBConfig = new JButton(local.getBundleStr("settings.L&FTab.config"));
        jBConfig.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                configTheme();
            }
        });

        mainPanel.add(jBConfig, cc.xy(6, 3));
        //Information area, only visible when something changed
        jTAInfoArea = UIUtils.createHelpTextArea(
                local.getBundleStr("settings.RestartInfo"));
        jTAInfoArea.setForeground(Color.RED);
        // The flag is static, so after a save with pending changes the restart notice stays
        // visible when the panel is built again.
        jTAInfoArea.setVisible(isSomethingChanged);

        //gets the L&F of the start
        if (!isSomethingChanged) {
            indexStartLaF = jCBLaF.getSelectedIndex();
            indexStartSkinLF = settings.getSkinLFThemepack();
        }
        //Icons
        String[] iconfiles = local.getBundleStr("settings.L&FTab.iconfiles").split(";");
        String[] iconnames = local.getBundleStr("settings.L&FTab.iconnames").split(";");
        Vector<String> nameVec = new Vector<String>();
        for (int i = 0; i < iconnames.length; i++) {
            nameVec.addElement(iconnames[i]);
        }
        // Unlike the look-and-feel baseline, this one is reset on every build. With no matching
        // file it falls back to entry 0, and with several matches the last one wins.
        iconidx = 0;
        for (int j = 0; j < iconfiles.length; j++) {
            if (iconfiles[j].equals(settings.getIconset())) {
                iconidx = j;
            }
        }
        jCIcons = new JComboBox(nameVec);
        // Set before the listener is added, so it does not trigger lookChanged early.
        jCIcons.setSelectedIndex(iconidx);
        jCIcons.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                lookChanged();
            }
        });
        mainPanel.add(new JLabel(local.getBundleStr("settings.L&FTab.icons") + ":"), cc.xy(2, 5));
        mainPanel.add(jCIcons, cc.xy(4, 5));
        //logo picture
        logoTF = new InputField(settings.getBackgroundlogo());
        // The field is read-only, so the chooser below is the only way to change the logo path.
        logoTF.setEditable(false);
        JButton logoChange = new JButton(local.getBundleStr("settings.DirSettingsTab.change"));
        logoChange.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                JFileChooser fc = new JFileChooser();
                fc.setDialogTitle(local.getBundleStr("settings.L&FTab.logo"));
                fc.setApproveButtonText("Ok");
                fc.setCurrentDirectory(new File(settings.getDataDirectory()));
                int retVal = fc.showOpenDialog(null);
                if (retVal == JFileChooser.APPROVE_OPTION) {
                    File f = fc.getSelectedFile();
                    logoTF.setText(f.getAbsolutePath());
                    // The field was changed by code rather than by a listener, so the restart
                    // notice is rechecked here.
                    checkIfAreaIsToMakeVisible();
                }
            }
        });
        mainPanel.add(new JLabel(local.getBundleStr("settings.L&FTab.logo") + ": "), cc.xy(2, 7));
        mainPanel.add(logoTF, cc.xy(4, 7));
        mainPanel.add(logoChange, cc.xy(6, 7));
        // OPACITY
        mainPanel.add(
                DefaultComponentFactory.getInstance().createSeparator(
                        UIUtils.createSeparatorLabel(local.getBundleStr("settings.L&FTab.opacity"))),
                cc.xyw(1, 9, 7));

        // Settings store opacity as a fraction and the sliders use percent; the cast truncates.
        // For example 0.85 gives 85 and 0.999 gives 99. saveSettings divides by 100f again.
        opacityReport = new SliderPanel(local.getBundleStr("settings.L&FTab.opacity1"), 60, 0, 100, (int) (settings.getOpacityReport() * 100));
        opacitySystem = new SliderPanel(local.getBundleStr("settings.L&FTab.opacity2"), 60, 0, 100, (int) (settings.getOpacitySystem() * 100));
        opacityOthers = new SliderPanel(local.getBundleStr("settings.L&FTab.opacity3"), 60, 0, 100, (int) (settings.getOpacityOthers() * 100));

        mainPanel.add(opacityReport, cc.xyw(1, 11, 4));
        mainPanel.add(opacitySystem, cc.xyw(1, 13, 4));
        mainPanel.add(opacityOthers, cc.xyw(1, 15, 4));
        //Information area
        mainPanel.add(jTAInfoArea, cc.xyw(1, 17, 6));
        // Listeners fire only on user changes, so this call sets the starting state of the config
        // button and the restart notice.
        lookChanged();
        return mainPanel;
    }

    //Method for specifying, when information about restart need to show up
    private void checkIfAreaIsToMakeVisible() {
        // A restart is flagged only for look and feel, icon set, logo or skin theme pack. Opacity
        // changes never show the notice. The theme pack is compared with the current value in
        // settings, so a change made through the config dialog counts.
        jTAInfoArea.setVisible(
                (jCBLaF.getSelectedIndex() != indexStartLaF) ||
                (jCIcons.getSelectedIndex() != iconidx) ||
                !(logoTF.getText().equals(settings.getBackgroundlogo())) ||
                indexStartSkinLF.compareTo(settings.getSkinLFThemepack()) != 0);
    }
    /*
     * Open the theme config dialog, if a theme pack is selected.
     */

    protected void configTheme() {
        String classname = ((LookAndFeelObject) jCBLaF.getSelectedItem()).getLFClassName();
        // The dialog opens only for the skin look-and-feel class. The button is enabled for any
        // "com.l2fprod" class, and for the others a click only rechecks the notice.
        if (classname.startsWith("com.l2fprod.gui.plaf.skin.SkinLookAndFeel")) {
            SkinLaFSettings lufSet = new SkinLaFSettings(
                    (JDialog) UIUtils.getBestDialogParent(mainPanel), settings, local);
            UIUtils.centerAndShow(lufSet);
        }
        // The dialog was given the settings object, so the theme pack may have changed there. That
        // makes this recheck necessary.
        checkIfAreaIsToMakeVisible();
    }

    /*
     * The look has changed, update the gui elements related to the look
     */
    protected void lookChanged() {
        LookAndFeelObject object = (LookAndFeelObject) jCBLaF.getSelectedItem();
        String classname = object.getLFClassName();
        if (classname.startsWith("com.l2fprod")) {
            jBConfig.setEnabled(true);
        } else {
            jBConfig.setEnabled(false);
        }
        checkIfAreaIsToMakeVisible();
    }

    /*
     * Save settings.
     */
    @Override
    public void saveSettings() {
        LookAndFeelObject obj = (LookAndFeelObject) jCBLaF.getSelectedItem();
        String lf = obj.getLFClassName();
        settings.setLookAndFeel(lf);
        // The skin flag follows the selected class name, so switching away from the skin look and
        // feel clears it.
        if (obj.getLFClassName().startsWith("com.l2fprod.gui.plaf.skin.SkinLookAndFeel")) {
            settings.setSkinLFEnabled(true);
        } else {
            settings.setSkinLFEnabled(false);
        }
        // This is recorded before the panel is rebuilt, so a reopened tab keeps the notice and the
        // original baseline.
        isSomethingChanged = jTAInfoArea.isVisible();
        String[] iconfiles = local.getBundleStr("settings.L&FTab.iconfiles").split(";");
        // Names may outnumber files. An index with no file leaves the stored icon set unchanged.
        if (jCIcons.getSelectedIndex() < iconfiles.length) {
            settings.setIconset(iconfiles[jCIcons.getSelectedIndex()]);
        }
        settings.setBackgroundlogo(logoTF.getText());
        settings.setOpacityOthers(opacityOthers.getSliderValue() / 100f);
        settings.setOpacityReport(opacityReport.getSliderValue() / 100f);
        settings.setOpacitySystem(opacitySystem.getSliderValue() / 100f);
        // The setters above only stage values; this call persists them all together.
        settings.saveSettings();
    }

    /*
     * Return a null icon
     */
    @Override
    public Icon getIcon() {
        return null;
    }

    /*
     * Return the localized tab title
     */
    @Override
    public String getTitle() {
        return local.getBundleStr("settings.L&FTab.title");
    }

    /*
     * Return a null change log.
     */
    @Override
    public Hashtable<String, String> getChangeLog() {
        return null;
    }
}
