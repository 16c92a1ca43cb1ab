/*
 * Checks ImportTours on three formats. A tour written with writeCdm and read back keeps its header
 * fields, points, marker and device totals. An empty .tur file yields null, and an .hrm file
 * becomes a tour whose statistics follow from its rows and interval.
 */
package dalvatec.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import dalvatec.device.CCSetting;
import dalvatec.tour.Marker;
import dalvatec.tour.Tour;
import dalvatec.tour.TrackPoint;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.junit.Test;

public class ImportToursTest {
	@Test
	public void cdmReadsBackWhatWasWritten() throws Exception {
		// The tab in the name and the line break in the description must survive the write and the
		// read, as the first two assertions require.
		Tour t = new Tour("Runde\tam See", 310, 95, 1234000, Locale.GERMANY);
		Calendar start = Calendar.getInstance();
		// clear() zeroes the milliseconds and the other fields, and month 5 is June because
		// Calendar months count from 0, giving 12.06.2011.
		start.clear();
		start.set(2011, 5, 12, 9, 30, 15);
		t.setStartDate(start);
		t.setDesc("zwei\nZeilen");
		t.setEquip("Rennrad");
		t.setTrainArea("GA1");
		t.setKey("MMSN-ABCDEF");
		t.setInterval(10);
		LinkedHashMap<String, CCSetting> cc = new LinkedHashMap<String, CCSetting>();
		cc.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", 1234000, "1234000", "m"));
		t.setCCSettings(cc);
		// The first, second, third, fourth and seventh arguments come back as distance, altitude,
		// pulse, power and seconds from the start.
		t.addAbsRecord(0, 310, 100, 0, 0, 18, 0, 48.1, 11.5);
		t.addAbsRecord(80, 315, 120, 150, 85, 19, 10, 48.1007, 11.5004);
		t.addAbsRecord(200, 330, 135, 210, 90, 19, 20, 48.1015, 11.5011);
		t.setMarker(new Marker(10, "12.06.2011", "Brücke", 80, 120, 315, 19, 0));
		t.setLengthOfTrip(25);
		File f = File.createTempFile("tour", ".cdm");
		f.deleteOnExit();
		ImportTours.writeCdm(t, f);

		Tour r = new ImportTours(70, 180, null, null).getTourFromImportFilter(null, f.getPath());
		assertEquals(t.getName(), r.getName());
		assertEquals(t.getDesc(), r.getDesc());
		assertEquals("12.06.2011", r.getStartDate());
		assertEquals("09:30:15", r.getStartTime());
		assertEquals("Rennrad", r.getEquip());
		assertEquals("GA1", r.getTrainArea());
		assertEquals("MMSN-ABCDEF", r.getKey());
		assertEquals(310, r.getStartAlt());
		assertEquals(1234000, r.getStartOdometer());
		assertEquals(10, r.getInterval());
		assertEquals(25, r.getLengthOfTripInSec());
		assertEquals(200, r.getDistMeter());
		// 20 is the climb from 310 to 330 over the three records.
		assertEquals(20, r.getAltUp());
		assertEquals(t.getSpeedMax(), r.getSpeedMax(), 0.001);
		assertEquals(3, r.getDataSet().size());
		TrackPoint p = r.getDataSet().get(2);
		assertEquals(48.1015, p.getLat(), 0);
		assertEquals(330, p.getAlt());
		assertEquals(135, p.getPulse());
		assertEquals(210, p.getPower());
		assertEquals(20, p.getTime());
		// 09:30:15 plus the point's 20 s.
		assertEquals("09:30:35", p.getTpTime());
		assertEquals("Brücke", r.getMarker().get(0).getDesc());
		assertEquals(80, r.getMarker().get(0).getDist());
		assertEquals(f.getPath(), r.getExportFileName());
		assertEquals(1234000, r.getCCSettings().get("ccDevTotalDist").getValue());
		assertEquals("m", r.getCCSettings().get("ccDevTotalDist").getUnit());
	}

	@Test
	public void emptyTurIsRefused() throws Exception {
		File f = File.createTempFile("tour", ".tur");
		f.deleteOnExit();
		// A zero-length .tur file gives null, not an empty tour.
		assertNull(new ImportTours(70, 180, null, null).getTourFromImportFilter(null, f.getPath()));
	}

	@Test
	public void hrmRowsFollowSMode() throws Exception {
		File f = File.createTempFile("tour", ".hrm");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		// Heart rate comes first in each row; the three leading 1s of SMode match the speed,
		// cadence and altitude columns after it.
		w.write("[Params]\r\nVersion=106\r\nSMode=111000000\r\nDate=20050514\r\nStartTime=10:12:05.0\r\n"
				+ "Interval=5\r\n\r\n[Note]\r\nMorgenrunde\r\n\r\n[HRData]\r\n"
				+ "110\t0\t0\t400\r\n130\t360\t85\t405\r\n150\t180\t95\t420\r\n");
		w.close();
		ImportTours imp = new ImportTours(70, 180, null, null);
		imp.readHrm(f.getPath());
		Tour t = imp.getImportAsTour();
		assertEquals("Morgenrunde", t.getName());
		assertEquals("14.05.2005", t.getStartDate());
		assertEquals("10:12:05", t.getStartTime());
		assertEquals(3, t.getDataSet().size());
		// Speeds are tenths of km/h: 36 km/h is 10 m/s and 18 km/h is 5 m/s, each over the 5 s
		// interval, so 50 m + 25 m = 75 m; the recording time is two intervals, 10 s.
		assertEquals(75, t.getDistMeter());
		assertEquals(10, t.getRecTimeInSec());
		assertEquals(130, t.getPulseAvg());
		assertEquals(150, t.getPulseMax());
		// 90 averages only the non-zero cadences 85 and 95, while the pulse average of 130 uses
		// all three rows.
		assertEquals(90, t.getCadenceAvg());
		assertEquals(420, t.getAltMax());
		// 400 to 405 to 420 climbs 20 m.
		assertEquals(20, t.getAltUp());
		assertEquals(36f, t.getSpeedMax(), 0.01);
	}
}
