package dalvatec.core;

import dalvatec.datamodel.TourEntry;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.ui.InputField;
import dalvatec.util.EquipData;
import dalvatec.util.Utils;

import java.awt.Component;
import java.awt.GridLayout;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The modal dialog behind New, Edit and Copy of the tour table. The fields start with the values
 * of the given entry and can be preset with the setters; getUserInput returns the entered tour.
 */
public class TourEntryDialog {
	private static final Pattern DATE = Pattern.compile("(\\d{1,2})\\.(\\d{1,2})\\.(\\d{4})");
	private static final Pattern TIME = Pattern.compile("\\d{1,3}:\\d{1,2}(:\\d{1,2})?");

	private TourEntry entry;
	private Localizer local = Settings.getLocal();
	private JComboBox name = new JComboBox();
	private JComboBox area = new JComboBox();
	private JComboBox equipment = new JComboBox();
	private JComboBox activity = new JComboBox();
	private InputField date = new InputField(10), tm = new InputField(10), dst = new InputField(10),
			hm = new InputField(10), maxhm = new InputField(10), maxSpeed = new InputField(10),
			heartrate = new InputField(10), avPower = new InputField(10), cadence = new InputField(10);

	/**
	 * @param argEntry the tour whose values the fields start with; a copy of it is returned
	 * @param table the tour table (parent of the dialog)
	 * @param areas the training areas offered
	 * @param settings equipment and activities offered
	 */
	public TourEntryDialog(TourEntry argEntry, BxpTable table, String[] areas, Settings settings) {
		entry = argEntry;
		name.setEditable(true);
		// A selected (even empty) name keeps addName from selecting the first name added.
		name.setSelectedItem(entry.name);
		for (String a : areas)
			area.addItem(a);
		for (String a : settings.getActivityNames())
			activity.addItem(a);
		activity.setSelectedItem(settings.getActivityNames().contains(entry.activity) ? entry.activity : settings.getActActivity());
		for (EquipData eq : settings.getEquipments())
			if (!eq.isRejected())
				equipment.addItem(eq.getName());
		if (equipment.getItemCount() == 0)
			equipment.addItem("-");
		equipment.setSelectedItem(settings.getDefaultEquipment());
		setDate(entry.date);
		setTm(entry.tm);
		setDst(String.valueOf(entry.dst));
		setHm(String.valueOf(entry.hm));
		setMaxhm(String.valueOf(entry.maxhm));
		setMaxSpeed(String.valueOf(entry.maxSpeed));
		setHeartrate(String.valueOf(entry.heartrate));
		setAVPower(String.valueOf(entry.avPower));
		setCadence(String.valueOf(entry.avcc));
		setTrainevent(entry.trainevent.length() > 0 ? entry.trainevent : settings.getDefaultTrainArea());
		if (entry.equipment.length() > 0)
			setEquipment(entry.equipment);
	}

	public void addName(String n) {
		name.addItem(n);
	}

	public void setName(String n) {
		name.setSelectedItem(n);
	}

