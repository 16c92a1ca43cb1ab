/*
 * Imports a tour file into a Tour chosen by the file's extension: each reader collects header
 * values and rows, builds the Tour and stores it in the shared field tour, which getImportAsTour
 * returns afterwards. writeCdm and readCdm are the writing and reading sides of the own format.
 * Every reader clears tour first and assigns it only at its end, so a failed read leaves it null.
 * The .hrm, .tur and .crp readers start from prepare, which fills in the biker and bike values,
 * add records through addAbsRecord and end in finish, which drops empty tours and recomputes
 * statistics and key. Fugawi and other track files become a Tour through GPSUtils.
 */
package dalvatec.filter;

import dalvatec.device.CCSetting;
import dalvatec.gps.Track;
import dalvatec.gps.TrackReader;
import dalvatec.gpsviewer.GPSUtils;
import dalvatec.setting.Settings;
import dalvatec.tour.Marker;
import dalvatec.tour.Tour;
import dalvatec.tour.TrackPoint;
import dalvatec.util.EquipData;
import dalvatec.util.TourKey;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Reads tour files into a Tour (getImportAsTour()) and writes the own .cdm file.
 *
 * .cdm (UTF-8): "# ..." comments; section [Tour] with key=value lines (the keys of writeCdm,
 * dates dd.MM.yyyy, times HH:mm:ss, distance in m, speedMax in km/h); sections [Marker] with
 * rows "time dist alt pulse temp type date desc" and [Data] with rows
 * "time dist alt pulse cadence power temp lat lon type name", fields tab separated, time in s
 * since the start, dist and alt in m; [CCSettings] rows "key value display unit". Text escapes \\, \t and \n.
 *
 * .tur (cycle computer tour): [Tour] with Name=, Description=, Date=dd.mm.yyyy,
 * StartTime=hh:mm:ss, Interval=s, Equipment=, Mode=, TrainArea=, StartAlt=m; [Marker] rows
 * "h:mm:ss;text" (time since the start); [Data] rows "distance km;altitude m;pulse;cadence;
 * temperature" one per interval, the first at time 0.
 *
 * .crp (cycle computer protocol, tab separated): "key TAB value" rows (Name, Date dd.mm.yyyy,
 * Start hh:mm:ss, Equipment, TrainArea) up to a row starting with "Time" that names the columns
 * of the rows after it: Time (h:mm:ss since the start), Distance (km), Altitude (m), Pulse,
 * Cadence, Temperature, Power; columns may be missing or in any order, others are skipped.
 *
 * .hrm (heart rate monitor): [Params] Version, SMode, Date=yyyymmdd, StartTime=hh:mm:ss.t,
 * Interval=s; [Note] first line the name; [HRData] rows of pulse then, as SMode's digits
 * 1-5 say, speed (0.1 km/h, 0.1 mph if digit 8 is 1), cadence, altitude (m, ft), power and
 * power balance.
 *
 * Fugawi: the text track that gps.TextWriter writes.
 */
public class ImportTours {
	private static Logger logger = Logger.getLogger(ImportTours.class.getName());

	private Settings settings;
	private int weight;
	private int height;
	private EquipData bike;
	/**
	 * The tour of the last read, null after a read that failed; each reader overwrites it.
	 */
	private Tour tour = null;

	public ImportTours(Settings settings) {
		// The biker's weight and height and the settings' default equipment are the values used
		// for the import.
		this(settings.getBikerWeight(), settings.getBikerHeight(),
				settings.getEquipment(settings.getDefaultEquipment()), settings);
	}

	/**
	 * @param weight biker in kg
	 * @param height biker in cm
	 * @param bike   its coefficients give the power of records without one
	 */
	public ImportTours(int weight, int height, EquipData bike, Settings settings) {
		this.weight = weight;
		this.height = height;
		this.bike = bike;
		this.settings = settings;
	}

	public Tour getImportAsTour() {
		return tour;
	}

