/*
 * Keeps the equipment maintenance log: the constructor reads the log file of the data directory
 * into entries, and saveMaintenance writes a list back as semicolon-separated lines under a header
 * comment, in the field order readMaintenance expects. The path is set before the first read
 * because readMaintenance resolves bare file names against its directory. An unreadable file
 * yields an empty log.
 */
package dalvatec.datamodel;

import dalvatec.resource.Localizer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Maintenance log of the equipment, kept in the file maintenance.dat of the data directory.
 * One entry per line: date;equipment;reason;comment;type;distance. Lines starting with '#' are
 * comments.
 */
public class Maintenance {
	public static final String FILENAME = "maintenance.dat";
	private static Logger logger = Logger.getLogger(Maintenance.class.getName());
	private Localizer local;
	private String filename;
	/** entries in ascending date order */
	public Vector<MaintenanceData> entries;

	public Maintenance(Localizer argLocal, String dataDirectory) {
		local = argLocal;
		filename = dataDirectory + File.separator + FILENAME;
		List<MaintenanceData> list = readMaintenance(filename);
		entries = (list == null) ? new Vector<MaintenanceData>() : new Vector<MaintenanceData>(list);
	}

	/**
	 * Reads a maintenance file; a bare file name is taken from the data directory. Returns null if
	 * the file cannot be read.
	 */
	public List<MaintenanceData> readMaintenance(String name) {
		File file = new File(name);
		// A name without a directory, such as "old.dat", is looked up next to the log file.
		if (file.getParent() == null) {
			file = new File(new File(filename).getParentFile(), name);
		}
		Vector<MaintenanceData> result = new Vector<MaintenanceData>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split(";", -1);
				// Comment lines and lines of fewer than six fields are skipped; fields past the
				// sixth are ignored.
				if (line.startsWith("#") || f.length < 6) {
					continue;
				}
				MaintenanceData m = new MaintenanceData();
				m.date = f[0];
				m.equip = f[1];
				m.reason = f[2];
				m.comment = f[3];
				// A type or distance that isn't an integer drops only this line; the rest of the
				// file is still read.
				try {
					m.setType(Integer.parseInt(f[4].trim()));
					m.setDistance(Integer.parseInt(f[5].trim()));
				} catch (NumberFormatException e) {
					logger.info("Maintenance: skipping line in " + file + ": " + line);
					continue;
				}
				result.add(m);
			}
		} catch (IOException | RuntimeException e) {
			logger.info("Maintenance: cannot read " + file + ": " + e);
			return null;
		}
		return result;
	}

	public void saveMaintenance() {
		saveMaintenance(filename, entries);
	}

	public void saveMaintenance(String name, List<MaintenanceData> list) {
		// Replaces the whole file. A write error is logged and shown in a dialog but not passed on
		// to the caller.
		try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(name), StandardCharsets.UTF_8))) {
			out.write("# date;equipment;reason;comment;type;distance");
			out.newLine();
			for (MaintenanceData m : list) {
				out.write(clean(m.date) + ";" + clean(m.equip) + ";" + clean(m.reason) + ";" + clean(m.comment)
						+ ";" + m.getType() + ";" + m.getDistance());
				out.newLine();
			}
		} catch (IOException e) {
			logger.severe("Maintenance: cannot write " + name + ": " + e);
			JOptionPane.showMessageDialog(null, local.getBundleStr("errorWrite") + ": " + name, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Semicolons become commas and newlines spaces, so each text stays one field on one line; null
	 * is written as empty.
	 */
	private static String clean(String s) {
		return (s == null) ? "" : s.replace(';', ',').replace('\n', ' ');
	}
}
