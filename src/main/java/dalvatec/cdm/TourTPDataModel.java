package dalvatec.cdm;

import dalvatec.tour.Marker;
import dalvatec.tour.Tour;
import dalvatec.tour.TrackPoint;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of a tour's track points, one row per point, in the columns JTableTPCellRenderer
 * colours: 0 number, 1 time since start (h:mm:ss), 2 distance km, 3 altitude m, 4 gradient %,
 * 5 pulse, 6 speed km/h, 7 power W, 8 cadence, 9 temperature, 10 interval to the next point s,
 * 11 time of day, 12 point name, 13 marker. Altitude, cadence, temperature, name and marker can be
 * edited and are written back to the point (the marker to the tour's marker at that time).
 * Numbers are written with a dot, as the renderer parses them.
 */
public class TourTPDataModel extends DefaultTableModel {
	private static final long serialVersionUID = -7290162207512380227L;

	private Tour tour;

	/**
	 * @param header column titles; of an entry "tooltip:title" only the title is shown
	 */
	public TourTPDataModel(Tour tour, String[] header) {
		this.tour = tour;
		for (String h : header) addColumn(h.substring(h.lastIndexOf(":") + 1));
		addRows();
	}

	/** One row per point of the tour, in place of the old rows. */
	private void addRows() {
		setRowCount(0);
		Vector<TrackPoint> points = tour.getDataSet();
		for (int i = 0; i < points.size(); i++) {
			TrackPoint tp = points.get(i);
			addRowToTPDataModel(tp, i + 1 < points.size() ? points.get(i + 1).getTime() : tp.getTime());
		}
	}

	/**
	 * Appends a row for the point; nextTime is the time of the following point in s.
	 */
	public void addRowToTPDataModel(TrackPoint tp, int nextTime) {
		int t = tp.getTime();
		Marker marker = getMarker(t);
		addRow(new Object[] { String.valueOf(getRowCount() + 1),
				String.format("%d:%02d:%02d", t / 3600, t / 60 % 60, t % 60),
				String.valueOf(tp.getDist() / 1000.0),
				String.valueOf(tp.getAlt()),
				String.valueOf(Math.round(tp.getGrad() * 1000) / 10.0),
				String.valueOf(tp.getPulse()),
				String.valueOf(Math.round(tp.getSpeed() * 36) / 10.0),
				String.valueOf(tp.getPower()),
				String.valueOf(tp.getCadence()),
				String.valueOf(tp.getTemp()),
				String.valueOf(nextTime - t),
				tp.getTpTime(),
				tp.getName(),
				marker == null ? "" : marker.getDesc() });
	}

	private Marker getMarker(int time) {
		for (Marker m : tour.getMarker())
			if (m.getTime() == time) return m;
		return null;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return col == 3 || col == 8 || col == 9 || col == 12 || col == 13;
	}

	/**
	 * Number columns take only whole numbers; other text leaves the cell unchanged.
	 */
	@Override
	public void setValueAt(Object value, int row, int col) {
		TrackPoint tp = tour.getDataSet().get(row);
		String s = value.toString().trim();
		try {
			switch (col) {
			case 3: tp.setAlt(Integer.parseInt(s)); break;
			case 8: tp.setCadence(Integer.parseInt(s)); break;
			case 9: tp.setTemp(Integer.parseInt(s)); break;
			case 12: tp.setName(s); break;
			case 13:
				Marker m = getMarker(tp.getTime());
				if (m != null) m.setDesc(s);
				else tour.setMarker(new Marker(tp.getTime(), tour.getDateTimeSinceStart(tour.getStartDateTimeInSec() + tp.getTime()),
						s, tp.getDist(), tp.getPulse(), tp.getAlt(), tp.getTemp(), 0));
				break;
			}
		} catch (NumberFormatException e) {
			return;
		}
		tour.recalcStatistics();
		addRows();
		super.setValueAt(s, row, col);
	}
}
