package dalvatec.util;

/**
 * The operating system the program runs on, from the "os.name" property.
 */
public final class OperatingSystem {
	private static final String OS = System.getProperty("os.name", "").toLowerCase();

	private OperatingSystem() {
	}

	public static boolean isWindows() {
		return OS.startsWith("windows");
	}

	public static boolean isMacOs() {
		return OS.startsWith("mac");
	}

	public static boolean isLinux() {
		return OS.startsWith("linux");
	}

	public static boolean isSolaris() {
		return OS.startsWith("sunos") || OS.startsWith("solaris");
	}
}
