package dalvatec.ui;

import java.awt.Window;
import java.util.logging.Logger;

/**
 * Window effects that the platform may or may not support.
 */
public class UIManager {

	private static Logger logger = Logger.getLogger(UIManager.class.getName());

	/**
	 * Sets the opacity of a window (0..1). Without translucency support, or for a decorated
	 * window, the window stays opaque.
	 */
	public static void setOpacity(Window window, float opacity) {
		if (opacity > 1f) opacity = 1f;
		try {
			window.setOpacity(Math.max(opacity, 0.1f));
		} catch (RuntimeException e) {
			logger.fine("Opacity not supported: " + e.getMessage());
		}
	}
}
