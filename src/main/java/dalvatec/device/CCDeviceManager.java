package dalvatec.device;

import java.util.HashMap;

/**
 * The cycle computers that can be read, keyed by the name the settings store (no spaces).
 */
public class CCDeviceManager {
	public static final String DEFAULT_DEVICE = "HAC4";

	public static HashMap<String, CCDevice> getCCDeviceList() {
		HashMap<String, CCDevice> list = new HashMap<String, CCDevice>();
		list.put(DEFAULT_DEVICE, new CCDevice(DEFAULT_DEVICE, "altimeter, heart rate, cadence, temperature", "HAC4", 81930, 8, 9600));
		list.put("CM4XXM", new CCDevice("CM4XXM", "altimeter", "CM4X", 32768, 4, 4800));
		return list;
	}
}
