package dalvatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * A borderless window with an optional picture, a title and a progress bar, shown during the
 * start-up and during long jobs. It appears on construction and goes with disposeProgressBar.
 */
public class BxpProgressBar {

	private JWindow window;
	private JProgressBar bar = new JProgressBar();

	/**
	 * @param parent component whose window owns the progress window, may be null
	 * @param x,y screen position; 0,0 centres the window over its owner or the screen
	 * @param title line above the bar
	 * @param text text in the bar
	 * @param image picture at the top, may be null
	 * @param width,height size of the window
	 * @param barWidth,barHeight size of the bar
	 */
	public BxpProgressBar(Component parent, int x, int y, String title, String text, URL image,
			int width, int height, int barWidth, int barHeight) {
		Window owner = (parent == null || parent instanceof Window) ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		window = new JWindow(owner);
		JPanel panel = new JPanel(new BorderLayout(0, 5));
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		if (image != null) panel.add(new JLabel(new ImageIcon(image)), BorderLayout.NORTH);
		panel.add(new JLabel(title, JLabel.CENTER), BorderLayout.CENTER);
		bar.setStringPainted(true);
		bar.setString(text);
		bar.setPreferredSize(new Dimension(barWidth, barHeight));
		JPanel barPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		barPanel.add(bar);
		panel.add(barPanel, BorderLayout.SOUTH);
		window.setContentPane(panel);
		window.setSize(width, height);
		if (x == 0 && y == 0) window.setLocationRelativeTo(owner);
		else window.setLocation(x, y);
		window.setVisible(true);
		updateGraphic();
	}

	public void setMaximum(int maximum) {
		bar.setMaximum(maximum);
	}

	/**
	 * The window is repainted whenever the shown percentage changes.
	 */
	public void setValue(int value) {
		int percent = (int) (bar.getPercentComplete() * 100);
		bar.setValue(value);
		if ((int) (bar.getPercentComplete() * 100) != percent) updateGraphic();
	}

	public void setString(String text) {
		bar.setString(text);
	}

	/**
	 * Paints the window at once, also while a long job keeps the event thread busy.
	 */
	public void updateGraphic() {
		JComponent content = (JComponent) window.getContentPane();
		if (SwingUtilities.isEventDispatchThread()) content.paintImmediately(0, 0, content.getWidth(), content.getHeight());
		else content.repaint();
	}

	public void disposeProgressBar() {
		window.dispose();
	}
}
