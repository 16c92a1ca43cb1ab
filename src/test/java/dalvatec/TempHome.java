package dalvatec;

import dalvatec.setting.Settings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The settings of a fresh home that already holds a settings file, so that no first-start
 * question comes up.
 */
public final class TempHome {

	public static Settings settings(File home) throws IOException {
		File dir = new File(home, "DalvaTec");
		dir.mkdirs();
		Files.write(new File(dir, "dalvatec.ini").toPath(), ("[Settings]\nuserLanguage=en\ndataDirectory=" + dir + "\n").getBytes());
		String old = System.setProperty("user.home", home.getPath());
		try {
			return new Settings();
		} finally {
			System.setProperty("user.home", old);
		}
	}
}
