/*
 * Keeps a tour's points in order and folds each one into running sums as it arrives, so averages,
 * maxima, climbs and times are current after every addAbsRecord. addStat is the single path: both
 * addAbsRecord overloads reach it with the newest index, and recalcStatistics replays it from
 * index 0, whose reset clears the sums first. The bike model, altThreshold and distThreshold are
 * read inside addStat, so they must be set before points are added or be followed by
 * recalcStatistics. The statistic setters overwrite fields that the next addStat call recomputes.
 */
package dalvatec.tour;

import dalvatec.device.CCSetting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * One recorded tour: header values, its track points and markers, and the statistics derived from
 * the points. Units: distance m (getDist() km), altitude m, times s, speed m/s inside (getters
 * in km/h), rise in percent. Each addAbsRecord updates the statistics; recalcStatistics recomputes
 * them from all points and leaves set values alone when the tour has no points.
 */
public class Tour {
	// the gradient of a point is taken over at least this many meters back
	private static final int GRAD_DIST = 20;

	private String name;
	private String desc = "";
	private String startPoint = "";
	private String endPoint = "";
	private String key = "";
	private String mode = "Bike";
	private String equip = "";
	private String trainArea = "";
	private String exportFileName = "";
	private String ccDevice = "";
	private Calendar startDate;
	private int startAlt;
	private int startPulse;
	private int startOdometer;
	private int interval = 0;
	/**
	 * Hysteresis in m for altUp and altDown: altitude changes gather in climb and are only booked
	 * once their sum exceeds this.
	 */
	private int altThreshold = 3;
	/**
	 * A step's distance in m must exceed this to count towards riding time and speedMax; with 0
	 * any forward step counts.
	 */
	private int distThreshold = 0;

	private String bikerFirstname = "";
	private String bikerLastname = "";
	private String bikerBirthday = "";
	private String bikerHomelocation = "";
	private String bikerOrg = "";
	private int bikerPulseMax = 0;
	private int bikerPulseMin = 0;
	private int bikerWeight = 0;
	private int bikerHeight = 0;
	/**
	 * Null until setBikeAndBiker; while null, addStat derives no power.
	 */
	private BikePower bikePower = null;
	private LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>();

	private Vector<TrackPoint> dataSet = new Vector<TrackPoint>();
	private ArrayList<Marker> marker = new ArrayList<Marker>();

	// statistics
	private int distMeter, lengthOfTrip, recTime, altUp, altDown, altMax, altMin;
	private int pulseAvg, pulseMax, cadenceAvg, cadenceMax, powerAvg, powerMax, tempAvg, tempMax;
	private double speedMax, riseAvg, riseMax;
	/**
	 * climb holds the altitude change not yet booked as altUp or altDown.
	 */
	private long pulseSum, cadSum, powSum, tempSum, climb;
	private int pulseCnt, cadCnt, powCnt;
	/**
	 * Sum of gradient times distance and the distance itself, over uphill steps only, giving a
	 * distance-weighted riseAvg.
	 */
	private double riseSum, riseDist;

	public Tour(String name, int startAlt, int startPulse, int startOdometer, Locale locale) {
		this.name = name;
		this.startAlt = startAlt;
		this.startPulse = startPulse;
		this.startOdometer = startOdometer;
		startDate = Calendar.getInstance(locale);
	}

	/** Appends a point from absolute values: dist in m and time in s since the start. */
	public void addAbsRecord(int dist, int alt, int pulse, int power, int cadence, int temp, int time,
			double lat, double lon) {
		TrackPoint tp = new TrackPoint(dist, alt, pulse, power, cadence, temp, time, lat, lon);
		// Cloned so adding the seconds leaves the tour's own startDate unchanged.
		Calendar c = (Calendar)startDate.clone();
		c.add(Calendar.SECOND, time);
		tp.setDate(c);
		// Must follow setDate, which sets time to seconds since midnight; this restores the
		// seconds since the start that addStat compares.
		tp.setTime(time);
		addAbsRecord(tp);
	}

	/** Appends the point (its dist and time absolute) and updates the statistics. */
	public void addAbsRecord(TrackPoint tp) {
		dataSet.addElement(tp);
		// Index of the point just appended, so only the new step is folded into the sums.
		addStat(dataSet.size() - 1);
	}

	public void recalcStatistics() {
		// Index 0 resets the sums first, so replaying does not count points twice; with no points
		// nothing changes.
		for (int i = 0; i < dataSet.size(); i++)
			addStat(i);
	}

