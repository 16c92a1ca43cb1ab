package dalvatec.util;

import dalvatec.core.DalvaTec;
import dalvatec.setting.Settings;
import dalvatec.ui.UIUtils;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HexFormat;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import gnu.io.CommPortIdentifier;

/**
 * Static helpers shared by the whole program: formats, paths, colours, small widgets, logging,
 * network settings and the backups of the tour data.
 */
public class Utils {
	private static Logger logger = Logger.getLogger(Utils.class.getName());

	private Utils() {
	}

	//--- formats

	/**
	 * "5.3.2012" gives "05.03.2012", a two-digit year 00-69 is taken as 20yy, else 19yy ("1.1.03"
	 * gives "01.01.2003"); a time after a space is padded by formatTm.
	 */
	public static String formatDate(String date) {
		date = date.trim();
		int sp = date.indexOf(' ');
		String[] f = (sp > 0 ? date.substring(0, sp) : date).split("\\.");
		if (f.length != 3) return date;
		String y = f[2].trim();
		if (y.matches("\\d\\d")) y = (y.compareTo("70") < 0 ? "20" : "19") + y;
		return pad2(f[0]) + "." + pad2(f[1]) + "." + y + (sp > 0 ? " " + formatTm(date.substring(sp + 1)) : "");
	}

	/** "1:5:3" gives "01:05:03"; missing minutes or seconds become "00". */
	public static String formatTm(String tm) {
		String[] f = tm.trim().split(":");
		return pad2(f[0]) + ":" + pad2(f.length > 1 ? f[1] : "") + ":" + pad2(f.length > 2 ? f[2] : "");
	}

	/** "8:5:30" gives "08:05", the hours and minutes of a time. */
	public static String formatTime(String time) {
		String[] f = time.trim().split(":");
		return pad2(f[0]) + ":" + pad2(f.length > 1 ? f[1] : "");
	}

	/** Seconds as "hh:mm:ss", e.g. 5415 gives "01:30:15". */
	public static String formatTmSec(int sec) {
		return pad(sec / 3600, 2, 10) + ":" + pad(sec % 3600 / 60, 2, 10) + ":" + pad(sec % 60, 2, 10);
	}

	/** Cut, not rounded, to one decimal: 7.99 gives "7.9". */
	public static String formatFloat(float val) {
		return oneDecimal(String.valueOf(val));
	}

	public static String formatDouble(double val) {
		return oneDecimal(String.valueOf(val));
	}

	/** Decimal minutes per km as "m:ss", e.g. 4.5 gives "4:30". */
	public static String formatAVS(double minPerKm) {
		int sec = (int) Math.round(minPerKm * 60);
		return sec / 60 + ":" + pad(sec % 60, 2, 10);
	}

	/** The value in the radix, left padded with '0' to length: pad(5, 2, 10) gives "05". */
	public static String pad(int value, int length, int radix) {
		StringBuilder s = new StringBuilder(Integer.toString(value, radix));
		while (s.length() < length) s.insert(0, '0');
		return s.toString();
	}

	private static String pad2(String s) {
		s = s.trim();
		return s.length() < 2 ? "00".substring(s.length()) + s : s;
	}

	private static String oneDecimal(String s) {
		int pos = s.indexOf('.');
		return (pos != -1 && pos + 2 < s.length()) ? s.substring(0, pos + 2) : s;
	}

	/** The smallest value, 0 for none. */
	public static double getMinimum(double[] values) {
		return Arrays.stream(values).min().orElse(0);
	}

	public static double getMaximum(double[] values) {
		return Arrays.stream(values).max().orElse(0);
	}

	/** Full years since the birthday "dd.mm.yyyy", "0" for a date that cannot be read. */
	public static String getAge(String birthday) {
		try {
			LocalDate born = LocalDate.parse(birthday.trim(), DateTimeFormatter.ofPattern("d.M.yyyy"));
			return String.valueOf(Period.between(born, LocalDate.now()).getYears());
		} catch (RuntimeException e) {
			return "0";
		}
	}

