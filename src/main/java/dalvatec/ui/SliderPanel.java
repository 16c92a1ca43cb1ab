package dalvatec.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A label, a slider and the slider's current value. Whole-number sliders run from min to max;
 * decimal sliders move in decimal steps of about a thousandth of min..max (e.g. 0.000001 for
 * 0.001..0.01), so round values such as 0.008 are kept exactly.
 */
public class SliderPanel extends JPanel {

	private static final long serialVersionUID = 5106928361125049815L;

	private JSlider slider;
	private JLabel valueLabel = new JLabel();
	private float min;
	private int scale = -1; // decimal places of a decimal slider, -1 for whole numbers

	/**
	 * A heart rate slider from 30 to 220 beats per minute.
	 */
	public SliderPanel(String label, int labelWidth, int value) {
		this(label, labelWidth, 30, 220, value);
	}

	public SliderPanel(String label, int labelWidth, int min, int max, int value) {
		init(label, labelWidth, min, max, Math.min(Math.max(value, min), max));
	}

	public SliderPanel(String label, int labelWidth, float min, float max, float value) {
		this.min = min;
		// e.g. a range of 0.009 gives 6 places, a range of 1 gives 3
		scale = Math.max(0, 3 - (int) Math.floor(Math.log10(max - min)));
		double step = Math.pow(10, -scale);
		float v = Math.min(Math.max(value, min), max);
		init(label, labelWidth, 0, (int) Math.round((max - min) / step), (int) Math.round((v - min) / step));
	}

	private void init(String label, int labelWidth, int sliderMin, int sliderMax, int value) {
		setLayout(new FormLayout(labelWidth + "dlu, 3dlu, fill:60dlu:grow, 3dlu, 30dlu", "pref"));
		CellConstraints cc = new CellConstraints();
		slider = new JSlider(sliderMin, sliderMax, value);
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				valueLabel.setText(getValue());
			}
		});
		valueLabel.setText(getValue());
		add(new JLabel(label), cc.xy(1, 1));
		add(slider, cc.xy(3, 1));
		add(valueLabel, cc.xy(5, 1));
	}

	/**
	 * @return the slider position; for a decimal slider the number of steps above min
	 */
	public int getSliderValue() {
		return slider.getValue();
	}

	/**
	 * @return the value as text with '.' as decimal separator, e.g. "0.0085" or "120"
	 */
	public String getValue() {
		if (scale < 0) return String.valueOf(slider.getValue());
		BigDecimal v = BigDecimal.valueOf(min).add(BigDecimal.valueOf(slider.getValue()).movePointLeft(scale));
		return v.setScale(scale, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (Component c : getComponents()) {
			c.setEnabled(enabled);
		}
	}
}
