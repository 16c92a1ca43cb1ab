package dalvatec.datamodel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Reads a cyclist's log from a Palm database file (.pdb). The standard header: 32 bytes name,
 * attributes, version, six dates and ids, type (here "DATA") and creator at 60 and 64, the record
 * count at 76, then 8 bytes per record (4 bytes offset, 1 attributes, 3 unique id). Each record,
 * big-endian: day (1 byte), month (1), year (2, four digits), distance in 1/100 km (4), hours,
 * minutes, seconds, average heart rate (1 each), then the zero-terminated ISO-8859-1 texts name,
 * training event, equipment, activity and comment.
 */
public class CyclistsLog {
	private static Logger logger = Logger.getLogger(CyclistsLog.class.getName());

	public Vector<CyclLogRecord> entries = new Vector<CyclLogRecord>();
	private String defaultActivity;

	/** @param defaultActivity activity of records that name none */
	public CyclistsLog(String defaultActivity) {
		this.defaultActivity = defaultActivity;
	}

	/** @return the number of records read, -1 if the file is not such a database, -2 if unreadable */
	public int readPDB(String file) {
		entries.clear();
		byte[] b;
		try {
			File f = new File(file);
			b = new byte[(int)f.length()];
			FileInputStream in = new FileInputStream(f);
			try {
				int n = 0;
				for (int r; n < b.length && (r = in.read(b, n, b.length - n)) > 0;)
					n += r;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			logger.severe("readPDB " + file + ": " + e);
			return -2;
		}
		if (b.length < 78 || !new String(b, 60, 4).equals("DATA")) return -1;
		int num = u(b, 76, 2);
		if (78 + num * 8 > b.length) return -1;
		for (int i = 0; i < num; i++) {
			int start = u(b, 78 + i * 8, 4);
			int end = i + 1 < num ? u(b, 78 + (i + 1) * 8, 4) : b.length;
			if (start < 78 + num * 8 || end > b.length || end - start < 12) return -1;
			CyclLogRecord rec = new CyclLogRecord();
			rec.dd = u(b, start, 1);
			rec.mm = u(b, start + 1, 1);
			rec.yy = u(b, start + 2, 2);
			rec.distance = u(b, start + 4, 4);
			rec.tmh = u(b, start + 8, 1);
			rec.tmm = u(b, start + 9, 1);
			rec.tms = u(b, start + 10, 1);
			rec.heartrate = u(b, start + 11, 1);
			String[] s = new String[5];
			int p = start + 12;
			for (int k = 0; k < s.length; k++) {
				int z = p;
				while (z < end && b[z] != 0)
					z++;
				s[k] = new String(b, p, z - p, StandardCharsets.ISO_8859_1);
				p = Math.min(z + 1, end);
			}
			rec.name = s[0];
			rec.evtStr = s[1];
			rec.equStr = s[2];
			rec.actStr = s[3].length() > 0 ? s[3] : defaultActivity;
			rec.comment = s[4];
			entries.add(rec);
		}
		return entries.size();
	}

	/** big-endian unsigned value of len bytes at off */
	private static int u(byte[] b, int off, int len) {
		int v = 0;
		for (int i = 0; i < len; i++)
			v = (v << 8) | (b[off + i] & 0xff);
		return v;
	}
}
