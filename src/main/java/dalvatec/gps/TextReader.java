package dalvatec.gps;

import dalvatec.tour.TrackPoint;
import dalvatec.util.Utils;

import java.io.BufferedReader;
import java.util.Calendar;

/**
 * Text Track Reader: the Fugawi text TextWriter writes, and the waypoint file (lat, lon, name).
 * params names the field of each column in TextWriter's terms (lat, lon, alt, date, time, name,
 * cadence, pulse, power, temp, dist; ele, hr and cad are taken for alt, pulse and cadence, other
 * names are skipped); without params the columns are those the header lines after
 * "# Each record ..." name, else lat, lon, alt, date, time.
 * Lines starting with '#' are comments, "name=" gives the track name, and lines whose latitude or
 * longitude is no number (a heading) are skipped. Columns are separated by ';', a tab or ',';
 * with ';' a decimal comma is accepted.
 */
public class TextReader extends TrackReader {
	/** the header lines TextWriter writes for its fixed fields; other fields are named as they are */
	private static final String[][] HEADER = { { "Latitude", "lat" }, { "Longitude", "lon" }, { "Altitude", "alt" },
			{ "Date", "date" }, { "Time", "time" } };

	public TextReader() {
		this("txt,dat");
	}

	protected TextReader(String argExt) {
		super(argExt);
	}

	@Override
	public Track read(BufferedReader br, String filename, String[] params) throws Exception {
		java.util.List<String> named = null;
		boolean own = params == null || params.length == 0;
		if (own) {
			params = new String[] { "lat", "lon", "alt", "date", "time" };
		}
		Track track = new Track();
		boolean dateAvail = false;
		String line;
		while ((line = br.readLine()) != null) {
			line = line.trim();
			if (line.startsWith("#")) {
				String c = line.substring(1).trim();
				if (c.startsWith("Each record")) {
					named = new java.util.ArrayList<String>();
				} else if (named != null && c.length() > 0) {
					for (String[] h : HEADER) {
						if (c.startsWith(h[0])) {
							c = h[1];
						}
					}
					named.add(c);
				}
				continue;
			}
			if (own && named != null && !named.isEmpty()) {
				params = named.toArray(new String[0]);
				named = null;
			}
			if (line.length() == 0) {
				continue;
			}
			if (line.startsWith("name=")) {
				track.setName(line.substring(5));
				continue;
			}
			String sep = line.indexOf(';') >= 0 ? ";" : (line.indexOf('\t') >= 0 ? "\t" : ",");
			// a name in the last column keeps its separators
			String[] cols = line.split(sep, params[params.length - 1].equals("name") ? params.length : -1);
			String lat = "0", lon = "0", alt = "0", date = null, time = null, name = "";
			int pulse = 0, cad = 0, pow = 0, temp = 0, dist = 0;
			Calendar cal;
			try {
				for (int i = 0; i < params.length && i < cols.length; i++) {
					String v = cols[i].trim();
					// the CSV field list names some fields differently
					String field = params[i].equals("ele") ? "alt" : params[i].equals("hr") ? "pulse"
							: params[i].equals("cad") ? "cadence" : params[i];
					if (sep.equals(";") && !field.equals("name")) {
						v = v.replace(',', '.');
					}
					if (field.equals("lat")) {
						lat = String.valueOf(Double.parseDouble(v));
					} else if (field.equals("lon")) {
						lon = String.valueOf(Double.parseDouble(v));
					} else if (field.equals("alt")) {
						alt = String.valueOf(Double.parseDouble(v));
					} else if (field.equals("date")) {
						date = v;
					} else if (field.equals("time")) {
						time = v;
					} else if (field.equals("name")) {
						name = v;
					} else if (field.equals("cadence")) {
						cad = (int) Double.parseDouble(v);
					} else if (field.equals("pulse")) {
						pulse = (int) Double.parseDouble(v);
					} else if (field.equals("power")) {
						pow = (int) Double.parseDouble(v);
					} else if (field.equals("temp")) {
						temp = (int) Double.parseDouble(v);
					} else if (field.equals("dist")) {
						dist = (int) Double.parseDouble(v);
					}
				}
				cal = parseDateTime(date, time);
			} catch (RuntimeException e) {
				continue; // heading or broken line
			}
			TrackPoint tp = (cal == null) ? new TrackPoint(lat, lon, alt, "000000") : new TrackPoint(lat, lon, alt, cal);
			tp.setName(name);
			tp.setPulse(pulse);
			tp.setCadence(cad);
			tp.setPower(pow);
			tp.setTemp(temp);
			tp.setDist(dist);
			track.addTrackPt(tp);
			if (cal != null && !dateAvail) {
				track.setDate(cal);
				dateAvail = true;
			}
		}
		return track;
	}

	/**
	 * Date as yyyymmdd, yyyy-mm-dd or dd.mm.yyyy and time as hhmmss or hh:mm[:ss], or an ISO time
	 * stamp in the time column; null when neither is given. A missing date means today.
	 */
	private Calendar parseDateTime(String date, String time) {
		if ((date == null || date.length() == 0) && (time == null || time.length() == 0)) {
			return null;
		}
		if (time != null && time.indexOf('T') > 0) {
			return Utils.convertUTCtoLocalTime(time); // ISO date and time, UTC unless an offset is given
		}
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MILLISECOND, 0);
		if (date != null && date.length() > 0) {
			String[] d = date.split("\\D+");
			if (d.length == 1 && d[0].length() == 8) {
				d = new String[] { d[0].substring(0, 4), d[0].substring(4, 6), d[0].substring(6, 8) };
			} else if (d.length >= 3 && d[0].length() != 4) {
				d = new String[] { d[2], d[1], d[0] };
			}
			cal.set(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
		}
		int[] hms = new int[3];
		if (time != null && time.length() > 0) {
			String[] t = time.split("\\D+");
			if (t.length == 1 && t[0].length() == 6) {
				t = new String[] { t[0].substring(0, 2), t[0].substring(2, 4), t[0].substring(4, 6) };
			}
			for (int i = 0; i < 3 && i < t.length; i++) {
				hms[i] = Integer.parseInt(t[i]);
			}
		}
		cal.set(Calendar.HOUR_OF_DAY, hms[0]);
		cal.set(Calendar.MINUTE, hms[1]);
		cal.set(Calendar.SECOND, hms[2]);
		return cal;
	}
}
