/*
 * Checks IniFileHandler on temporary files. A missing file fails in the constructor, and saved
 * sections and line lists read back next to untouched ones. Comments survive a save, sections keep
 * their order and can be deleted, and loading an absent section throws IOException.
 */
package dalvatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IniFileHandlerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(expected = FileNotFoundException.class)
	public void missingFileIsReported() throws Exception {
		// The constructor already reads the file, so the missing file fails here.
		new IniFileHandler(new File(tmp.getRoot(), "none.ini").getPath());
	}

	@Test
	public void savedSectionsReadBackAndOthersStay() throws IOException {
		File f = tmp.newFile("a.ini");
		// Blank lines, a comment and spaces around = are part of the input.
		Files.write(f.toPath(), Arrays.asList("# head", "[Settings]", "a=1", "", "[Biker]", "name = Max", ""));
		IniFileHandler ini = new IniFileHandler(f.getPath());

		Hashtable<String, String> settings = new Hashtable<String, String>();
		// A value that itself contains = and ? must come back whole.
		settings.put("url", "http://x/?a=b");
		settings.put("b", "2");
		ini.saveSection("Settings", settings);
		// Stored as a list of lines rather than key-value pairs.
		ini.saveSectionAsVector("LimitsSpeed", new Vector<String>(Arrays.asList("0;20;1,2,3", "20;40;4,5,6")));

		assertEquals(settings, ini.loadSection("Settings"));
		// Spaces around = are trimmed from the value.
		assertEquals("Max", ini.loadSection("Biker").get("name"));
		assertEquals(Arrays.asList("0;20;1,2,3", "20;40;4,5,6"), ini.loadSectionAsVector("LimitsSpeed"));
		// New sections are appended after the existing ones.
		assertEquals(Arrays.asList("Settings", "Biker", "LimitsSpeed"), ini.getSections());
		// The leading comment must remain after the saves.
		assertTrue(Files.readAllLines(f.toPath()).contains("# head"));

		ini.deleteSection("Biker");
		assertEquals(Arrays.asList("Settings", "LimitsSpeed"), ini.getSections());
	}

	@Test(expected = IOException.class)
	public void missingSectionIsReported() throws IOException {
		File f = tmp.newFile("b.ini");
		Files.write(f.toPath(), Arrays.asList("[Settings]", "a=1"));
		// The file has no Colors section.
		new IniFileHandler(f.getPath()).loadSection("Colors");
	}
}
