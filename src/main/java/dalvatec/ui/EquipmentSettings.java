package dalvatec.ui;

import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.util.EquipData;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListModel;

/**
 * Dialog for editing equipment settings.
 */
public class EquipmentSettings extends JDialog implements WindowClosingOnEsc {

	// Generated serial version UID
	private static final long serialVersionUID = 4919282269751323179L;

	/** List of equipment elements */
	private JList equipmentList;

	/** Equipment settings holder */
	private EquipData equipment;

	/** Static application settings */
	private static Settings settings;

	/** Static application localizer */
	private static Localizer local;

	/** Flag if we have a new equipment set */
	private boolean newEquip;

	/** Hold the equipments data */
	private Vector<EquipData> equipments;

	/** Split char between Equipment and application name */
	private char equipSep;

	/** Equipment name and application name parts */
	private String equipName = "", equipApp = "";

	/** Equipment name dialog part */
	private TextFieldPanel tfName;

	/** Equipment application dialog part */
	private TextFieldPanel tfApp;

	/** Equipment weight dialog part */
	private TextFieldPanel tfWeight;

	/** Equipment wheel diameter dialog part */
	private TextFieldPanel tfWheelDiameter;

	/** Equipment chainwheels dialog part */
	private TextFieldPanel tfChainwheels;

	/** Equipment sprockets dialog part */
	private TextFieldPanel tfSprockets;

	/** Equipment assignment dialog part */
	private ComboBoxPanel cbAssignment;

	/** Activity category dialog part */
	private ComboBoxPanel cbCategory;

	/** Rejected trainining flag dialog part */
	private JCheckBox cbRejected;

	/** Activity list dialog part */
	private ComboBoxPanel cbActivity;

	/** Rolling friction coefficient dialog part (in static variable dependend language) */
	private SliderPanel slRollingFrictionPanel;

	/** Air friction coefficient dialog part (in static variable dependend language) */
	private SliderPanel slAirFrictionPanel;

	/** Air friction coefficient * front face dialog part (in static variable dependend language) */
	private SliderPanel slAirDragXFrontfacePanel;

	/** Drive train mechanical lossess coefficient dialog part (in static variable dependend language) */
	private SliderPanel slMechanicalLossesPanel;

	/** Sin between horizontal street level and hill level under the wheels friction coefficient dialog part (in static variable dependend language) */
	private SliderPanel slSinCoefficientPanel;
	
	/**
	 * Constructor
	 *
	 * @param parent Parent dialog
	 * @param equipmentList List of Equipment array
	 * @param newEquip New equipment flag 
	 * @param equipSep Separator between equipment and application name
	 * @param settings Application settings
	 */
	public EquipmentSettings(JDialog parent,JList equipmentList, boolean newEquip, char equipSep, Settings settings) {
		super(parent,true);
		// These fields are static, so every new dialog replaces the settings and localizer for all
		// instances.
		EquipmentSettings.settings = settings;
		local = Settings.getLocal();

		// Modify the title dependend on the type of action
		if (newEquip) setTitle(local.getBundleStr("settings.EquipmentSet.titleNew"));
		else setTitle(local.getBundleStr("settings.EquipmentSet.titleEdit"));

		// Store parameters
		this.newEquip = newEquip;
		this.equipSep = equipSep;
		this.equipmentList = equipmentList;

		// Save a value list copy to the vector
		this.equipments = new Vector<EquipData>();
		// This snapshot of the list values lets cancelPressed rebuild the list without the
		// appended new entry.
		ListModel lmEquipment = this.equipmentList.getModel();
		for(int i=0;i<lmEquipment.getSize();i++) {
			EquipData equip = (EquipData)lmEquipment.getElementAt(i);
			this.equipments.add(equip);
		}

		// Create a equipment copy of the selected equipment
		EquipData equip = (EquipData)this.equipmentList.getSelectedValue();
		// Only the form fields are filled from this copy; okPressed writes into the entry selected
		// in the list. A list entry must be selected, because the selected value is cast and
		// cloned without a null check.
		this.equipment = (EquipData)equip.clone();

		// Create dialog
		createGui() ;

		// Register for closing when pressing the Escape key
		UIUtils.registerForClosing(this);

		// Layout the components
		pack();

		// Set the dialog width
		setSize(Sizes.dialogUnitXAsPixel(380, this),getHeight());
	}

