/*
 * Checks Utils helpers: reading a version from a file served by a local PortalServer, and a hex
 * round trip through xorEncode and xorDecode. It also checks date, time and number formatting,
 * colour strings, and conversion between portable and local file paths.
 */
package dalvatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import portal.PortalServer;

public class UtilsTest {
	private static final long KEY = 1557506422349153422L;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void versionOnServerWithTwoNumbers() throws Exception {
		File folder = tmp.newFolder("portal");
		Files.write(new File(folder, "version.txt").toPath(), "4.3\n".getBytes());
		// Port 0 lets the system pick a free port, which is read back into the URL.
		HttpServer server = PortalServer.start(folder, 0);
		try {
			// "4.3" has only two parts; its major must still read as 4.
			assertEquals(4, Utils.getVersionOnServer("http://localhost:" + server.getAddress().getPort() + "/version.txt").getMajor());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void proxyPasswordRoundTrip() {
		// Covers the empty string, non-ASCII letters, and the ; = # characters that ini lines use.
		for (String pw : new String[] { "", "secret", "päss wörd;=#" }) {
			String code = Utils.xorEncode(pw, KEY);
			assertEquals(pw, Utils.xorDecode(code, KEY));
			// The code must consist of 0-9 and a-f only.
			assertEquals(code, code.replaceAll("[^0-9a-f]", ""));
		}
		assertNotEquals("secret", Utils.xorEncode("secret", KEY));
	}

	@Test
	public void formats() {
		assertEquals("05.03.2012", Utils.formatDate("5.3.2012"));
		assertEquals("05.03.2012 08:05:09", Utils.formatDate("5.3.2012 8:5:9"));
		// The two-digit year 03 becomes 2003.
		assertEquals("01.01.2003", Utils.formatDate("01.01.03"));
		assertEquals("01:05:03", Utils.formatTm("1:5:3"));
		assertEquals("08:15", Utils.formatTime("08:15:30"));
		// 5415 s = 3600 + 1800 + 15.
		assertEquals("01:30:15", Utils.formatTmSec(5415));
		// One decimal, truncated rather than rounded.
		assertEquals("7.9", Utils.formatFloat(7.99f));
		// 4.5 is shown as minutes and seconds: 0.5 min = 30 s.
		assertEquals("4:30", Utils.formatAVS(4.5));
		// 5 padded with a zero to two digits.
		assertEquals("05", Utils.pad(5, 2, 10));
		// Blanks after the commas are accepted and dropped on output.
		assertEquals("12,34,56", Utils.getColorStr(Utils.getColor("12, 34,56")));
		assertEquals(new Color(12, 34, 56), Utils.getColor("12,34,56"));
	}

	@Test
	public void paths() {
		// Backslashes become forward slashes.
		assertEquals("2012/a.tcx", Utils.extractUniversalAddress("2012\\a.tcx"));
		assertEquals("2012" + File.separator + "a.tcx", Utils.extractLocalAddress("2012/a.tcx"));
		assertEquals("2012/a.tcx", Utils.delRelativePathPrefix("./2012/a.tcx"));
		assertEquals("/data" + File.separator + "2012/a.tcx", Utils.buildAbsolutePath("/data", "2012/a.tcx"));
		// An absolute Unix path is kept as it is, and so is the drive-letter path below.
		assertEquals("/other/a.tcx", Utils.buildAbsolutePath("/data", "/other/a.tcx"));
		assertEquals("C:\\t\\a.tcx", Utils.buildAbsolutePath("/data", "C:\\t\\a.tcx"));
	}
}
