package dalvatec.util;

/**
 * A tour category; its ini value is "true" for the default category, else "false".
 */
public class Category {
	private final String name;
	private final boolean defaultCategory;

	public Category(String name, String iniValue) {
		this.name = name;
		defaultCategory = iniValue.trim().equals("true");
	}

	public String getName() {
		return name;
	}

	public boolean isDefaultCategory() {
		return defaultCategory;
	}

	public String toIniString() {
		return String.valueOf(defaultCategory);
	}
}
