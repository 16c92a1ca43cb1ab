/*
 * Filter for a file chooser that accepts folders and any file whose last extension is one of those
 * added.
 */
package dalvatec.util;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for a set of extensions (without dot, any case). Folders always pass.
 */
public class PgmFileFilter extends FileFilter {

	private Vector<String> extensions = new Vector<String>();
	private String description = "";

	public void addExtension(String extension) {
		extensions.add(extension.toLowerCase());
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) return true;
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		// Only the part after the last dot counts, and the dot may not be first: "a.tar.gz" is
		// checked as "gz", and ".gpx" never passes.
		return dot > 0 && extensions.contains(name.substring(dot + 1).toLowerCase());
	}

	/**
	 * @return e.g. "GPX (*.gpx)"
	 */
	@Override
	public String getDescription() {
		StringBuilder sb = new StringBuilder(description).append(" (");
		for (int i = 0; i < extensions.size(); i++) {
			// Extensions "gpx" and "xml" with description "GPS" give "GPS (*.gpx, *.xml)".
			sb.append(i > 0 ? ", *." : "*.").append(extensions.get(i));
		}
		return sb.append(')').toString();
	}
}