	/**
	 * Derives speed, gradient and (without a recorded one, when the bike is known) power of point
	 * i from the points before it and adds the point to the statistics; point 0 starts them anew.
	 */
	private void addStat(int i) {
		TrackPoint tp = dataSet.get(i);
		if (i == 0) {
			lengthOfTrip = altUp = altDown = pulseMax = cadenceMax = powerMax = 0;
			pulseSum = cadSum = powSum = tempSum = climb = pulseCnt = cadCnt = powCnt = 0;
			speedMax = riseSum = riseDist = riseMax = 0;
			altMax = altMin = tp.getAlt();
			tempMax = tp.getTemp();
			tp.setSpeed(0);
			tp.setGrad(0);
		} else {
			TrackPoint prev = dataSet.get(i - 1);
			int dd = tp.getDist() - prev.getDist();
			int dt = tp.getTime() - prev.getTime();
			// Speed in m/s of the step from the previous point, e.g. 50 m in 10 s gives 5.0; a
			// zero or negative dt keeps the previous point's speed.
			tp.setSpeed(dt > 0 ? (double)dd / dt : prev.getSpeed());
			// Walks back to the nearest earlier point at least GRAD_DIST m behind, stopping at
			// point 0. With dists 0, 10, 25, 30 and i = 3, j goes to 2 (5 m), then 1 (20 m, not
			// under 20), and the gradient is (alt3 - alt1) / 20.
			int j = i - 1;
			while (j > 0 && tp.getDist() - dataSet.get(j).getDist() < GRAD_DIST)
				j--;
			int gd = tp.getDist() - dataSet.get(j).getDist();
			// A zero or negative distance span gives gradient 0 instead of dividing by it.
			tp.setGrad(gd > 0 ? (double)(tp.getAlt() - dataSet.get(j).getAlt()) / gd : 0);
			// Power is derived only for a forward step in positive time when none was recorded;
			// the climb passed in is the altitude change from the previous point, not over the
			// gradient span.
			if (tp.getPower() == 0 && bikePower != null && dt > 0 && dd > 0)
				tp.setPower((int)Math.round(bikePower.calcPower(tp.getAlt(), tp.getTemp(), tp.getCadence(), dt, dd,
						tp.getAlt() - prev.getAlt())));
			// Steps whose distance does not exceed distThreshold add nothing to riding time, while
			// recTime still covers them.
			if (dt > 0 && dd > distThreshold) {
				lengthOfTrip += dt;
				speedMax = Math.max(speedMax, tp.getSpeed());
			}
			if (tp.getGrad() > 0 && dd > 0) {
				// E.g. 0.05 over 100 m and 0.10 over 50 m give riseSum 10 and riseDist 150, so
				// riseAvg is 10 * 100 / 150 = 6.67 %.
				riseSum += tp.getGrad() * dd;
				riseDist += dd;
			}
			// riseMax starts at 0, so a tour that only descends keeps it at 0.
			riseMax = Math.max(riseMax, tp.getGrad() * 100);
			// a climb or descent counts once it has summed up beyond altThreshold meters
			climb += tp.getAlt() - prev.getAlt();
			// With altThreshold 3, steps of +2 and +2 give climb 4, booked as altUp 4; +2 then -2
			// books nothing. A remainder still pending after the last point stays unbooked.
			if (climb > altThreshold) {
				altUp += climb;
				climb = 0;
			} else if (-climb > altThreshold) {
				altDown -= climb;
				climb = 0;
			}
		}
		altMax = Math.max(altMax, tp.getAlt());
		altMin = Math.min(altMin, tp.getAlt());
		tempMax = Math.max(tempMax, tp.getTemp());
		tempSum += tp.getTemp();
		// Zero readings are left out of the count, so these averages cover only points with a
		// reading; temperature below is averaged over all i + 1 points, zeros included.
		if (tp.getPulse() > 0) {
			pulseSum += tp.getPulse();
			pulseCnt++;
			pulseMax = Math.max(pulseMax, tp.getPulse());
		}
		if (tp.getCadence() > 0) {
			cadSum += tp.getCadence();
			cadCnt++;
			cadenceMax = Math.max(cadenceMax, tp.getCadence());
		}
		if (tp.getPower() > 0) {
			powSum += tp.getPower();
			powCnt++;
			powerMax = Math.max(powerMax, tp.getPower());
		}
		pulseAvg = pulseCnt > 0 ? Math.round((float)pulseSum / pulseCnt) : 0;
		cadenceAvg = cadCnt > 0 ? Math.round((float)cadSum / cadCnt) : 0;
		powerAvg = powCnt > 0 ? Math.round((float)powSum / powCnt) : 0;
		tempAvg = Math.round((float)tempSum / (i + 1));
		riseAvg = riseDist > 0 ? riseSum * 100 / riseDist : 0;
		// Taken from the newest point, which holds the cumulative distance and seconds since the
		// start.
		distMeter = tp.getDist();
		recTime = tp.getTime() - dataSet.get(0).getTime();
	}

