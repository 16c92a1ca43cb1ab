/*
 * The panel copies the stored diagram choices into seven combo boxes, writes each user change back
 * to the settings and redraws the chart from TourLogsData. fillControls sets the combos with the
 * filling flag raised, so their action events do not write back. actionPerformed then either
 * applies a preset or calls store and draw. draw builds a bar chart for single values or a line
 * chart for cumulated ones, with one series per year or per split name. Presets are DiagramData
 * entries in the settings vector, shown after an empty first entry, so a combo index minus one is
 * the vector index.
 */
package dalvatec.core;

import dalvatec.datamodel.TourLogsData;
import dalvatec.datamodel.TourLogsDataChangeEvent;
import dalvatec.datamodel.TourLogsDataChangeListener;
import dalvatec.datamodel.TourLogsDataModel;
import dalvatec.graphic.BarChart;
import dalvatec.graphic.Chart;
import dalvatec.graphic.ChartPanel;
import dalvatec.graphic.LineChart;
import dalvatec.util.DiagramData;
import dalvatec.util.EquipData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Diagram tab (tab 3): weekly, monthly or yearly distance, altitude or time, single or cumulated,
 * in total or split by area, category or equipment. The choice is kept in the settings' diagram
 * values and can be saved under a name as a DiagramData preset.
 */
public class Diagram extends BxpPanel implements TourLogsDataChangeListener, ActionListener {
	private static final long serialVersionUID = -6016946839025741231L;
	/**
	 * draw compares the period combo's selected index with these, so they must follow the order of
	 * the diagramPeriods entries.
	 */
	static final int WEEK = 0, MONTH = 1, YEAR = 2;
	private TourLogsData data;
	private ChartPanel chartPanel = new ChartPanel();
	/**
	 * from and to always get the same year list, so an index taken from one is valid in the other,
	 * which rangeYears relies on.
	 */
	private JComboBox period, unit, value, split, from = new JComboBox(), to = new JComboBox(), presets = new JComboBox();
	/** Set while the combos are filled from code, so that their events are ignored. */
	private boolean filling = true;

