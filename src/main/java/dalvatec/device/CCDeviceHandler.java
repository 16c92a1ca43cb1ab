package dalvatec.device;

import dalvatec.setting.Settings;
import dalvatec.tour.Tour;
import dalvatec.util.Utils;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * Turns the memory dump of a cycle computer into the device totals and one Tour per recorded
 * tour. Memory layout (numbers big-endian and unsigned unless signed is said; unused memory 0):
 * <pre>
 * header, 32 bytes
 *   0  4  model id, ASCII: "HAC4" (HAC4) or "CM4X" (CM4XXM); it selects the sample layout
 *   4  4  odometer distance [m]        8  4  odometer riding time [s]
 *  12  4  odometer height gain [m]    16  4  odometer height loss [m]
 *  20  2  number of tour records      22  8  reserved
 *  30  2  checksum: sum of all other bytes of the memory, modulo 65536
 * tour records, one after the other from byte 32
 *   0  1  day   1  1  month   2  2  year   4  1  hour   5  1  minute   6  1  second (start)
 *   7  1  sample interval [s]          8  2  number of samples n
 *  10  4  odometer distance at the start [m]   14  4  odometer riding time at the start [s]
 *  18  4  odometer height gain at the start [m] 22  4  odometer height loss at the start [m]
 *  26     n samples, the first one at the start time, then one each interval
 * HAC4 sample, 8 bytes: altitude [m] (2, signed), pulse [bpm] (1), cadence [rpm] (1),
 *   distance since the previous sample [dm] (2), temperature [deg C] (1, signed), reserved (1)
 * CM4XXM sample, 4 bytes: altitude [m] (2, signed), distance since the previous sample [dm] (2)
 * </pre>
 */
public class CCDeviceHandler {
	public static final int HEADER_SIZE = 32;
	public static final int RECORD_SIZE = 26;
	private Settings settings;
	private Hashtable<String, String> bike;
	private int bikerWeight;
	private int bikerHeight;
	private byte[] data;
	private Vector<Tour> tours = new Vector<Tour>();

	public CCDeviceHandler(Settings argSettings) {
		settings = argSettings;
	}

	/** The key/value data of the bike the tours were ridden with, for the power of the samples. */
	public void setBike(Hashtable<String, String> argBike) {
		bike = argBike;
	}

	/** Weight [kg] and height [cm] of the biker. */
	public void setBikerValues(int weight, int height) {
		bikerWeight = weight;
		bikerHeight = height;
	}

	public void setCCData(byte[] argData) {
		data = argData;
	}

	private int num(int pos, int len) {
		int v = 0;
		for (int i = 0; i < len; i++) {
			v = (v << 8) | (data[pos + i] & 0xff);
		}
		return v;
	}

	/**
	 * The model of the dump, checked against the memory size and the checksum.
	 */
	private CCDevice getDevice() {
		if (data == null || data.length < HEADER_SIZE) {
			throw new IllegalArgumentException("no cycle computer data");
		}
		String id = new String(data, 0, 4, StandardCharsets.US_ASCII);
		for (CCDevice dev : CCDeviceManager.getCCDeviceList().values()) {
			if (dev.getId().equals(id)) {
				int sum = 0;
				for (int i = 0; i < dev.getRawDataSize() && i < data.length; i++) {
					sum += (i == 30 || i == 31) ? 0 : (data[i] & 0xff);
				}
				if ((sum & 0xffff) != num(30, 2) || data.length < dev.getRawDataSize()) {
					throw new IllegalArgumentException("cycle computer data incomplete or damaged");
				}
				return dev;
			}
		}
		throw new IllegalArgumentException("unknown cycle computer: " + id);
	}

	/** The four odometer values starting at pos, as the totals a Tour carries. */
	private LinkedHashMap<String, CCSetting> odometer(int pos) {
		LinkedHashMap<String, CCSetting> result = new LinkedHashMap<String, CCSetting>(4);
		int dist = num(pos, 4), sec = num(pos + 4, 4), up = num(pos + 8, 4), down = num(pos + 12, 4);
		result.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", dist, String.valueOf(dist), "m"));
		result.put("ccDevTotalTime", new CCSetting("ccDevTotalTime", sec,
				sec / 3600 + ":" + Utils.pad(sec / 60 % 60, 2, 10) + ":" + Utils.pad(sec % 60, 2, 10), "[hhh:mm:ss]"));
		result.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", up, String.valueOf(up), "m"));
		result.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss", down, String.valueOf(down), "m"));
		return result;
	}

