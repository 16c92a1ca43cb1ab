/*
 * Builds a device memory image byte by byte, loads it into CCDeviceHandler and checks the totals
 * it reads before scanning and the two tours and their samples after scanning. Then one changed
 * byte must make the scan refuse the image. The dump helper writes a header, four totals, a tour
 * count and a checksum, then each tour header followed by its samples, with all multi-byte values
 * big-endian.
 */
package dalvatec.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import dalvatec.TempHome;
import dalvatec.setting.Settings;
import dalvatec.tour.Tour;
import dalvatec.tour.TrackPoint;

import java.util.LinkedHashMap;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CCDeviceHandlerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the low len bytes of v big-endian: the loop fills from the last byte backwards while
	 * shifting v right by 8, so put(m, 20, 2, 2) sets m[20] = 0 and m[21] = 2; higher bytes of v
	 * are dropped.
	 */
	private static void put(byte[] m, int pos, int v, int len) {
		for (int i = len - 1; i >= 0; i--, v >>= 8) {
			m[pos + i] = (byte) v;
		}
	}

	/** A HAC4 memory with two tours: 3 samples every 10 s and 2 samples every 20 s. */
	private static byte[] dump() {
		byte[] m = new byte[81930];
		System.arraycopy("HAC4".getBytes(), 0, m, 0, 4);
		int[] totals = { 1500200, 36030, 12020, 11990 };
		for (int i = 0; i < 4; i++) {
			put(m, 4 + 4 * i, totals[i], 4);
		}
		put(m, 20, 2, 2);
		// Each header row is day, month, year, hour, minute, second, sample interval in seconds,
		// sample count and the reading later asserted as the tour's ccDevTotalDist.
		int[][] tours = { { 12, 6, 2011, 9, 30, 15, 10, 3, 1500000 }, { 13, 6, 2011, 18, 5, 0, 20, 2, 1500200 } };
		// Sample rows start with altitude, pulse and cadence and end with temperature, as the
		// assertions read them back.
		int[][][] samples = { { { 310, 100, 0, 0, 18 }, { 315, 120, 85, 800, 19 }, { 330, 135, 90, 1200, -2 } },
				{ { 400, 90, 0, 0, 20 }, { 398, 95, 70, 1500, 20 } } };
		int p = 32;
		for (int t = 0; t < 2; t++) {
			int[] h = tours[t];
			m[p] = (byte) h[0];
			m[p + 1] = (byte) h[1];
			put(m, p + 2, h[2], 2);
			m[p + 4] = (byte) h[3];
			m[p + 5] = (byte) h[4];
			m[p + 6] = (byte) h[5];
			m[p + 7] = (byte) h[6];
			put(m, p + 8, h[7], 2);
			put(m, p + 10, h[8], 4);
			// A header takes 26 bytes and a sample 8, so the second tour starts at 32 + 26 + 3 * 8
			// = 82.
			p += 26;
			for (int[] s : samples[t]) {
				put(m, p, s[0], 2);
				m[p + 2] = (byte) s[1];
				m[p + 3] = (byte) s[2];
				put(m, p + 4, s[3], 2);
				m[p + 6] = (byte) s[4];
				p += 8;
			}
		}
		// Every byte is summed as unsigned except the checksum's own two at 30 and 31, and put
		// keeps only the low 16 bits of the sum.
		int sum = 0;
		for (int i = 0; i < m.length; i++) {
			sum += (i == 30 || i == 31) ? 0 : (m[i] & 0xff);
		}
		put(m, 30, sum, 2);
		return m;
	}

	@Test
	public void dumpGivesTotalsAndTours() throws Exception {
		Settings settings = TempHome.settings(tmp.getRoot());
		CCDeviceHandler h = new CCDeviceHandler(settings);
		h.setBikerValues(75, 180);
		byte[] data = dump();
		h.setCCData(data);
		LinkedHashMap<String, CCSetting> totals = h.getCCSettings();
		assertEquals(1500200, totals.get("ccDevTotalDist").getValue());
		// 36030 s is 10 h, 0 min and 30 s.
		assertEquals("10:00:30", totals.get("ccDevTotalTime").getDisplay());
		assertEquals(11990, totals.get("ccDevTotalHeightLoss").getValue());
		h.scanCCData();
		Vector<Tour> tours = h.getCCTours();
		assertEquals(2, tours.size());
		Tour t = tours.get(0);
		assertEquals("12.06.2011", t.getStartDate());
		assertEquals("09:30:15", t.getStartTime());
		assertEquals(200, t.getDistMeter());
		assertEquals(20, t.getRecTimeInSec());
		assertEquals(330, t.getAltMax());
		assertEquals(135, t.getPulseMax());
		assertEquals(75, t.getBikerWeight());
		assertEquals(1500000, t.getCCSettings().get("ccDevTotalDist").getValue());
		TrackPoint last = t.getDataSet().get(2);
		// The sample byte written as -2 must come back negative.
		assertEquals(-2, last.getTemp());
		assertEquals(90, last.getCadence());
		Tour u = tours.get(1);
		assertEquals("18:05:00", u.getStartTime());
		assertEquals(150, u.getDistMeter());
		assertEquals(20, u.getRecTimeInSec());

		// Offset 40 lies in the first tour's header, so the sum grows by one and no longer matches
		// the stored checksum.
		data[40]++;
		try {
			h.scanCCData();
			fail("a damaged dump must be refused");
		} catch (IllegalArgumentException e) {
			// expected
		}
	}
}
