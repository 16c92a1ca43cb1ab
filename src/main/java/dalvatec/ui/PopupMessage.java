package dalvatec.ui;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A window with a message that stays up while a long job runs. Run it on the event thread
 * (SwingUtilities.invokeLater) and call stopIt when the job is done.
 */
public class PopupMessage implements Runnable {

	private Component parent;
	private String title;
	private String message;
	private JDialog dialog;
	private volatile boolean stopped;

	public PopupMessage(Component parent, String title, String message) {
		this.parent = parent;
		this.title = title;
		this.message = message;
	}

	public void run() {
		if (stopped) return;
		dialog = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
				new Object[0]).createDialog(parent, title);
		dialog.setModal(false);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.setVisible(true);
	}

	public void stopIt() {
		stopped = true;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (dialog != null) dialog.dispose();
			}
		});
	}
}