	/**
	 * The pulse the given minutes after the last point at which the tour still moved, 0 when the
	 * recording does not last that long.
	 */
	public int getRecoveryPulse(int minutes) {
		// Ends as the index of the last point whose distance grew over its predecessor, or 0 if
		// none did.
		int last = 0;
		for (int i = 1; i < dataSet.size(); i++)
			if (dataSet.get(i).getDist() > dataSet.get(i - 1).getDist())
				last = i;
		if (dataSet.isEmpty()) return 0;
		// E.g. the last moving point at 3600 s and minutes 2 give t 3720; the first point from
		// last onwards with time at least 3720 supplies the pulse.
		int t = dataSet.get(last).getTime() + minutes * 60;
		for (int i = last; i < dataSet.size(); i++)
			if (dataSet.get(i).getTime() >= t)
				return dataSet.get(i).getPulse();
		return 0;
	}

	/**
	 * Uses the bike's coefficients to work out the power of points recorded without one. Weights
	 * in kg, height in m.
	 */
	public void setBikeAndBiker(Hashtable<String, String> bikeData, double bikeMass, double weight, double height) {
		// The model gets biker plus bike mass; only points handled by addStat afterwards get
		// derived power, and addStat skips points that already hold one.
		bikePower = new BikePower(bikeData, bikeMass + weight, height);
		bikerWeight = (int)Math.round(weight);
		// Stored in cm, e.g. 1.80 m gives 180.
		bikerHeight = (int)Math.round(height * 100);
	}

