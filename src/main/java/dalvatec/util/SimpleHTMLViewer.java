/*
 * Frame that loads a URL into a read-only editor pane. Through hyperlinkUpdate, each clicked link
 * reloads the pane, or goes to UIUtils.openURLinBrowser if it is an http or https link and
 * linksInBrowser is set.
 */
package dalvatec.util;

import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.ui.UIManager;
import dalvatec.ui.UIUtils;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A window showing an HTML page (help files, tour documentation). Links are followed in the
 * window; with linksInBrowser, web links (http, https) open in the browser instead.
 */
public class SimpleHTMLViewer extends JFrame implements HyperlinkListener {

	private static final long serialVersionUID = -3950614412381570722L;
	private static Logger logger = Logger.getLogger(SimpleHTMLViewer.class.getName());

	private JEditorPane pane = new JEditorPane();
	private boolean linksInBrowser;

	public SimpleHTMLViewer(String title, URL url, Localizer local) {
		this(title, url, local, null, false);
	}

	public SimpleHTMLViewer(String title, URL url, Localizer local, Settings settings, boolean linksInBrowser) {
		super(title);
		this.linksInBrowser = linksInBrowser;
		pane.setEditable(false);
		pane.addHyperlinkListener(this);
		add(new JScrollPane(pane));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(700, 600);
		setLocationRelativeTo(null);
		// The short constructor passes no settings, so the window keeps its default opacity.
		if (settings != null) UIManager.setOpacity(this, settings.getOpacityOthers());
		open(url);
	}

	private void open(URL url) {
		try {
			pane.setPage(url);
		} catch (IOException | RuntimeException e) {
			// A page that cannot be loaded is replaced by its URL and the error text, so the
			// failure shows in the window as well as in the log.
			logger.warning("Cannot show " + url + ": " + e);
			pane.setText(String.valueOf(url) + ": " + e.getMessage());
		}
	}

	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Only clicks count; entering or leaving a link changes nothing.
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
		URL url = e.getURL();
		if (url == null) return;
		// startsWith covers both http and https; other links, such as file or jar, load in the
		// pane.
		if (linksInBrowser && url.getProtocol().startsWith("http")) {
			UIUtils.openURLinBrowser(url.toString());
		} else {
			open(url);
		}
	}
}
