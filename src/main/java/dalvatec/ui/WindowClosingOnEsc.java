package dalvatec.ui;

/**
 * A window that closes itself when Escape is pressed, see UIUtils.registerForClosing.
 */
public interface WindowClosingOnEsc {

	void close();
}
