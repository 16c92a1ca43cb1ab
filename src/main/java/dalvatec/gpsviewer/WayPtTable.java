/*
 * Keeps the waypoints as rows of a Swing table model whose first column holds a 1-based number and
 * whose other three columns are editable text. The buttons edit the model directly, and getRowAt
 * turns rows back into TrackPoint objects that are passed to the viewer for showing and sending.
 * The changed flag is fed by a model listener that counts update events and by explicit sets after
 * deletes and received rows. Callers read or reset it through isChanged and setChanged.
 */
package dalvatec.gpsviewer;

import dalvatec.gps.Track;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.tour.TrackPoint;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

/**
 * The waypoint editor: number, name, latitude and longitude of each waypoint, editable, with
 * buttons to show, insert, delete and save waypoints and to send them to or receive them from the
 * GPS device.
 */
public class WayPtTable extends JPanel {

	private static final long serialVersionUID = -4418626404862360412L;

	private GPSViewer viewer;
	private JTable tableView;
	private DefaultTableModel dataModel;
	/**
	 * Set by cell updates (renumber included), deletes and received waypoints; only setChanged
	 * clears it.
	 */
	private boolean changed = false;

	public WayPtTable(GPSViewer argViewer) {
		viewer = argViewer;
		Localizer local = Settings.getLocal();
		setLayout(new BorderLayout());
		dataModel = new DefaultTableModel(new Object[] { "#", local.getBundleStr("Name"),
				local.getBundleStr("settings.GPSViewer.lat"), local.getBundleStr("settings.GPSViewer.lon") }, 0) {
			private static final long serialVersionUID = 6420913716353014852L;

			public boolean isCellEditable(int row, int col) {
				// Column 0 is the number that renumber maintains, so it cannot be edited by hand.
				return col > 0;
			}
		};
		// rows added by addRow are no change; edits, inserts, deletes and received rows are
		dataModel.addTableModelListener(e -> changed |= e.getType() == TableModelEvent.UPDATE);
		tableView = new JTable(dataModel);
		tableView.getTableHeader().setReorderingAllowed(false);
		tableView.getColumnModel().getColumn(0).setMaxWidth(40);
		add(new JScrollPane(tableView), BorderLayout.CENTER);

		JPanel buttons = new JPanel();
		addButton(buttons, local.getBundleStr("wayPtShow"), local, "zoom-small", e -> {
			int row = tableView.getSelectedRow();
			if (row >= 0) {
				viewer.getMap().highlight(getRowAt(row).getLat(), getRowAt(row).getLon());
				viewer.gotoWaypoint(getRowAt(row));
			}
		});
		addButton(buttons, local.getBundleStr("wayPtInsert"), local, "new-file-small", e -> {
			// With a selection the new row goes before the selected one; without one it is
			// appended.
			int row = tableView.getSelectedRow() < 0 ? dataModel.getRowCount() : tableView.getSelectedRow();
			dataModel.insertRow(row, new Object[] { "", "", "0.0", "0.0" });
			// renumber's setValueAt calls fire UPDATE events, and these are what mark an insert as
			// a change.
			renumber();
		});
		addButton(buttons, local.getBundleStr("wayPtDelete"), local, "delete-file-small", e -> {
			int[] rows = tableView.getSelectedRows();
			// Removes from the highest index down, since each removal shifts later rows up: with
			// rows 1 and 3 selected, removing row 1 first would move the old row 3 to index 2.
			for (int i = rows.length - 1; i >= 0; i--) {
				dataModel.removeRow(rows[i]);
			}
			// The listener ignores the DELETE events of removeRow, so the change is recorded here.
			changed |= rows.length > 0;
			renumber();
		});
		addButton(buttons, local.getBundleStr("wayPtSave"), local, null, e -> viewer.saveWaypointsWin(this));
		addButton(buttons, local.getBundleStr("gps.send"), local, null, e -> {
			// the selected waypoints, or all when none is selected
			Track selected = new Track();
			int[] rows = tableView.getSelectedRows();
			for (int i = 0; i < (rows.length > 0 ? rows.length : getRowSize()); i++) {
				selected.addTrackPt(getRowAt(rows.length > 0 ? rows[i] : i));
			}
			viewer.sendWayPtsToGPS(selected);
		});
		addButton(buttons, local.getBundleStr("gps.receive"), local, null, e -> viewer.receiveWayPtsFromGPS());
		add(buttons, BorderLayout.SOUTH);
	}

	private void addButton(JPanel panel, String label, Localizer local, String icon, ActionListener action) {
		JButton button = icon == null ? new JButton(label) : new JButton(label, local.getImageIcon(icon));
		button.addActionListener(action);
		panel.add(button);
	}

	private void renumber() {
		for (int i = 0; i < dataModel.getRowCount(); i++) {
			dataModel.setValueAt(String.valueOf(i + 1), i, 0);
		}
	}

	public void addRow(TrackPoint tp, int idx) {
		dataModel.addRow(new Object[] { String.valueOf(idx), tp.getName(), String.valueOf(tp.getLat()),
				String.valueOf(tp.getLon()) });
	}

	/**
	 * Adds the waypoints received from the device behind the existing rows.
	 */
	public void receiveWaypoints(Track received) {
		for (int i = 0; received != null && i < received.size(); i++) {
			// The number is taken before the row is added, so with three rows the received one is
			// numbered 4; addRow's INSERT event does not set changed, hence the next line.
			addRow(received.getTrackPt(i), getRowSize() + 1);
			changed = true;
		}
	}

	public int getRowSize() {
		return dataModel.getRowCount();
	}

	/**
	 * The waypoint of a row; a coordinate that is no number gives 0.0.
	 */
	public TrackPoint getRowAt(int idx) {
		String name = String.valueOf(dataModel.getValueAt(idx, 1));
		return new TrackPoint(number(dataModel.getValueAt(idx, 2)), number(dataModel.getValueAt(idx, 3)), name);
	}

	private String number(Object value) {
		try {
			// A decimal comma is accepted, so "8,5" gives "8.5", while "1,234.5" becomes "1.234.5"
			// and falls back to 0.0.
			return String.valueOf(Double.parseDouble(String.valueOf(value).trim().replace(',', '.')));
		} catch (NumberFormatException e) {
			return "0.0";
		}
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}
}
