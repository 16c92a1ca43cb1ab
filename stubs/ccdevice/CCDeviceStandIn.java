package ccdevice;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the serial cycle computer (HAC4 or CM4XXM), a test program, not part of the app.
 * It builds the device memory from a text file of tours, in the layout CCDeviceHandler documents,
 * and either writes it to a file or plays the device on one end of a pseudo-terminal pair: each
 * time the reader sends "RD\r" it answers with the whole memory.
 *
 *   java stubs/ccdevice/CCDeviceStandIn.java TOURS [HAC4|CM4XXM] --file DUMP
 *   socat pty,raw,echo=0,link=/tmp/ttyCC0 pty,raw,echo=0,link=/tmp/ttyCC1 &
 *   java stubs/ccdevice/CCDeviceStandIn.java TOURS [HAC4|CM4XXM] --pty /tmp/ttyCC1
 *   (the app then reads /tmp/ttyCC0, started with -Dgnu.io.rxtx.SerialPorts=/tmp/ttyCC0)
 *
 * Tours file: '#' starts a comment; "odometer DIST_M TIME_S UP_M DOWN_M" sets the device totals
 * before the first tour; "tour DD.MM.YYYY HH:MM:SS INTERVAL_S" starts a tour, followed by one line
 * per sample "ALTITUDE_M PULSE CADENCE DISTANCE_M TEMPERATURE" (distance from the tour start).
 */
public class CCDeviceStandIn {
	public static void main(String[] args) throws IOException {
		if (args.length < 3) {
			System.err.println("usage: CCDeviceStandIn TOURS [HAC4|CM4XXM] --file DUMP | --pty PTY");
			System.exit(2);
		}
		boolean hac = !args[1].equals("CM4XXM");
		int a = args[1].startsWith("--") ? 1 : 2;
		byte[] memory = build(args[0], hac);
		if (args[a].equals("--file")) {
			try (OutputStream out = new FileOutputStream(args[a + 1])) {
				out.write(memory);
			}
			System.out.println("wrote " + memory.length + " bytes to " + args[a + 1]);
			return;
		}
		try (InputStream in = new FileInputStream(args[a + 1]); OutputStream out = new FileOutputStream(args[a + 1])) {
			System.out.println("device on " + args[a + 1] + ", waiting for RD");
			String cmd = "";
			int c;
			while ((c = in.read()) >= 0) {
				cmd = (cmd + (char) c);
				cmd = cmd.substring(Math.max(0, cmd.length() - 3));
				if (cmd.equals("RD\r")) {
					out.write(memory);
					out.flush();
					System.out.println("sent " + memory.length + " bytes");
				}
			}
		}
	}

	static void put(byte[] m, int pos, long v, int len) {
		for (int i = len - 1; i >= 0; i--, v >>= 8) {
			m[pos + i] = (byte) v;
		}
	}

	/** The memory image of the tours in the file. */
	static byte[] build(String file, boolean hac) throws IOException {
		byte[] m = new byte[hac ? 81930 : 32768];
		long[] odo = new long[4];
		List<String[]> lines = new ArrayList<String[]>();
		try (BufferedReader r = new BufferedReader(new FileReader(file))) {
			String l;
			while ((l = r.readLine()) != null) {
				if (!l.trim().isEmpty() && !l.trim().startsWith("#")) {
					lines.add(l.trim().split("\\s+"));
				}
			}
		}
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		int tours = 0;
		for (int i = 0; i < lines.size(); i++) {
			String[] f = lines.get(i);
			if (f[0].equals("odometer")) {
				for (int k = 0; k < 4; k++) {
					odo[k] = Long.parseLong(f[k + 1]);
				}
				continue;
			}
			String[] d = f[1].split("\\."), t = f[2].split(":");
			int n = 0;
			while (i + 1 + n < lines.size() && !lines.get(i + 1 + n)[0].matches("[a-z]+")) {
				n++;
			}
			byte[] rec = new byte[26 + n * (hac ? 8 : 4)];
			rec[0] = (byte) Integer.parseInt(d[0]);
			rec[1] = (byte) Integer.parseInt(d[1]);
			put(rec, 2, Integer.parseInt(d[2]), 2);
			for (int k = 0; k < 3; k++) {
				rec[4 + k] = (byte) Integer.parseInt(t[k]);
			}
			int interval = Integer.parseInt(f[3]);
			rec[7] = (byte) interval;
			put(rec, 8, n, 2);
			for (int k = 0; k < 4; k++) {
				put(rec, 10 + 4 * k, odo[k], 4);
			}
			int lastAlt = 0, lastDist = 0;
			for (int s = 0; s < n; s++) {
				String[] v = lines.get(i + 1 + s);
				int alt = Integer.parseInt(v[0]), dist = Integer.parseInt(v[3]);
				int p = 26 + s * (hac ? 8 : 4);
				put(rec, p, alt, 2);
				int deltaDm = s == 0 ? 0 : (dist - lastDist) * 10;
				if (hac) {
					rec[p + 2] = (byte) Integer.parseInt(v[1]);
					rec[p + 3] = (byte) Integer.parseInt(v[2]);
					put(rec, p + 4, deltaDm, 2);
					rec[p + 6] = (byte) Integer.parseInt(v[4]);
				} else {
					put(rec, p + 2, deltaDm, 2);
				}
				if (s > 0) {
					odo[0] += dist - lastDist;
					odo[1] += dist > lastDist ? interval : 0;
					odo[alt > lastAlt ? 2 : 3] += Math.abs(alt - lastAlt);
				}
				lastAlt = alt;
				lastDist = dist;
			}
			records.write(rec);
			tours++;
			i += n;
		}
		System.arraycopy((hac ? "HAC4" : "CM4X").getBytes(), 0, m, 0, 4);
		for (int k = 0; k < 4; k++) {
			put(m, 4 + 4 * k, odo[k], 4);
		}
		put(m, 20, tours, 2);
		System.arraycopy(records.toByteArray(), 0, m, 32, records.size());
		int sum = 0;
		for (int i = 0; i < m.length; i++) {
			sum += (i == 30 || i == 31) ? 0 : (m[i] & 0xff);
		}
		put(m, 30, sum & 0xffff, 2);
		return m;
	}
}
