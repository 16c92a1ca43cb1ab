/*
 * Lets the user choose, with one checkbox per flag, which unit values and which attachment and
 * plain fields are shown, and stores the choices in Settings. createSettingsPanel creates the
 * eighteen checkboxes, lays them out and preselects each from its matching show getter.
 * saveSettings copies every state back through the matching setter and then calls
 * settings.saveSettings() once. The checkboxes exist only after createSettingsPanel has run, so
 * saveSettings must be called after it.
 */
package dalvatec.setting;

import dalvatec.resource.Localizer;
import dalvatec.ui.UIUtils;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class UnitSettingsTab implements SettingsTab {
	/**
	 * Static, so every instance shares these, and each constructor call replaces them for all
	 * instances.
	 */
	private static Localizer local;
	private static Settings  settings;
	/**
	 * Twelve unit checkboxes are stacked in column 2. Below them, three attach checkboxes in
	 * column 2 sit on the same rows as three field checkboxes in column 4.
	 */
	private JCheckBox unitHM, unitCC, unitMaxHM, unitStartHM, unitMaxSPD,
	                  unitHF, unitMaxHF, unitMinHF, unitTemp, unitWeight,
	                  unitAVPow, unitRecoveryPulse, 
	                  fieldAttachProfile, fieldAttachTrack, fieldAttachDocu,
	                  fieldProfile, fieldTrack, fieldDocu;
	public UnitSettingsTab(Settings s) {
		settings = s;
		local = Settings.getLocal();
	}
	/**
     * Initialize the panel.
     * 
     * @return JPanel for the dialog
     */
    @Override
    public JPanel createSettingsPanel() {
        JPanel tabPanel = new JPanel();
        // Row 1 holds the separator and row 3 the description. Odd rows 5 to 27 hold the unit
        // checkboxes with 1dlu gaps. Row 28 is a 15dlu gap before rows 29, 31 and 33, which hold
        // the paired checkboxes.
        tabPanel.setLayout(new FormLayout(
    		"5dlu, fill:pref:grow, 3dlu, fill:pref:grow, 3dlu", 
    		"pref, 5dlu, pref, 5dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, " +
    		"pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 15dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref"
        ));
        tabPanel.setBorder(Borders.DIALOG_BORDER);
        CellConstraints cc = new CellConstraints();
        
        tabPanel.add(DefaultComponentFactory.getInstance().createSeparator(
        		 UIUtils.createSeparatorLabel(local.getBundleStr("settings.UnitSettingsTab.title"))), cc.xyw(1,1,5));
        // The description spans both checkbox columns, 2 to 4.
        tabPanel.add(new JLabel(local.getBundleStr("settings.UnitSettingsTab.desc")),  cc.xyw(2,3,3));
        
        unitHM = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.HM"));
        tabPanel.add(unitHM, cc.xy(2,5));
        unitCC = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.CC"));
        tabPanel.add(unitCC, cc.xy(2,7));
        unitMaxHM = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.MaxHM"));
        tabPanel.add(unitMaxHM, cc.xy(2,9));
        unitStartHM = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.StartHM"));
        tabPanel.add(unitStartHM, cc.xy(2,11));
        unitMaxSPD = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.MaxSPD"));
        tabPanel.add(unitMaxSPD, cc.xy(2,13));
        unitHF = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.HF"));
        tabPanel.add(unitHF, cc.xy(2,15));
        unitMaxHF = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.MaxHF"));
        tabPanel.add(unitMaxHF, cc.xy(2,17));
        unitMinHF = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.MinHF"));
        tabPanel.add(unitMinHF, cc.xy(2,19));
        unitTemp = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.Temp"));
        tabPanel.add(unitTemp, cc.xy(2,21));
        unitWeight = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.Weight"));
        tabPanel.add(unitWeight, cc.xy(2,23));
        unitAVPow = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.AVPow"));
        tabPanel.add(unitAVPow, cc.xy(2,25));
        unitRecoveryPulse = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.RecHF"));
        tabPanel.add(unitRecoveryPulse, cc.xy(2,27));
        // Row of the last unit checkbox. The pairs go two, four and six rows below it, so adding a
        // unit row means raising y and extending the row spec together.
        int y=27;
        
        fieldAttachProfile = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.AttachProfile"));
        tabPanel.add(fieldAttachProfile, cc.xy(2, y+2));
        fieldAttachTrack = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.AttachTrack"));
        tabPanel.add(fieldAttachTrack, cc.xy(2, y+4));
        fieldAttachDocu = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.AttachDocu"));
        tabPanel.add(fieldAttachDocu, cc.xy(2, y+6));
        fieldProfile= new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.Profile"));
        tabPanel.add(fieldProfile, cc.xy(4, y+2));
        fieldTrack = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.Track"));
        tabPanel.add(fieldTrack, cc.xy(4, y+4));
        fieldDocu = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.Docu"));
        tabPanel.add(fieldDocu, cc.xy(4, y+6));
       
        // States are set only after every box has been created and added, each from its own show
        // getter.
        unitHM.setSelected(settings.showUnitHM());
        unitCC.setSelected(settings.showUnitCC());
        unitMaxHM.setSelected(settings.showUnitMaxHM());
        unitStartHM.setSelected(settings.showUnitStartHM());
        unitMaxSPD.setSelected(settings.showUnitMaxSPD());
        unitHF.setSelected(settings.showUnitHF());
        unitMaxHF.setSelected(settings.showUnitMaxHF());
        unitMinHF.setSelected(settings.showUnitMinHF());
        unitTemp.setSelected(settings.showUnitTemp());
        unitWeight.setSelected(settings.showUnitWeight());
        unitAVPow.setSelected(settings.showUnitAVPow());
        unitRecoveryPulse.setSelected(settings.showUnitRecoveryPulse());
                
    	fieldAttachProfile.setSelected(settings.showAttachProfile());
    	fieldAttachTrack.setSelected(settings.showAttachTrack());
    	fieldAttachDocu.setSelected(settings.showAttachDocu());
    	fieldProfile.setSelected(settings.showProfile());
    	fieldTrack.setSelected(settings.showTrack());
    	fieldDocu.setSelected(settings.showDocu());    	
    	
      return tabPanel;
    }

    @Override
	public void saveSettings() {
    	// The setters run in a different order than the panel rows, but each box maps to its own
    	// setter; settings.saveSettings() is called once after all of them.
    	settings.setUnitHM(unitHM.isSelected());
    	settings.setUnitMaxHM(unitMaxHM.isSelected());
    	settings.setUnitCC(unitCC.isSelected());
    	settings.setUnitHF(unitHF.isSelected());
    	settings.setUnitMaxHF(unitMaxHF.isSelected());
    	settings.setUnitMinHF(unitMinHF.isSelected());
    	settings.setUnitTemp(unitTemp.isSelected());
    	settings.setUnitMaxSPD(unitMaxSPD.isSelected());
    	settings.setUnitStartHM(unitStartHM.isSelected());   
    	settings.setUnitWeight(unitWeight.isSelected());
    	settings.setUnitAVPow(unitAVPow.isSelected());
    	settings.setUnitRecoveryPulse(unitRecoveryPulse.isSelected());  
    	
    	settings.setAttachProfile(fieldAttachProfile.isSelected());
    	settings.setAttachTrack(fieldAttachTrack.isSelected());
    	settings.setAttachDocu(fieldAttachDocu.isSelected());
    	settings.setProfile(fieldProfile.isSelected());
    	settings.setTrack(fieldTrack.isSelected());
    	settings.setDocu(fieldDocu.isSelected());

    	settings.saveSettings();
    }

    /**
     * No icon and no change log are provided; callers get null from both.
     */
    @Override
    public Icon getIcon()      { return null; }
    @Override
    public String getTitle()  { return local.getBundleStr("settings.UnitSettingsTab.title"); }
    @Override
	public Hashtable<String, String> getChangeLog()  { return null; }
}