	public void setDate(Calendar c) {
		date.setText(c.get(Calendar.DATE) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.YEAR));
	}

	public void setDate(String d) {
		date.setText(d);
	}

	public void setTm(String s) {
		tm.setText(s);
	}

	public void setDst(String s) {
		dst.setText(s);
	}

	public void setHm(String s) {
		hm.setText(s);
	}

	public void setMaxhm(String s) {
		maxhm.setText(s);
	}

	public void setMaxSpeed(String s) {
		maxSpeed.setText(s);
	}

	public void setHeartrate(String s) {
		heartrate.setText(s);
	}

	public void setAVPower(String s) {
		avPower.setText(s);
	}

	public void setCadence(String s) {
		cadence.setText(s);
	}

	/** Selects the area, adding it when the areas do not hold it. */
	public void setTrainevent(String s) {
		select(area, s);
	}

	/** Selects the equipment, adding it when it is not offered (e.g. rejected since). */
	public void setEquipment(String s) {
		select(equipment, s);
	}

	private static void select(JComboBox cb, String s) {
		if (s == null || s.length() == 0)
			return;
		for (int i = 0; i < cb.getItemCount(); i++)
			if (s.equals(cb.getItemAt(i))) {
				cb.setSelectedIndex(i);
				return;
			}
		cb.addItem(s);
		cb.setSelectedItem(s);
	}

	/** True for a d.m.yyyy date that exists, in the years 1970 to 2200. */
	static boolean isValidDate(String s) {
		Matcher m = DATE.matcher(s.trim());
		if (!m.matches())
			return false;
		int d = Integer.parseInt(m.group(1)), mo = Integer.parseInt(m.group(2)), y = Integer.parseInt(m.group(3));
		return y >= 1970 && y <= 2200 && mo >= 1 && mo <= 12 && d >= 1 && d <= YearMonth.of(y, mo).lengthOfMonth();
	}

	/**
	 * Shows the dialog until it is cancelled or holds valid values.
	 * @return the new tour; its name is "" when the dialog was cancelled or no name was given
	 */
	public TourEntry getUserInput(BxpTable parent) {
		JPanel panel = new JPanel(new GridLayout(0, 2, 4, 2));
		add(panel, local.getBundleStr("Tour"), name);
		add(panel, local.getBundleStr("Date") + " [dd.mm.yyyy]", date);
		add(panel, local.getBundleStr("TM") + " [h:mm:ss]", tm);
		add(panel, local.getBundleStr("DST") + " [km]", dst);
		add(panel, local.getBundleStr("HM") + " [m]", hm);
		add(panel, local.getBundleStr("tablemaxHM") + " [m]", maxhm);
		add(panel, local.getBundleStr("maxSPD") + " [km/h]", maxSpeed);
		add(panel, local.getBundleStr("AVHF") + " [bpm]", heartrate);
		add(panel, local.getBundleStr("AVPOW") + " [W]", avPower);
		add(panel, local.getBundleStr("AVCAD") + " [rpm]", cadence);
		add(panel, local.getBundleStr("tableFilterArea"), area);
		add(panel, local.getBundleStr("Equip"), equipment);
		add(panel, local.getBundleStr("tourDialog30"), activity);
		while (JOptionPane.showConfirmDialog(parent, panel, local.getBundleStr("Tour"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			if (!isValidDate(date.getText())) {
				JOptionPane.showMessageDialog(parent, local.getBundleStr("tourDialog14"), "Error", JOptionPane.ERROR_MESSAGE);
				continue;
			}
			String time = tm.getText().trim();
			if (time.length() == 0)
				time = "0:00:00";
			TourEntry e = new TourEntry();
			JTextField bad = TIME.matcher(time).matches() ? null : tm;
			for (JTextField f : new JTextField[] { dst, maxSpeed, avPower, hm, maxhm, heartrate, cadence })
				try {
					number(f);
				} catch (NumberFormatException ex) {
					if (bad == null)
						bad = f;
				}
			if (bad != null) {
				JOptionPane.showMessageDialog(parent, local.getBundleStr("illegalValue") + " " + bad.getText(), "Error", JOptionPane.ERROR_MESSAGE);
				continue;
			}
			e.dst = number(dst);
			e.maxSpeed = number(maxSpeed);
			e.avPower = number(avPower);
			e.hm = (int) number(hm);
			e.maxhm = (int) number(maxhm);
			e.heartrate = (int) number(heartrate);
			e.avcc = (int) number(cadence);
			Object n = name.getEditor().getItem();
			e.name = n == null ? "" : n.toString().trim().replace(';', ',');
			e.date = Utils.formatDate(date.getText().trim());
			e.tm = Utils.formatTm(time.indexOf(':') == time.lastIndexOf(':') ? time + ":00" : time);
			e.trainevent = area.getSelectedItem() == null ? "" : (String) area.getSelectedItem();
			e.equipment = (String) equipment.getSelectedItem();
			e.activity = (String) activity.getSelectedItem();
			// The fields the dialog does not show are taken over from the given entry; a new
			// TourEntry is used so that its date is read afresh.
			e.persid = entry.persid;
			e.starttime = entry.starttime;
			e.weight = entry.weight;
			e.starthm = entry.starthm;
			e.temp = entry.temp;
			e.maxheartrate = entry.maxheartrate;
			e.minheartrate = entry.minheartrate;
			e.recoveryPulse = entry.recoveryPulse;
			e.profile = entry.profile;
			e.gpstrack = entry.gpstrack;
			e.text = entry.text;
			e.colKey = entry.colKey;
			e.category = new ArrayList<String>(entry.category);
			if (e.category.isEmpty() && entry.persid == 0 && TourEntry.maincategory.length() > 0)
				e.category.add(TourEntry.maincategory);
			return e;
		}
		return new TourEntry();
	}

	private static void add(JPanel panel, String label, Component c) {
		panel.add(new JLabel(label + ":"));
		panel.add(c);
	}

	/** The number in the field, with ',' as decimal point too; empty gives 0. */
	private static float number(JTextField f) {
		String s = f.getText().trim().replace(',', '.');
		return s.length() == 0 ? 0 : Float.parseFloat(s);
	}
}
