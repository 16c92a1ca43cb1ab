package dalvatec.util;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Lets the focus leave a text field only when it holds a number not below a minimum.
 */
public class DoubleInputVerifier extends InputVerifier {

	private double min;

	public DoubleInputVerifier(double min) {
		this.min = min;
	}

	@Override
	public boolean verify(JComponent input) {
		try {
			return Double.parseDouble(((JTextComponent) input).getText().trim()) >= min;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
