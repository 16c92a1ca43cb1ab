package dalvatec.train;

import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

/**
 * The training plan: planned hours per training area for each week, one row per week of the
 * shown year. The plan file holds one line per planned week, "yyyy;week;h1;h2;..." with the hours
 * in the order of the training areas; lines starting with '#' are comments. Every edit is saved.
 */
public class TrainPlanModel extends AbstractTableModel {
	private static final long serialVersionUID = 2618359016375410352L;
	private static Logger logger = Logger.getLogger(TrainPlanModel.class.getName());
	private String filename;
	private Localizer local;
	private String[] areas;
	private Map<String, float[]> plan = new TreeMap<String, float[]>();
	private int year;
	private int weeks;

	/**
	 * The settings are not needed here; the signature follows the other models.
	 */
	public TrainPlanModel(String argFile, Localizer argLocal, String[] argAreas, Settings settings) {
		filename = argFile;
		local = argLocal;
		areas = argAreas;
		read();
		setYear(Calendar.getInstance().get(Calendar.YEAR));
	}

	private void read() {
		try (BufferedReader in = new BufferedReader(new FileReader(filename))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split(";");
				if (line.startsWith("#") || f.length < 3) {
					continue;
				}
				try {
					float[] hours = new float[areas.length];
					for (int i = 0; i < areas.length && i + 2 < f.length; i++) {
						hours[i] = Float.parseFloat(f[i + 2].trim());
					}
					plan.put(key(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim())), hours);
				} catch (NumberFormatException e) {
					logger.warning("TrainPlanModel: skipping line in " + filename + ": " + line);
				}
			}
		} catch (IOException | RuntimeException e) {
			logger.warning("TrainPlanModel: cannot read " + filename + ": " + e);
		}
	}

	private void save() {
		try (BufferedWriter out = new BufferedWriter(new FileWriter(filename))) {
			out.write("# Train Plan");
			out.newLine();
			for (Map.Entry<String, float[]> e : plan.entrySet()) {
				out.write(e.getKey());
				for (float h : e.getValue()) {
					out.write(";" + h);
				}
				out.newLine();
			}
		} catch (IOException e) {
			logger.severe("TrainPlanModel: cannot write " + filename + ": " + e);
		}
	}

	private static String key(int year, int week) {
		return String.format("%04d;%02d", year, week);
	}

	/**
	 * A calendar with ISO weeks (Monday first, 4 days in the first week).
	 */
	public static Calendar weekCalendar() {
		Calendar c = Calendar.getInstance(Locale.GERMANY);
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setMinimalDaysInFirstWeek(4);
		return c;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int argYear) {
		year = argYear;
		Calendar c = weekCalendar();
		c.set(year, Calendar.DECEMBER, 28);
		weeks = c.get(Calendar.WEEK_OF_YEAR);
		fireTableDataChanged();
	}

	/**
	 * The given day of the week of row (week row+1) of the shown year.
	 */
	public Calendar getWeekDate(int row, int dayOfWeek) {
		Calendar c = weekCalendar();
		c.setWeekDate(year, row + 1, dayOfWeek);
		return c;
	}

	/**
	 * Planned hours of one area in a row; area index areas.length gives the week's sum.
	 */
	public float getPlan(int row, int area) {
		float[] hours = plan.get(key(year, row + 1));
		float sum = 0;
		for (int i = 0; hours != null && i < hours.length; i++) {
			if (i == area || area == areas.length) {
				sum += hours[i];
			}
		}
		return sum;
	}

	public int getRowCount() {
		return weeks;
	}

	public int getColumnCount() {
		return areas.length + 3;
	}

	public String getColumnName(int col) {
		if (col == 0) {
			return local.getBundleStr("train.week");
		} else if (col == 1) {
			return local.getBundleStr("Date");
		} else if (col - 2 < areas.length) {
			return areas[col - 2] + " [h]";
		}
		return local.getBundleStr("SUM") + " [h]";
	}

	public Class<?> getColumnClass(int col) {
		return (col == 0) ? Integer.class : (col == 1) ? String.class : Float.class;
	}

	public boolean isCellEditable(int row, int col) {
		return col >= 2 && col - 2 < areas.length;
	}

	public Object getValueAt(int row, int col) {
		if (col == 0) {
			return Integer.valueOf(row + 1);
		} else if (col == 1) {
			Calendar c = getWeekDate(row, Calendar.MONDAY);
			return String.format("%02d.%02d.%04d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
		}
		return Float.valueOf(getPlan(row, col - 2));
	}

	public void setValueAt(Object value, int row, int col) {
		float h;
		try {
			h = Math.max(0, Float.parseFloat(String.valueOf(value).replace(',', '.')));
		} catch (NumberFormatException e) {
			return;
		}
		String k = key(year, row + 1);
		float[] hours = plan.get(k);
		if (hours == null) {
			hours = new float[areas.length];
			plan.put(k, hours);
		}
		hours[col - 2] = h;
		float sum = 0;
		for (float x : hours) {
			sum += x;
		}
		if (sum == 0) {
			plan.remove(k);
		}
		save();
		fireTableRowsUpdated(row, row);
	}
}
