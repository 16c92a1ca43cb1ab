package dalvatec.util;

/**
 * A saved diagram preset of the [Diagram] section: its name and its ini value, kept as written.
 */
public class DiagramData {
	private final String name;
	private final String value;

	public DiagramData(String name, String iniValue) {
		this.name = name;
		this.value = iniValue;
	}

	public String getName() {
		return name;
	}

	public String toIniString() {
		return value;
	}
}
