package dalvatec.ui;

import java.awt.FlowLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Entry of a duration "h:mm:ss" with one spinner each for hours, minutes and seconds. Like
 * InputField it switches the on-screen keyboard of touch devices.
 */
public class TimePanel extends JPanel {

	private static final long serialVersionUID = 6129441350867022051L;

	private static String keyboardOn;
	private static String keyboardOff;

	private JSpinner[] fields = new JSpinner[3];

	/**
	 * @param time duration as "h:mm:ss"; missing or unreadable parts count as 0
	 */
	public TimePanel(String time) {
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		String[] parts = (time == null) ? new String[0] : time.split(":");
		int[] max = { 999, 59, 59 };
		FocusAdapter keyboard = new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				InputField.runCommand(keyboardOn);
			}

			@Override
			public void focusLost(FocusEvent e) {
				InputField.runCommand(keyboardOff);
			}
		};
		for (int i = 0; i < fields.length; i++) {
			int value = 0;
			try {
				value = Math.min(Math.max(Integer.parseInt(parts[i].trim()), 0), max[i]);
			} catch (RuntimeException e) {
				// missing or not a number
			}
			fields[i] = new JSpinner(new SpinnerNumberModel(value, 0, max[i], 1));
			((JSpinner.DefaultEditor) fields[i].getEditor()).getTextField().addFocusListener(keyboard);
			if (i > 0) add(new JLabel(":"));
			add(fields[i]);
		}
	}

	/**
	 * @return the duration as "h:mm:ss"
	 */
	public String getText() {
		return String.format("%d:%02d:%02d", fields[0].getValue(), fields[1].getValue(), fields[2].getValue());
	}

	public static void setKeyboardOn(String command) {
		keyboardOn = command;
	}

	public static void setKeyboardOff(String command) {
		keyboardOff = command;
	}
}
