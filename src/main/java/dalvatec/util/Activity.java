/*
 * Parses an activity's ini value split at ';' into its flags and yearly targets, and toIniString
 * writes them back in the same order. For example, "true;min/km;5000" gives default true, pace in
 * min/km, a distance target of 5000, and altitude and unit targets of 0.
 */
package dalvatec.util;

/**
 * An activity (Bike, Run, ...) from its ini value "default;km/h|min/km;target distance;target
 * altitude;target units", the targets being per year.
 */
public class Activity {
	private final String name;
	private final boolean defaultActivity;
	private final boolean avsTypeKmh;
	private final int targetDistPerYear;
	private final int targetAltiPerYear;
	private final int targetUnitPerYear;

	public Activity(String name, String iniValue) {
		this.name = name;
		String[] f = iniValue.split(";");
		// Only the exact text "true" sets the flag; any other text reads as false and is written
		// back as false.
		defaultActivity = f[0].trim().equals("true");
		// Anything but exactly "min/km", including a missing second field, counts as km/h.
		avsTypeKmh = f.length < 2 || !f[1].trim().equals("min/km");
		targetDistPerYear = field(f, 2);
		targetAltiPerYear = field(f, 3);
		targetUnitPerYear = field(f, 4);
	}

	private static int field(String[] f, int i) {
		try {
			// A missing or non-integer field reads as 0, so toIniString writes 0 in its place.
			return i < f.length ? Integer.parseInt(f[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getName() {
		return name;
	}

	public boolean isDefaultActivity() {
		return defaultActivity;
	}

	public boolean isAvsTypeKmh() {
		return avsTypeKmh;
	}

	public int getTargetDistPerYear() {
		return targetDistPerYear;
	}

	public int getTargetAltiPerYear() {
		return targetAltiPerYear;
	}

	public int getTargetUnitPerYear() {
		return targetUnitPerYear;
	}

	public String toIniString() {
		return defaultActivity + ";" + (avsTypeKmh ? "km/h" : "min/km") + ";" + targetDistPerYear + ";"
				+ targetAltiPerYear + ";" + targetUnitPerYear;
	}

	/** "name;" and the ini value; lists cut the name at the first ';'. */
	@Override
	public String toString() {
		return name + ";" + toIniString();
	}
}