	/**
	 * Reads the file with the reader its extension names (.cdm, .hrm, .tur, .crp, .txt for
	 * Fugawi), other files and unread .txt as GPS tracks. Returns null when the file can't be
	 * read; then parent, if given, shows the error.
	 */
	public Tour getTourFromImportFilter(Component parent, String file) {
		// Extensions are compared in lower case, so "RIDE.TUR" goes to readTur.
		String f = file.toLowerCase();
		boolean ok = false;
		if (f.endsWith(".cdm")) ok = readCdm(file);
		else if (f.endsWith(".hrm")) ok = readHrm(file);
		else if (f.endsWith(".tur")) ok = readTur(file);
		else if (f.endsWith(".crp")) ok = readCrp(file);
		else if (f.endsWith(".txt")) ok = readFugawi(file);
		// Only a .txt that isn't a Fugawi track, or a file of an unlisted extension, is tried as a
		// GPS track; a failed .cdm, .hrm, .tur or .crp read stays failed.
		if (!ok && !f.matches(".*\\.(cdm|hrm|tur|crp)")) ok = readTrack(file);
		if (!ok && parent != null)
			JOptionPane.showMessageDialog(parent, file, "Error", JOptionPane.ERROR_MESSAGE);
		return ok ? tour : null;
	}

	// ---------------------------------------------------------------- cdm

	public static void writeCdm(Tour t, File file) throws IOException {
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		try {
			out.write("# tour file: [Tour] key=value, [Marker] and [Data] tab separated rows");
			out.newLine();
			out.write("[Tour]");
			out.newLine();
			// Keys and values alternate in this array; readCdm looks each value up by its key, so
			// a key renamed here must be renamed there too, while the order doesn't matter.
			Object[] h = { "name", t.getName(), "desc", t.getDesc(), "startDate", t.getStartDate(),
					"startTime", t.getStartTime(), "startPoint", t.getStartPoint(), "endPoint", t.getEndPoint(),
					"key", t.getKey(), "mode", t.getMode(), "equip", t.getEquip(), "trainArea", t.getTrainArea(),
					"ccDevice", t.getCCDevice(), "startAlt", t.getStartAlt(), "startPulse", t.getStartPulse(),
					"startOdometer", t.getStartOdometer(), "interval", t.getInterval(),
					"altThreshold", t.getAltThreshold(), "distThreshold", t.getDistThreshold(),
					"bikerFirstname", t.getBikerFirstname(), "bikerLastname", t.getBikerLastname(),
					"bikerBirthday", t.getBikerBirthday(), "bikerHomelocation", t.getBikerHomelocation(),
					"bikerOrg", t.getBikerOrg(), "bikerPulseMax", t.getBikerPulseMax(),
					"bikerPulseMin", t.getBikerPulseMin(), "bikerWeight", t.getBikerWeight(),
					"bikerHeight", t.getBikerHeight(), "dist", t.getDistMeter(),
					"lengthOfTrip", t.getLengthOfTripInSec(), "recTime", t.getRecTimeInSec(),
					"altUp", t.getAltUp(), "altDown", t.getAltDown(), "altMax", t.getAltMax(),
					"altMin", t.getAltMin(), "pulseAvg", t.getPulseAvg(), "pulseMax", t.getPulseMax(),
					"cadenceAvg", t.getCadenceAvg(), "powerAvg", t.getPowerAvg(), "tempAvg", t.getTempAvg(),
					"speedMax", t.getSpeedMax() };
			for (int i = 0; i < h.length; i += 2) {
				out.write(h[i] + "=" + esc(h[i + 1]));
				out.newLine();
			}
			out.write("[CCSettings]");
			out.newLine();
			for (CCSetting c : t.getCCSettings().values())
				row(out, c.getKey(), c.getValue(), c.getDisplay(), c.getUnit());
			out.write("[Marker]");
			out.newLine();
			for (Marker m : t.getMarker())
				row(out, m.getTime(), m.getDist(), m.getAlt(), m.getPulse(), m.getTemp(), m.getType(), m.getDate(),
						m.getDesc());
			out.write("[Data]");
			out.newLine();
			for (TrackPoint p : t.getDataSet())
				row(out, p.getTime(), p.getDist(), p.getAlt(), p.getPulse(), p.getCadence(), p.getPower(), p.getTemp(),
						p.getLat(), p.getLon(), p.getType(), p.getName());
		} finally {
			out.close();
		}
	}

	private static void row(BufferedWriter out, Object... v) throws IOException {
		for (int i = 0; i < v.length; i++)
			out.write((i > 0 ? "\t" : "") + esc(v[i]));
		out.newLine();
	}

