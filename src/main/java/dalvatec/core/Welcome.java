/*
 * Paints the logo centred on a white background, with the localized program name and version in
 * bold, centred below it.
 */
package dalvatec.core;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.ImageIcon;

/**
 * The start page (tab 0): the program logo with name and version in the middle of the tab.
 */
public class Welcome extends BxpPanel {
	private static final long serialVersionUID = -2380961726405317095L;
	private String version;
	private ImageIcon logo;

	public Welcome(String version) {
		super("Welcome");
		this.version = version;
		logo = new ImageIcon(local.getImageURL("bxp-start-logo"));
		setBackground(Color.white);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int x = (getWidth() - logo.getIconWidth()) / 2;
		// The logo sits 20 px above the centre but never nearer than 10 px to the top; a height of
		// 300 and a logo height of 200 give y = 30.
		int y = Math.max(10, (getHeight() - logo.getIconHeight()) / 2 - 20);
		logo.paintIcon(this, g, x, y);
		g.setColor(Color.darkGray);
		g.setFont(new Font("SansSerif", Font.BOLD, 16));
		String text = local.getBundleStr("progname") + " " + version;
		// The text is centred by its measured width and sits 30 px below the logo's bottom edge.
		g.drawString(text, (getWidth() - g.getFontMetrics().stringWidth(text)) / 2, y + logo.getIconHeight() + 30);
	}
}
