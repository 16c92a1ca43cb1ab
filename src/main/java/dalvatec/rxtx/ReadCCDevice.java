package dalvatec.rxtx;

import dalvatec.core.DalvaTec;
import dalvatec.device.CCDevice;
import dalvatec.device.CCDeviceManager;
import dalvatec.resource.Localizer;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

/**
 * Fills the buffer with the memory of the cycle computer, read from a serial port or from a raw
 * dump file, and then calls transfer() on the event thread. Protocol: 8 data bits, 1 stop bit,
 * no parity at the device's baud rate; the reader sends the command READ_COMMAND and the device
 * answers with its whole memory (CCDevice.getRawDataSize bytes, layout in CCDeviceHandler).
 * The default transfer imports the buffer into the log (TourLogsData.importCCDevice without a data
 * manager); a caller that wants the tours itself overrides transfer().
 */
public class ReadCCDevice extends Thread {
	public static final String READ_COMMAND = "RD\r";
	private static final int TIMEOUT = 10000; // ms without data before the read fails
	private static Logger logger = Logger.getLogger(ReadCCDevice.class.getName());
	protected DalvaTec parent;
	protected byte[] buffer;
	private String port;
	private CCDevice device;
	private Localizer local;
	private volatile ProgressMonitor monitor;

	public ReadCCDevice(DalvaTec argParent, String deviceName, String portOrFile, byte[] argBuffer, Locale locale) {
		super("ReadCCDevice");
		parent = argParent;
		port = portOrFile;
		buffer = argBuffer;
		device = CCDeviceManager.getCCDeviceList().get(deviceName);
		if (device == null) {
			device = CCDeviceManager.getCCDeviceList().get(CCDeviceManager.DEFAULT_DEVICE);
		}
		local = new Localizer(locale);
	}

	public void run() {
		try {
			int size = Math.min(buffer.length, device.getRawDataSize());
			if (new File(port).isFile()) {
				try (InputStream in = new FileInputStream(port)) {
					in.readNBytes(buffer, 0, size);
				}
			} else {
				readSerial(size);
			}
			SwingUtilities.invokeLater(() -> {
				try {
					transfer();
				} catch (Exception e) {
					failed(e);
				}
			});
		} catch (Exception | LinkageError e) {
			SwingUtilities.invokeLater(() -> failed(e));
		}
	}

	/**
	 * RXTX opens, locks and sets up the port. Where the port is a device file the data goes through
	 * that file: the native reader of Debian's RXTX (librxtxSerial 2.2) crashes the VM on 64-bit
	 * systems (read_byte_array reads a pointer as a 32-bit int), and so does its drain on flush.
	 */
	private void readSerial(int size) throws Exception {
		SerialPort sp = (SerialPort) CommPortIdentifier.getPortIdentifier(port).open("dalvaTec", 2000);
		SwingUtilities.invokeLater(() -> monitor = new ProgressMonitor(parent, local.getBundleStr("ccReading") + " " + port, null, 0, size));
		boolean file = new File(port).exists();
		try (InputStream in = file ? new FileInputStream(port) : sp.getInputStream();
				OutputStream out = file ? new FileOutputStream(port) : sp.getOutputStream()) {
			sp.setSerialPortParams(device.getBaudRate(), SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			int n;
			do { // drop what an earlier answer left, until the line is quiet
				Thread.sleep(200);
				n = in.available();
				if (n > 0) {
					in.read(buffer, 0, Math.min(n, size));
				}
			} while (n > 0);
			out.write(READ_COMMAND.getBytes(StandardCharsets.US_ASCII));
			long last = System.currentTimeMillis();
			while (n < size) {
				int r = in.available();
				if (r > 0) {
					r = in.read(buffer, n, Math.min(r, size - n));
					if (r < 0) {
						throw new IOException("port closed after " + n + " bytes");
					}
					n += r;
					last = System.currentTimeMillis();
					final int done = n;
					SwingUtilities.invokeLater(() -> monitor.setProgress(done));
				} else if (System.currentTimeMillis() - last > TIMEOUT) {
					throw new IOException("no answer after " + n + " of " + size + " bytes");
				} else {
					Thread.sleep(50);
				}
				if (monitor != null && monitor.isCanceled()) {
					throw new IOException("cancelled");
				}
			}
		} finally {
			sp.close();
			SwingUtilities.invokeLater(() -> monitor.close());
		}
	}

	/**
	 * Runs on the event thread once the buffer is filled.
	 */
	protected void transfer() {
		if (DalvaTec.data.importCCDevice(null)) {
			parent.update();
			parent.bxpTable.repaint();
		}
	}

	private void failed(Throwable e) {
		logger.warning("ReadCCDevice " + port + ": " + e);
		DalvaTec.data.graphBarrier = false;
		JOptionPane.showMessageDialog(parent, local.getBundleStr("errorNoCCDevice") + ": " + port + "\n" + e, "Error",
				JOptionPane.ERROR_MESSAGE);
	}
}
