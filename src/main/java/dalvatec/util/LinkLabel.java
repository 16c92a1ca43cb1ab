/*
 * Label that shows its text underlined in the given colour (blue by default), with the URL as tool
 * tip and a hand cursor. A click hands the URL to UIUtils.openURLinBrowser.
 */
package dalvatec.util;

import dalvatec.ui.UIUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * An underlined label that opens its URL in the browser when clicked.
 */
public class LinkLabel extends JLabel {

	private static final long serialVersionUID = 8346271920378711034L;

	public LinkLabel(String text, String url) {
		this(text, url, Color.blue);
	}

	public LinkLabel(String text, final String url, Color color) {
		// The text sits inside HTML markup, so it may itself hold tags.
		super("<html><u>" + text + "</u></html>");
		setForeground(color);
		setToolTipText(url);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				UIUtils.openURLinBrowser(url);
			}
		});
	}
}
