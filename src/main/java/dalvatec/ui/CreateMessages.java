package dalvatec.ui;

import java.awt.Component;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Message boxes shown to the user and written to the log.
 */
public class CreateMessages {

	private static Logger logger = Logger.getLogger(CreateMessages.class.getName());

	public static void createErrorMessage(Component parent, String title, String message) {
		logger.severe(message);
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}
}
