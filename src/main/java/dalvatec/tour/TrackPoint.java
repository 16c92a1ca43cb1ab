package dalvatec.tour;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One point of a track or tour. Distance is in m, altitude in m, speed in m/s, the gradient a
 * fraction (0.05 = 5 %). time counts seconds: from the start of the tour for tour records, and
 * from midnight of the point's date for points built from a date.
 */
public class TrackPoint {
	private double lat = 0.0;
	private double lon = 0.0;
	private int alt = 0;
	private int dist = 0;
	private int time = 0;
	private Calendar date = null;
	private int pulse = 0;
	private int cadence = 0;
	private int power = 0;
	private int temp = 0;
	private double speed = 0.0;
	private double grad = 0.0;
	private String name = "";
	private int type = 0;

	/** A new point, dated now, as the track table and the writers read a date from every point. */
	public TrackPoint() {
		setDate(Calendar.getInstance());
	}

	/** A waypoint: position and name. */
	public TrackPoint(String pLat, String pLon, String pName) {
		setGeoData(toDouble(pLat), toDouble(pLon));
		name = pName == null ? "" : pName;
	}

	/**
	 * pCalendarStr holds digits "yyyyMMddHHmmss" or only the time "HHmmss" (on 01.01.1970);
	 * other text leaves the point without date.
	 */
	public TrackPoint(String pLat, String pLon, String pAlt, String pCalendarStr) {
		this(pLat, pLon, pAlt, parseDate(pCalendarStr));
	}

	public TrackPoint(String pLat, String pLon, String pAlt, Calendar pCalendar) {
		setGeoData(toDouble(pLat), toDouble(pLon));
		alt = toInt(pAlt);
		setDate(pCalendar);
	}

	public TrackPoint(String pLat, String pLon, String pDist, String pAlt, Calendar pCalendar,
			String pPulse, String pCad) {
		this(pLat, pLon, pAlt, pCalendar);
		dist = toInt(pDist);
		pulse = toInt(pPulse);
		cadence = toInt(pCad);
	}

	public TrackPoint(String pLat, String pLon, String pDist, String pAlt, Calendar pCalendar,
			String pPulse, String pCad, String pPow, String pTemp, String pName) {
		this(pLat, pLon, pDist, pAlt, pCalendar, pPulse, pCad);
		power = toInt(pPow);
		temp = toInt(pTemp);
		if (pName != null) name = pName;
	}

	/** A tour record from absolute values. */
	public TrackPoint(int pDist, int pAlt, int pPulse, int pPower, int pCadence, int pTemp, int pTime,
			double pLat, double pLon) {
		dist = pDist;
		alt = pAlt;
		pulse = pPulse;
		power = pPower;
		cadence = pCadence;
		temp = pTemp;
		time = pTime;
		lat = pLat;
		lon = pLon;
	}

	static double toDouble(String s) {
		try {
			return Double.parseDouble(s.trim().replace(',', '.'));
		} catch (Exception e) {
			return 0.0;
		}
	}

	/** Rounds decimal text, so "345.6" gives 346; null or bad text gives 0. */
	static int toInt(String s) {
		return (int)Math.round(toDouble(s));
	}

	private static Calendar parseDate(String s) {
		if (s == null) return null;
		String d = s.replaceAll("\\D", "");
		if (d.length() == 6) d = "19700101" + d;
		if (d.length() != 14) return null;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			Calendar c = Calendar.getInstance();
			c.setTime(df.parse(d));
			return c;
		} catch (Exception e) {
			return null;
		}
	}

	/** Seconds since 1970 of the point's date, 0 without date. */
	public long getDateTimeInSec() {
		return date == null ? 0 : date.getTimeInMillis() / 1000;
	}

	private String format(String pattern) {
		if (date == null) return "";
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		df.setTimeZone(date.getTimeZone());
		return df.format(date.getTime());
	}

	/** "dd.MM.yyyy", "" without date. */
	public String getTpDate() {
		return format("dd.MM.yyyy");
	}

	/** "HH:mm:ss", "" without date. */
	public String getTpTime() {
		return format("HH:mm:ss");
	}

	public void setGeoData(double pLat, double pLon) {
		lat = pLat;
		lon = pLon;
	}

	/** Also sets time to the seconds since midnight of that date. */
	public void setDate(Calendar pDate) {
		date = pDate;
		if (date != null)
			time = date.get(Calendar.HOUR_OF_DAY) * 3600 + date.get(Calendar.MINUTE) * 60 + date.get(Calendar.SECOND);
	}

	public Calendar getDate() {
		return date;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public int getAlt() {
		return alt;
	}

	public void setAlt(int alt) {
		this.alt = alt;
	}

	public int getDist() {
		return dist;
	}

	public void setDist(int dist) {
		this.dist = dist;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getPulse() {
		return pulse;
	}

	public void setPulse(int pulse) {
		this.pulse = pulse;
	}

	public int getCadence() {
		return cadence;
	}

	public void setCadence(int cadence) {
		this.cadence = cadence;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public int getTemp() {
		return temp;
	}

	public void setTemp(int temp) {
		this.temp = temp;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public double getGrad() {
		return grad;
	}

	public void setGrad(double grad) {
		this.grad = grad;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String toString() {
		return lat + "," + lon + "," + alt + "," + dist + "," + time + "," + name;
	}
}
