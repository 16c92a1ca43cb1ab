package dalvatec.gps;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Waypoint writers, registered apart from the track writers; the file is opened only once a
 * writer for its extension is found.
 */
public abstract class WayPtWriter extends TrackWriter {

	private static Vector<TrackWriterInterface> interfaces = new Vector<TrackWriterInterface>();

	public WayPtWriter(String argExt) {
		super(argExt);
	}

	public static void addInterface(TrackWriterInterface aInterface) {
		interfaces.add(aInterface);
	}

	public static void write(Track waypoints, String filename) throws Exception {
		for (TrackWriterInterface iface : interfaces) {
			if (iface.hasExtension(filename)) {
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename)));
				try {
					iface.write(bw, waypoints, filename, null);
				} finally {
					bw.close();
				}
				return;
			}
		}
		throw new UnsupportedEncodingException(filename);
	}
}
