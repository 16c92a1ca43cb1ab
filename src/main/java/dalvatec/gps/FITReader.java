/*
 * Decodes a binary FIT file by registering this object as listener for record, session, course and
 * course point messages on a MesgBroadcaster, then letting the Decode object push every message
 * through it. Each callback writes into the shared track field, which read replaces before
 * decoding starts. Records add track points, sessions add timer time and update speed and pulse
 * summaries, and course messages switch the track to CRS mode. After decoding, read fills in the
 * altitude of each course point from the track points.
 */
package dalvatec.gps;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;

import com.garmin.fit.CourseMesg;
import com.garmin.fit.CourseMesgListener;
import com.garmin.fit.CoursePointMesg;
import com.garmin.fit.CoursePointMesgListener;
import com.garmin.fit.DateTime;
import com.garmin.fit.Decode;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.RecordMesgListener;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SessionMesgListener;
import com.garmin.fit.Sport;

/**
 * FIT Track Reader: records become track points, the session gives times, speed and pulse
 * summaries, and a course file gives its name and course points. The file is read again by name
 * as bytes, since the reader handed in decodes characters.
 */
public class FITReader extends TrackReader implements RecordMesgListener, SessionMesgListener,
		CourseMesgListener, CoursePointMesgListener {

	/** Degrees per semicircle (2^31 semicircles = 180 degrees). */
	private static final double Semicircle = 180.0 / 2147483648.0;

	/**
	 * Track under construction, shared by read and the onMesg callbacks; each read call replaces
	 * it.
	 */
	private Track track;

	public FITReader() {
		super("fit");
	}

	@Override
	public Track read(BufferedReader br, String filename, String[] args) throws Exception {
		// A fresh track per call, so points from an earlier file never carry over.
		track = new Track();
		Decode decode = new Decode();
		MesgBroadcaster broadcaster = new MesgBroadcaster(decode);
		// The casts pick the addListener overload for each listener interface, since this class
		// implements all four and an uncast call would be ambiguous.
		broadcaster.addListener((RecordMesgListener) this);
		broadcaster.addListener((SessionMesgListener) this);
		broadcaster.addListener((CourseMesgListener) this);
		broadcaster.addListener((CoursePointMesgListener) this);
		InputStream in = new FileInputStream(filename);
		try {
			// The broadcaster serves as both message and definition listener; the callbacks run
			// inside this call, so the track is complete when it returns.
			decode.read(in, broadcaster, broadcaster);
		} finally {
			in.close();
		}
		// course points take the altitude of the first track point at or past their distance
		for (int c = 0; c < track.coursePointSize(); c++) {
			// Example: a course point at 1500 m and track points at 1000 m and 1600 m take the
			// 1600 m altitude; if no point reaches 1500 m, the course point keeps the "0" given in
			// onMesg(CoursePointMesg).
			for (int i = 0; i < track.size(); i++) {
				if (track.getTrackPt(i).getDist() >= track.getCoursePt(c).getDist()) {
					track.getCoursePt(c).setAlt(track.getTrackPt(i).getAlt());
					break;
				}
			}
		}
		return track;
	}

	@Override
	public void onMesg(RecordMesg mesg) {
		// Enhanced altitude is preferred when present, otherwise the plain altitude field; str
		// turns a missing value into "0".
		Float alt = mesg.getEnhancedAltitude() != null ? mesg.getEnhancedAltitude() : mesg.getAltitude();
		track.addTrackPt(deg(mesg.getPositionLat()), deg(mesg.getPositionLong()), str(mesg.getDistance()), str(alt),
				cal(mesg.getTimestamp()), str(mesg.getHeartRate()), str(mesg.getCadence()), str(mesg.getPower()),
				str(mesg.getTemperature()), "");
		// The first record's timestamp becomes the track date.
		if (track.size() == 1) {
			track.setDate(track.getTrackPt(0).getDate());
		}
	}

	@Override
	public void onMesg(SessionMesg mesg) {
		if (mesg.getTotalTimerTime() != null) {
			// Added rather than set, so a file with several sessions sums their timer times.
			track.setRealTm(track.getRealTm() + mesg.getTotalTimerTime());
		}
		Float max = mesg.getEnhancedMaxSpeed() != null ? mesg.getEnhancedMaxSpeed() : mesg.getMaxSpeed();
		// 3.6 turns m/s into km/h, e.g. 12.5 m/s gives 45 km/h; only a larger value replaces the
		// current maximum.
		if (max != null && max * 3.6 > track.getMaxSPD()) {
			track.setMaxSPD(max * 3.6);
		}
		if (mesg.getAvgHeartRate() != null) {
			// With several sessions, the last one that has a pulse value wins.
			track.setRealAvgPulse(mesg.getAvgHeartRate());
		}
		if (mesg.getMaxHeartRate() != null) {
			track.setRealMaxPulse(mesg.getMaxHeartRate());
		}
		Sport sport = mesg.getSport();
		track.setActivity(sport == Sport.CYCLING ? "Biking" : (sport == Sport.RUNNING ? "Running" : "Other"));
	}

	@Override
	public void onMesg(CourseMesg mesg) {
		track.setMode(Track.TrackMode.CRS);
		if (mesg.getName() != null) {
			track.setName(mesg.getName());
		}
	}

	@Override
	public void onMesg(CoursePointMesg mesg) {
		// A type whose value exceeds Sprint's, or a missing type, becomes Generic; this relies on
		// the value order of TCXDefinitions.CoursePointType.
		int type = mesg.getType() != null && mesg.getType().getValue() <= TCXDefinitions.CoursePointType.Sprint.getValue()
				? mesg.getType().getValue() : TCXDefinitions.CoursePointType.Generic.getValue();
		// Altitude starts as "0" and is set later in read from the track points; a missing
		// distance counts as 0.
		track.addCoursePt(deg(mesg.getPositionLat()), deg(mesg.getPositionLong()), "0",
				mesg.getName() == null ? "" : mesg.getName(), cal(mesg.getTimestamp()), type,
				mesg.getDistance() == null ? 0 : mesg.getDistance());
	}

	private static String deg(Integer semicircles) {
		// Example: 1073741824 semicircles times Semicircle gives 90.0 degrees; a missing position
		// becomes "0.0".
		return semicircles == null ? "0.0" : String.valueOf(semicircles * Semicircle);
	}

	private static String str(Number n) {
		return n == null ? "0" : String.valueOf(n);
	}

	private static Calendar cal(DateTime t) {
		// A missing timestamp leaves the calendar at the current time of reading.
		Calendar c = Calendar.getInstance();
		if (t != null) {
			c.setTime(t.getDate());
		}
		return c;
	}
}
