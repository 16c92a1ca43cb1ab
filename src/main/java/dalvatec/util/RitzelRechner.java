/*
 * Gear table for a bike, worked out from text fields. start builds the input row and the table.
 * Every way in (the button, Enter in a field, setParams, setWheeldiameter) runs calculate, which
 * reads the fields again and replaces the table's rows and columns. The table has one column per
 * chain wheel and one row per sprocket. setModeApplet must be called before start, since start
 * reads the flag only once.
 */
package dalvatec.util;

import dalvatec.resource.Localizer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Gear calculator: for every chain wheel and sprocket of a bike the gear ratio, the distance
 * covered per crank turn (wheel roll-out in mm times ratio) and the speed at the cadence.
 */
public class RitzelRechner extends JPanel implements ActionListener {
	private static final long serialVersionUID = -3316226012474377580L;

	private final Localizer local;
	private boolean modeApplet = true;
	private final JTextField wheel = new JTextField(5);
	private final JTextField chainwheels = new JTextField(8);
	private final JTextField sprockets = new JTextField(20);
	private final JTextField cadence = new JTextField("90", 3);
	/**
	 * Results are read-only; calculate refills the model as a whole.
	 */
	private final DefaultTableModel model = new DefaultTableModel() {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}
	};

	public RitzelRechner(Localizer local) {
		super(new BorderLayout(0, 5));
		this.local = local;
	}

	/** Standalone (the default) the calculator starts with the gears of a default bike; else the caller sets them. */
	public void setModeApplet(boolean modeApplet) {
		this.modeApplet = modeApplet;
	}

	/** Builds the calculator. */
	public void start() {
		JPanel input = new JPanel(new FlowLayout(FlowLayout.LEFT));
		addField(input, local.getBundleStr("settings.EquipmentSet.wheelDiameter"), wheel);
		addField(input, local.getBundleStr("settings.EquipmentSet.chainwheels"), chainwheels);
		addField(input, local.getBundleStr("settings.EquipmentSet.sprockets"), sprockets);
		addField(input, local.getBundleStr("ritzel.cadence"), cadence);
		JButton calc = new JButton(local.getBundleStr("ritzel.calculate"));
		calc.addActionListener(this);
		input.add(calc);
		add(input, BorderLayout.NORTH);
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
		add(new JLabel(local.getBundleStr("ritzel.legend")), BorderLayout.SOUTH);
		if (modeApplet) {
			// Standalone, the wheel size and gears come from a new EquipData, and setParams then
			// fills the table.
			EquipData bike = new EquipData("");
			wheel.setText(String.valueOf(bike.getWheeldiameter()));
			setParams("?KB=" + bike.getChainwheels() + "&RZ=" + bike.getSprockets());
		}
	}

	private void addField(JPanel panel, String label, JTextField field) {
		panel.add(new JLabel(label));
		panel.add(field);
		field.addActionListener(this);
	}

	/** Takes the gears from "?KB=39,53&RZ=11,12,13" (chain wheels, sprockets). */
	public void setParams(String params) {
		// One leading '?' is dropped. Parts other than KB and RZ are ignored, and a missing one
		// leaves its field as it was.
		for (String part : params.replaceFirst("^\\?", "").split("&")) {
			if (part.startsWith("KB=")) chainwheels.setText(part.substring(3));
			else if (part.startsWith("RZ=")) sprockets.setText(part.substring(3));
		}
		calculate();
	}

	public void setWheeldiameter(int mm) {
		wheel.setText(String.valueOf(mm));
		calculate();
	}

	public int getWheeldiameter() {
		// Throws NumberFormatException when the wheel field holds no whole number.
		return Integer.parseInt(wheel.getText().trim());
	}

	/** The chain wheels as "39,53". */
	public String getKBlatt() {
		// Only the numbers that teeth accepts are returned, so "39; 53,x" gives "39,53".
		return join(teeth(chainwheels));
	}

	/** The sprockets as "11,12,13". */
	public String getRitzel() {
		return join(teeth(sprockets));
	}

	public void actionPerformed(ActionEvent e) {
		calculate();
	}

	private void calculate() {
		Vector<Integer> kb = teeth(chainwheels);
		Vector<Integer> rz = teeth(sprockets);
		double rollout;
		int cad;
		try {
			rollout = Integer.parseInt(wheel.getText().trim()) / 1000.0;
			cad = Integer.parseInt(cadence.getText().trim());
		} catch (NumberFormatException e) {
			// Without a readable wheel size and cadence, the table keeps its last content.
			return;
		}
		Vector<Object> cols = new Vector<Object>();
		cols.add(local.getBundleStr("settings.EquipmentSet.sprockets"));
		cols.addAll(kb);
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		for (int r : rz) {
			Vector<Object> row = new Vector<Object>();
			row.add(r);
			for (int k : kb) {
				double ratio = (double) k / r;
				// One crank turn covers rollout times ratio metres; multiplying by the cadence per
				// minute and by 0.06 (60 min / 1000 m) gives km/h. With wheel 2100, 53 and 11
				// teeth and cadence 90: ratio 4.82, 10.12 m, 54.6 km/h, written with the decimal
				// separator of the default locale.
				row.add(String.format("%.2f   %.2f m   %.1f km/h", ratio, rollout * ratio, rollout * ratio * cad * 0.06));
			}
			rows.add(row);
		}
		model.setDataVector(rows, cols);
	}

	/** The positive numbers of a list separated by ',', ';' or blanks. */
	private static Vector<Integer> teeth(JTextField field) {
		Vector<Integer> result = new Vector<Integer>();
		for (String s : field.getText().split("[,; ]+")) {
			// Only one to three digits above zero pass, so "0", "1000" and "-5" are dropped. The
			// empty first part of a text starting with a separator is dropped too, and duplicates
			// are kept.
			if (s.matches("\\d{1,3}") && Integer.parseInt(s) > 0) result.add(Integer.valueOf(s));
		}
		return result;
	}

	private static String join(Vector<Integer> list) {
		StringBuilder s = new StringBuilder();
		for (int v : list) s.append(s.length() > 0 ? "," : "").append(v);
		return s.toString();
	}
}