	/**
	 * Creates dialog form
	 */
	private void createGui() {
		JPanel content = (JPanel) getContentPane();
		// Components sit on the odd rows of column 2; the even rows are spacing.
		content.setLayout(new FormLayout(
			      "5dlu, fill:50dlu:grow, 3dlu",
				  "pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, "+
			      "pref, 5dlu,"+
			      "pref, 3dlu, pref, 3dlu, pref, 3dlu,"+
			      "pref, 3dlu, pref, 3dlu, pref, 3dlu,"+
			      "pref, 3dlu, pref, 3dlu, pref, 3dlu,"+
			      "pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu"));
		content.setBorder(Borders.DLU4_BORDER);
		CellConstraints cc = new CellConstraints();
		
		// Equipment settings
		content.add(DefaultComponentFactory.getInstance().createSeparator(UIUtils.createSeparatorLabel(local.getBundleStr("settings.EquipmentSet.equipment"))),cc.xyw(1,1,3));

		// Equipment name
		int pos = equipment.getName().lastIndexOf(equipSep);
		// Only the last separator splits the name, and only when it is not the first character.
		// With '/' as separator, "Road/Race/2" gives name "Road/Race" and application "2", while
		// "/Race" stays a plain name.
		if (pos>0) { //maybe we have an application
			equipName = equipment.getName().substring(0,pos);
			equipApp = equipment.getName().substring(pos+1,equipment.getName().length());
		}
		else { // We don't have an application
			equipName = equipment.getName();
			equipApp = "";
		}

		// Equipment name panel
		tfName = new TextFieldPanel(local.getBundleStr("settings.EquipmentSet.name"),80,equipName);
		content.add(tfName, cc.xy(2,3));

		// Equipment application panel
		tfApp = new TextFieldPanel(local.getBundleStr("settings.EquipmentSet.app"),80,equipApp);
		content.add(tfApp, cc.xy(2,5));

		// Equipment activity panel
		int presel = settings.getActivityIdxByName(equipment.getActivity());
		// If the stored activity is unknown, the currently active activity is used, unless that is
		// the "all activities" entry; then the first activity is used.
		if (presel<0) { // Our value does not in the list
			if ( !((settings.getActActivity()).equals(local.getBundleStr("reportAllActivities"))) ) { // In the current settings we have activity
				presel = settings.getActivityIdxByName(settings.getActActivity());
			}
			else presel=0; 
		}
		cbActivity = new ComboBoxPanel(local.getBundleStr("settings.EquipmentSet.activity"),80,settings.getActivities(),presel);
		content.add(cbActivity, cc.xy(2,7));
		
		// Equipment category panel
		Vector<String> allCategories = settings.getCategoryNames();
		// The empty entry is last, so the initial index size()-1 means no category. It stays
		// selected when the equipment's category is empty or not in the list.
		allCategories.add(""); // Add the empty category
		cbCategory = new ComboBoxPanel(local.getBundleStr("settings.EquipmentSet.category"),80,allCategories,allCategories.size()-1);
		content.add(cbCategory, cc.xy(2,9));
		if (equipment!=null) {
			if ((equipment.getCategory()!=null) && (equipment.getCategory().length()>0)) {
				for(int i=0;i<allCategories.size();i++) {
					if ((allCategories.elementAt(i)).equals(equipment.getCategory())) {
						cbCategory.setSelectedIndex(i);
						break;
					}
				}
			}
		}

		// Equipment weight panel
		tfWeight = new TextFieldPanel(local.getBundleStr("settings.EquipmentSet.bikeWeight"),80,String.valueOf(equipment.getMass()),settings,2);
		content.add(tfWeight, cc.xy(2,11));

		// Equipment wheel diameter panel
		tfWheelDiameter = new TextFieldPanel(local.getBundleStr("settings.EquipmentSet.wheelDiameter"),80,String.valueOf(equipment.getWheeldiameter()),settings,1);
		content.add(tfWheelDiameter, cc.xy(2,13));

		// Equipment chainwheels panel
		tfChainwheels = new TextFieldPanel(local.getBundleStr("settings.EquipmentSet.chainwheels"),80,equipment.getChainwheels(),settings,3);
		content.add(tfChainwheels, cc.xy(2,15));

		// Equipment Sprockets panel
		tfSprockets = new TextFieldPanel(local.getBundleStr("settings.EquipmentSet.sprockets"),80,equipment.getSprockets(),settings,3);
		content.add(tfSprockets, cc.xy(2,17));

		// Equipment assignment panel
		String[] assignments = local.getBundleStr("settings.EquipmentSet.assignmentTypes").split(";");
		Vector<String> assVec = new Vector<String>();
		// The current assignment goes first and is preselected at index 0. Bundle entries already
		// present are skipped. An empty entry is added only when the current value is non-empty,
		// so it can be cleared; for example current "Race" with bundle "Race;Training" gives
		// "Race", "Training", "".
		assVec.addElement(equipment.getAssignment());
		for (int i=0;i<assignments.length;i++) {
			if (!assVec.contains((assignments[i]))) {
				assVec.addElement(assignments[i]);
			}
		}
		if (equipment.getAssignment().length()>0) {
			assVec.addElement("");
		}
		cbAssignment = new ComboBoxPanel(local.getBundleStr("settings.EquipmentSet.assignment"),80,assVec,0);
		// Editable, so an assignment not in the list can be typed.
		cbAssignment.setEditable(true);
		content.add(cbAssignment, cc.xy(2,19));

		// Rolling dragforce parameters
		content.add(DefaultComponentFactory.getInstance().createSeparator(UIUtils.createSeparatorLabel(local.getBundleStr("settings.EquipmentSet.rollingDrag"))),cc.xyw(1,21,3));
		// The slider range is 0.001 to 0.01; the label shows the usual bike range.
		slRollingFrictionPanel = new SliderPanel("<html><body>"+local.getBundleStr("settings.EquipmentSet.rollingFriction")+"<br>"+local.getBundleStr("settings.EquipmentSet.Bike")+" 0.007...0.0092</body></html>", 80, (float)0.001, (float)0.01, (float)equipment.getCrCoeff());
		content.add(slRollingFrictionPanel, cc.xy(2,23));

		// Air dragforce parameters
		content.add(DefaultComponentFactory.getInstance().createSeparator(UIUtils.createSeparatorLabel(local.getBundleStr("settings.EquipmentSet.airDrag"))),cc.xyw(1,27,3));
		slAirFrictionPanel = new SliderPanel("<html><body>"+local.getBundleStr("settings.EquipmentSet.airFriction")+"<br>"+local.getBundleStr("settings.EquipmentSet.Bike")+" 0.45...0.78</body></html>", 80, (float)0, (float)1, (float)equipment.getCwCoeff());
		content.add(slAirFrictionPanel, cc.xy(2,29));

		// Others parameters
		content.add(DefaultComponentFactory.getInstance().createSeparator(UIUtils.createSeparatorLabel(local.getBundleStr("settings.EquipmentSet.otherEffects"))),cc.xyw(1,33,2));
		slAirDragXFrontfacePanel = new SliderPanel(local.getBundleStr("settings.EquipmentSet.airDragXFrontface"), 80, (float)0, (float)0.2, (float)equipment.getCwaCoeff());
		content.add(slAirDragXFrontfacePanel,  cc.xy(2,35));
		slMechanicalLossesPanel = new SliderPanel(local.getBundleStr("settings.EquipmentSet.mechanicalLosses"), 80, (float)1, (float)1.1, (float)equipment.getCmCoeff());
		content.add(slMechanicalLossesPanel,  cc.xy(2,37));
		slSinCoefficientPanel = new SliderPanel(local.getBundleStr("settings.EquipmentSet.sinCoefficient"), 80, (float)0.4, (float)1.4, (float)equipment.getSinCoeff());
		content.add(slSinCoefficientPanel,  cc.xy(2,39));

		// Rejected checkbox
		cbRejected = new JCheckBox(local.getBundleStr("settings.EquipmentSet.rejected"), equipment.isRejected());
		content.add(cbRejected, cc.xy(2,41));

		// Buttons
		String[] bts = local.getBundleStr("settings.EquipmentSet.options").split(";");
		// The options bundle string must hold at least two ';' separated labels: OK first, then
		// Cancel.
		JButton ok = new JButton(bts[0]);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okPressed();
			}
		});
		JButton cancel = new JButton(bts[1]);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelPressed();
			}
		});
		ButtonBarBuilder bar = new ButtonBarBuilder();
		bar.addGlue();
		bar.addGriddedButtons(new JButton[] { ok, cancel });
		content.add(bar.getPanel(),cc.xy(2,43));
	}

	/**
	 * Cancel query
	 */
	protected void cancelPressed() {
	    if (newEquip==true) { // for cancel the added next one should be removed
			// In new-equipment mode the new entry is expected to be the last list element. Cancel
			// drops it from the snapshot and reloads the list from that snapshot.
			equipments.remove(equipments.size()-1); //remove last one
			equipmentList.removeAll();
			equipmentList.setListData(equipments);
			equipmentList.repaint();
	    }
		setVisible(false);	
	}

	/**
	 * Ok query
	 */
	protected void okPressed() {
	    EquipData equip= (EquipData)equipmentList.getSelectedValue();
	    String resultName="";
	    // Fallbacks used when the matching field is left empty.
	    String wheeldiameter="2133";
	    String chainwheels="39,53";
	    String sprockets="11,12,13,14,15,16,17,19,21,23";
	    String assignment="";
	    
	    // An empty name closes the dialog without saving. Unlike cancel, a newly added entry stays
	    // in the list.
	    if ((tfName == null)||(tfName.getText()==null)||(tfName.getText().length()<=0)) {
	        JOptionPane.showMessageDialog(null, local.getBundleStr("settings.EquipmentSet.Error3"), "Error", JOptionPane.ERROR_MESSAGE);
	        equipmentList.repaint();
			setVisible(false);	
	        return;
	    }
	    
	    // Get the equipment name
	    resultName = tfName.getText().trim();

		// Replace the '/' character from the data
		// Replace the ';' character from the data
		// Replace the ',' character from the data
	    if ((resultName.indexOf(equipSep)>=0)||(resultName.indexOf(";")>=0)||(resultName.indexOf(",")>=0)) { //we have separation char in the filename
			// The warning does not stop saving; the name is stored with these characters replaced.
			JOptionPane.showMessageDialog(null, local.getBundleStr("settings.EquipmentSet.Error4"), "Error", JOptionPane.ERROR_MESSAGE);
			resultName = resultName.replace('/', '-');
			resultName = resultName.replace(';', '_');
			resultName = resultName.replace(',', '_');
	    }
	    
	    // Get the equipment application
	    if ((tfApp != null)&&(tfApp.getText()!=null)&&(tfApp.getText().length()>0)) { //we have application
			String typeext = tfApp.getText().trim();

			// Replace the '/' character from the data
			// Replace the ';' character from the data
			// Replace the ',' character from the data
			if ((typeext.indexOf(equipSep)>=0)||(typeext.indexOf(";")>=0)||(typeext.indexOf(",")>=0)) { 
				JOptionPane.showMessageDialog(null, local.getBundleStr("settings.EquipmentSet.Error5"), "Error", JOptionPane.ERROR_MESSAGE);
				typeext = typeext.replace('/', '-');
				typeext = typeext.replace(';', '_');
				typeext = typeext.replace(',', '_');
		    }
		    // Name and application are joined with equipSep, the same split rule the form uses to
		    // fill its fields.
		    resultName += equipSep;
		    resultName += typeext;
	    }

	    if ((tfWheelDiameter != null)&&(tfWheelDiameter.getText()!=null)&&(tfWheelDiameter.getText().length()>0)) { 
	        wheeldiameter=tfWheelDiameter.getText().trim();
	    }

	    if ((tfChainwheels != null)&&(tfChainwheels.getText()!=null)&&(tfChainwheels.getText().length()>0)) {
			chainwheels = tfChainwheels.getText().trim();
			// Either ';' or ',' may be typed between sizes; the stored value is always comma
			// separated, e.g. "39;53" becomes "39,53".
			chainwheels = chainwheels.replace(';',',');
	    }
    
	    if ((tfSprockets != null)&&(tfSprockets.getText()!=null)&&(tfSprockets.getText().length()>0)) {
			sprockets = tfSprockets.getText().trim();
			sprockets = sprockets.replace(';',',');
	    }

	    try {
	    	Hashtable<String, String> retValues = equip.getData();
	    	// A non-numeric weight throws here before anything is stored, so the entry keeps its
	    	// old data and name. Zero or negative weights become 10.0.
	    	double weightD = Double.parseDouble(tfWeight.getText()); 
	    	if (weightD<=0.0) weightD = 10.0;
	    	retValues.put("weight", String.valueOf(weightD));
	    	// Markup tags are removed from the slider text before storing, e.g. "<b>0.008</b>"
	    	// becomes "0.008".
	    	retValues.put("crCoeff", slRollingFrictionPanel.getValue().replaceAll("\\<.*?\\>", "")); //crCoeff
	    	retValues.put("cwCoeff", slAirFrictionPanel.getValue().replaceAll("\\<.*?\\>", "")); //cwCoeff
	    	retValues.put("cwaCoeff", slAirDragXFrontfacePanel.getValue().replaceAll("\\<.*?\\>", "")); //cwaCoeff
	    	retValues.put("cmCoeff", slMechanicalLossesPanel.getValue().replaceAll("\\<.*?\\>", "")); //cmCoeff
	    	retValues.put("sinCoeff", slSinCoefficientPanel.getValue().replaceAll("\\<.*?\\>", "")); //sinCoeff
	    	// Activity entries hold the name before the first ';', so "Cycling;x" stores
	    	// "Cycling". An entry without ';' makes substring throw, which ends in the catch
	    	// below.
	    	retValues.put("activity", cbActivity.getSelectedValue().substring(0,cbActivity.getSelectedValue().indexOf(';'))); //activity
	    	retValues.put("category", cbCategory.getSelectedValue()); //category
	    	retValues.put("wheeldiameter", String.valueOf(wheeldiameter)); //wheeldiameter
	    	retValues.put("chainwheels", String.valueOf(chainwheels)); //chainwheels
	    	retValues.put("sprockets", String.valueOf(sprockets)); //sprockets
	    	retValues.put("assignment", String.valueOf(cbAssignment.getSelectedValue())); //assignment
	    	retValues.put("rejected", ((cbRejected.isSelected()) ? "true":"false")); //rejected
	    	// The entry at the first list position is stored as the default equipment.
	    	String def = (equipmentList.getSelectedIndex()==0) ? "true" : "false";
	    	retValues.put("default", def); //default
	    	equip.setData(retValues);
	    	equip.setName(resultName);
	    }
	    catch (Exception ex){
	    	ex.printStackTrace();
	    	JOptionPane.showMessageDialog(null, local.getBundleStr("settings.EquipmentSet.Error3"), "Error", JOptionPane.ERROR_MESSAGE);
	    }
	    
	    equipmentList.repaint();
		setVisible(false);	
	}

	/**
	 * Implementation of escape pressed
	 */
	public void close() {
		// Escape acts exactly like Cancel, including removal of a newly added entry.
		cancelPressed();
	}
}
