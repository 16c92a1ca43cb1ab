package dalvatec.device;

/**
 * One value read from the cycle computer, such as a total of its odometer: the key, the raw
 * value, its display text and the unit.
 */
public class CCSetting {
	private String key;
	private int value;
	private String display;
	private String unit;

	public CCSetting(String key, int value, String display, String unit) {
		this.key = key;
		this.value = value;
		this.display = display;
		this.unit = unit;
	}

	public String getKey() {
		return key;
	}

	public int getValue() {
		return value;
	}

	public String getDisplay() {
		return display;
	}

	public String getUnit() {
		return unit;
	}
}
