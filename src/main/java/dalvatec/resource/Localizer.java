package dalvatec.resource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * Serves the localized texts, menu and toolbar data, images and other resources of the package
 * dalvatec.resource. Images are found by name through the iconset, an ini file mapping each image
 * name to a file in images/.
 */
public class Localizer {

	private static Logger logger = Logger.getLogger(Localizer.class.getName());

	private static final String BUNDLE = "dalvatec.resource.Bundle";
	private static final String DEFAULT_ICONSET = "tangoicons.ini";

	private Locale loc;
	private ResourceBundle bundle;
	private Properties iconset = new Properties();

	public Localizer(Locale loc) {
		this.loc = loc;
		bundle = ResourceBundle.getBundle(BUNDLE, loc);
		setIconset(DEFAULT_ICONSET);
	}

	public Locale getLoc() {
		return loc;
	}

	/**
	 * A missing key is logged and the key itself is returned.
	 */
	public String getBundleStr(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			logger.warning("Missing resource: " + key);
			return key;
		}
	}

	/**
	 * Null for a key the bundle lacks, so menus and toolbars can tell items from submenus.
	 */
	public String getDynMenuStr(String key) {
		return bundle.containsKey(key) ? bundle.getString(key) : null;
	}

	/**
	 * The bundle value of the key names the image; null without such a key.
	 */
	public ImageIcon getDynToolImageIcon(String key) {
		String name = getDynMenuStr(key);
		return name == null ? null : getImageIcon(name);
	}

	public ImageIcon getImageIcon(String name) {
		URL url = getImageURL(name);
		return url == null ? null : new ImageIcon(url);
	}

	public URL getImageURL(String name) {
		URL url = Localizer.class.getResource(getImageString(name));
		if (url == null)
			logger.warning("Missing image: " + name);
		return url;
	}

	/**
	 * The classpath path of the image; a name missing from the iconset is looked up as name.png.
	 */
	public String getImageString(String name) {
		return "/dalvatec/resource/images/" + iconset.getProperty(name, name + ".png");
	}

	/**
	 * Resolves a path relative to this package, e.g. "helpfiles/index.html".
	 */
	public URL getURL(String path) {
		return Localizer.class.getResource(path);
	}

	/**
	 * Loads the iconset ini of this package; an unreadable one leaves the images at name.png.
	 */
	public void setIconset(String iniName) {
		Properties set = new Properties();
		try (InputStream in = Localizer.class.getResourceAsStream(iniName)) {
			if (in == null)
				logger.warning("Iconset not found: " + iniName);
			else
				set.load(in);
		} catch (IOException e) {
			logger.warning("Iconset not readable: " + iniName + ": " + e);
		}
		iconset = set;
	}
}
