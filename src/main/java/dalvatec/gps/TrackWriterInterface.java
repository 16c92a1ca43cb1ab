package dalvatec.gps;

import java.io.BufferedWriter;

/**
 * A track writer for one or more file extensions; params may be null.
 */
public interface TrackWriterInterface {

	public void write(BufferedWriter bw, Track track, String filename, String[] params) throws Exception;
	public boolean hasExtension(String pFilename);
	public String getExtension();

}
