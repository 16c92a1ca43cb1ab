package dalvatec.gps;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public abstract class TrackWriter implements TrackWriterInterface {

	private static final long serialVersionUID = 7799298222471545265L;

	private static TrackWriterAdapter adapter = new TrackWriterAdapter();

	protected String name;

	protected String extension;

	public TrackWriter(String argExt) {
		extension = argExt;
	}

	public static void addInterface(TrackWriterInterface aInterface) {
		adapter.addInterface(aInterface);
	}

	/**
	 * writes to a file
	 * 
	 * @param track
	 *            Track
	 * @param filename
	 *            String representation of filename
	 * @throws Exception
	 */
	public static void write(Track track, String filename) throws Exception {
		write(track, filename, null);
	}

	/**
	 * The target file is created or truncated only once a writer for its extension is found, so an
	 * unmatched extension leaves the file untouched.
	 */
	public static void write(Track track, String filename, String[] params)
			throws Exception {
		try {
			// take the appropriate interface based on the file extension.
			int num = TrackWriterAdapter.getInterfaceNum();
			boolean adapterFound = false;
			// The first registered writer whose extension matches wins.
			for (int i = 0; i < num; i++) {
				TrackWriterInterface iface = TrackWriterAdapter.getInterface(i);
				if (iface.hasExtension(filename)) {
					FileOutputStream dest = new FileOutputStream(filename);
					// Encodes with the platform default charset.
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(dest));
					try {
						iface.write(bw, track, filename, params);
					} finally {
						bw.close();
					}
					adapterFound = true;
					break;
				}
			}
			
			if (!adapterFound) {
				// Thrown when no writer matches the file name's extension.
				throw new UnsupportedEncodingException();
			}
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public boolean hasExtension(String pFilename) {
		String[] extstr = extension.split(",");
		int pos = pFilename.lastIndexOf(".");
				if (pos<=0) return false;
		String cmpName = pFilename.substring(pos + 1, pFilename.length());
		for (int i = 0; i < extstr.length; i++) {
			if (cmpName.equals(extstr[i]) || cmpName.equals(extstr[i].toUpperCase())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getExtension() {
		return extension;
	}
	
	/**
	 * The order of registration here sets lookup priority for both readers and writers.
	 */
	public static void main(String[] args) {
		TrackReader.addInterface(new TextReader());
		TrackReader.addInterface(new OVLReader());
		addInterface(new TextWriter());
		addInterface(new OVLWriter());
		addInterface(new GPXWriter());
		addInterface(new KMLWriter());
		addInterface(new XMLWriter());
	}

}
