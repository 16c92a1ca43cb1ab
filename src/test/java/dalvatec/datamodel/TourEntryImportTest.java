package dalvatec.datamodel;

import static org.junit.Assert.assertEquals;

import dalvatec.TempHome;
import dalvatec.gps.TextReader;
import dalvatec.gps.Track;
import dalvatec.gps.TrackReader;
import dalvatec.gpsviewer.GPSUtils;
import dalvatec.setting.Settings;
import dalvatec.tour.Tour;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TourEntryImportTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void tabLineKeepsEmptyColumnsInPlace() {
		TourEntryImport imp = new TourEntryImport();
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
	public void fugawiTrackGivesPulseAndTopSpeed() throws Exception {
		Settings settings = TempHome.settings(tmp.getRoot());
		File f = tmp.newFile("track.txt");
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
		assertEquals(122, e.heartrate);
		assertEquals(133, e.maxheartrate);
		assertEquals(18.96f, e.maxSpeed, 0.1);
	}
}
