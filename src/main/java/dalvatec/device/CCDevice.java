package dalvatec.device;

/**
 * One cycle computer model: its memory size, the size of one recorded sample and the serial
 * speed it talks at (8 data bits, 1 stop bit, no parity). The memory layout is described in
 * CCDeviceHandler.
 */
public class CCDevice {
	private String name;
	private String manufacturer;
	private String id;
	private int rawDataSize;
	private int sampleSize;
	private int baudRate;

	CCDevice(String name, String manufacturer, String id, int rawDataSize, int sampleSize, int baudRate) {
		this.name = name;
		this.manufacturer = manufacturer;
		this.id = id;
		this.rawDataSize = rawDataSize;
		this.sampleSize = sampleSize;
		this.baudRate = baudRate;
	}

	public String getName() {
		return name;
	}

	public String getCcDeviceManufacturer() {
		return manufacturer;
	}

	/** The four characters the memory starts with. */
	public String getId() {
		return id;
	}

	/** Bytes of the whole memory dump. */
	public int getRawDataSize() {
		return rawDataSize;
	}

	/** Bytes of one sample of a tour record. */
	public int getSampleSize() {
		return sampleSize;
	}

	public int getBaudRate() {
		return baudRate;
	}
}
