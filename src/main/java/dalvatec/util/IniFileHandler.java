package dalvatec.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * An ini file of "[Section]" headers followed by "key=value" lines (or plain lines for the vector
 * sections); lines starting with '#' are comments. The file is read again whenever it has changed,
 * so changes made by other writers are seen; the save methods rewrite only their own section.
 */
public class IniFileHandler {
	private final File file;
	/** The entries of each section as last read, and the file's time and length then. */
	private LinkedHashMap<String, Vector<String>> sections;
	private long stamp;
	private long length;

	/** @throws FileNotFoundException if there is no such file, which callers use as existence test */
	public IniFileHandler(String fileName) throws FileNotFoundException {
		file = new File(fileName);
		if (!file.isFile()) throw new FileNotFoundException(fileName);
	}

	/** Section names in file order. */
	public Vector<String> getSections() throws IOException {
		return new Vector<String>(parse().keySet());
	}

	/** @throws IOException if the section is not in the file */
	public Hashtable<String, String> loadSection(String section) throws IOException {
		Hashtable<String, String> data = new Hashtable<String, String>();
		for (String line : loadSectionAsVector(section)) {
			int pos = line.indexOf('=');
			if (pos > 0) data.put(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
		}
		return data;
	}

	/** The entry lines of a section, without comments and blank lines. */
	public Vector<String> loadSectionAsVector(String section) throws IOException {
		Vector<String> lines = parse().get(section);
		if (lines == null) throw new IOException("Section [" + section + "] not found in " + file);
		return new Vector<String>(lines);
	}

	/** Replaces the section by the entries as "key=value", sorted by key; a missing section is appended. */
	public void saveSection(String section, Hashtable<String, String> data) throws IOException {
		Vector<String> lines = new Vector<String>();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(data).entrySet()) {
			lines.add(e.getKey() + "=" + e.getValue());
		}
		writeSection(section, lines);
	}

	public void saveSectionAsVector(String section, Vector<String> data) throws IOException {
		writeSection(section, data);
	}

	public void deleteSection(String section) throws IOException {
		writeSection(section, null);
	}

	/** Writes the file with the section's entries replaced (comments kept), or the section removed for null. */
	private void writeSection(String section, List<String> entries) throws IOException {
		Vector<String> out = new Vector<String>();
		String current = null;
		boolean found = false;
		for (String line : readLines()) {
			String name = sectionName(line);
			if (name != null) current = name;
			if (!section.equals(current)) {
				out.add(line);
			} else if (entries != null && name != null && !found) {
				out.add(line);
				out.addAll(entries);
				found = true;
			} else if (entries != null && name == null && !isEntry(line)) {
				out.add(line);
			}
		}
		if (!found && entries != null) {
			if (!out.isEmpty() && out.lastElement().trim().length() > 0) out.add("");
			out.add("[" + section + "]");
			out.addAll(entries);
			out.add("");
		}
		try (BufferedWriter w = new BufferedWriter(new FileWriter(file))) {
			for (String line : out) {
				w.write(line);
				w.newLine();
			}
		}
		sections = null;
	}

	/** Parses the file again only when it has changed since the last time. */
	private LinkedHashMap<String, Vector<String>> parse() throws IOException {
		if (sections == null || file.lastModified() != stamp || file.length() != length) {
			stamp = file.lastModified();
			length = file.length();
			LinkedHashMap<String, Vector<String>> parsed = new LinkedHashMap<String, Vector<String>>();
			Vector<String> current = null;
			for (String line : readLines()) {
				String name = sectionName(line);
				if (name != null) current = parsed.computeIfAbsent(name, k -> new Vector<String>());
				else if (current != null && isEntry(line)) current.add(line.trim());
			}
			sections = parsed;
		}
		return sections;
	}

	private Vector<String> readLines() throws IOException {
		Vector<String> lines = new Vector<String>();
		try (BufferedReader r = new BufferedReader(new FileReader(file))) {
			for (String line; (line = r.readLine()) != null;) lines.add(line);
		}
		return lines;
	}

	private static String sectionName(String line) {
		String t = line.trim();
		return t.startsWith("[") && t.endsWith("]") ? t.substring(1, t.length() - 1).trim() : null;
	}

	private static boolean isEntry(String line) {
		return line.trim().length() > 0 && !line.trim().startsWith("#");
	}
}