	private static String esc(Object o) {
		// Backslashes are doubled first, so the backslashes added by the later replacements are
		// not doubled again; a carriage return is dropped. A tab becomes backslash and t, while a
		// text holding backslash and t becomes backslash, backslash, t, and unesc tells the two
		// apart.
		return o == null ? "" : o.toString().replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "")
				.replace("\n", "\\n");
	}

	private static String unesc(String s) {
		// Undoes esc left to right: a backslash takes the next character, which stands for a tab
		// if it is t, a newline if n, and itself otherwise; a lone backslash at the end is kept.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				c = c == 't' ? '\t' : c == 'n' ? '\n' : c;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public boolean readCdm(String file) {
		tour = null;
		try {
			Hashtable<String, String> h = new Hashtable<String, String>();
			Vector<String[]> marks = new Vector<String[]>();
			Vector<String[]> data = new Vector<String[]>();
			LinkedHashMap<String, CCSetting> cc = new LinkedHashMap<String, CCSetting>();
			String sect = "";
			for (String line : lines(file, "UTF-8")) {
				if (line.startsWith("#") || line.length() == 0) continue;
				if (line.startsWith("[")) {
					sect = line.trim();
				} else if (sect.equals("[Tour]")) {
					int p = line.indexOf('=');
					// Only the first '=' splits, so a value may hold further '=' characters; a
					// line without a key is ignored.
					if (p > 0) h.put(line.substring(0, p), unesc(line.substring(p + 1)));
				} else {
					// The limit -1 keeps empty trailing fields, so a row whose last text is empty
					// still has all its columns.
					String[] f = line.split("\t", -1);
					for (int i = 0; i < f.length; i++)
						f[i] = unesc(f[i]);
					if (sect.equals("[CCSettings]")) cc.put(f[0], new CCSetting(f[0], toInt(f[1]), f[2], f[3]));
					else (sect.equals("[Marker]") ? marks : data).add(f);
				}
			}
			// A missing number reads as 0 and a missing text as "".
			Tour t = new Tour(str(h, "name"), num(h, "startAlt"), num(h, "startPulse"), num(h, "startOdometer"),
					Locale.getDefault());
			// Date and time are joined and parsed together; if they don't parse, the start is the
			// current time.
			t.setStartDate(date(str(h, "startDate") + " " + str(h, "startTime"), "dd.MM.yyyy HH:mm:ss"));
			t.setDesc(str(h, "desc"));
			t.setStartPoint(str(h, "startPoint"));
			t.setEndPoint(str(h, "endPoint"));
			t.setKey(str(h, "key"));
			t.setMode(str(h, "mode"));
			t.setEquip(str(h, "equip"));
			t.setTrainArea(str(h, "trainArea"));
			t.setCCDevice(str(h, "ccDevice"));
			t.setCCSettings(cc);
			t.setInterval(num(h, "interval"));
			t.setAltThreshold(num(h, "altThreshold"));
			t.setDistThreshold(num(h, "distThreshold"));
			t.setBikerFirstname(str(h, "bikerFirstname"));
			t.setBikerLastname(str(h, "bikerLastname"));
			t.setBikerBirthday(str(h, "bikerBirthday"));
			t.setBikerHomelocation(str(h, "bikerHomelocation"));
			t.setBikerOrg(str(h, "bikerOrg"));
			t.setBikerPulseMax(num(h, "bikerPulseMax"));
			t.setBikerPulseMin(num(h, "bikerPulseMin"));
			t.setBikerWeight(num(h, "bikerWeight"));
			t.setBikerHeight(num(h, "bikerHeight"));
			// The file's order time, dist, alt, pulse, temp, type, date, desc is rearranged into
			// the constructor's order time, date, desc, dist, pulse, alt, temp, type, the same
			// order marker uses.
			for (String[] m : marks)
				t.setMarker(new Marker(toInt(m[0]), m[6], m[7], toInt(m[1]), toInt(m[3]), toInt(m[2]), toInt(m[4]),
						toInt(m[5])));
			for (String[] d : data) {
				// Cadence precedes power in the file but is passed after it, the order the other
				// readers also give addAbsRecord; lat and lon must parse, and a row of fewer than
				// eleven fields throws, which fails the whole read.
				TrackPoint p = new TrackPoint(toInt(d[1]), toInt(d[2]), toInt(d[3]), toInt(d[5]), toInt(d[4]),
						toInt(d[6]), toInt(d[0]), Double.parseDouble(d[7]), Double.parseDouble(d[8]));
				// The clone keeps the tour's start calendar unchanged while the point's date
				// becomes start plus its offset, e.g. 3600 s after 10:00 gives 11:00.
				Calendar c = (Calendar)t.getStartCalendar().clone();
				c.add(Calendar.SECOND, p.getTime());
				p.setDate(c);
				p.setTime(toInt(d[0]));
				p.setType(toInt(d[9]));
				p.setName(d[10]);
				t.addAbsRecord(p);
			}
			// the stored statistics win over the recomputed ones
			t.setDistMeter(num(h, "dist"));
			t.setLengthOfTrip(num(h, "lengthOfTrip"));
			t.setRecTime(num(h, "recTime"));
			t.setAltUp(num(h, "altUp"));
			t.setAltDown(num(h, "altDown"));
			t.setAltMax(num(h, "altMax"));
			t.setAltMin(num(h, "altMin"));
			t.setPulseAvg(num(h, "pulseAvg"));
			t.setPulseMax(num(h, "pulseMax"));
			t.setCadenceAvg(num(h, "cadenceAvg"));
			t.setPowerAvg(num(h, "powerAvg"));
			t.setTempAvg(num(h, "tempAvg"));
			// speedMax is stored in km/h and kept in m/s, so 36.0 becomes 10.0; unlike the values
			// above, a missing speedMax throws and the read fails.
			t.setSpeedMax(Double.parseDouble(str(h, "speedMax")) / 3.6);
			t.setExportFileName(file);
			tour = t;
		} catch (Exception e) {
			logger.severe("readCdm " + file + ": " + e);
		}
		// tour is assigned only after every step succeeded, so any exception leaves it null.
		return tour != null;
	}

	// ---------------------------------------------------------------- hrm

	public boolean readHrm(String file) {
		tour = null;
		try {
			Hashtable<String, String> params = new Hashtable<String, String>();
			Vector<String> rows = new Vector<String>();
			String sect = "", note = "";
			for (String line : lines(file, "ISO-8859-1")) {
				line = line.trim();
				if (line.startsWith("[")) sect = line;
				else if (sect.equals("[Params]") && line.indexOf('=') > 0)
					params.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1).trim());
				else if (sect.equals("[Note]") && note.length() == 0) note = line;
				else if (sect.equals("[HRData]") && line.length() > 0) rows.add(line);
			}
			String smode = str(params, "SMode");
			// Digit i of SMode switches a column: 1 speed, 2 cadence, 3 altitude, 4 power, 8
			// imperial units; missing digits count as off.
			boolean[] on = new boolean[9];
			for (int i = 0; i < smode.length() && i < 9; i++)
				on[i] = smode.charAt(i) == '1';
			// A speed unit is 0.1 km/h, or 0.1 mph = 0.1609344 km/h; an altitude unit is 1 m, or 1
			// ft = 0.3048 m. So 250 gives 25.0 km/h, or about 40.2 km/h in imperial units.
			double kmh = on[7] ? 0.1609344 : 0.1, alt = on[7] ? 0.3048 : 1.0;
			// A missing or zero interval counts as 1 s, which keeps the record times rising.
			int interval = Math.max(1, num(params, "Interval"));
			String st = str(params, "StartTime");
			Tour t = prepare(note.length() > 0 ? note : new File(file).getName(),
					date(str(params, "Date") + " " + (st.indexOf('.') > 0 ? st.substring(0, st.indexOf('.')) : st),
							"yyyyMMdd HH:mm:ss"));
			t.setInterval(interval);
			double dist = 0;
			for (int r = 0; r < rows.size(); r++) {
				String[] f = rows.get(r).split("\\s+");
				// Column 0 is the pulse; the switched-on columns follow in SMode order, and i
				// moves on only past those present, so with speed off the cadence is column 1.
				// Power balance after power is not read.
				int i = 1;
				double speed = on[0] ? toInt(f[i++]) * kmh / 3.6 : 0;
				int cad = on[1] ? toInt(f[i++]) : 0;
				int a = on[2] ? (int)Math.round(toInt(f[i++]) * alt) : 0;
				int pow = on[3] ? toInt(f[i]) : 0;
				// The distance sums speed times interval from the second row on, so the first
				// record is at 0 m; e.g. 180 (18 km/h = 5 m/s) with a 5 s interval adds 25 m per
				// row.
				if (r > 0) dist += speed * interval;
				// Records are r intervals apart, with no temperature or position.
				t.addAbsRecord((int)Math.round(dist), a, toInt(f[0]), pow, cad, 0, r * interval, 0, 0);
			}
			tour = finish(t);
		} catch (Exception e) {
			logger.severe("readHrm " + file + ": " + e);
		}
		return tour != null;
	}

	// ---------------------------------------------------------------- tur

	public boolean readTur(String file) {
		tour = null;
		try {
			Hashtable<String, String> h = new Hashtable<String, String>();
			Vector<String[]> marks = new Vector<String[]>();
			Vector<String[]> data = new Vector<String[]>();
			String sect = "";
			for (String line : lines(file, "ISO-8859-1")) {
				line = line.trim();
				if (line.startsWith("[")) sect = line;
				else if (sect.equals("[Tour]") && line.indexOf('=') > 0)
					h.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1).trim());
				else if (line.length() > 0 && sect.equals("[Marker]")) marks.add(line.split(";", 2));
				else if (line.length() > 0 && sect.equals("[Data]")) data.add(line.split(";"));
			}
			Tour t = prepare(str(h, "Name"), date(str(h, "Date") + " " + str(h, "StartTime"), "dd.MM.yyyy HH:mm:ss"));
			head(t, str(h, "Equipment"), str(h, "TrainArea"));
			t.setDesc(str(h, "Description"));
			// Without a Mode key the tour keeps its default mode.
			if (h.containsKey("Mode")) t.setMode(h.get("Mode"));
			t.setStartAlt(num(h, "StartAlt"));
			int interval = Math.max(1, num(h, "Interval"));
			t.setInterval(interval);
			for (int r = 0; r < data.size(); r++) {
				String[] f = data.get(r);
				// The first column is in km, so "12,345" or "12.345" gives 12345 m.
				t.addAbsRecord((int)Math.round(toDouble(f[0]) * 1000), toInt(f[1]), toInt(f[2]), 0, toInt(f[3]),
						toInt(f[4]), r * interval, 0, 0);
			}
			// Markers are placed after the records exist, since marker looks for the first record
			// at or after the marker time; a marker past the last record is dropped.
			for (String[] m : marks)
				marker(t, secs(m[0]), m.length > 1 ? m[1] : "");
			tour = finish(t);
		} catch (Exception e) {
			logger.severe("readTur " + file + ": " + e);
		}
		return tour != null;
	}

	// ---------------------------------------------------------------- crp

	public boolean readCrp(String file) {
		tour = null;
		try {
			Hashtable<String, String> h = new Hashtable<String, String>();
			String[] cols = null;
			Vector<String[]> data = new Vector<String[]>();
			for (String line : lines(file, "ISO-8859-1")) {
				// Lines after the "Time" row are data, every line before it a key and value; blank
				// lines are skipped anywhere. Without a "Time" row no data is read and the import
				// fails.
				String[] f = line.split("\t");
				if (line.trim().length() == 0) continue;
				if (cols != null) data.add(f);
				else if (f[0].trim().equalsIgnoreCase("Time")) cols = f;
				else h.put(f[0].trim(), f.length > 1 ? f[1].trim() : "");
			}
			Tour t = prepare(str(h, "Name"), date(str(h, "Date") + " " + str(h, "Start"), "dd.MM.yyyy HH:mm:ss"));
			head(t, str(h, "Equipment"), str(h, "TrainArea"));
			String[] names = { "Time", "Distance", "Altitude", "Pulse", "Cadence", "Temperature", "Power" };
			int[] idx = new int[names.length];
			// idx holds the column of each wanted name, -1 if none; if a name repeats, the last
			// column with it wins.
			for (int n = 0; n < names.length; n++) {
				idx[n] = -1;
				for (int c = 0; cols != null && c < cols.length; c++)
					if (cols[c].trim().equalsIgnoreCase(names[n])) idx[n] = c;
			}
			for (String[] f : data) {
				String[] v = new String[names.length];
				for (int n = 0; n < names.length; n++)
					v[n] = idx[n] >= 0 && idx[n] < f.length ? f[idx[n]] : "0";
				// Distance goes from km to m and time from h:mm:ss to seconds; records keep the
				// file's times instead of an interval.
				t.addAbsRecord((int)Math.round(toDouble(v[1]) * 1000), toInt(v[2]), toInt(v[3]), toInt(v[6]),
						toInt(v[4]), toInt(v[5]), secs(v[0]), 0, 0);
			}
			tour = finish(t);
		} catch (Exception e) {
			logger.severe("readCrp " + file + ": " + e);
		}
		return tour != null;
	}

	// ---------------------------------------------------------------- Fugawi

	/** Columns as the "# ..." lines after "# Each record ..." name them, else lat,lon,alt,date,time. */
	public boolean readFugawi(String file) {
		tour = null;
		try {
			ArrayList<String> cols = new ArrayList<String>();
			boolean head = false;
			Track track = new Track();
			// Pairs of header prefix and column name, e.g. "Latitude (deg)" names the column
			// "lat"; header names matching none are kept as written, so a "pulse" column is also
			// read.
			String[] keys = { "Latitude", "lat", "Longitude", "lon", "Altitude", "alt", "Date", "date", "Time", "time" };
			for (String line : lines(file, "ISO-8859-1")) {
				if (line.startsWith("#")) {
					String c = line.substring(1).trim();
					// The '#' lines after the one starting "Each record" name the columns in their
					// order.
					if (c.startsWith("Each record")) head = true;
					else if (head && c.length() > 0) {
						for (int k = 0; k < keys.length; k += 2)
							if (c.startsWith(keys[k])) c = keys[k + 1];
						cols.add(c);
					}
				} else if (line.startsWith("name=")) {
					track.setName(line.substring(5));
				} else if (line.trim().length() > 0) {
					// Without a header the columns default once to lat, lon, alt, date, time, as
					// cols is then no longer empty.
					if (cols.isEmpty()) for (int k = 1; k < keys.length; k += 2) cols.add(keys[k]);
					String[] f = line.split(",", -1);
					Hashtable<String, String> v = new Hashtable<String, String>();
					for (int c = 0; c < cols.size() && c < f.length; c++)
						v.put(cols.get(c), f[c].trim());
					// Date and time join to yyyyMMdd followed by HHmmss; without a date column the
					// fixed day given here is used, without a time column the point has no date.
					Calendar d = v.containsKey("time") ? date((v.containsKey("date") ? v.get("date") : "19700101")
							+ v.get("time"), "yyyyMMddHHmmss") : null;
					TrackPoint p = new TrackPoint(str(v, "lat"), str(v, "lon"), "0", str(v, "alt"), d,
							str(v, "pulse"), str(v, "cadence"), "0", "0", str(v, "name"));
					// a line whose coordinates don't parse is no point
					if (p.getLat() != 0 || p.getLon() != 0) track.addTrackPt(p);
				}
			}
			// The track takes the first point's date as its date when that point has one.
			if (track.size() > 0) {
				if (track.getTrackPt(0).getDate() != null) track.setDate(track.getTrackPt(0).getDate());
				tour = GPSUtils.createTourFromTrack(track, Locale.getDefault(), settings);
			}
		} catch (Exception e) {
			logger.severe("readFugawi " + file + ": " + e);
		}
		return tour != null;
	}

	private boolean readTrack(String file) {
		tour = null;
		try {
			Track track = TrackReader.read(file);
			// Without settings no tour is made from a track.
			if (track != null && track.size() > 0 && settings != null)
				tour = GPSUtils.createTourFromTrack(track, Locale.getDefault(), settings);
		} catch (Exception e) {
			logger.info("no track " + file + ": " + e);
		}
		return tour != null;
	}

	// ---------------------------------------------------------------- helpers

	/** A new tour with the biker's values; records added to it get a power from the bike. */
	private Tour prepare(String name, Calendar start) {
		// Start altitude, pulse and odometer are 0; finish sets the start altitude from the first
		// record.
		Tour t = new Tour(name, 0, 0, 0, Locale.getDefault());
		t.setStartDate(start);
		t.setBikerWeight(weight);
		t.setBikerHeight(height);
		if (bike != null) {
			t.setEquip(bike.getName());
			// Height goes from cm to m, e.g. 180 to 1.8.
			t.setBikeAndBiker(bike.getData(), bike.getMass(), weight, height / 100.0);
		}
		// Without settings the biker's names, pulse limits, train area and thresholds keep the
		// Tour's defaults.
		if (settings != null) {
			t.setBikerFirstname(settings.getBikerFirstname());
			t.setBikerLastname(settings.getBikerLastname());
			t.setBikerBirthday(settings.getBikerBirthday());
			t.setBikerHomelocation(settings.getBikerHomelocation());
			t.setBikerOrg(settings.getBikerOrg());
			t.setBikerPulseMax(settings.getBikerPulseMax());
			t.setBikerPulseMin(settings.getBikerPulseMin());
			t.setTrainArea(settings.getDefaultTrainArea());
			t.setAltThreshold(settings.getAltThreshold());
			t.setDistThreshold(Settings.getDistThreshold());
		}
		return t;
	}

	private static void head(Tour t, String equip, String area) {
		// Empty values keep what prepare set.
		if (equip.length() > 0) t.setEquip(equip);
		if (area.length() > 0) t.setTrainArea(area);
	}

	private static Tour finish(Tour t) {
		// A tour without records is returned as null, which makes the reader report failure.
		if (t.getDataSet().isEmpty()) return null;
		t.recalcStatistics();
		if (t.getDataSet().size() > 0) t.setStartAlt(t.getDataSet().get(0).getAlt());
		// The key is built from the biker's name, the start date and the trip length after the
		// statistics were recomputed.
		t.setKey(TourKey.createTourKey(t.getBikerFirstname(), t.getBikerLastname(), t.getStartDate(),
				t.getLengthOfTrip()));
		return t;
	}

	/** A marker at the first record at or after sec. */
	private static void marker(Tour t, int sec, String desc) {
		// The first record in data-set order with a time at or after sec takes the marker, with
		// that record's date, distance, pulse, altitude and temperature and type 0; if none
		// qualifies, no marker is set.
		for (TrackPoint p : t.getDataSet())
			if (p.getTime() >= sec) {
				t.setMarker(new Marker(p.getTime(), p.getTpDate(), desc, p.getDist(), p.getPulse(), p.getAlt(),
						p.getTemp(), 0));
				return;
			}
	}

	private static ArrayList<String> lines(String file, String cs) throws IOException {
		ArrayList<String> l = new ArrayList<String>();
		// The whole file is read into memory; the reader is closed also when reading fails.
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), cs));
		try {
			for (String s; (s = in.readLine()) != null;)
				l.add(s);
		} finally {
			in.close();
		}
		return l;
	}

	private static Calendar date(String s, String pattern) {
		Calendar c = Calendar.getInstance();
		try {
			// SimpleDateFormat parses leniently by default, so month 13 rolls into the next year;
			// text that doesn't parse leaves the calendar at the current time and only logs a
			// warning.
			c.setTime(new SimpleDateFormat(pattern).parse(s.trim()));
		} catch (Exception e) {
			logger.warning("no date: " + s);
		}
		return c;
	}

	/** "h:mm:ss" or "mm:ss" to seconds. */
	private static int secs(String s) {
		int v = 0;
		// "1:02:03" gives (1*60+2)*60+3 = 3723 and "02:03" gives 123; a part that isn't a number
		// counts as 0.
		for (String p : s.trim().split(":"))
			v = v * 60 + toInt(p);
		return v;
	}

	private static String str(Hashtable<String, String> h, String k) {
		// A missing key reads as "", so num gives 0.
		return h.containsKey(k) ? h.get(k) : "";
	}

	private static int num(Hashtable<String, String> h, String k) {
		return toInt(str(h, k));
	}

	private static double toDouble(String s) {
		try {
			// A decimal comma is accepted, "3,5" gives 3.5; empty or unparsable text gives 0.
			return Double.parseDouble(s.trim().replace(',', '.'));
		} catch (Exception e) {
			return 0;
		}
	}

	private static int toInt(String s) {
		// Rounds half up: "2.5" gives 3, "-2.5" gives -2.
		return (int)Math.round(toDouble(s));
	}
}
