/*
 * Exercises single GPS readers and writers on small inputs. It covers the great-circle distance, a
 * FIT activity encoded on the spot with the FIT SDK and decoded by FITReader, and hand-written
 * CSV, TRK, GPX, PWX, TCX and KML texts read from strings. The last test has TrackWriter refuse an
 * unknown extension. Each test builds its input, reads it into a Track and checks the fields that
 * reader is expected to fill.
 */
package dalvatec.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import dalvatec.tour.TrackPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.garmin.fit.CoursePoint;
import com.garmin.fit.CoursePointMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.Manufacturer;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;

public class GPSFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void distanceOfOneDegreeOfLatitude() {
		// 6371000 m * pi / 180 = 111194.93 m
		assertEquals(111194.93, GeoUtils.getDist(new TrackPoint("50.0", "8.0", ""), new TrackPoint("51.0", "8.0", "")), 0.01);
	}

	@Test
	public void fitDecode() throws Exception {
		File file = tmp.newFile("ride.fit");
		// t0 is a whole second, so the decoded timestamps can be compared to the millisecond.
		long t0 = 1278230400000L;
		// FIT positions are integers in semicircles, 2^31 per 180 degrees; this is degrees per
		// semicircle, so dividing degrees by it gives the stored integer.
		double semicircle = 180.0 / 2147483648.0;
		FileEncoder encoder = new FileEncoder(file, Fit.ProtocolVersion.V2_0);
		FileIdMesg id = new FileIdMesg();
		id.setType(com.garmin.fit.File.ACTIVITY);
		id.setManufacturer(Manufacturer.DEVELOPMENT);
		id.setTimeCreated(new DateTime(new Date(t0)));
		encoder.write(id);
		// Three records 10 s apart, with latitude 50.100, 50.101 and 50.102, altitude 100 to 102,
		// distance 0, 50 and 100 m and heart rate 120 to 122, which the assertions on point 2 read
		// back.
		for (int i = 0; i < 3; i++) {
			RecordMesg r = new RecordMesg();
			r.setTimestamp(new DateTime(new Date(t0 + 10000 * i)));
			r.setPositionLat((int) Math.round((50.1 + 0.001 * i) / semicircle));
			r.setPositionLong((int) Math.round(8.6 / semicircle));
			r.setAltitude(100f + i);
			r.setDistance(50f * i);
			r.setHeartRate((short) (120 + i));
			encoder.write(r);
		}
		// The course point matches record 1 in time and place but carries no altitude, so the
		// expected 101 is that record's altitude.
		CoursePointMesg cp = new CoursePointMesg();
		cp.setTimestamp(new DateTime(new Date(t0 + 10000)));
		cp.setPositionLat((int) Math.round(50.101 / semicircle));
		cp.setPositionLong((int) Math.round(8.6 / semicircle));
		cp.setDistance(50f);
		cp.setType(CoursePoint.SUMMIT);
		cp.setName("Top");
		encoder.write(cp);
		SessionMesg session = new SessionMesg();
		session.setTimestamp(new DateTime(new Date(t0 + 20000)));
		session.setSport(Sport.CYCLING);
		session.setTotalTimerTime(20f);
		// The session gives 5 m/s; the track reports 5 * 3.6 = 18 km/h.
		session.setMaxSpeed(5f);
		encoder.write(session);
		encoder.close();

		// No reader is passed; the path alone names the file.
		Track track = new FITReader().read(null, file.getPath(), null);
		assertEquals(3, track.size());
		assertEquals(50.102, track.getTrackPt(2).getLat(), 1e-6);
		assertEquals(8.6, track.getTrackPt(2).getLon(), 1e-6);
		assertEquals(102, track.getTrackPt(2).getAlt());
		assertEquals(100, track.getTrackPt(2).getDist());
		assertEquals(122, track.getTrackPt(2).getPulse());
		assertEquals(t0 + 20000, track.getTrackPt(2).getDate().getTimeInMillis());
		assertEquals("Biking", track.getActivity());
		assertEquals(20.0, track.getRealTm(), 1e-6);
		assertEquals(18.0, track.getMaxSPD(), 1e-4);
		assertEquals(1, track.coursePointSize());
		assertEquals("Top", track.getCoursePt(0).getName());
		assertEquals(TCXDefinitions.CoursePointType.Summit.getValue(), track.getCoursePt(0).getType());
		assertEquals(101, track.getCoursePt(0).getAlt());
	}

	@Test
	public void readHandMadeCsvAndTrk() throws Exception {
		// The params give the roles of the columns in order; the values use decimal commas, read
		// back as 8.6.
		Track csv = new CSVReader().read(new BufferedReader(new StringReader("Lat;Lon;Ele;Time\n50,1;8,6;100;10:00:05\n")),
				"a.csv", new String[] { "lat", "lon", "alt", "time" });
		assertEquals(1, csv.size());
		assertEquals(8.6, csv.getTrackPt(0).getLon(), 1e-9);
		assertEquals(100, csv.getTrackPt(0).getAlt());
		assertEquals("10:00:05", csv.getTrackPt(0).getTpTime());

		// The degree sign is written as a Unicode escape so the source encoding does not matter,
		// and the W hemisphere must turn the longitude negative.
		Track trk = new TRKReader().read(new BufferedReader(new StringReader("G  WGS 84\nU  1\nN  Loop\n"
				+ "T  A 50.2327000\u00baN 8.4568500\u00baW 04-JUL-10 08:15:00.000 s 312.0 0.0 0.0 0.0 0 -1000.0\n")),
				"a.trk", null);
		assertEquals("Loop", trk.getName());
		assertEquals(-8.45685, trk.getTrackPt(0).getLon(), 1e-9);
		assertEquals(312, trk.getTrackPt(0).getAlt());
		assertEquals(1278231300000L, trk.getTrackPt(0).getDate().getTimeInMillis());
	}

	@Test
	public void gpxTrackNameKeepsSpacesAroundEntity() throws Exception {
		// The expected name keeps the single spaces on both sides of the decoded ampersand.
		String gpx = "<gpx><trk><name>Rhine &amp; Main</name><trkseg><trkpt lat=\"50.1\" lon=\"8.6\"/></trkseg></trk></gpx>";
		Track track = new GPXReader().read(new BufferedReader(new StringReader(gpx)), "a.gpx", null);
		assertEquals("Rhine & Main", track.getName());
	}

	@Test
	public void pwxSampleKeepsPowerCadenceAndTemperature() throws Exception {
		String pwx = "<pwx><workout><time>2010-07-04T10:00:00Z</time><sample><timeoffset>1</timeoffset><hr>120</hr>"
				+ "<pwr>250</pwr><cad>90</cad><temp>21</temp><lat>50.1</lat><lon>8.6</lon></sample></workout></pwx>";
		TrackPoint p = new PWXReader().read(new BufferedReader(new StringReader(pwx)), "a.pwx", null).getTrackPt(0);
		assertEquals(250, p.getPower());
		assertEquals(90, p.getCadence());
		assertEquals(21, p.getTemp());
	}

	@Test
	public void tcxCourseReadsPlainHeartRateAndClimbCategory() throws Exception {
		// HeartRateBpm holds the number as its own text with no child element, and the point type
		// is the text 3rd Category, expected as Category3.
		String tcx = "<TrainingCenterDatabase><Courses><Course><Track><Trackpoint><Time>2010-07-04T10:00:00Z</Time>"
				+ "<Position><LatitudeDegrees>50.1</LatitudeDegrees><LongitudeDegrees>8.6</LongitudeDegrees></Position>"
				+ "<HeartRateBpm>130</HeartRateBpm></Trackpoint></Track><CoursePoint><Time>2010-07-04T10:00:00Z</Time>"
				+ "<Position><LatitudeDegrees>50.1</LatitudeDegrees><LongitudeDegrees>8.6</LongitudeDegrees></Position>"
				+ "<PointType>3rd Category</PointType></CoursePoint></Course></Courses></TrainingCenterDatabase>";
		Track track = new TCXReader().read(new BufferedReader(new StringReader(tcx)), "a.crs", null);
		assertEquals(130, track.getTrackPt(0).getPulse());
		assertEquals(TCXDefinitions.CoursePointType.Category3.getValue(), track.getCoursePt(0).getType());
	}

	@Test
	public void kmlPlacemarkPointsAreNoTrackPoints() throws Exception {
		// as gpsbabel writes a track: one Point placemark a track point, then the path
		String kml = "<kml><Document><Folder><Placemark><Point><coordinates>8.6,50.1,100</coordinates></Point></Placemark>"
				+ "<Placemark><Point><coordinates>8.602,50.101,101</coordinates></Point></Placemark></Folder>"
				+ "<Placemark><LineString><coordinates>8.6,50.1,100 8.602,50.101,101</coordinates></LineString></Placemark></Document></kml>";
		// Both Point placemarks repeat the path's two positions; 2 points means they are not added
		// to the path's, which would give 4.
		Track track = new KMLReader().read(new BufferedReader(new StringReader(kml)), "a.kml", null);
		assertEquals(2, track.size());
		assertEquals(50.101, track.getTrackPt(1).getLat(), 1e-9);
	}

	@Test
	public void unknownExtensionLeavesFileAlone() throws Exception {
		File file = tmp.newFile("ride.xyz");
		Files.write(file.toPath(), "data".getBytes());
		// The writer must fail before it touches the file, since the content is checked unchanged
		// afterwards.
		try {
			TrackWriter.write(new Track(), file.getPath());
			fail("no writer for .xyz");
		} catch (Exception expected) {
		}
		assertEquals("data", new String(Files.readAllBytes(file.toPath())));
	}
}
