/*
 * Shows a sequence of track points as rows of a twelve-column Swing table and turns edits back
 * into TrackPoint objects. Each cell holds text: addRow, insertRow and modifyRow write a point's
 * fields as strings, and getRowAt parses them back, so the column order must match in both
 * directions. The mode chosen at construction hides columns by giving them zero width, makes the
 * table read-only in Internal mode and decides which buttons appear. Clicks, navigation keys,
 * buttons and popup items all send the selected point to the owning viewer or run a numbered
 * NewAction. Column 0 carries a 1-based running number that reorganize rewrites after any change
 * to row order.
 */
package dalvatec.gpsviewer;

import dalvatec.gps.TCXDefinitions;
import dalvatec.resource.Localizer;
import dalvatec.tour.TrackPoint;
import dalvatec.ui.InputField;
import dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class TrackTable extends JPanel 
{
	private static final long serialVersionUID = -6562559869037585150L;
	/**
	 * The view over dataModel; all selection queries go through it, while reads of values mostly
	 * go to the model directly.
	 */
	JTable tableView;
	SpecialEditModel dataModel;
	JScrollPane scrollpane;
	JPanel controlPanel;
	JPanel buttonPanel;
	GPSViewer parent;
	/**
	 * Static, so each new TrackTable replaces the localizer used by every instance, including
	 * inside RowRenderer.
	 */
	private static Localizer local;
	/**
	 * Combo box editor for column 10, filled with the names of all course point types; string2type
	 * and type2string map between these names and their numeric values.
	 */
	private JComboBox typeCell;
	
	/**
	 * Display modes: Internal is read-only with narrow coordinate columns; the External variants
	 * show progressively different column sets (full sensor data, names for routes, names plus
	 * type for course points).
	 */
	public static final int Internal = 0;
	public static final int External = 1;
	public static final int ExternalRoute = 2;
	public static final int ExternalCoursePts = 3;
	
	private int mode = External;
	/**
	 * Column headers split from a comma-separated resource string; its length sizes every row
	 * array, so it must have at least 12 entries for the fixed indexes 0 to 11.
	 */
	private String[] names;
	
	public TrackTable(GPSViewer viewer, Localizer argLocal, int argMode)
	{
		local = argLocal;
		parent = viewer;
		mode = argMode;
	    setLayout(new BorderLayout());

	    typeCell = new JComboBox();
	    for (TCXDefinitions.CoursePointType t : TCXDefinitions.CoursePointType.values())
	    	typeCell.addItem(t.getName());

	    
	    // Columns must be added before the JTable is built so the loop below can look them up by
	    // name.
	    dataModel = new SpecialEditModel();
	    names = local.getBundleStr("gps.trackTableHeader").split(",");
	    for (int i = 0; i < names.length; i++) dataModel.addColumn(names[i]);
	    
		tableView = new JTable(dataModel);
		// Column reordering is disabled because all code addresses columns by fixed model index.
		tableView.getTableHeader().setReorderingAllowed(false);
		
		// SpaltenbreiteManuell setzen
		int columnCount = tableView.getColumnCount();
		DefaultTableCellRenderer colRenType = new DefaultTableCellRenderer();

		
		
		// Setting both minimum and maximum width to 0 hides a column in the current mode while
		// keeping its data, so getRowAt still works in every mode.
		for (int i = 0; i < columnCount; i++) {
			TableColumn column = tableView.getColumn(tableView.getColumnName(i));
			column.setCellRenderer(new RowRenderer());
			
			switch (i) {
			case 0:		// ID
				column.setMinWidth(40);
				column.setMaxWidth(60);
				break;
			case 1:		// Latitude
				column.setMinWidth(80);
				if (mode == Internal) column.setMaxWidth(80);
				break;
			case 2: 	// Longitude
				column.setMinWidth(80);
				if (mode == Internal) column.setMaxWidth(80);
				break;
			case 3:		// Altitude
				if (mode == External || mode == ExternalRoute || mode == ExternalCoursePts) {
					column.setMinWidth(50);
					column.setMaxWidth(60);
				} else {
					column.setMinWidth(0);
					column.setMaxWidth(0);					
				}
				break;
			case 4: 	// Time/Date
				if (mode == External || mode == ExternalCoursePts) {
					column.setMinWidth(160);
					column.setMaxWidth(180);
				} else {
					column.setMinWidth(0);
					column.setMaxWidth(0);					
				}
				break;
			case 5:		// Heart rate
			case 6:		// Cadence
				if (mode == External) {
					column.setMinWidth(40);
					column.setMaxWidth(60);
				} else {
					column.setMinWidth(0);
					column.setMaxWidth(0);					
				}
				break;
			case 7:		// Power
			case 8:		// Temp
				if (mode == External) {
					column.setMinWidth(70);
					column.setMaxWidth(80);
				} else {
					column.setMinWidth(0);
					column.setMaxWidth(0);					
				}
				break;
			case 9:		// Name
				if (mode == ExternalRoute || mode == ExternalCoursePts) {
					column.setMinWidth(120);
					column.setMaxWidth(180);
				} else{
					column.setMinWidth(0);
					column.setMaxWidth(0);
				}
				break;
			case 10:	// Typ
				// The type column gets the combo editor and a plain renderer instead of
				// RowRenderer, replacing the one set above.
				column.setCellEditor(new DefaultCellEditor(typeCell));
				column.setCellRenderer(colRenType);
				if (mode == ExternalCoursePts) {
					column.setMinWidth(100);
					column.setMaxWidth(100);					
				} else {
					column.setMinWidth(0);
					column.setMaxWidth(0);
				}
				break;
			// Distance is always hidden but still stored and read back.
			case 11:	// Distance
				column.setMinWidth(0);
				column.setMaxWidth(0);
				break;
			}
		}
		
		tableView.setColumnSelectionAllowed(false);
		tableView.setRowSelectionAllowed(true);
		
		tableView.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Comparing the modifiers for equality means only a plain left or right click
				// counts; a click with Shift or Ctrl held matches neither branch.
				if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
					showTrackPoint(true);
				} else if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
				    submenu(e.getComponent(), e.getX(), e.getY()); 
				}
			}
		});

		// Reacting on key release means the table has already moved the selection, so the newly
		// selected row is the one shown; false asks the viewer not to jump to it.
		tableView.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if ((e.getKeyCode() == KeyEvent.VK_KP_UP) ||
						(e.getKeyCode() == KeyEvent.VK_UP) || 
						(e.getKeyCode() == KeyEvent.VK_PAGE_UP) || 
						(e.getKeyCode() == KeyEvent.VK_KP_DOWN) ||
						(e.getKeyCode() == KeyEvent.VK_DOWN) || 
						(e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) ||
						(e.getKeyCode() == KeyEvent.VK_TAB) || 
						(e.getKeyCode() == KeyEvent.VK_ENTER)) {
					showTrackPoint(false);
				}
			}
		});


		JButton but0;
		JButton but1;
		JButton but2;
		JButton but3;
		JButton but4 = null;
		// External mode gets labelled buttons plus the time-shift button; the other modes use
		// icon-only buttons with tooltips to save space.
		if (mode == External) {
			but0 = new JButton(local.getBundleStr("wayPtShow"),local.getImageIcon("zoom-small"));
			but1 = new JButton(local.getBundleStr("wayPtInsert"),local.getImageIcon("new-file-small"));
			but2 = new JButton(local.getBundleStr("wayPtDelete"),local.getImageIcon("delete-file-small"));	
			but3 = new JButton(local.getBundleStr("gps.invertTrackLabel"),local.getImageIcon("refresh-small"));
			but4 = new JButton(local.getBundleStr("gps.changeTime"),local.getImageIcon("clock-small"));
			but4.addActionListener(new NewAction(7));

		} else {
			but0 = new JButton(local.getImageIcon("zoom-small"));
			but0.setToolTipText(local.getBundleStr("wayPtShow"));
			but1 = new JButton(local.getImageIcon("new-file-small"));
			but1.setToolTipText(local.getBundleStr("wayPtInsert"));
			but2 = new JButton(local.getImageIcon("delete-file-small"));	
			but2.setToolTipText(local.getBundleStr("wayPtDelete"));
			but3 = new JButton(local.getImageIcon("refresh-small"));
			but3.setToolTipText(local.getBundleStr("gps.invertTrackLabel"));
		}
		
		but1.addActionListener(new NewAction(1));
		but2.addActionListener(new NewAction(2));
		but0.addActionListener(new NewAction(5));
		but3.addActionListener(new NewAction(6));


		JPanel buttons = new JPanel();  
		buttons.add(but0);
		buttons.add(but3);
		if (mode == External) buttons.add(but4);
		buttons.add(but2);
		
		scrollpane = new JScrollPane(tableView);
	    add(scrollpane, BorderLayout.CENTER);
	    add(buttons, BorderLayout.SOUTH);
	}
	
	
	/**
	 * Appends a row with idx as the visible number; the caller decides numbering, reorganize is
	 * not called here.
	 */
	public void addRow(TrackPoint tp, int idx)
	{
		Object[] data = new Object[names.length];
		data[0] = String.valueOf(idx);
		data[1] = String.valueOf(tp.getLat());
		data[2] = String.valueOf(tp.getLon());
		data[3] = String.valueOf(tp.getAlt());
		data[4] = tp.getTpDate() + " " + tp.getTpTime();
		data[5] = String.valueOf(tp.getPulse());
		data[6] = String.valueOf(tp.getCadence());
		data[7] = String.valueOf(tp.getPower());
		data[8] = String.valueOf(tp.getTemp());
		data[9] = String.valueOf(tp.getName());
		data[10] = type2string(tp.getType());
		data[11] = String.valueOf(tp.getDist());
		dataModel.addRow(data);
	}
	
	
	public int getRowSize()
	{
		return dataModel.getRowCount();
	}
	
	
	/**
	 * Removes from the front until empty so each removal stays valid as indexes shift.
	 */
	public void removeAllRows()
	{
		while (dataModel.getRowCount() > 0)
			dataModel.removeRow(0);
	}
	
	
	public void removeRow(int i)
	{
		dataModel.removeRow(i);	
	}
	
	
	public void removeSelectedRow()
	{
		if (tableView.getSelectedRow() >= 0)
			removeRow(tableView.getSelectedRow());
	}
	
	
	/**
	 * Only latitude and longitude are replaced; the other columns keep their values.
	 */
	public void changeSelectedRow(TrackPoint tp)
	{
		int pos = tableView.getSelectedRow();
		if ( pos >= 0) {
			tableView.setValueAt(String.valueOf(tp.getLat()), pos, 1);
			tableView.setValueAt(String.valueOf(tp.getLon()), pos, 2);
		}
	}
	

	/**
	 * Does nothing without a selection. With a selection at row 4, insertBefore=false puts the new
	 * row at 5, which is then the only selected row, and all rows are renumbered.
	 */
	public void insertRow(TrackPoint tp, boolean insertBefore)
	{
		int pos = tableView.getSelectedRow();
		if ( pos >= 0) {
			Object[] data = new Object[names.length];
			data[0] = String.valueOf(pos);
			data[1] = String.valueOf(tp.getLat());
			data[2] = String.valueOf(tp.getLon());
			data[3] = String.valueOf(tp.getAlt());
			data[4] = tp.getTpDate() + " " + tp.getTpTime();
			data[5] = String.valueOf(tp.getPulse());
			data[6] = String.valueOf(tp.getCadence());
			data[7] = String.valueOf(tp.getPower());
			data[8] = String.valueOf(tp.getTemp());
			data[9] = String.valueOf(tp.getName());
			data[10] = type2string(tp.getType());
			data[11] = String.valueOf(tp.getDist());
			if (insertBefore == false) pos++;
			dataModel.insertRow(pos, data);
			tableView.clearSelection();
			selectRow(pos);
			reorganize();
		}
	}
	
	
	public void modifyRow(TrackPoint tp, int row)
	{
		tableView.setValueAt(String.valueOf(tp.getLat()), row, 1);
		tableView.setValueAt(String.valueOf(tp.getLon()), row, 2);
		tableView.setValueAt(String.valueOf(tp.getAlt()), row, 3);
		tableView.setValueAt(tp.getTpDate() + " " + tp.getTpTime(), row, 4);
		tableView.setValueAt(String.valueOf(tp.getPulse()), row, 5);
		tableView.setValueAt(String.valueOf(tp.getCadence()), row, 6);
		tableView.setValueAt(String.valueOf(tp.getPower()), row, 7);
		tableView.setValueAt(String.valueOf(tp.getTemp()), row, 8);
		tableView.setValueAt(String.valueOf(tp.getName()), row, 9);
		tableView.setValueAt(type2string(tp.getType()), row, 10);
		tableView.setValueAt(String.valueOf(tp.getDist()), row, 11);
	}
	
	
	/**
	 * Writes row number i+1 as an Integer into column 0, e.g. three rows become 1, 2, 3.
	 */
	public void reorganize()
	{
		for (int i = 0; i < dataModel.getRowCount(); i++)
			dataModel.setValueAt(i+1, i, 0);
	}
		
	
	/**
	 * Toggle mode with extend false flips only row i; callers clear the selection first so the row
	 * ends up selected.
	 */
	public void selectRow(int i)
	{
		tableView.changeSelection(i, 0, true, false);
	}
	
	
	public TrackPoint getSelectedRow()
	{
		if ( tableView.getSelectedRow() >= 0)
			return getRowAt(tableView.getSelectedRow());
		else
			return null;
	}
	
	
	public int getSelectedRowIndex()
	{
		return tableView.getSelectedRow();
	}
	
	
	public void deselectAll()
	{
		tableView.clearSelection();
	}

	
	/**
	 * Expects "DD.MM.YYYY hh:mm:ss" and rebuilds it by fixed character positions as
	 * "YYYY-MM-DDThh:mm:ssZ" for Utils.convertUTC. A failed conversion returns null, but text
	 * shorter than ten characters or without a space throws before the try block.
	 */
	private Calendar getTimeFromString(String argTime)
	{
		Calendar date = Calendar.getInstance();

		String dnt[] = argTime.split(" ");
		String dntStr = dnt[0].substring(6, 10);
		dntStr += "-";
		dntStr += dnt[0].substring(3, 5);
		dntStr += "-";
		dntStr += dnt[0].substring(0, 2);
		dntStr += "T";
		dntStr += dnt[1];
		dntStr += "Z";
		
		try {
			date = Utils.convertUTC(dntStr);
		} catch (Exception ex) {
			return null;
		}
		return date;
	}
	
	
	/**
	 * Calendar is lenient by default, so minute values outside 0 to 59 roll over: minute 50 plus
	 * 60 becomes minute 50 of the next hour, and negative values move backwards.
	 */
	private void addMinutes(Calendar argDate, int argMinutes)
	{
		argDate.set(Calendar.MINUTE, (argDate.get(Calendar.MINUTE ) + argMinutes));
	}
	
	
	/**
	 * Rebuilds a TrackPoint from the row's text. Pulse, cadence, power, temperature and distance
	 * go through Integer.parseInt, so a cell holding a decimal or empty string throws
	 * NumberFormatException. The date may be null if the time text cannot be converted.
	 */
	public TrackPoint getRowAt(int idx)
	{
		Calendar date = getTimeFromString((String) dataModel.getValueAt(idx, 4));
		
		TrackPoint tp = new TrackPoint((String)dataModel.getValueAt(idx, 1), (String)dataModel.getValueAt(idx, 2), (String)dataModel.getValueAt(idx, 3), date);
		tp.setPulse(Integer.parseInt((String)dataModel.getValueAt(idx, 5)));
		tp.setCadence(Integer.parseInt((String)dataModel.getValueAt(idx, 6)));
		tp.setPower(Integer.parseInt((String)dataModel.getValueAt(idx, 7)));
		tp.setTemp(Integer.parseInt((String)dataModel.getValueAt(idx, 8)));
		tp.setName((String)dataModel.getValueAt(idx, 9));
		tp.setType(string2type((String)dataModel.getValueAt(idx, 10)));
		tp.setDist(Integer.parseInt((String)dataModel.getValueAt(idx, 11)));
		
		return tp;
	}
	
	
	/**
	 * Returns 0 when no course point type has this name, e.g. for an empty type cell.
	 */
	private int string2type(String value)
	{
		for (TCXDefinitions.CoursePointType t : TCXDefinitions.CoursePointType.values()) {
			if (t.getName().equals(value)) {
				return t.getValue();
			}
		}
		return 0;
	}
	
	
	/**
	 * Returns an empty string for an unknown type value, which string2type maps back to 0.
	 */
	private String type2string(int type)
	{
		for (TCXDefinitions.CoursePointType t : TCXDefinitions.CoursePointType.values()) {
			if (t.getValue() == type) {
				return t.getName();
			}
		}
		return "";
	}
	
	
	/**
	 * Validates coordinate and altitude cells each time they are painted, not when they are
	 * edited.
	 */
	class RowRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = -2377113708482938868L;

		public Component getTableCellRendererComponent(
				                       JTable table, Object value,
				                       boolean isSelected, boolean hasFocus,
				                       int row, int column) {

			if (column == 1 || column == 2 || column == 3) {
				String koord = (String)value;
				double dKoord = 0.0;
				boolean isError = false;
				// Latitude and longitude must contain a decimal point and lie within ±365;
				// altitude may be an integer but must lie between -100 and 8000.
				if (koord.indexOf(".") < 0 && column != 3) isError = true; 
				try {
					dKoord = Double.parseDouble(koord);
				} catch(Exception ex) {
					isError = true;
				}
				if ((dKoord > 365.0 || dKoord < -365.0) && column != 3) isError = true;
				if ((dKoord > 8000.0 || dKoord < -100.0) && column == 3) isError = true;
				
				// An invalid cell is logged and overwritten with "0.0" in the model, so simply
				// displaying a bad row changes its data.
				if (isError == true) {
					System.err.println(local.getBundleStr("illegalValue") + value);
					value = "0.0";
					dataModel.setValueAt(value, row, column);					
				}
			}
			// call super to do the rest of the decoration
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
	
	
	class SpecialEditModel extends DefaultTableModel {
		private static final long serialVersionUID = 5696672182764982715L;

		public SpecialEditModel() { }

		/**
		 * Column 0 (number) and column 4 (time) are never editable; time changes go through the
		 * time-shift action instead.
		 */
		public boolean isCellEditable(int row, int col) {
			if (mode == Internal) return false;
			if ((col >= 1 && col < 4) || col >= 5 ) return true;
			return false;
		}
		/**
		 * Takes the class from the value in row 0, so the first row determines each column's
		 * class.
		 */
		public Class<?> getColumnClass(int c) {
			return getValueAt(0, c).getClass();
		}

	}

	
	private void showTrackPoint(boolean gotoTP)
	{
		// Converts the table row to a track index through the viewer. Without a selection, null is
		// sent so the viewer can clear its marker.
		if ( tableView.getSelectedRow() >= 0) {
			TrackPoint tp = getRowAt(tableView.getSelectedRow());
			parent.showTrackPoint(tp, parent.getTrackIndex(tableView.getSelectedRow()), gotoTP);
		} else {
			parent.showTrackPoint(null, 0, false);
		}
	}

	
	/**
	 * Builds a new popup on each right click; its items reuse the NewAction codes of the buttons.
	 */
	void  submenu(Component comp, int x, int y) 
	{ 
		JPopupMenu tablesub = new JPopupMenu();  
		JMenuItem sub0 = new JMenuItem(local.getBundleStr("wayPtShow"),local.getImageIcon("zoom-small"));
		JMenuItem sub1 = new JMenuItem(local.getBundleStr("wayPtInsert"),local.getImageIcon("new-file-small"));
		JMenuItem sub2 = new JMenuItem(local.getBundleStr("wayPtDelete"),local.getImageIcon("delete-file-small"));	
		JMenuItem sub3 = new JMenuItem(local.getBundleStr("wayPtSelectAll"));
		JMenuItem sub4 = new JMenuItem(local.getBundleStr("wayPtDeselect"));
		JMenuItem sub5 = new JMenuItem(local.getBundleStr("gps.invertTrackLabel"),local.getImageIcon("refresh-small"));
		JMenuItem sub6 = new JMenuItem(local.getBundleStr("gps.changeTime"),local.getImageIcon("clock-small"));

		sub0.addActionListener(new NewAction(5));
		sub1.addActionListener(new NewAction(1));
		sub2.addActionListener(new NewAction(2));
		sub3.addActionListener(new NewAction(3));
		sub4.addActionListener(new NewAction(4));
		sub5.addActionListener(new NewAction(6));
		sub6.addActionListener(new NewAction(7));
		
		tablesub.add(sub0);
		tablesub.add(sub5);
		tablesub.add(sub6);
		tablesub.add(sub2);
		tablesub.addSeparator();
		tablesub.add(sub3);
		tablesub.add(sub4);

		tablesub.show(comp, x, y);

	} 

	
	/**
	 * A single action class whose integer code picks the behaviour in the switch below: 1 insert,
	 * 2 delete, 3 select all, 4 deselect, 5 show, 6 reverse, 7 shift times.
	 */
	class NewAction extends AbstractAction   
	{  
		private static final long serialVersionUID = -1306466220759794460L;
		private int no;
		
		NewAction(int argNo) { 
			super("Button");
			no = argNo;  
		}
		
		public void actionPerformed(ActionEvent e) 
		{ 
			// This calendar supplies the current time only as the timestamp of an inserted blank
			// row.
			Calendar date = Calendar.getInstance(Locale.GERMANY);
			date.setMinimalDaysInFirstWeek(4);
			date.setFirstDayOfWeek(Calendar.MONDAY);

			switch (no) { 
			case 1: // Punkt einfügen
				// A blank point with zero coordinates is placed before the selected row, or
				// appended when nothing is selected, and all rows are then renumbered.
				Object[] data = new Object[names.length];
				data[0] = "";
				data[1] = "0.0";
				data[2] = "0.0";
				data[3] = "0.0";
				data[4] = date.getTime().toString();
				data[5] =  "0";
				data[6] =  "0";
				data[7] =  "0";
				data[8] =  "0";
				data[9] =  "";
				data[10] =  "";
				data[11] =  "0";				
				int position = tableView.getSelectedRow();
				if (position == -1) {
					dataModel.addRow(data);
					reorganize();
				} else {
					dataModel.insertRow(position, data);
					reorganize();
				}
				tableView.updateUI();
				break;
			case 2: // Löschen
				if (tableView.getSelectedRow() >= 0) {
					// Removing a row makes the JTable drop it from the selection, so the loop
					// repeats until every selected row is gone.
					do {
						dataModel.removeRow(tableView.getSelectedRow());
					} while (tableView.getSelectedRow() >= 0);
					tableView.updateUI();		
					if (mode == Internal) parent.updateTrack();
				}
				break;
			case 3: // markieren
				tableView.selectAll();
				break;
			case 4: // demarkieren
				tableView.clearSelection();
				break;
			case 5: // anzeigen
				showTrackPoint(true);
				break;
			// Swaps rows from both ends toward the middle. With 5 rows it swaps 0 with 4 and 1
			// with 3, and row 2 stays. Both rows are read before either is overwritten.
			case 6: // Trackpunkte invertieren
				tableView.clearSelection();
				int i = tableView.getRowCount() - 1; 
				for (int idx = 0; (i >= 0) && (idx < i); idx++, i--) {
					TrackPoint destTP = getRowAt(idx);
					TrackPoint srcTP = getRowAt(i);
					modifyRow(srcTP, idx);
					modifyRow(destTP, i);
				}
				reorganize();
				if (mode == Internal) parent.updateTrack();
				break;
			case 7: // Zeit ändern
				Object[] message = new Object[1]; 
			    // German medium formats produce day.month.year with a colon-separated time, the
			    // layout that getTimeFromString slices, so shifted times can be read again.
			    DateFormat dfdate = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.GERMAN);
			    DateFormat dftime = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);

				// Defaults to a shift of 60 minutes; a negative number moves times back.
				InputField mintf = new InputField("60", 5);
				JPanel panel = new JPanel();
				panel.add(new JLabel(local.getBundleStr("gps.insertminutes")));
				panel.add(mintf);
				message[0] = panel;
				int minutes = 0;
				
				int ret = JOptionPane.showConfirmDialog(TrackTable.this, message, local.getBundleStr("gps.changeTime"),JOptionPane.OK_CANCEL_OPTION); 
				if ( ret == JOptionPane.OK_OPTION) {
					try {
						String value = mintf.getText();  
						value = value.trim(); 
						minutes = Integer.parseInt(value);
					} catch(Exception ex) {
						// After an invalid entry the error is shown and minutes stays 0, so the
						// loop below still rewrites every time in the dialog's format without
						// moving it.
						JOptionPane.showMessageDialog(parent,
								local.getBundleStr("illegalValue")+ mintf.getText(),
								"Error",
								JOptionPane.ERROR_MESSAGE);
					}
			        // Every row is shifted, not only selected ones.
			        for (i = 0; i < tableView.getRowCount(); i++) {
			        	Calendar actdate = getTimeFromString((String) dataModel.getValueAt(i, 4));
			        	addMinutes(actdate,minutes);
			        	dataModel.setValueAt(dfdate.format(actdate.getTime()) + " " + dftime.format(actdate.getTime()) , i, 4);
			        }
				}
				break;
			default: 
				tableView.clearSelection();
				break;
			}
		} 

	}
}
