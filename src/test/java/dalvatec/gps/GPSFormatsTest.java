/*
 * Runs one round trip per format row. A three-point track with a course point is written by the
 * row's writer to a file named after the row and read back by its reader with the same params. The
 * result is compared point by point. Latitude and longitude are compared for every row, so the OVL
 * row with an empty checks string compares only the positions.
 */
package dalvatec.gps;

import static org.junit.Assert.assertEquals;

import dalvatec.tour.TrackPoint;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Each format written by its writer and read back by its reader keeps the points. checks: a =
 * altitude, t = time, h = pulse and cadence, n = point names, c = course points.
 */
@RunWith(Parameterized.class)
public class GPSFormatsTest {

	/**
	 * Each row holds the file name, writer, reader, the params handed to both, and checks; the
	 * file name doubles as the test's display name. The params differ per variant, trk or rte for
	 * GPX and tcx or crs for TCX.
	 */
	@Parameters(name = "{0}")
	public static Object[][] formats() {
		return new Object[][] {
				{ "track.txt", new TextWriter(), new TextReader(), null, "at" },
				{ "waypoints.txt", new TextWriter(), new TextReader(), new String[] { "lat", "lon", "name" }, "n" },
				{ "track.gpx", new GPXWriter(), new GPXReader(), new String[] { "trk" }, "ath" },
				{ "route.gpx", new GPXWriter(), new GPXReader(), new String[] { "rte" }, "atn" },
				{ "track.kml", new KMLWriter(), new KMLReader(), null, "a" },
				{ "track.ovl", new OVLWriter(), new OVLReader(), null, "" },
				{ "track.tcx", new TCXWriter(), new TCXReader(), new String[] { "tcx" }, "ath" },
				{ "course.tcx", new TCXWriter(), new TCXReader(), new String[] { "crs" }, "athc" },
				{ "waypoints.gpx", new GPXWayPtWriter(), new GPXWayPtReader(), null, "n" } };
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String name;
	private TrackWriterInterface writer;
	private TrackReaderInterface reader;
	private String[] params;
	private String checks;

	public GPSFormatsTest(String name, TrackWriterInterface writer, TrackReaderInterface reader, String[] params,
			String checks) {
		this.name = name;
		this.writer = writer;
		this.reader = reader;
		this.params = params;
		this.checks = checks;
	}

	@Test
	public void roundTrip() throws Exception {
		Track track = new Track();
		track.setName("Tour");
		Calendar start = Calendar.getInstance();
		// getInstance starts from the current time, so the milliseconds are zeroed too, as the t
		// check compares to the millisecond.
		start.set(2010, Calendar.JULY, 4, 10, 0, 0);
		start.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < 3; i++) {
			Calendar date = (Calendar) start.clone();
			date.add(Calendar.SECOND, 10 * i);
			// Points lie 10 s apart, with latitude 50.1 + 0.001 i, longitude 8.6 + 0.002 i,
			// altitude 100 + 3 i, pulse 120 + i, cadence 80 + i and a name of P plus the index.
			track.addTrackPt(String.valueOf(50.1 + i * 0.001), String.valueOf(8.6 + i * 0.002), "0",
					String.valueOf(100 + 3 * i), date, String.valueOf(120 + i), String.valueOf(80 + i), "0", "0",
					"P" + i);
		}
		// The course point copies point 1's position and time; only rows with c check that it
		// survives.
		TrackPoint top = new TrackPoint("50.101", "8.602", "103", track.getTrackPt(1).getDate());
		top.setName("Top");
		top.setType(TCXDefinitions.CoursePointType.Summit.getValue());
		track.addCoursePt(top);

		File file = tmp.newFile(name);
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		writer.write(bw, track, file.getPath(), params);
		bw.close();
		BufferedReader br = new BufferedReader(new FileReader(file));
		Track read = reader.read(br, file.getPath(), params);
		br.close();

		assertEquals(3, read.size());
		for (int i = 0; i < 3; i++) {
			TrackPoint a = track.getTrackPt(i);
			TrackPoint b = read.getTrackPt(i);
			assertEquals(a.getLat(), b.getLat(), 1e-9);
			assertEquals(a.getLon(), b.getLon(), 1e-9);
			if (checks.contains("a")) {
				assertEquals(a.getAlt(), b.getAlt());
			}
			if (checks.contains("t")) {
				assertEquals(a.getDate().getTimeInMillis(), b.getDate().getTimeInMillis());
			}
			if (checks.contains("h")) {
				assertEquals(a.getPulse(), b.getPulse());
				assertEquals(a.getCadence(), b.getCadence());
			}
			if (checks.contains("n")) {
				assertEquals(a.getName(), b.getName());
			}
		}
		if (checks.contains("c")) {
			assertEquals(1, read.coursePointSize());
			assertEquals("Top", read.getCoursePt(0).getName());
			assertEquals(TCXDefinitions.CoursePointType.Summit.getValue(), read.getCoursePt(0).getType());
			assertEquals(50.101, read.getCoursePt(0).getLat(), 1e-9);
		}
	}
}
