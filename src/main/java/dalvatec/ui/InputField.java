package dalvatec.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.JTextField;

/**
 * A text field that, on touch devices, switches the on-screen keyboard on while it has the
 * focus. The keyboard commands are set once at start-up; without them nothing is run.
 */
public class InputField extends JTextField {

	private static final long serialVersionUID = -2301771563874935517L;
	private static Logger logger = Logger.getLogger(InputField.class.getName());

	private static String keyboardOn;
	private static String keyboardOff;

	public InputField() {
		this(null, 0);
	}

	public InputField(String text) {
		this(text, 0);
	}

	public InputField(int columns) {
		this(null, columns);
	}

	public InputField(String text, int columns) {
		super(text, columns);
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				runCommand(keyboardOn);
			}

			@Override
			public void focusLost(FocusEvent e) {
				runCommand(keyboardOff);
			}
		});
	}

	public static void setKeyboardOn(String command) {
		keyboardOn = command;
	}

	public static void setKeyboardOff(String command) {
		keyboardOff = command;
	}

	/**
	 * Starts an external command line such as "/usr/bin/keyboard.sh on" without waiting for it.
	 */
	static void runCommand(String command) {
		if (command == null || command.trim().length() == 0) return;
		try {
			new ProcessBuilder(command.trim().split("\\s+")).start();
		} catch (IOException e) {
			logger.warning("Keyboard command failed: " + command + ": " + e.getMessage());
		}
	}
}
