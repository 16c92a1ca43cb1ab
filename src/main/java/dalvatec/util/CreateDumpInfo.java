/*
 * Builds a multi-line text of the program version, Java, OS, locale, memory and directories, with
 * one fact per line and a closing newline.
 */
package dalvatec.util;

import dalvatec.core.DalvaTec;
import dalvatec.setting.Settings;

import java.util.Locale;

/**
 * The program, Java and system facts written to the log at start, for error reports.
 */
public class CreateDumpInfo {
	private CreateDumpInfo() {
	}

	public static String dumpInfo(Settings settings) {
		Runtime rt = Runtime.getRuntime();
		// Memory values are bytes divided by 1048576 (2^20) with integer division, so 1610612736
		// bytes shows as 1536 MB.
		return "DalvaTec " + DalvaTec.VERSION
				+ "\nJava: " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")"
				+ "\nOS: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch")
				+ "\nLocale: " + Locale.getDefault()
				+ "\nMemory: max " + rt.maxMemory() / 1048576 + " MB, total " + rt.totalMemory() / 1048576 + " MB, free " + rt.freeMemory() / 1048576 + " MB"
				+ "\nuser.dir: " + System.getProperty("user.dir")
				+ "\nSettings directory: " + settings.getSettingsDir()
				+ "\nData directory: " + settings.getDataDirectory() + "\n";
	}
}
