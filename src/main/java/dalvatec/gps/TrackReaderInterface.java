package dalvatec.gps;

import java.io.BufferedReader;

/**
 * The reader passed to read has any UTF-8 byte order mark removed, and params may be null.
 */
public interface TrackReaderInterface {
	
	/**
     * read from a file
     * reads a file in a specific format
     * @param br        BufferedReader of file
     * @param filename  String representation of filename
     * @param params    String representation of various parameters
     * @return          Track representation
     * @throws          Exception
     */
	public Track read(BufferedReader br, String filename, String[] params) throws Exception;
	public boolean hasExtension(String pFilename);
	public String getExtension();

}
