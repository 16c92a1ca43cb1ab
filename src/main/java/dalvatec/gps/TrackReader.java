/*
 * Base class for format readers and entry point for loading a track. read() opens a local file or
 * an http: URL, drops a leading UTF-8 byte order mark, and passes a reader to the first registered
 * interface whose extension list matches the file name. Subclasses supply the extension list to
 * the constructor and implement read(BufferedReader, ...).
 */
package dalvatec.gps;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

import org.xml.sax.helpers.DefaultHandler;

public abstract class TrackReader extends DefaultHandler implements TrackReaderInterface {

    private static final long serialVersionUID = 6115598222471545265L;
    
    /**
     * Registration passes through this instance into the static list in TrackReaderAdapter, so all
     * readers share one registry and registration order decides which one matches first.
     */
    private static TrackReaderAdapter adapter = new TrackReaderAdapter();

	protected String name;
	protected String extension;

    public TrackReader(String argExt) {
    	extension = argExt;
    }
    
    public static void addInterface(TrackReaderInterface aInterface) {
            adapter.addInterface(aInterface);
	}

	/**
     * reads from a file
     * @param filename  String representation of filename
     * @return          Track representation
     * @throws          Exception
     */
    public static Track read(String filename) throws Exception {
    	return read(filename, null);
    }

    public static Track read(String filename, String[] args) throws Exception {
		Track track = null;
		InputStream source = null;

		try {
			
			// Only names starting with "http:" are fetched over the network; anything else, other
			// URL schemes included, is opened as a local file.
			if (filename.startsWith("http:")) { // web-served file
				URL url = new URL(filename);
				URLConnection conn = url.openConnection();
				source = conn.getInputStream();
			} else {
				source = new FileInputStream(filename);
			}
			
			// check for BOM UTF-8 encoding and remove BOM
			source = checkForUtf8BOM(source);
			
			// InputStreamReader without a charset decodes with the platform default.
			BufferedReader br = new BufferedReader(new InputStreamReader(source));
			
			// take the appropriate interface based on the file extension.
			int num = TrackReaderAdapter.getInterfaceNum();
			boolean adapterFound = false;
			for (int i = 0; i < num; i++) {
				TrackReaderInterface iface = TrackReaderAdapter.getInterface(i);
				if (iface.hasExtension(filename)) {
					track = iface.read(br, filename, args);
					adapterFound = true;
					break;
				}
			}
			
			// With no matching reader an UnsupportedEncodingException is raised, and the finally
			// block still closes the stream.
			if (!adapterFound) {
				throw new UnsupportedEncodingException();
			}
			
			br.close();
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			if (source != null) {
				source.close();
			}
		}
		return track;
	}

	@Override
	public boolean hasExtension(String pFilename) {
		String[] extstr = extension.split(",");
		int pos=pFilename.lastIndexOf(".");
		if (pos<=0) return false;
		String cmpName=pFilename.substring(pos+1,pFilename.length());
		for (int i = 0;i < extstr.length;i++) {
			if (cmpName.equals(extstr[i]) || cmpName.equals(extstr[i].toUpperCase())) {
				return true;
			}
		}
		return false;
	}
	
	private static InputStream checkForUtf8BOM(InputStream inputStream) throws IOException {
	    PushbackInputStream pushbackInputStream = new PushbackInputStream(new BufferedInputStream(inputStream), 3);
	    byte[] bom = new byte[3];
	    // Reads up to three bytes; unless they are exactly EF BB BF, all bytes read are pushed
	    // back so the stream starts unchanged, and an empty stream (-1) pushes nothing back.
	    int count = pushbackInputStream.read(bom);
	    if (count != -1) {
	        if (!(count == 3 && bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF)) {
	            pushbackInputStream.unread(bom, 0, count);
	        }
	    }
	    return pushbackInputStream;
	}

	@Override
	public String getExtension() {
    	return extension;
    }

}
