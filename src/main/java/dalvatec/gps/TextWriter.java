/*
 * Writes a track as comma-separated text, one line per track point, after "#" header lines that
 * describe each chosen field in order. The params array picks the fields and their column order.
 * write() walks params twice, once for the header and once per point, so header and columns always
 * line up. Points with a zero latitude or longitude are left out, and dates and times are built
 * from each point's Calendar through the two-digit helper below.
 */
package dalvatec.gps;

import java.io.BufferedWriter;
import java.util.Calendar;

public class TextWriter extends TrackWriter {
	// creates a fugawi:txt:dat file
	
	final String Separator 	= ",";
	final String Comment 	= "#";

	/**
	 * Field names accepted in the params array of write(); a caller may pass any subset of them in
	 * any order.
	 */
	public static final String FieldLat		= "lat";
	public static final String FieldLon	= "lon";
	public static final String FieldAlt	= "alt";
	public static final String FieldDate	= "date";
	public static final String FieldTime	= "time";
	public static final String FieldName	= "name";
	public static final String FieldCadence	= "cadence";
	public static final String FieldPulse	= "pulse";	

	public TextWriter() {
		super("txt,dat");
	}
	
	@Override
	public void write(BufferedWriter bw, Track pTrack, String pFilename, String[] params) throws Exception {
		// Without params the columns default to lat, lon, alt, date and time.
		if (params == null) {
			params = new String[5];
			params[0] = "lat";
			params[1] = "lon";
			params[2] = "alt";
			params[3] = "date";
			params[4] = "time";
		}
		try {
			bw.write("# Each record includes the following fields");
			bw.newLine();
			bw.write("#");
			bw.newLine();

			for (int i = 0; i < params.length; i++) {
				if (params[i].equals("lat")) {
					bw.write("# Latitude in decimal degrees (negative is south)");
					bw.newLine();
				} else if (params[i].equals("lon")) {
					bw.write("# Longitude in decimal degrees (negative is west)");
					bw.newLine();
				} else if (params[i].equals("alt")) {
					bw.write("# Altitude in meters");
					bw.newLine();
				} else if (params[i].equals("date")) {
					bw.write("# Date in DD.MM.YYYY");
					bw.newLine();
				} else if (params[i].equals("time")) {
					bw.write("# Time in hhmmss");
					bw.newLine();
				} else {
					// Unrecognised names still get a header line, but in the record loop they
					// match no branch and give an empty column, so "foo" between lat and lon
					// yields "47.1,,8.5".
					bw.write("# " + params[i]);
					bw.newLine();
				}

			}

			// The name line is written only when the name is non-null, non-empty and not "track"
			// in any letter case.
			if (pTrack.getName() != null
					&& pTrack.getName().length() > 0
					&& !pTrack.getName().toLowerCase().equals("track")) {
				bw.write("name=" + pTrack.getName());
				bw.newLine();
			}

			for (int i = 0; i < pTrack.size(); i++) {
				if (pTrack.getTrackPt(i).getLat() == 0
						|| pTrack.getTrackPt(i).getLon() == 0)
					continue;

				for (int j = 0; j < params.length; j++) {
					if (params[j].equals("lat")) {
						bw.write(String.valueOf(pTrack.getTrackPt(i).getLat()));
					} else if (params[j].equals("lon")) {
						bw.write(String.valueOf(pTrack.getTrackPt(i).getLon()));
					} else if (params[j].equals("alt")) {
						bw.write(String.valueOf(pTrack.getTrackPt(i).getAlt()));
					} else if (params[j].equals("date")) {
						bw.write(formatFugawiDate(pTrack.getTrackPt(i).getDate()));
					} else if (params[j].equals("time")) {
						bw.write(formatFugawiTime(pTrack.getTrackPt(i).getDate()));
					} else if (params[j].equals("name")) {
						bw.write(pTrack.getTrackPt(i).getName());
					} else if (params[j].equals("cadence")) {
						bw.write(String.valueOf(pTrack.getTrackPt(i).getCadence()));
					} else if (params[j].equals("pulse")) {
						bw.write(String.valueOf(pTrack.getTrackPt(i).getPulse()));
					}

					// Separators go between fields only, so each record has params.length - 1
					// commas and no trailing one.
					if (j < params.length - 1) {
						bw.write(Separator);
					}
				}

				bw.newLine();
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Calendar.MONTH counts from zero, hence the + 1 before padding.
	 */
	private String formatFugawiDate(Calendar pDate) {
		// create a fugawi format date string
		// 20060103 format (yyyymmdd)
		return formatStr(pDate.get(Calendar.YEAR))
				+ formatStr(pDate.get(Calendar.MONTH) + 1)
				+ formatStr(pDate.get(Calendar.DAY_OF_MONTH));
	}

	private String formatFugawiTime(Calendar pDate) {
		// create a fugawi format time string
		// 181207 format (hhmmss)
		return formatStr(pDate.get(Calendar.HOUR_OF_DAY))
				+ formatStr(pDate.get(Calendar.MINUTE))
				+ formatStr(pDate.get(Calendar.SECOND));
	}

	/**
	 * Pads values below 10 with one leading zero, so 7 becomes "07" while 12 and 2006 pass through
	 * unchanged.
	 */
	private String formatStr(int val) {
		if (val < 10)
			return "0" + String.valueOf(val);
		else
			return String.valueOf(val);
	}

}
