package dalvatec.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * Logs into a file, flushing each record. The file is continued across starts and begun anew
 * once it has grown past MAX_SIZE.
 */
public class FileLoggingHandler extends StreamHandler {
	private static final long MAX_SIZE = 1024 * 1024;

	public FileLoggingHandler(String fileName, Formatter formatter) throws IOException {
		super(new FileOutputStream(fileName, new File(fileName).length() < MAX_SIZE), formatter);
	}

	@Override
	public synchronized void publish(LogRecord record) {
		super.publish(record);
		flush();
	}
}
