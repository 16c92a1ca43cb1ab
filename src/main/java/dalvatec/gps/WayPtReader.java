package dalvatec.gps;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Waypoint readers, registered apart from the track readers; each read goes to the first one
 * whose extension matches the file name.
 */
public abstract class WayPtReader extends TrackReader {

	private static Vector<TrackReaderInterface> interfaces = new Vector<TrackReaderInterface>();

	public WayPtReader(String argExt) {
		super(argExt);
	}

	public static void addInterface(TrackReaderInterface aInterface) {
		interfaces.add(aInterface);
	}

	public static Track read(String filename) throws Exception {
		for (TrackReaderInterface iface : interfaces) {
			if (iface.hasExtension(filename)) {
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
				try {
					return iface.read(br, filename, null);
				} finally {
					br.close();
				}
			}
		}
		throw new UnsupportedEncodingException(filename);
	}
}
