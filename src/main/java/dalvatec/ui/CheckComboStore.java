package dalvatec.ui;

/**
 * One entry of a check combo box: a name and whether it is ticked.
 */
public class CheckComboStore {

	private String id;
	private boolean state;

	public CheckComboStore(String id, boolean state) {
		this.id = id;
		this.state = state;
	}

	public String getId() {
		return id;
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return id;
	}
}
