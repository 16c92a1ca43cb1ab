package dalvatec.gps;

import java.io.BufferedReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * TRK Track Reader for the CompeGPS text track: "N" gives the track name and each "T" line a
 * point, e.g. "T  A 50.2327000ºN 8.4568500ºE 04-JUL-10 08:15:00.000 s 312.0 ...": latitude and
 * longitude with hemisphere letter, UTC date and time, then the altitude in metres.
 */
public class TRKReader extends TrackReader {

	public TRKReader() {
		super("trk");
	}

	@Override
	public Track read(BufferedReader br, String filename, String[] args) throws Exception {
		Track track = new Track();
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yy HH:mm:ss", Locale.ENGLISH);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		String line;
		while ((line = br.readLine()) != null) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("N") && f.length > 1) {
				track.setName(line.trim().substring(1).trim());
			} else if (f[0].equals("T") && f.length > 7) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(df.parse(f[4] + " " + f[5]));
				if (track.size() == 0) {
					track.setDate(cal);
				}
				track.addTrackPt(coord(f[2]), coord(f[3]), f[7], cal);
			}
		}
		return track;
	}

	/**
	 * "47.5ºS" gives "-47.5".
	 */
	private String coord(String s) {
		String num = s.replaceAll("[^0-9.\\-]", "");
		return (s.endsWith("S") || s.endsWith("W")) ? "-" + num : num;
	}
}
