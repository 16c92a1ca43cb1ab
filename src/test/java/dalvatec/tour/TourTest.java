/*
 * Feeds five records into a Tour and edits one record's pulse. It then checks that
 * recalcStatistics derives distance, durations, altitude, pulse, cadence, power, temperature,
 * speed, rise and recovery values from them.
 */
package dalvatec.tour;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class TourTest {
	@Test
	public void recalcStatisticsSumsThePoints() {
		Tour t = new Tour("t", 100, 0, 0, Locale.GERMANY);
		t.addAbsRecord(0, 100, 100, 0, 80, 20, 0, 0, 0);
		t.addAbsRecord(100, 110, 120, 200, 90, 22, 10, 0, 0);
		t.addAbsRecord(200, 120, 140, 300, 0, 24, 20, 0, 0);
		// This record repeats the first value of the one before it.
		t.addAbsRecord(200, 120, 110, 0, 0, 24, 80, 0, 0);
		t.addAbsRecord(300, 100, 130, 0, 0, 22, 100, 0, 0);
		// Changed after the records were added, so it counts only because recalcStatistics runs
		// afterwards. It sets the expected maximum of 160.
		t.getDataSet().get(1).setPulse(160);
		t.recalcStatistics();
		assertEquals(300, t.getDistMeter());
		// The same 300 m, in kilometres.
		assertEquals(0.3f, t.getDist(), 0.0001);
		assertEquals(100, t.getRecTimeInSec());
		assertEquals(40, t.getLengthOfTripInSec());
		// 40 s formatted as hours:minutes:seconds.
		assertEquals("00:00:40", t.getLengthOfTrip());
		assertEquals(20, t.getAltUp());
		assertEquals(20, t.getAltDown());
		assertEquals(120, t.getAltMax());
		assertEquals(100, t.getAltMin());
		assertEquals(128, t.getPulseAvg());
		assertEquals(160, t.getPulseMax());
		assertEquals(85, t.getCadenceAvg());
		assertEquals(250, t.getPowerAvg());
		assertEquals(22, t.getTempAvg());
		assertEquals(36f, t.getSpeedMax(), 0.001);
		assertEquals(27f, t.getSpeedAvg(), 0.001);
		assertEquals(10f, t.getRiseMax(), 0.001);
		assertEquals(10f, t.getRiseAvg(), 0.001);
		assertEquals(130, t.getRecoveryPulse(0));
	}
}
