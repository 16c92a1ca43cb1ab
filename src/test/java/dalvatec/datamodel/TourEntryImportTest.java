/*
 * Feeds tab-separated tour lines, a tour file and GPS tracks through TourEntryImport,
 * TourLogsData.importOwnFormat and GPSUtils.createTourFromTrack, and checks the TourEntry fields
 * and distances they produce. Tests that need settings get them from TempHome inside the temporary
 * folder. The track tests either read a text track after registering TextReader with TrackReader,
 * or build a Track point by point.
 */
package dalvatec.datamodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import dalvatec.TempHome;
import dalvatec.gps.GeoUtils;
import dalvatec.gps.TextReader;
import dalvatec.gps.Track;
import dalvatec.gps.TrackReader;
import dalvatec.gpsviewer.GPSUtils;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.tour.Tour;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TourEntryImportTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void tabLineKeepsEmptyColumnsInPlace() {
		TourEntryImport imp = new TourEntryImport();
		// The two-digit year 11 becomes 2011. The value 35 is the ninth column and 100 the tenth,
		// so they reach maxSpeed and hm only if each empty field between tabs keeps its place.
		imp.importTour("13.06.11\tOhne Area\t20\t0:50:00\t\t120\t\t\t35\t100\t400\t300\t80\t20\t150\t76\t90\t120\t95");
		TourEntry e = imp.getEntry();
		assertEquals("13.06.2011", e.date);
		assertEquals("", e.trainevent);
		assertEquals("", e.equipment);
		assertEquals(35f, e.maxSpeed, 0);
		assertEquals(100, e.hm);
		assertEquals(120f, e.avPower, 0);
		assertEquals(95, e.recoveryPulse);
	}

	@Test
	public void trailingBlankLineDoesNotStopTheImport() throws Exception {
		Settings settings = TempHome.settings(tmp.getRoot());
		TourLogsData data = new TourLogsData(null, null, Settings.getLocal(), settings);
		data.checkYear("2011", false);
		File f = tmp.newFile("tours.txt");
		// Two four-column lines are followed by an empty line, which must not count as a wrong
		// format or end the import early.
		Files.write(f.toPath(), "13.06.11\tRunde\t20\t0:50:00\n14.06.11\tBerg\t30\t1:10:00\n\n".getBytes());
		TourLogsData.ImportResult r = data.importOwnFormat(f.getPath(), true);
		assertEquals("false 2 [2011]", r.wrongFormat + " " + r.numImp + " " + data.getYears());
	}

	/** A line written in the column order of Help > Import file format lands each value in its field. */
	@Test
	public void importNoticeListsTheColumnsInReadOrder() {
		String[] pairs = { "Date", "14.07.11", "name", "Notice", "distance", "42.5", "time", "1:45:00", "AVS", "24.3",
				"heart rate", "131", "area", "GA1", "equipment", "Bike1", "max speed", "61", "altitude", "850",
				"max altitude", "1210", "start altitude", "420", "cadence", "88", "temperature", "23", "max HR", "178",
				"weight", "74" };
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2)
			values.put(pairs[i], pairs[i + 1]);
		List<String> line = new ArrayList<String>();
		// The column order comes from the English bundle text noticeImport2, split at a comma and
		// space, so this test follows any change to that help text.
		for (String col : new Localizer(Locale.ENGLISH).getBundleStr("noticeImport2").split(", "))
			line.add(values.get(col));
		TourEntryImport imp = new TourEntryImport();
		imp.importTour(String.join("\t", line));
		TourEntry e = imp.getEntry();
		assertEquals("14.07.2011 Notice GA1 Bike1", e.date + " " + e.name + " " + e.trainevent + " " + e.equipment);
		assertArrayEquals(new float[] { 42.5f, 131, 61, 850, 1210, 420, 88, 23, 178, 74 },
				new float[] { e.dst, e.heartrate, e.maxSpeed, e.hm, e.maxhm, e.starthm, e.avcc, e.temp, e.maxheartrate, e.weight }, 0);
	}

	@Test
	public void fugawiTrackGivesPulseAndTopSpeed() throws Exception {
		Settings settings = TempHome.settings(tmp.getRoot());
		File f = tmp.newFile("track.txt");
		// A text track with comment lines and a name line, then records of latitude, longitude,
		// altitude, date, time and pulse taken 30 s apart.
		Files.write(f.toPath(), ("# Each record includes the following fields\n#\n# Latitude in decimal degrees (negative is south)\n"
				+ "# Longitude in decimal degrees (negative is west)\n# Altitude in meters\n# Date in DD.MM.YYYY\n"
				+ "# Time in hhmmss\n# pulse\nname=Isarweg\n48.1000,11.5000,520,20100705,101500,110\n"
				+ "48.1010,11.5010,522,20100705,101530,125\n48.1020,11.5025,530,20100705,101600,133\n").getBytes());

		TrackReader.addInterface(new TextReader());
		Track track = TrackReader.read(f.getPath());
		Tour tour = GPSUtils.createTourFromTrack(track, Locale.GERMANY, settings);
		TourEntryImport imp = new TourEntryImport();
		imp.importTrack(track, tour, f.getPath(), null, null, settings.getEquipments(), settings.getDefaultEquipment(), "GA1", 75, 3);
		TourEntry e = imp.getEntry();
		assertEquals("05.07.2010", e.date);
		// 122 matches the mean of 110, 125 and 133 (368 / 3) without its fraction, and 133 is the
		// highest pulse.
		assertEquals(122, e.heartrate);
		assertEquals(133, e.maxheartrate);
		assertEquals(18.96f, e.maxSpeed, 0.1);
	}

	/** A point recorded in the same second as the one before is left out, and so is the way to it. */
	@Test
	public void pointInTheSameSecondAddsNoDistance() throws Exception {
		Settings settings = TempHome.settings(tmp.getRoot());
		Track track = new Track();
		Calendar start = Calendar.getInstance();
		// Points two and three share second 30, and point three lies back at the start latitude.
		// Keeping it would add 0.01 degree of latitude there and back, about 2.2 km.
		int[] seconds = { 0, 30, 30, 60 };
		String[] lats = { "48.1000", "48.1100", "48.1000", "48.1200" };
		for (int i = 0; i < lats.length; i++) {
			// Each time is cloned from the same start, so the offsets count seconds from the first
			// point.
			Calendar date = (Calendar) start.clone();
			date.add(Calendar.SECOND, seconds[i]);
			track.addTrackPt(lats[i], "11.5", "0", "500", date, "120", "80", "0", "0", "");
		}
		Tour tour = GPSUtils.createTourFromTrack(track, Locale.GERMANY, settings);
		// The expected meters are the sum of the two kept legs, cut to an int.
		assertEquals((int) (GeoUtils.getDist(track.getTrackPt(0), track.getTrackPt(1)) + GeoUtils.getDist(track.getTrackPt(1), track.getTrackPt(3))), tour.getDistMeter());
	}
}
