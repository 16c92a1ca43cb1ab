/*
 * Lets the user set resting and maximum heart rate and per-zone training pulse limits, and stores
 * them. The constructor copies the stored zone entries ("name;min,max;colour") into pulseZones.
 * createSettingsPanel builds the input fields and then the table, with one row per area value from
 * DalvaTec.data. The zone limits are first computed from the two pulse fields with fixed reserve
 * fractions, and then any stored limits replace them. saveSettings writes the table back into
 * pulseZones through updateRates and persists both the biker pulses and the zone list.
 */
package dalvatec.setting;

import dalvatec.core.DalvaTec;
import dalvatec.resource.Localizer;
import dalvatec.ui.TextFieldPanel;
import dalvatec.ui.UIUtils;
import dalvatec.util.ColorCellEditor;
import dalvatec.util.ColorCellRenderer;
import dalvatec.util.IntegerCellEditor;
import dalvatec.util.Utils;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class TrainzoneSettingsTab implements SettingsTab, TableModelListener {

	/**
	 * Static, so every instance shares these, and each constructor call replaces them for all
	 * instances.
	 */
	private static Localizer local;
	private static Settings settings;
	public TrainzoneSettingsTab(Settings s) {
		settings = s;
		local = Settings.getLocal();
		// new Vector copies the stored list, so table edits stay in this copy until saveSettings
		// hands pulseZones back to settings.
		pulseZones = new Vector<String>(settings.getLimitsPulseTrain());
		// Column titles come from one localized string split on ';'. Their count sets the table's
		// column count, and the code addresses columns 0 to 5, so at least six titles are needed.
		zones = local.getBundleStr("settings.TrainzoneSettingsTab.columnTitle").split(";");
	}

	/**
	 * Create settings panel.
	 * 
	 * @return settings panel
	 */
	@Override
	public JPanel createSettingsPanel() {
		mainPanel = new JPanel();
        mainPanel.setLayout(new FormLayout(
        		"5dlu, pref, 3dlu, pref, 3dlu, fill:default:grow, 5dlu", // columns
                "pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 5dlu, pref, 3dlu, fill:default:grow")); // rows
	    mainPanel.setBorder(Borders.DIALOG_BORDER);
		CellConstraints cc = new CellConstraints();
		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
    			 UIUtils.createSeparatorLabel(local.getBundleStr("settings.TrainzoneSettingsTab.personals"))), cc.xyw(1,1,7));
		// These fields must exist before createZoneTable runs, because it calls updateZoneTable,
		// which reads maxPulse and restingPulse and uses mainPanel as the dialog parent.
		age = new TextFieldPanel(local.getBundleStr("settings.TrainzoneSettingsTab.age")+ ":" , 
				Utils.getAge(String.valueOf(settings.getBikerBirthday())), settings, 1);
		restingPulse = new TextFieldPanel(local.getBundleStr("settings.TrainzoneSettingsTab.lowHF") + ":", String.valueOf(settings.getBikerPulseMin()), settings, 1); //from biker DB
		maxPulse =  new TextFieldPanel(local.getBundleStr("settings.TrainzoneSettingsTab.maxHF") + ":", String.valueOf(settings.getBikerPulseMax()), settings, 1); //from biker DB
		JButton jBcalcMaxHF = new JButton(local.getBundleStr("settings.TrainzoneSettingsTab.calcMaxHF"));
		// Only fills maxPulse from age; the zone limits change only when the second button is
		// pressed.
		jBcalcMaxHF.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calcHF();
			}				
		});
		JButton jBcalcHeartRate = new JButton(local.getBundleStr("settings.TrainzoneSettingsTab.calcHeartRate"));
		// Recomputes columns 3 and 4 from the current pulse fields, overwriting stored or edited
		// limits.
		jBcalcHeartRate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateZoneTable();
			}				
		});
		// Table
		createZoneTable();
		mainPanel.add(age,cc.xy(2,3));

		mainPanel.add(jBcalcMaxHF,cc.xy(4,3));
		mainPanel.add(maxPulse, cc.xy(2,5));
		mainPanel.add(jBcalcHeartRate,cc.xy(4,5));
		mainPanel.add(restingPulse,cc.xy(2,7));
		
    	mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
   			 	UIUtils.createSeparatorLabel(local.getBundleStr("settings.TrainzoneSettingsTab.zoneTable"))), cc.xyw(1,9,7));
		JScrollPane sp = new  JScrollPane(zoneTable);
		mainPanel.add(sp,cc.xyw(2, 11, 6));
		return mainPanel;
	}

	/**
	 * Save the TrainzoneSettingsTab settings.
	 */
	@Override
	public void saveSettings() {
		// Runs first so that pulseZones holds the table edits before it is stored.
		updateRates();
		// These fields are parsed without updateZoneTable's range checks. Non-numeric text makes
		// Integer.parseInt throw NumberFormatException, which stops the save before saveBiker and
		// the zone list are persisted.
		settings.setBikerPulseMin(Integer.parseInt(restingPulse.getText()));
		settings.setBikerPulseMax(Integer.parseInt(maxPulse.getText()));
		settings.saveBiker();
		
		settings.setLimitsPulseTrain(pulseZones);
		settings.saveLimitsData("LimitsPulseTrain", pulseZones);
	}
	     
	@Override
	public Icon getIcon()      { return null; }
	
    @Override
    public String getTitle()  { return local.getBundleStr("settings.TrainzoneSettingsTab.title");  }

	@Override
	public Hashtable<String, String> getChangeLog()  { return null; }

	/**
	 * Registered on the model in createZoneTable but does nothing; edits are read only when
	 * saving.
	 */
	@Override
	public void tableChanged(TableModelEvent arg0)  {

	}
	
	/**
	 * Rebuilds each entry as "name;min,max;color", keeping only the stored name and taking the
	 * limits and colour from columns 3 to 5. Rows without a stored entry take the name from column 0
	 * and are appended.
	 */
	public void updateRates() {
		for (int j = 0; j < DalvaTec.data.getAreaValSize(); j++) {
			Integer from =(Integer) zoneModel.getValueAt(j, 3); // HMin
			Integer to =(Integer) zoneModel.getValueAt(j, 4); // HMax
			Color col =(Color) zoneModel.getValueAt(j, 5); // Color
			String name = pulseZones.size() > j ? pulseZones.elementAt(j).toString().split(";")[0]
					: String.valueOf(zoneModel.getValueAt(j, 0));
			// For example, a stored entry named Z1 with cells 127 and 144 becomes "Z1;127,144;"
			// followed by the colour string of the cell.
			String newValue = name + ";"
					+ String.valueOf(from.intValue())+","
					+ String.valueOf(to.intValue()) + ";"
					+ Utils.getColorStr(col);
			// Stored entries beyond the row count stay unchanged and missing ones are appended, so
			// afterwards there is at least one entry per row.
			if (pulseZones.size() > j)
				pulseZones.setElementAt(newValue, j);
			else
				pulseZones.add(newValue);
		}
	}

	/**
	 * Only columns 3 to 5 (limits and colour) are editable; the name and the factor columns 1 and
	 * 2 are read-only.
	 */
	class SpecialEditModel extends DefaultTableModel {
		private static final long serialVersionUID = -218196311872033386L;

		public SpecialEditModel() {
			super();
		}
		@Override
		public boolean isCellEditable(int row, int col) {
			if (col > 2)
				return true;
			else
				return false;
		}
		// column class is taken from the value in the first row
		@Override
		public Class<?> getColumnClass(int c) {
			// For example, columns 1 and 2 report String because createZoneTable stores the
			// factors as text, columns 3 and 4 report Integer, and column 5 reports Color.
			return getValueAt(0, c).getClass();
		}
	}
	
	/**
	 * Used for every column except the colour column, giving those cells black text on a light
	 * grey background.
	 */
	class ZoneRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 787661852366305408L;

		public ZoneRenderer()  {
			super();
		}
	
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			setForeground(Color.black); // Textfarbe
			setBackground(Color.lightGray); //background
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	private String[] zones;
	private void createZoneTable() {
		zoneModel = new SpecialEditModel();			
	    // One array is reused for every row; addRow copies its values into a new row vector.
	    Object data[] = new Object[zones.length];
	    //Zone	Min	Max	von	bis	Farbe
		for (int i=0; i<zones.length;i++)
			zoneModel.addColumn(zones[i]);
		// Row index j also selects the fixed factor pair in the switch, so only rows 0 to 6 get
		// one.
		for (int j=0; j<DalvaTec.data.getAreaValSize(); j++) {
			data[0]=DalvaTec.data.getAreaVal()[j];
			// Placeholders; updateZoneTable and loadRates fill in the real limits below.
			data[3]=new Integer(0);
			data[4]=new Integer(0);
			if (pulseZones.size() > j) {
				// The colour is the third ';' part of the stored entry; rows without an entry
				// default to red.
				String pulseData[]= pulseZones.elementAt(j).toString().split(";");
				data[5]=Utils.getColor(pulseData[2]);
			}
			else
				data[5] = Color.red;	
			switch(j) {
			case 0:
				data[1]=String.valueOf(k0min);
				data[2]=String.valueOf(k0max);
				break;
			case 1:
				data[1]=String.valueOf(ga1min);
				data[2]=String.valueOf(ga1max);
				break;
			case 2:
				data[1]=String.valueOf(ga2min);
				data[2]=String.valueOf(ga2max);
				break;
			case 3:
				data[1]=String.valueOf(wsamin);
				data[2]=String.valueOf(wsamax);
				break;
			case 4:
				data[1]=String.valueOf(kamin);
				data[2]=String.valueOf(kamax);
				break;
			case 5:
				data[1]=String.valueOf(stmin);
				data[2]=String.valueOf(stmax);
				break;
			case 6:
				data[1]=String.valueOf(skmin);
				data[2]=String.valueOf(skmax);
				break;
			}
			zoneModel.addRow(data);
		}
		// Limits are computed first, then loadRates overwrites every row that has a stored entry,
		// so saved limits win. If the stored pulses fail validation, the error dialog appears
		// while the panel is being built.
		updateZoneTable();
		loadRates();
		zoneTable = new JTable(zoneModel);
		// ReorderingAllowed: Die Reihenfolge wie sie im Model sind.
		zoneTable.getTableHeader().setReorderingAllowed(false);
		int columnCount = zoneTable.getColumnCount();		
		for (int i = 0;  i < columnCount; i++) {
			TableColumn column = zoneTable.getColumn(zoneTable.getColumnName(i));
			// Column 5 gets the colour editor and renderer. Columns 3 and 4 get an
			// IntegerCellEditor, and all other columns get ZoneRenderer.
			if(i == 5) {
				column.setCellEditor(new ColorCellEditor(local));				
				column.setCellRenderer(new ColorCellRenderer(true));
			}
			else {
				if(i == 3 || i == 4) 
					column.setCellEditor(new IntegerCellEditor(settings, 1, 220));
				column.setCellRenderer(new ZoneRenderer());
			}
		}
		// Added after the initial fill, so the values set above fire no events to this tab.
		zoneModel.addTableModelListener(this);
		zoneTable.setCellSelectionEnabled(false);
		zoneTable.setColumnSelectionAllowed(false);
		zoneTable.setRowSelectionAllowed(false);
		zoneTable.setShowGrid(false);
	}
	
	private void updateZoneTable() {
		float hf;
		boolean error1 = false, error2 = false;
		// A max pulse outside 31..219, a resting pulse outside 1..219, or non-numeric text shows
		// an error dialog and leaves the table unchanged. The first failing check ends the method.
		try {
			if (maxPulse.getText() != null && maxPulse.getText().length() > 0  && 
					Integer.parseInt(maxPulse.getText()) > 30 &&  Integer.parseInt(maxPulse.getText()) < 220)
				error1 = false;
			else
				error1 = true;
		}
		catch (Exception pe) {error1=true;}
		if (error1) {
			JOptionPane.showMessageDialog((JDialog)UIUtils.getBestDialogParent(mainPanel), 
				local.getBundleStr("settings.TrainzoneSettingsTab.errorMaxHF"), "Error", JOptionPane.ERROR_MESSAGE); 
			return;
		}
		try {
			if (restingPulse.getText() != null && restingPulse.getText().length() > 0  && 
					Integer.parseInt(restingPulse.getText()) > 0  &&  Integer.parseInt(restingPulse.getText()) < 220)
				error2 = false;
			else
				error2 = true;
		}
		catch (Exception pe) { error2=true; }
		if (error2) {
			JOptionPane.showMessageDialog((JDialog)UIUtils.getBestDialogParent(mainPanel), 
				local.getBundleStr("settings.TrainzoneSettingsTab.errorLowHF"), "Error", JOptionPane.ERROR_MESSAGE); 
			return;
		}
		// Each limit is the resting pulse plus a fraction of the reserve, truncated by the int
		// cast. With resting 60 and max 190 the reserve is 130, so row 1 gets 60+130*0.52 = 127.6
		// → 127 and 60+130*0.65 = 144.5 → 144.
		float hmf = Float.parseFloat(maxPulse.getText());
		float rp = Float.parseFloat(restingPulse.getText());
		// zone limits: resting pulse plus a share of the heart rate reserve
		for (int j=0; j<DalvaTec.data.getAreaValSize(); j++) {
			// Rows past index 6 have no case and keep their current limits.
			switch(j) {
			case 0:
				hf = rp + (hmf - rp) * k0min;
				zoneModel.setValueAt(new Integer((int)hf), j, 3);
				hf = rp +  (hmf - rp) * k0max;
				zoneModel.setValueAt(new Integer((int)hf), j, 4);
				break;
			case 1:
				hf = rp +  (hmf - rp) * ga1min;
				zoneModel.setValueAt(new Integer((int)hf), j, 3);
				hf = rp +  (hmf - rp) * ga1max;
				zoneModel.setValueAt(new Integer((int)hf), j, 4);
				break;
			case 2:
				hf = rp +  (hmf - rp) * ga2min;
				zoneModel.setValueAt(new Integer((int)hf), j, 3);
				hf = rp +  (hmf - rp) * ga2max;
				zoneModel.setValueAt(new Integer((int)hf), j, 4);
				break;
			case 3:
				hf = rp +  (hmf - rp) * wsamin;
				zoneModel.setValueAt(new Integer((int)hf), j, 3);
				hf = rp +  (hmf - rp) * wsamax;
				zoneModel.setValueAt(new Integer((int)hf), j, 4);
				break;
			case 4:
				hf = rp +  (hmf - rp) * kamin;
				zoneModel.setValueAt(new Integer((int)hf), j, 3);
				hf = rp +  (hmf - rp) * kamax;
				zoneModel.setValueAt(new Integer((int)hf), j, 4);
				break;
			case 5:
				hf = rp +  (hmf - rp) * stmin;
				zoneModel.setValueAt(new Integer((int)hf), j, 3);
				hf = rp +  (hmf - rp) * stmax;
				zoneModel.setValueAt(new Integer((int)hf), j, 4);
				break;
			case 6:
				hf = rp +  (hmf - rp) * skmin;
				zoneModel.setValueAt(new Integer((int)hf), j, 3);
				hf = rp +  (hmf - rp) * skmax;
				zoneModel.setValueAt(new Integer((int)hf), j, 4);
				break;
			}
		}
	}
	
	/**
	 * Overwrites columns 3 and 4 of each row that has a stored entry with that entry's "min,max"
	 * part; other rows keep their computed limits. An entry needs a second ';' part containing a
	 * ',', or parsing throws.
	 */
	public void loadRates() {
		for (int j=0; j<DalvaTec.data.getAreaValSize(); j++) {
			if (pulseZones.size() > j) {
				String pulseData[]= pulseZones.elementAt(j).toString().split(";");
				String minmax[] = pulseData[1].split(",");
				zoneModel.setValueAt(new Integer(Integer.parseInt(minmax[0])), j, 3);
				zoneModel.setValueAt(new Integer(Integer.parseInt(minmax[1])), j, 4);
			}
		}
	}

	/**
	 * Accepts an age of 1 to 119 and sets maxPulse to 220 minus the age, so age 40 gives 180. It
	 * does not recompute the table.
	 */
	public void calcHF() {
		boolean error;
		try {
			if (age.getText() != null && age.getText().length() > 0  && 
					Integer.parseInt(age.getText()) > 0 &&  Integer.parseInt(age.getText()) < 120)
				error = false;
			else
				error = true;
		}
		catch (Exception pe) { error=true; }
		if (error) {
			JOptionPane.showMessageDialog((JDialog)UIUtils.getBestDialogParent(mainPanel), 
				local.getBundleStr("settings.TrainzoneSettingsTab.errorAge"), "Error", JOptionPane.ERROR_MESSAGE); 
			return;
		}
		maxPulse.setText(String.valueOf(220-Integer.parseInt(age.getText())));
	} 
	
	/**
	 * Fractions of the heart rate reserve, one min/max pair per row index 0 to 6, also shown as
	 * text in columns 1 and 2. Pairs may overlap, for example 0.75–0.95 and 0.75–0.90.
	 */
	private float k0min = 0.0f, k0max = 0.52f, 
		  ga1min = 0.52f, ga1max = 0.65f, ga2min = 0.65f, ga2max = 0.82f,
		  wsamin = 0.75f, wsamax = 0.95f, kamin = 0.75f, kamax = 0.9f, 
		  stmin = 0.85f, stmax = 1.0f, skmin = 0.85f, skmax = 0.95f; 
	private JTable zoneTable;
	private SpecialEditModel zoneModel;
	private JPanel mainPanel;
	private TextFieldPanel restingPulse;
	private TextFieldPanel maxPulse;
	private TextFieldPanel age;
	/**
	 * Working list of "name;min,max;colour" entries, indexed like the table rows.
	 */
	private Vector<String> pulseZones;
 }
