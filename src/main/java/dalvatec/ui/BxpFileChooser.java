/*
 * A file chooser whose open and save calls can, with touch set, enlarge every font of the chooser
 * and its child components once before showing.
 */
package dalvatec.ui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JFileChooser;

/**
 * File chooser that can be made touch friendly: with touch set, it opens with larger text.
 */
public class BxpFileChooser extends JFileChooser {

	private static final long serialVersionUID = -6983226716190154783L;

	/**
	 * Guards the enlargement, since each repeat would multiply the fonts by 1.5 again.
	 */
	private boolean enlarged;

	public BxpFileChooser() {
		super();
	}

	public BxpFileChooser(String currentDirectory) {
		super(currentDirectory);
	}

	public int showOpenDialog(Component parent, boolean touch) {
		if (touch && !enlarged) { enlarge(this); enlarged = true; }
		return showOpenDialog(parent);
	}

	public int showSaveDialog(Component parent, boolean touch) {
		if (touch && !enlarged) { enlarge(this); enlarged = true; }
		return showSaveDialog(parent);
	}

	private static void enlarge(Component c) {
		// Scales each font by 1.5, for example 12 pt to 18 pt, then recurses into the children.
		if (c.getFont() != null) c.setFont(c.getFont().deriveFont(c.getFont().getSize2D() * 1.5f));
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				enlarge(child);
			}
		}
	}
}
