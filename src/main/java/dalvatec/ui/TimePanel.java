package dalvatec.ui;

import javax.swing.JPanel;

/**
 * Panel for the entry of a time. Like InputField it keeps the commands that switch the on-screen
 * keyboard of touch devices on and off.
 */
public class TimePanel extends JPanel {

	private static final long serialVersionUID = 6129441350867022051L;

	private static String keyboardOn;
	private static String keyboardOff;

	public static void setKeyboardOn(String command) {
		keyboardOn = command;
	}

	public static void setKeyboardOff(String command) {
		keyboardOff = command;
	}
}