	/** "r,g,b" to a colour. */
	public static Color getColor(String rgb) {
		String[] f = rgb.split(",");
		return new Color(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()), Integer.parseInt(f[2].trim()));
	}

	public static String getColorStr(Color col) {
		return col.getRed() + "," + col.getGreen() + "," + col.getBlue();
	}

	//--- times

	/** An xsd:dateTime such as "2010-12-24T08:15:00Z" (UTC when it names no offset) in local time. */
	public static Calendar convertUTCtoLocalTime(String dateTime) {
		TemporalAccessor t = DateTimeFormatter.ISO_DATE_TIME.parseBest(dateTime.trim(), OffsetDateTime::from, LocalDateTime::from);
		OffsetDateTime odt = t instanceof OffsetDateTime ? (OffsetDateTime) t : ((LocalDateTime) t).atOffset(ZoneOffset.UTC);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(odt.toInstant().toEpochMilli());
		return cal;
	}

	/**
	 * Reads "yyyy-MM-ddTHH:mm:ssZ" with its fields unchanged, so a time shown in a table and read
	 * back keeps its clock time.
	 */
	public static Calendar convertUTC(String dateTime) throws ParseException {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(dateTime));
		return cal;
	}

	/** The same instant as a calendar whose fields show UTC. */
	public static Calendar convertLocalTimeToUTC(Calendar date) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.setTimeInMillis(date.getTimeInMillis());
		return utc;
	}

	public static String createTourKey(String firstName, String lastName, String startDate, String lengthOfTrip) {
		return TourKey.createTourKey(firstName, lastName, startDate, lengthOfTrip);
	}

	//--- paths: universal addresses use '/', local ones the separator of this system

	public static String extractUniversalAddress(String path) {
		return path == null ? null : path.replace('\\', '/');
	}

	public static String extractLocalAddress(String path) {
		return path == null ? null : path.replace('\\', '/').replace('/', File.separatorChar);
	}

	/** A relative name is taken as relative to dir; an absolute one is returned as it is. */
	public static String buildAbsolutePath(String dir, String name) {
		if (name == null || isAbsolute(name)) return name;
		return dir + File.separator + delRelativePathPrefix(name);
	}

	/** "./a/b" or ".\a\b" gives "a/b" or "a\b". */
	public static String delRelativePathPrefix(String path) {
		while (path.startsWith("./") || path.startsWith(".\\")) path = path.substring(2);
		return path;
	}

	private static boolean isAbsolute(String name) {
		return name.startsWith("/") || name.startsWith("\\") || name.matches("[a-zA-Z]:.*");
	}

	//--- files

	public static void copyFileBinary(String from, String to) throws IOException {
		IOFileHandler.copyFile(from, to);
	}

	/**
	 * The tour data of a data directory, as paths relative to it: the .dat and .bak files (tours,
	 * collateral, planning, training, maintenance) and every relative file that the collateral
	 * file names for a tour.
	 */
	private static Vector<String> tourDataFiles(String dataDir) {
		Vector<String> files = new Vector<String>();
		File[] list = new File(dataDir).listFiles();
		for (int i = 0; list != null && i < list.length; i++) {
			String name = list[i].getName().toLowerCase();
			if (list[i].isFile() && (name.endsWith(".dat") || name.endsWith(".bak"))) files.add(list[i].getName());
		}
		try {
			IniFileHandler collateral = new IniFileHandler(dataDir + File.separator + Settings.getLocal().getBundleStr("collateralfile"));
			for (String section : collateral.getSections()) {
				if (section.equals("Directories")) continue;
				for (String ref : collateral.loadSection(section).values()) {
					ref = extractLocalAddress(delRelativePathPrefix(ref));
					if (!isAbsolute(ref) && new File(dataDir, ref).isFile() && !files.contains(ref)) files.add(ref);
				}
			}
		} catch (IOException e) {
			logger.info("No collateral file in " + dataDir);
		}
		return files;
	}

	public static void copyBxpTourData(String fromDir, String toDir) throws IOException {
		for (String name : tourDataFiles(fromDir)) {
			File target = new File(toDir, name);
			target.getParentFile().mkdirs();
			IOFileHandler.copyFile(new File(fromDir, name).getPath(), target.getPath());
		}
	}

	public static void deleteBxpTourData(String dataDir) {
		for (String name : tourDataFiles(dataDir)) {
			if (!new File(dataDir, name).delete()) logger.warning("Can't delete " + name + " in " + dataDir);
		}
	}

	/** Zips the tour data into a file in the working directory; returns its name or null if there is none. */
	public static String createTourZipFile(String dataDir) throws IOException {
		String name = "DalvaTecTours_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".zip";
		return zipTourData(dataDir, new File(name)) ? name : null;
	}

	private static boolean zipTourData(String dataDir, File zip) throws IOException {
		Vector<String> files = tourDataFiles(dataDir);
		if (files.isEmpty()) return false;
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : files) {
				out.putNextEntry(new ZipEntry(extractUniversalAddress(name)));
				Files.copy(new File(dataDir, name).toPath(), out);
				out.closeEntry();
			}
		}
		return true;
	}

	/**
	 * Counts the starts while the backup is switched on; at the chosen interval the tour data is
	 * zipped into the "backup" folder of the data directory.
	 */
	public static void backupBxpFiles(DalvaTec parent, Settings settings) {
		if (!settings.isActivateBackup()) return;
		int starts = settings.getStartsSinceLastBackup() + 1;
		if (starts >= settings.getBackupInterval()) {
			File dir = new File(settings.getDataDirectory(), "backup");
			String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			try {
				dir.mkdirs();
				zipTourData(settings.getDataDirectory(), new File(dir, "DalvaTecBackup_" + stamp + ".zip"));
				starts = 0;
			} catch (IOException e) {
				logger.severe("Backup of the tour data failed: " + e);
				JOptionPane.showMessageDialog(parent, Settings.getLocal().getBundleStr("errorBackup") + " " + dir,
						"Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		settings.setStartsSinceLastBackup(starts);
	}

	/** Copies dalvatec.ini of the settings directory to dalvatec.ini.bak. */
	public static void backupSettingsFile(String settingsDir) {
		File ini = new File(settingsDir, "dalvatec.ini");
		if (!ini.isFile()) return;
		try {
			IOFileHandler.copyFile(ini.getPath(), ini.getPath() + ".bak");
		} catch (IOException e) {
			logger.severe("Backup of the settings file failed: " + e);
		}
	}

	//--- logging

	public static String getLogDir() {
		return Settings.getUserHomeBxp() + File.separator + "log";
	}

	/** One line per record: date, time, level, logger and message, then any stack trace. */
	public static Formatter createFormatter() {
		return new Formatter() {
			@Override
			public String format(LogRecord r) {
				StringWriter s = new StringWriter();
				s.write(String.format("%1$tF %1$tT %2$s %3$s: %4$s%n", r.getMillis(), r.getLevel(), r.getLoggerName(), formatMessage(r)));
				if (r.getThrown() != null) r.getThrown().printStackTrace(new PrintWriter(s));
				return s.toString();
			}
		};
	}

	//--- network and browser

	/** Sets or clears the proxy of http and https, and the proxy login if one is asked for. */
	public static void updateProxySettings(final Settings settings) {
		for (String p : new String[] { "http", "https" }) {
			if (settings.isHttpProxyUseProxy()) {
				System.setProperty(p + ".proxyHost", settings.getHttpProxyHost());
				System.setProperty(p + ".proxyPort", settings.getHttpProxyPort());
			} else {
				System.clearProperty(p + ".proxyHost");
				System.clearProperty(p + ".proxyPort");
			}
		}
		Authenticator.setDefault(!settings.isHttpProxyUseProxy() || !settings.isHttpProxyAuthentifyAtProxy() ? null : new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				if (getRequestorType() != RequestorType.PROXY) return null;
				return new PasswordAuthentication(settings.getHttpProxyUser(), settings.getHttpProxyPassword().toCharArray());
			}
		});
	}

	/** The browser that BrowserLauncher2 prefers; "Default" is the system browser. */
	public static void updateBrowserSettings(Settings settings) {
		System.setProperty(edu.stanford.ejalbert.launching.IBrowserLaunching.BROWSER_SYSTEM_PROPERTY, settings.getUserBrowser());
	}

	/** The first non-empty line of the version file, or 0.0.0 if it cannot be read. */
	public static Version getVersionOnServer(String address) {
		try {
			URLConnection con = new URL(address).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					if (line.trim().length() > 0) return new Version(line.trim());
				}
			}
		} catch (IOException e) {
			logger.info("Version check failed for " + address + ": " + e);
		}
		return new Version(0, 0);
	}

	/** Names of the serial ports, each followed by its owner or "serial" in brackets, or the info text when there are none. */
	public static Vector<String> serialPorts() {
		Vector<String> names = new Vector<String>();
		try {
			for (Enumeration<?> e = CommPortIdentifier.getPortIdentifiers(); e.hasMoreElements();) {
				CommPortIdentifier id = (CommPortIdentifier) e.nextElement();
				if (id.getPortType() == CommPortIdentifier.PORT_SERIAL)
					names.add(id.getName() + " (" + (id.isCurrentlyOwned() ? id.getCurrentOwner() : "serial") + ")");
			}
		} catch (Throwable t) { // the native part of RXTX may be missing
			logger.warning("Serial ports not available: " + t);
			names.add(Settings.getLocal().getBundleStr("settings.DeviceSettingsTab.portNoCommAPI"));
		}
		if (names.isEmpty()) names.add(Settings.getLocal().getBundleStr("settings.DeviceSettingsTab.portNotfound"));
		return names;
	}

	//--- stored password: XOR with the bytes of the key, written as hex

	public static String xorEncode(String text, long key) {
		return HexFormat.of().formatHex(xor(text.getBytes(StandardCharsets.UTF_8), key));
	}

	/** A value that is no hex text (written by hand) is taken as the plain password. */
	public static String xorDecode(String code, long key) {
		try {
			return new String(xor(HexFormat.of().parseHex(code), key), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return code;
		}
	}

	private static byte[] xor(byte[] b, long key) {
		for (int i = 0; i < b.length; i++) b[i] ^= (byte) (key >>> (8 * (i % 8)));
		return b;
	}

	//--- widgets

	public static JLabel createLabel(String text, Color color) {
		JLabel label = new JLabel(text);
		label.setForeground(color);
		return label;
	}

	/** A label in the font style (Font.PLAIN, BOLD, ...) and point size. */
	public static JLabel createLabel(String text, Color color, int style, int size) {
		return UIUtils.createLabel(text, color, style, size);
	}

	public static JLabel createLargeLabel(String text, Color color) {
		JLabel label = createLabel(text, color);
		label.setFont(label.getFont().deriveFont(Font.BOLD, label.getFont().getSize2D() + 4));
		return label;
	}

	/** An icon-only button; tipKey names the bundle text of its tool tip (null for none). */
	public static JRadioButton createRadioButton(ImageIcon icon, String tipKey, ActionListener action) {
		JRadioButton button = new JRadioButton(icon);
		button.setFocusPainted(false);
		if (tipKey != null) button.setToolTipText(Settings.getLocal().getBundleStr(tipKey));
		if (action != null) button.addActionListener(action);
		return button;
	}

	/** The same for an image given by its classpath path (Localizer.getImageString). */
	public static JRadioButton createRadioButton(String image, ActionListener action) {
		URL url = Utils.class.getResource(image);
		return createRadioButton(url == null ? null : new ImageIcon(url), null, action);
	}

	/** A read-only value with its unit behind it. */
	public static JPanel createValueField(String value, String unit) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		JTextField field = new JTextField(value, 8);
		field.setEditable(false);
		field.setHorizontalAlignment(JTextField.RIGHT);
		panel.add(field);
		panel.add(new JLabel(unit));
		return panel;
	}
}
