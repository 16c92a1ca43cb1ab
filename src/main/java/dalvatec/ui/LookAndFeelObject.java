package dalvatec.ui;

import javax.swing.UIManager.LookAndFeelInfo;

/**
 * An installed look and feel as a combo box entry: shows its name, keeps its class name.
 */
public class LookAndFeelObject {

	private LookAndFeelInfo info;

	public LookAndFeelObject(LookAndFeelInfo info) {
		this.info = info;
	}

	public String getLFClassName() {
		return info.getClassName();
	}

	@Override
	public String toString() {
		return info.getName();
	}
}
