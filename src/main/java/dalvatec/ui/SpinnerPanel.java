package dalvatec.ui;

import dalvatec.setting.Settings;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A label with a whole-number spinner limited to min..max.
 */
public class SpinnerPanel extends JPanel {

	private static final long serialVersionUID = 2398046721538096432L;

	private JSpinner spinner;

	/**
	 * A value outside min..max starts at the nearest limit.
	 */
	public SpinnerPanel(String label, int value, int min, int max, Settings settings) {
		super(new FlowLayout(FlowLayout.LEFT, 5, 0));
		spinner = new JSpinner(new SpinnerNumberModel(Math.min(Math.max(value, min), max), min, max, 1));
		add(new JLabel(label));
		add(spinner);
	}

	public int getValue() {
		return ((Number) spinner.getValue()).intValue();
	}
}
