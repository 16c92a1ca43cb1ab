package dalvatec.gps;

/**
 * CSV Track Reader; the field of each column comes from FieldSelector as the read parameters.
 */
public class CSVReader extends TextReader {

	public CSVReader() {
		super("csv");
	}
}