	private static String hms(int sec) {
		// Hours do not wrap at a day: 3725 s gives 01:02:05 and 90000 s gives 25:00:00.
		return String.format("%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
	}

	private String format(String pattern, Date d) {
		// A new formatter per call, using the default locale and time zone rather than those of
		// startDate.
		return new SimpleDateFormat(pattern).format(d);
	}

	/** "dd.MM.yyyy HH:mm:ss" of the given seconds since 1970. */
	public String getDateTimeSinceStart(long sec) {
		return format("dd.MM.yyyy HH:mm:ss", new Date(sec * 1000));
	}

	/** "dd.MM.yyyy" */
	public String getStartDate() {
		return format("dd.MM.yyyy", startDate.getTime());
	}

	/** "HH:mm:ss" */
	public String getStartTime() {
		return format("HH:mm:ss", startDate.getTime());
	}

	public Date getDateTour() {
		return startDate.getTime();
	}

	public Calendar getStartCalendar() {
		// The tour's own Calendar, not a copy; changing it shifts the start strings and the dates
		// of points added later.
		return startDate;
	}

	public long getStartDateTimeInSec() {
		// Whole seconds, the milliseconds dropped.
		return startDate.getTimeInMillis() / 1000;
	}

	public void setStartDate(Calendar startDate) {
		this.startDate = startDate;
	}

	/** Riding time "hh:mm:ss". */
	public String getLengthOfTrip() {
		return hms(lengthOfTrip);
	}

	public int getLengthOfTripInSec() {
		return lengthOfTrip;
	}

	public void setLengthOfTrip(int sec) {
		lengthOfTrip = sec;
	}

	/** Recording time "hh:mm:ss". */
	public String getRecTime() {
		return hms(recTime);
	}

	public int getRecTimeInSec() {
		return recTime;
	}

	public void setRecTime(int sec) {
		recTime = sec;
	}

	/** km */
	public float getDist() {
		return distMeter / 1000f;
	}

	public int getDistMeter() {
		return distMeter;
	}

	public void setDistMeter(int distMeter) {
		this.distMeter = distMeter;
	}

	/** km/h over the riding time, or the recording time without one */
	public float getSpeedAvg() {
		// E.g. 36000 m over 3600 s riding time gives 36.0 km/h; 0 when both times are 0.
		int t = lengthOfTrip > 0 ? lengthOfTrip : recTime;
		return t > 0 ? distMeter * 3.6f / t : 0;
	}

	/** km/h */
	public float getSpeedMax() {
		// Stored in m/s, e.g. 10.0 gives 36.0.
		return (float)(speedMax * 3.6);
	}

	/** m/s */
	public void setSpeedMax(double speedMax) {
		this.speedMax = speedMax;
	}

	public float getRiseAvg() {
		return (float)riseAvg;
	}

	public float getRiseMax() {
		// In percent, unlike the fraction held as each point's gradient.
		return (float)riseMax;
	}

	public int getAltUp() {
		return altUp;
	}

	public void setAltUp(int altUp) {
		this.altUp = altUp;
	}

	public int getAltDown() {
		return altDown;
	}

	public void setAltDown(int altDown) {
		this.altDown = altDown;
	}

	public int getAltMax() {
		return altMax;
	}

	public void setAltMax(int altMax) {
		this.altMax = altMax;
	}

	public int getAltMin() {
		return altMin;
	}

	public void setAltMin(int altMin) {
		this.altMin = altMin;
	}

	public int getPulseAvg() {
		return pulseAvg;
	}

	public void setPulseAvg(int pulseAvg) {
		this.pulseAvg = pulseAvg;
	}

	public int getPulseMax() {
		return pulseMax;
	}

	public void setPulseMax(int pulseMax) {
		this.pulseMax = pulseMax;
	}

	public int getCadenceAvg() {
		return cadenceAvg;
	}

	public void setCadenceAvg(int cadenceAvg) {
		this.cadenceAvg = cadenceAvg;
	}

	public int getCadenceMax() {
		return cadenceMax;
	}

	public int getPowerAvg() {
		return powerAvg;
	}

	public void setPowerAvg(int powerAvg) {
		this.powerAvg = powerAvg;
	}

	public int getPowerMax() {
		return powerMax;
	}

	public int getTempAvg() {
		return tempAvg;
	}

	public void setTempAvg(int tempAvg) {
		this.tempAvg = tempAvg;
	}

	public int getTempMax() {
		return tempMax;
	}

	public Vector<TrackPoint> getDataSet() {
		// The live Vector; points added to it directly enter the statistics only through
		// recalcStatistics.
		return dataSet;
	}

	public ArrayList<Marker> getMarker() {
		return marker;
	}

	/** Adds a marker. */
	public void setMarker(Marker m) {
		marker.add(m);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(String startPoint) {
		this.startPoint = startPoint;
	}

	public String getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getEquip() {
		return equip;
	}

	public void setEquip(String equip) {
		this.equip = equip;
	}

	public String getTrainArea() {
		return trainArea;
	}

	public void setTrainArea(String trainArea) {
		this.trainArea = trainArea;
	}

	public String getExportFileName() {
		return exportFileName;
	}

	public void setExportFileName(String exportFileName) {
		this.exportFileName = exportFileName;
	}

	public String getCCDevice() {
		return ccDevice;
	}

	public void setCCDevice(String ccDevice) {
		this.ccDevice = ccDevice;
	}

	public LinkedHashMap<String, CCSetting> getCCSettings() {
		return ccSettings;
	}

	public void setCCSettings(LinkedHashMap<String, CCSetting> ccSettings) {
		this.ccSettings = ccSettings;
	}

	public int getStartAlt() {
		return startAlt;
	}

	public void setStartAlt(int startAlt) {
		this.startAlt = startAlt;
	}

	public int getStartPulse() {
		return startPulse;
	}

	public int getStartOdometer() {
		return startOdometer;
	}

	/** Recording interval in s. */
	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getAltThreshold() {
		return altThreshold;
	}

	public void setAltThreshold(int altThreshold) {
		this.altThreshold = altThreshold;
	}

	public int getDistThreshold() {
		return distThreshold;
	}

	public void setDistThreshold(int distThreshold) {
		this.distThreshold = distThreshold;
	}

	public String getBikerFirstname() {
		return bikerFirstname;
	}

	public void setBikerFirstname(String bikerFirstname) {
		this.bikerFirstname = bikerFirstname;
	}

	public String getBikerLastname() {
		return bikerLastname;
	}

	public void setBikerLastname(String bikerLastname) {
		this.bikerLastname = bikerLastname;
	}

	public String getBikerBirthday() {
		return bikerBirthday;
	}

	public void setBikerBirthday(String bikerBirthday) {
		this.bikerBirthday = bikerBirthday;
	}

	public String getBikerHomelocation() {
		return bikerHomelocation;
	}

	public void setBikerHomelocation(String bikerHomelocation) {
		this.bikerHomelocation = bikerHomelocation;
	}

	public String getBikerOrg() {
		return bikerOrg;
	}

	public void setBikerOrg(String bikerOrg) {
		this.bikerOrg = bikerOrg;
	}

	public int getBikerPulseMax() {
		return bikerPulseMax;
	}

	public void setBikerPulseMax(int bikerPulseMax) {
		this.bikerPulseMax = bikerPulseMax;
	}

	public int getBikerPulseMin() {
		return bikerPulseMin;
	}

	public void setBikerPulseMin(int bikerPulseMin) {
		this.bikerPulseMin = bikerPulseMin;
	}

	/** kg */
	public int getBikerWeight() {
		return bikerWeight;
	}

	public void setBikerWeight(int bikerWeight) {
		this.bikerWeight = bikerWeight;
	}

	/** cm */
	public int getBikerHeight() {
		return bikerHeight;
	}

	public void setBikerHeight(int bikerHeight) {
		this.bikerHeight = bikerHeight;
	}
}
