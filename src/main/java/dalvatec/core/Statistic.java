package dalvatec.core;

import dalvatec.datamodel.TourLogsData;
import dalvatec.datamodel.TourLogsDataChangeEvent;
import dalvatec.datamodel.TourLogsDataChangeListener;
import dalvatec.setting.Settings;
import dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.text.DateFormatSymbols;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Statistics tab (tab 4): per year the monthly and yearly distance, altitude, time and number of
 * tours, and their sums over all years.
 */
public class Statistic extends BxpPanel implements TourLogsDataChangeListener {
	private static final long serialVersionUID = -4471860351843715562L;
	private TourLogsData data;
	private StatisticModel model;

	public Statistic(TourLogsData data) {
		super("Statistic");
		this.data = data;
		model = new StatisticModel(data);
		JTable table = new JTable(model);
		table.getTableHeader().setReorderingAllowed(false);
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable t, Object v, boolean sel, boolean foc, int row, int col) {
				super.getTableCellRendererComponent(t, v, sel, foc, row, col);
				setHorizontalAlignment(col < 2 ? JLabel.LEFT : JLabel.RIGHT);
				// Each year takes four rows; the years alternate in shading and the sums are blue.
				if (!sel) {
					setBackground(row / 4 % 2 == 0 ? Color.white : new Color(235, 235, 235));
					setForeground(row >= t.getRowCount() - 4 || col == 14 ? Color.blue : Color.black);
				}
				return this;
			}
		});
		setLayout(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	public void activate() {
		data.addChangeListener(this);
		model.update();
	}

	public void deactivate() {
		data.removeChangeListener(this);
	}

	@Override
	public void valueChanged(TourLogsDataChangeEvent e) {
		model.update();
	}

	public StatisticModel getModel() {
		return model;
	}

	/**
	 * Rows: four per year (km, hm, time, number of tours) and four with the sums over all years.
	 * Columns: year, value, the twelve months and the year's sum.
	 */
	public static class StatisticModel extends AbstractTableModel {
		private static final long serialVersionUID = 7305147291626012880L;
		static final String[] UNITS = { "km", "hm", "h", "#" };
		private TourLogsData data;
		private Vector<Object[]> rows = new Vector<Object[]>();

		StatisticModel(TourLogsData data) {
			this.data = data;
		}

		/** Reads the statistic of the tour data again. */
		public void update() {
			rows.clear();
			Vector<String> years = data.getYears();
			Vector<?>[][] values = { data.getKms(), data.getHms(), data.getTms(), data.getNumTs() };
			// The per-year vectors are rebuilt by createStatistic and are missing before it.
			for (Vector<?>[] v : values)
				if (v == null || v.length < years.size())
					years = new Vector<String>();
			double[][] sums = new double[4][13];
			for (int y = 0; y < years.size(); y++) {
				for (int u = 0; u < 4; u++) {
					double[] row = new double[13];
					for (int m = 0; m < 12 && m < values[u][y].size(); m++) {
						row[m] = ((Number) values[u][y].elementAt(m)).doubleValue();
						row[12] += row[m];
					}
					for (int m = 0; m < 13; m++)
						sums[u][m] += row[m];
					rows.add(row(u == 0 ? years.elementAt(y) : "", u, row));
				}
			}
			for (int u = 0; u < 4; u++)
				rows.add(row("", u, sums[u]));
			fireTableDataChanged();
		}

		private static Object[] row(String year, int unit, double[] v) {
			Object[] r = new Object[15];
			r[0] = year;
			r[1] = UNITS[unit];
			for (int m = 0; m < 13; m++)
				r[m + 2] = unit == 0 ? (Object) (Math.round(v[m] * 10) / 10.0) : unit == 2 ? Utils.formatTmSec((int) v[m]) : (Object) (long) v[m];
			return r;
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return 15;
		}

		@Override
		public String getColumnName(int col) {
			if (col == 0)
				return Settings.getLocal().getBundleStr("Year");
			if (col == 1 || col == 14)
				return col == 1 ? "" : Settings.getLocal().getBundleStr("SUM");
			return new DateFormatSymbols(Settings.getLocal().getLoc()).getShortMonths()[col - 2];
		}

		@Override
		public Object getValueAt(int row, int col) {
			if (col == 0 && row == rows.size() - 4)
				return Settings.getLocal().getBundleStr("SUM");
			return rows.elementAt(row)[col];
		}
	}
}
