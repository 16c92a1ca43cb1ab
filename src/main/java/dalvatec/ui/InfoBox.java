/*
 * Shows a message with the information icon in a borderless window centred over the parent. The
 * window closes when the message is clicked or after SHOW_MILLIS (4 seconds), whichever comes
 * first. setParent must be called before showInfoBox for the window to be owned by and placed over
 * that frame.
 */
package dalvatec.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * A short notice shown over the parent window that goes away by itself after a few seconds or
 * on a click.
 */
public class InfoBox {

	private static final int SHOW_MILLIS = 4000;
	private JFrame parent;

	public void setParent(JFrame parent) {
		this.parent = parent;
	}

	public void showInfoBox(final String message) {
		// The window is built on the event thread, so showInfoBox may be called from any thread
		// and returns at once.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final JWindow window = new JWindow(parent);
				JLabel label = new JLabel(message, UIManager.getIcon("OptionPane.informationIcon"), JLabel.LEADING);
				label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray),
						BorderFactory.createEmptyBorder(10, 10, 10, 10)));
				label.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						window.dispose();
					}
				});
				window.add(label);
				window.pack();
				window.setLocationRelativeTo(parent);
				window.setVisible(true);
				Timer timer = new Timer(SHOW_MILLIS, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						window.dispose();
					}
				});
				// The timer fires only once; if a click came first, the window is already
				// disposed.
				timer.setRepeats(false);
				timer.start();
			}
		});
	}
}
