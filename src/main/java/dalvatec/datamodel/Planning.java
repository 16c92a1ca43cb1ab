/*
 * Keeps a tour plan as a list of PlanningData entries and stores it as a semicolon-separated text
 * file in the data directory, or reads it from an "http:" address. The constructor builds the path
 * and reads at once. A missing file makes readPlanning create one through savePlanning. Both
 * methods use the same field order: date, name, comment, track. The Localizer and Settings sit in
 * static fields, so every Planning uses those of the most recently constructed one.
 */
package dalvatec.datamodel;

import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.util.Trace;
import dalvatec.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Tourenplanung
 */
public class Planning {
	private String planning;
	public Vector<PlanningData> entries;
	/**
	 * Static and shared by all instances: each new Planning replaces these for every other one.
	 */
	private static Localizer local;
  private static Settings settings;

	/**
	 * Konstruktor
	 */
	public Planning(Localizer argLocal, Settings argSettings) {
    local = argLocal;
    settings = argSettings;
		// Path is the data directory plus the localized file name.
		planning = settings.getDataDirectory() + File.separator + local.getBundleStr("planningfile");
		this.entries = new Vector<PlanningData>();
		// Reading runs inside the constructor, so entries is filled, or an empty file created,
		// before the object is returned.
		readPlanning();
	}

  /**
    * Einlesen der Tourenplanung
    */
  public void readPlanning() {
    BufferedReader br = null;
    try {
      // Only a value starting with "http:" is read over a URLConnection; every other value is
      // opened as a local file.
      if (planning.startsWith("http:")) {
        URL url = new URL(planning);
        URLConnection conn = url.openConnection();
        br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      } else {
        FileInputStream source = new FileInputStream(planning);
        br = new BufferedReader (new InputStreamReader(source));
      }
      String str;
      while ((str = br.readLine()) != null) {
        PlanningData pla = new PlanningData();
        // StringTokenizer returns no empty tokens, so an empty field would shift later fields
        // left; savePlanning writes a single space for empty fields to keep positions.
        StringTokenizer strTok = new StringTokenizer(str, ";");
        if (strTok.hasMoreTokens()) pla.setDate(strTok.nextToken().trim());
        if (strTok.hasMoreTokens()) pla.setName(strTok.nextToken().trim());
        if (strTok.hasMoreTokens()) pla.setComment(strTok.nextToken().trim());
        if (strTok.hasMoreTokens()) {
          String name = strTok.nextToken().trim();
          // A stored " " placeholder trims to "" and is kept as is; names longer than two
          // characters are resolved against the data directory.
          if (name.length() > 2) pla.setGpstrack(Utils.buildAbsolutePath(settings.getDataDirectory(), name));
          else pla.setGpstrack(name);
        }
        // Every line yields an entry, so a blank line adds one whose fields are all "".
        entries.addElement(pla);
      }
      br.close();
    } catch (FileNotFoundException f) {
      // A missing file is created by saving the current, still empty, list.
      savePlanning();
    } catch (IOException e) {
      // Other read errors only show a dialog; entries read before the error stay in the list.
      JOptionPane.showMessageDialog(null, local.getBundleStr("errorRead") + ": " + planning, "Error", JOptionPane.ERROR_MESSAGE);
    } finally {
      if (br != null) {
        try { br.close(); } catch (IOException ignored) { }
      }
    }
  }

  /**
   * Overwrites the file with one line per entry, writing null or empty fields as a single space so
   * readPlanning keeps field positions; write errors show a dialog.
   */
  public void savePlanning() {
    int traceEntry = Trace.entry(3, "Planning.savePlanning()","");
    BufferedWriter out = null;
    try {
      FileOutputStream dest = new FileOutputStream(planning);
      out = new BufferedWriter(new OutputStreamWriter(dest));
      PlanningData entry;
      for (Enumeration<PlanningData> e = entries.elements(); e.hasMoreElements() ;) {
        entry = e.nextElement();
        if (entry.getDate() != null && entry.getDate().length() > 0) out.write(entry.getDate());
        else out.write(" ");
        out.write(";");
        if (entry.getName() != null && entry.getName().length() > 0) out.write(entry.getName());
        else out.write(" ");
        out.write(";");
        if (entry.getComment() != null && entry.getComment().length() > 0) out.write(entry.getComment());
        else out.write(" ");
        out.write(";");
        if (entry.getGpstrack() != null && entry.getGpstrack().length() > 0) {
          String name;
          // A track under the data directory is stored relative to it by cutting the directory and
          // one separator, e.g. "/d/tracks/a.gpx" with directory "/d" becomes "tracks/a.gpx".
          if (entry.getGpstrack().indexOf(settings.getDataDirectory()) == 0)
            name = entry.getGpstrack().substring(settings.getDataDirectory().length()+1);
          else name = entry.getGpstrack();
          out.write(Utils.extractUniversalAddress(name));
        }  else out.write(" ");
        out.newLine();
      }
      out.close();
    } catch (IOException e) {
      JOptionPane.showMessageDialog(null, local.getBundleStr("errorWrite") + ": " + planning, "Error", JOptionPane.ERROR_MESSAGE);
    } finally {
      if (out != null) {
        try { out.close(); } catch (IOException ignored) { }
      }
    }
    // Runs after the catch and finally blocks, so the trace exit matches the entry even when
    // writing fails.
    Trace.exit(traceEntry);
  }

  public String getPlanning() {
    return planning;
  }

  /**
   * Changes only the path; nothing is reread or written until readPlanning or savePlanning is
   * called.
   */
  public void setPlanning(String planning) {
    this.planning = planning;
  }
}
