/*
 * Writes a one-record Palm PDB database to a temporary file and checks the fields that
 * CyclistsLog.readPDB decodes from it. It then checks that a file with another type code is
 * refused with -1.
 */
package dalvatec.datamodel;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class CyclistsLogTest {
	@Test
	public void readsTheRecordsOfAPdb() throws Exception {
		ByteArrayOutputStream rec = new ByteArrayOutputStream();
		// Matching the asserts below: day 24, month 7, year 0x07d5 = 2005, distance 0x109a = 4250,
		// time 2:15:30, and 142 read as an unsigned byte.
		rec.write(new byte[] { 24, 7, 0x07, (byte)0xd5, 0, 0, 0x10, (byte)0x9a, 2, 15, 30, (byte)142 });
		rec.write(("Feierabend\0GA1\0Rennrad\0" + "\0" + "45.5\t820\t1350\t171\t88\t95\0").getBytes("ISO-8859-1"));
		byte[] r = rec.toByteArray();
		// A 78-byte header, one 8-byte record entry and 2 pad bytes put the record at offset 88.
		byte[] b = new byte[78 + 8 + 2 + r.length];
		System.arraycopy("TourLog".getBytes(), 0, b, 0, 7);
		System.arraycopy("DATA".getBytes(), 0, b, 60, 4);
		// Bytes 76 and 77 hold the record count big-endian, so the count is 1. b[81] is the low
		// byte of the first record's offset, 88.
		b[77] = 1;
		b[78 + 3] = 88;
		System.arraycopy(r, 0, b, 88, r.length);
		File f = File.createTempFile("clog", ".pdb");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write(b);
		out.close();

		CyclistsLog log = new CyclistsLog("Radfahren");
		assertEquals(1, log.readPDB(f.getPath()));
		CyclLogRecord c = log.entries.get(0);
		assertEquals(24, c.dd);
		assertEquals(7, c.mm);
		assertEquals(2005, c.yy);
		assertEquals(4250, c.distance);
		assertEquals(2, c.tmh);
		assertEquals(15, c.tmm);
		assertEquals(30, c.tms);
		assertEquals(142, c.heartrate);
		assertEquals("Feierabend", c.name);
		assertEquals("GA1", c.evtStr);
		assertEquals("Rennrad", c.equStr);
		assertEquals("Radfahren", c.actStr);
		assertEquals("45.5\t820\t1350\t171\t88\t95", c.comment);

		b[60] = 'X';
		out = new FileOutputStream(f);
		out.write(b);
		out.close();
		assertEquals(-1, log.readPDB(f.getPath()));
	}
}