	public Diagram(TourLogsData data) {
		super("Diagram");
		this.data = data;
		period = new JComboBox(local.getBundleStr("diagramPeriods").split(";"));
		unit = new JComboBox(local.getBundleStr("diagramUnits").split(";"));
		value = new JComboBox(local.getBundleStr("diagramValues").split(";"));
		split = new JComboBox(new String[] { local.getBundleStr("diagramTotal"), local.getBundleStr("reportArea"),
				local.getBundleStr("reportCategory"), local.getBundleStr("reportEquipment") });
		JButton save = new JButton(local.getBundleStr("diagramSave"));
		JButton delete = new JButton(local.getBundleStr("diagramDelete"));
		JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// All seven combos share one listener; actionPerformed tells the presets combo apart by
		// the event source.
		for (JComboBox cb : new JComboBox[] { period, unit, value, split, from, to, presets })
			cb.addActionListener(this);
		controls.add(period);
		controls.add(unit);
		controls.add(value);
		controls.add(split);
		controls.add(new JLabel(local.getBundleStr("Years") + ":"));
		controls.add(from);
		controls.add(new JLabel("-"));
		controls.add(to);
		controls.add(new JLabel("   "));
		controls.add(presets);
		controls.add(save);
		controls.add(delete);
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				savePreset();
			}
		});
		delete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Index 0 is the empty entry, so only a real preset is deleted.
				if (presets.getSelectedIndex() > 0) {
					settings.getDiagramSettings().removeElementAt(presets.getSelectedIndex() - 1);
					settings.saveDiagramSettings();
					// Rebuilding the presets combo from the shortened vector leaves the empty
					// entry selected.
					fillControls();
				}
			}
		});
		setLayout(new BorderLayout());
		add(controls, BorderLayout.NORTH);
		add(chartPanel, BorderLayout.CENTER);
		fillControls();
	}

	public void activate() {
		// deactivate removes this listener again, so only the shown tab reacts to data changes.
		data.addChangeListener(this);
		// The years come from the data and may differ from the last fill, so the combos are
		// rebuilt before drawing.
		fillControls();
		draw();
	}

	public void deactivate() {
		data.removeChangeListener(this);
	}

	@Override
	public void valueChanged(TourLogsDataChangeEvent e) {
		fillControls();
		draw();
	}

	/** Sets the combos from the settings and refills the years and presets. */
	private void fillControls() {
		filling = true;
		// For example, a stored type of 2 selects index 1 (MONTH), and a stored 0 or 7 selects
		// index 0.
		period.setSelectedIndex(index(settings.getDiagramType(), 3));
		unit.setSelectedIndex(index(settings.getDiagramUnit(), 3));
		value.setSelectedIndex(index(settings.getDiagramValue(), 2));
		// The split combo's index is used as a TourLogsDataModel TYPE_ value throughout; if
		// several flags are set, area wins over category and category over equipment.
		split.setSelectedIndex(settings.getDiagramShowArea() ? TourLogsDataModel.TYPE_AREA : settings.getDiagramShowCat() ? TourLogsDataModel.TYPE_CAT
				: settings.getDiagramShowEquip() ? TourLogsDataModel.TYPE_EQUIP : TourLogsDataModel.TYPE_NO);
		from.removeAllItems();
		to.removeAllItems();
		for (String y : data.getYears()) {
			from.addItem(y);
			to.addItem(y);
		}
		// A year not in the data (the default 1900) selects the first or last year.
		from.setSelectedItem(settings.getDiagramYearsFrom());
		to.setSelectedItem(settings.getDiagramYearsTo());
		// Without this, a to-year missing from the data would leave the combo on the first year
		// added, so the last year is chosen instead.
		if (!settings.getDiagramYearsTo().equals(to.getSelectedItem()) && to.getItemCount() > 0)
			to.setSelectedIndex(to.getItemCount() - 1);
		presets.removeAllItems();
		// The empty entry stands for no preset.
		presets.addItem("");
		for (DiagramData d : settings.getDiagramSettings())
			presets.addItem(d.getName());
		// Cleared only here, so the events raised by removeAllItems and addItem above are all
		// ignored.
		filling = false;
	}

	/** The settings store the choices from 1 on; anything out of range is the first choice. */
	private static int index(int setting, int num) {
		// For example, index(3, 3) gives 2 and index(4, 3) gives 0.
		return setting >= 1 && setting <= num ? setting - 1 : 0;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (filling)
			return;
		if (e.getSource() == presets) {
			if (presets.getSelectedIndex() > 0)
				applyPreset(settings.getDiagramSettings().elementAt(presets.getSelectedIndex() - 1).toIniString());
			return;
		}
		store();
		draw();
	}

	/** Writes the combos to the settings, changed values only, since each setter saves the file. */
	private void store() {
		// The settings count from 1 and the combos from 0, hence the +1 in each comparison.
		if (settings.getDiagramType() != period.getSelectedIndex() + 1)
			settings.setDiagramType(period.getSelectedIndex() + 1);
		if (settings.getDiagramUnit() != unit.getSelectedIndex() + 1)
			settings.setDiagramUnit(unit.getSelectedIndex() + 1);
		if (settings.getDiagramValue() != value.getSelectedIndex() + 1)
			settings.setDiagramValue(value.getSelectedIndex() + 1);
		int s = split.getSelectedIndex();
		// At most one of the three flags ends up true; the total choice clears all of them.
		if (settings.getDiagramShowArea() != (s == TourLogsDataModel.TYPE_AREA))
			settings.setDiagramShowArea(s == TourLogsDataModel.TYPE_AREA);
		if (settings.getDiagramShowCat() != (s == TourLogsDataModel.TYPE_CAT))
			settings.setDiagramShowCat(s == TourLogsDataModel.TYPE_CAT);
		if (settings.getDiagramShowEquip() != (s == TourLogsDataModel.TYPE_EQUIP))
			settings.setDiagramShowEquip(s == TourLogsDataModel.TYPE_EQUIP);
		// The selection is null when there are no years; the stored year then stays.
		if (from.getSelectedItem() != null && !from.getSelectedItem().equals(settings.getDiagramYearsFrom()))
			settings.setDiagramYearsFrom((String) from.getSelectedItem());
		if (to.getSelectedItem() != null && !to.getSelectedItem().equals(settings.getDiagramYearsTo()))
			settings.setDiagramYearsTo((String) to.getSelectedItem());
	}

	/** The preset value: period;unit;value;split;from;to, the first four as combo indexes. */
	private String presetString() {
		// With no years, from and to are written as the text "null".
		return period.getSelectedIndex() + ";" + unit.getSelectedIndex() + ";" + value.getSelectedIndex() + ";"
				+ split.getSelectedIndex() + ";" + from.getSelectedItem() + ";" + to.getSelectedItem();
	}

	private void applyPreset(String ini) {
		String[] p = ini.split(";");
		// A string with fewer than six fields changes nothing.
		if (p.length < 6)
			return;
		// Raised so that the selection changes below do not each call store and draw; one store
		// and one draw follow.
		filling = true;
		period.setSelectedIndex(Integer.parseInt(p[0].trim()));
		unit.setSelectedIndex(Integer.parseInt(p[1].trim()));
		value.setSelectedIndex(Integer.parseInt(p[2].trim()));
		split.setSelectedIndex(Integer.parseInt(p[3].trim()));
		// A year that is not in the data leaves that combo's selection as it was.
		from.setSelectedItem(p[4].trim());
		to.setSelectedItem(p[5].trim());
		filling = false;
		store();
		draw();
	}

	private void savePreset() {
		String name = JOptionPane.showInputDialog(this, local.getBundleStr("Name") + ":",
				presets.getSelectedIndex() > 0 ? presets.getSelectedItem() : "");
		// Cancel gives null; blank names are rejected too.
		if (name == null || name.trim().length() == 0)
			return;
		Vector<DiagramData> v = settings.getDiagramSettings();
		// Walking backwards removes every entry of that name without skipping one after a removal;
		// the new entry is then appended at the end.
		for (int i = v.size() - 1; i >= 0; i--)
			if (v.elementAt(i).getName().equals(name.trim()))
				v.removeElementAt(i);
		v.addElement(new DiagramData(name.trim(), presetString()));
		settings.saveDiagramSettings();
		fillControls();
		// filling is already false here, so this selection fires actionPerformed, which applies
		// the saved preset and redraws.
		presets.setSelectedItem(name.trim());
	}

	/** Names of the split entries: areas, categories or equipment names up to their last '/'. */
	private Vector<String> splitNames(int s) {
		// The order of these names decides which color each series gets in draw.
		Vector<String> names = new Vector<String>();
		if (s == TourLogsDataModel.TYPE_AREA)
			for (String a : data.getAreaVal())
				names.add(a);
		else if (s == TourLogsDataModel.TYPE_CAT)
			names.addAll(settings.getCategoryNames());
		else if (s == TourLogsDataModel.TYPE_EQUIP)
			for (EquipData eq : settings.getEquipments()) {
				String n = eq.getName();
				// Using > 0 keeps a name that starts with '/' whole; for example, "Bike/Tires"
				// becomes "Bike", and repeated prefixes give a single series.
				if (n.lastIndexOf("/") > 0)
					n = n.substring(0, n.lastIndexOf("/"));
				if (!names.contains(n))
					names.add(n);
			}
		return names;
	}

	/** The years of the from/to range; the selected year when there is no data yet. */
	private String[] rangeYears() {
		Vector<String> years = new Vector<String>();
		// From index -1 counts as 0; an empty to-combo or a from-year after the to-year gives an
		// empty array; from index 1 and to index 3 give three years.
		for (int i = Math.max(0, from.getSelectedIndex()); i <= to.getSelectedIndex(); i++)
			years.add((String) to.getItemAt(i));
		return years.toArray(new String[0]);
	}

	private void draw() {
		int p = period.getSelectedIndex(), u = unit.getSelectedIndex(), s = split.getSelectedIndex();
		// Value index 0 is a single value per period, drawn as bars; any other index is cumulated
		// and drawn as a line.
		int mode = value.getSelectedIndex() == 0 ? TourLogsDataModel.D_SINGLE : TourLogsDataModel.D_SUMMARY;
		String year = data.getSelectedYear();
		// Falls back to the to-year when the data's selected year is not one of the listed years.
		if (!data.getYears().contains(year) && to.getSelectedItem() != null)
			year = (String) to.getSelectedItem();
		String[] years = rangeYears();
		String labels = "";
		// Months give the labels "1," to "12,", years give the range years, and weeks get an empty
		// label string.
		if (p == MONTH)
			for (int m = 1; m <= 12; m++)
				labels += m + ",";
		else if (p == YEAR)
			labels = String.join(",", years);
		Chart chart = mode == TourLogsDataModel.D_SINGLE ? new BarChart(chartPanel, labels) : new LineChart(chartPanel, labels);
		Vector<Color> colors = settings.getColors();
		int c = 0;
		// With no split and a monthly period, each year of the range gets its own series and
		// color, so the years can be compared month by month.
		if (s == TourLogsDataModel.TYPE_NO && p == MONTH) {
			// one series per year of the range
			for (String y : years)
				add(chart, y, u, data.getMonthData(y, u, mode), colors, c++);
		} else {
			Vector<String> names = splitNames(s);
			if (s == TourLogsDataModel.TYPE_NO)
				names.add(p == YEAR ? unit.getSelectedItem().toString() : year);
			for (String n : names) {
				// Weekly and monthly values come for one year; yearly values come with one entry
				// per year of the range.
				double[] v = p == WEEK ? data.getKWData(year, u, mode, s, n)
						: p == MONTH ? data.getMonthData(year, u, mode, s, n) : data.getYearData(u, mode, years, s, n);
				// Split entries without any value are left out.
				double sum = 0;
				for (double d : v)
					sum += Math.abs(d);
				// The total series is drawn even when all its values are zero.
				if (s == TourLogsDataModel.TYPE_NO || sum > 0)
					add(chart, n, u, v, colors, c++);
			}
		}
		chart.setBgColor(settings.getDiagramBgColor());
		chart.showColorGradient(settings.getDiagramColorGradient());
		chartPanel.paint(chart);
	}

	/** Adds a series; times come in minutes and are shown in hours. */
	private void add(Chart chart, String name, int u, double[] v, Vector<Color> colors, int c) {
		// Divides the passed array in place; for example, 90 minutes becomes 1.5 h.
		if (u == TourLogsDataModel.D_TM)
			for (int i = 0; i < v.length; i++)
				v[i] /= 60;
		// Indexed by the unit combo's index, so the unit order must be km, m, h.
		String[] units = { "km", "m", "h" };
		// Colors repeat by series number; with five colors, series number 5 gets color 0, and with
		// no colors every series is red.
		chart.addValues(name, units[u], colors.isEmpty() ? Color.red : colors.elementAt(c % colors.size()), v);
	}
}