	/** The device totals from the header. */
	public LinkedHashMap<String, CCSetting> getCCSettings() {
		getDevice();
		return odometer(4);
	}

	/**
	 * Reads every tour record of the dump into a Tour.
	 */
	public void scanCCData() {
		CCDevice dev = getDevice();
		tours.clear();
		int pos = HEADER_SIZE;
		int count = num(20, 2);
		for (int t = 0; t < count; t++) {
			int n = num(pos + 8, 2);
			if (pos + RECORD_SIZE + n * dev.getSampleSize() > dev.getRawDataSize()) {
				throw new IllegalArgumentException("tour record " + (t + 1) + " exceeds the memory");
			}
			tours.add(readTour(dev, pos));
			pos += RECORD_SIZE + n * dev.getSampleSize();
		}
	}

	private Tour readTour(CCDevice dev, int pos) {
		String model = dev.getName();
		Calendar start = Calendar.getInstance();
		start.clear();
		start.set(num(pos + 2, 2), num(pos + 1, 1) - 1, num(pos, 1), num(pos + 4, 1), num(pos + 5, 1), num(pos + 6, 1));
		int interval = num(pos + 7, 1);
		int n = num(pos + 8, 2);
		boolean hac = dev.getSampleSize() == 8;
		int s = pos + RECORD_SIZE;
		Tour tour = new Tour(model + " " + Utils.formatTime(start.get(Calendar.HOUR_OF_DAY) + ":" + start.get(Calendar.MINUTE)),
				n > 0 ? (short) num(s, 2) : 0, (n > 0 && hac) ? num(s + 2, 1) : 0, num(pos + 10, 4),
				new Locale(settings.getUserLanguage()));
		tour.setStartDate(start);
		tour.setCCSettings(odometer(pos + 10));
		tour.setCCDevice(model);
		tour.setInterval(interval);
		tour.setAltThreshold(settings.getAltThreshold());
		tour.setDistThreshold(Settings.getDistThreshold());
		tour.setMode("Bike");
		tour.setTrainArea(settings.getDefaultTrainArea());
		tour.setBikerFirstname(settings.getBikerFirstname());
		tour.setBikerLastname(settings.getBikerLastname());
		tour.setBikerBirthday(settings.getBikerBirthday());
		tour.setBikerHomelocation(settings.getBikerHomelocation());
		tour.setBikerOrg(settings.getBikerOrg());
		tour.setBikerPulseMax(settings.getBikerPulseMax());
		tour.setBikerPulseMin(settings.getBikerPulseMin());
		if (bike != null) {
			double mass = bike.containsKey("weight") ? Double.parseDouble(bike.get("weight")) : 12;
			tour.setBikeAndBiker(bike, mass, bikerWeight, bikerHeight / 100.0);
		} else {
			tour.setBikerWeight(bikerWeight);
			tour.setBikerHeight(bikerHeight);
		}
		int dist = 0; // [dm]
		for (int i = 0; i < n; i++, s += dev.getSampleSize()) {
			int alt = (short) num(s, 2);
			if (hac) {
				dist += (i > 0) ? num(s + 4, 2) : 0;
				tour.addAbsRecord(dist / 10, alt, num(s + 2, 1), 0, num(s + 3, 1), data[s + 6], i * interval, 0, 0);
			} else {
				dist += (i > 0) ? num(s + 2, 2) : 0;
				tour.addAbsRecord(dist / 10, alt, 0, 0, 0, 0, i * interval, 0, 0);
			}
		}
		tour.setKey(Utils.createTourKey(settings.getBikerFirstname(), settings.getBikerLastname(),
				tour.getStartDate(), tour.getLengthOfTrip()));
		tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
		return tour;
	}

	public Vector<Tour> getCCTours() {
		return tours;
	}
}
