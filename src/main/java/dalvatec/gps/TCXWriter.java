/*
 * Builds a TCX DOM with a single Lap, either under Activities/Activity or under Courses/Course,
 * and saves it through XMLWriter. Every track point becomes a Trackpoint with time, position,
 * altitude, a running distance and optional pulse, cadence, power and temperature. The Track
 * element is built first and attached after the lap summary, which needs the final distance. A
 * course adds its course points after the track.
 */
package dalvatec.gps;

import dalvatec.tour.TrackPoint;

import java.io.BufferedWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * TCX Track Writer: an activity, or with the parameter "crs" (or a track in CRS mode and no
 * parameter) a course with its course points, in the form TCXReader reads.
 */
public class TCXWriter extends TrackWriter {

	/**
	 * Shared with add; each write call replaces it.
	 */
	private Document doc;

	public TCXWriter() {
		super("tcx");
	}

	@Override
	public void write(BufferedWriter bw, Track track, String filename, String[] args) throws Exception {
		// Exactly one argument decides, e.g. {"crs"} gives a course and {"x"} an activity even for
		// a CRS track; no or several arguments fall back to the track mode.
		boolean course = (args != null && args.length == 1) ? args[0].equals("crs") : track.getMode() == Track.TrackMode.CRS;
		doc = XMLWriter.createDocument();
		Element root = doc.createElement("TrainingCenterDatabase");
		root.setAttribute("xmlns", "http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2");
		root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		root.setAttribute("xsi:schemaLocation", "http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2 "
				+ "http://www.garmin.com/xmlschemas/TrainingCenterDatabasev2.xsd");
		doc.appendChild(root);

		// Start time is the first point's date, or the track date for an empty track or an undated
		// first point.
		Calendar start = track.size() > 0 && track.getTrackPt(0).getDate() != null ? track.getTrackPt(0).getDate() : track.getDate();
		Element act;
		if (course) {
			act = add(add(root, "Courses", null), "Course", null);
			add(act, "Name", track.getName() == null || track.getName().length() == 0 ? "Course" : track.getName());
		} else {
			act = add(add(root, "Activities", null), "Activity", null);
			// Only Biking, Running or Other are written; any other activity becomes Biking.
			act.setAttribute("Sport", track.getActivity() != null && track.getActivity().matches("Biking|Running|Other")
					? track.getActivity() : "Biking");
			add(act, "Id", utc(start));
		}
		Element lap = add(act, "Lap", null);
		if (!course) {
			lap.setAttribute("StartTime", utc(start));
		}
		add(lap, "TotalTimeSeconds", String.valueOf(track.getTm()));
		// Created detached; it is appended at the end, after the lap summary elements.
		Element trk = doc.createElement("Track");

		TrackPoint last = null;
		double dst = 0.0;
		for (int i = 0; i < track.size(); i++) {
			TrackPoint tp = track.getTrackPt(i);
			Element pt = add(trk, "Trackpoint", null);
			if (tp.getDate() != null) {
				add(pt, "Time", utc(tp.getDate()));
			}
			// A point with latitude or longitude zero gets no Position and does not move the
			// running distance; it repeats the last value.
			if (tp.getLat() != 0 && tp.getLon() != 0) {
				// cumulative distance as Track.getDistanceTo counts it
				if (last != null) {
					// A stored distance is used as is; if it is 0, the haversine step is added,
					// e.g. 1200 m plus a 35 m step gives 1235 m.
					dst = tp.getDist() == 0 ? dst + GeoUtils.getDist(last, tp) : tp.getDist();
				}
				last = tp;
				Element pos = add(pt, "Position", null);
				add(pos, "LatitudeDegrees", String.valueOf(tp.getLat()));
				add(pos, "LongitudeDegrees", String.valueOf(tp.getLon()));
			}
			add(pt, "AltitudeMeters", String.valueOf(tp.getAlt()));
			add(pt, "DistanceMeters", String.valueOf(dst));
			if (tp.getPulse() > 0) {
				add(add(pt, "HeartRateBpm", null), "Value", String.valueOf(tp.getPulse()));
			}
			if (tp.getCadence() > 0) {
				add(pt, "Cadence", String.valueOf(tp.getCadence()));
			}
			if (tp.getPower() > 0 || tp.getTemp() != 0) {
				Element ext = add(pt, "Extensions", null);
				if (tp.getPower() > 0) {
					Element tpx = add(ext, "TPX", null);
					tpx.setAttribute("xmlns", "http://www.garmin.com/xmlschemas/ActivityExtension/v2");
					add(tpx, "Watts", String.valueOf(tp.getPower()));
				}
				if (tp.getTemp() != 0) {
					add(ext, "Temperature", String.valueOf(tp.getTemp()));
				}
			}
		}
		// The lap distance is the last running distance, 0.0 for an empty track.
		add(lap, "DistanceMeters", String.valueOf(dst));
		if (!course) {
			if (track.getMaxSPD() > 0) {
				// km/h back to m/s, e.g. 45 km/h gives 12.5.
				add(lap, "MaximumSpeed", String.valueOf(track.getMaxSPD() / 3.6));
			}
			add(lap, "Calories", "0");
		}
		if (track.getAVHeartRate() > 0) {
			// The average pulse is rounded, the maximum truncated to an integer.
			add(add(lap, "AverageHeartRateBpm", null), "Value", String.valueOf((int) Math.round(track.getAVHeartRate())));
			add(add(lap, "MaximumHeartRateBpm", null), "Value", String.valueOf((int) track.getMaxHeartRate()));
		}
		add(lap, "Intensity", "Active");
		if (!course) {
			add(lap, "TriggerMethod", "Manual");
			// In an activity the Track sits in the Lap; in a course it follows the Lap, and the
			// course points follow it.
			lap.appendChild(trk);
		} else {
			act.appendChild(trk);
			for (int c = 0; c < track.coursePointSize(); c++) {
				TrackPoint cp = track.getCoursePt(c);
				Element ce = add(act, "CoursePoint", null);
				add(ce, "Name", cp.getName() == null ? "" : cp.getName());
				if (cp.getDate() != null) {
					add(ce, "Time", utc(cp.getDate()));
				}
				Element pos = add(ce, "Position", null);
				add(pos, "LatitudeDegrees", String.valueOf(cp.getLat()));
				add(pos, "LongitudeDegrees", String.valueOf(cp.getLon()));
				String type = TCXDefinitions.CoursePointType.Generic.getName();
				// The last type with a matching value wins; Generic stays when none matches.
				for (TCXDefinitions.CoursePointType t : TCXDefinitions.CoursePointType.values()) {
					if (t.getValue() == cp.getType()) {
						type = t.getName();
					}
				}
				add(ce, "PointType", type);
			}
		}
		XMLWriter.save(doc, bw);
	}

	/**
	 * Appends a child element; null text gives an empty element.
	 */
	private Element add(Element parent, String name, String text) {
		Element e = doc.createElement(name);
		if (text != null) {
			e.appendChild(doc.createTextNode(text));
		}
		parent.appendChild(e);
		return e;
	}

	/**
	 * UTC time as TCX wants it, e.g. 2010-07-04T08:15:00Z.
	 */
	static String utc(Calendar date) {
		// A new formatter each call, since SimpleDateFormat is not thread-safe; with the UTC zone
		// the literal Z is correct.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date.getTime());
	}
}
