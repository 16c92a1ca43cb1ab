/*
 * Holds one recorded activity: an ordered list of track points, a separate list of course points,
 * and descriptive fields. Summary figures such as distance, climb, time, speed and heart rate are
 * computed on demand by scanning the track points, and most of these scans skip points whose
 * latitude or longitude is exactly zero. Time, maximum speed, and average and maximum pulse can
 * instead be preset through the realTm, maxSPD and realAvgPulse/realMaxPulse setters; a positive
 * preset is returned in place of the computed value.
 */
package dalvatec.gps;

import dalvatec.tour.TrackPoint;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class Track {
	public enum TrackMode { UNDEF, FUG, TXT, OVL, GPX, GPXRTE, HTM, KML, XML, TCX, CRS };

	private boolean visible = true;
	private String filename;
	private String activity = "";
	private String equipment = "";
	private TrackMode mode = TrackMode.UNDEF;
	private String name;

	private Calendar date;
	private double realTm = 0.0;
	private double maxSPD = 0.0;
	private double realAvgPulse = 0.0;
	private double realMaxPulse = 0.0;
	/**
	 * Climb cached by getHm(int); 0.0 means not yet computed, so getHm() scans again.
	 */
	private double hm = 0.0;

	private Vector<TrackPoint> trackPts;
	/**
	 * Course points live in their own list: size(), getTrackPt, remove and all statistics refer to
	 * trackPts only, and course points are reached through the CoursePt methods.
	 */
	private Vector<TrackPoint> coursePts;

	public Track() {
		name = "";
		trackPts = new Vector<TrackPoint>();
		coursePts = new Vector<TrackPoint>();
		// The default date is the current time in a Calendar set up for the German locale.
		date = Calendar.getInstance(Locale.GERMANY);
	}

	public void addTrackPt(String pLat, String pLon, String pAlt, String pCalendarStr) {
		trackPts.addElement(new TrackPoint(pLat, pLon, pAlt, pCalendarStr));
	}
	
	public void addTrackPt(String pLat, String pLon, String pAlt, Calendar pCalendar) {
		trackPts.addElement(new TrackPoint(pLat, pLon, pAlt, pCalendar));
	}
	
	public void addCoursePt(String pLat, String pLon, String pAlt, String pName,
			Calendar pCalendar, int pType) {
		TrackPoint tp = new TrackPoint(pLat, pLon, pAlt, pCalendar);
		tp.setName(pName);
		tp.setType(pType);
		coursePts.addElement(tp);
	}
	
	public void addCoursePt(String pLat, String pLon, String pAlt, String pName,
			Calendar pCalendar, int pType, double pDst) {
		TrackPoint tp = new TrackPoint(pLat, pLon, pAlt, pCalendar);
		tp.setName(pName);
		tp.setType(pType);
		tp.setDist((int)pDst);
		coursePts.addElement(tp);
	}
	
	public void addCoursePt(TrackPoint cp) {
		coursePts.add(cp);
	}
	
	public void setCoursePt(int i,TrackPoint cp) {
		coursePts.set(i, cp);
	}
	
	public void setTrackPt(int i,TrackPoint tp) {
		trackPts.set(i, tp);
	}
	
	/**
	 * Only the exact string "0" is replaced, so "0.0" passes through, and the first point of a
	 * track keeps its 0.
	 */
	public void addTrackPt(String pLat, String pLon, String pDist, String pAlt, 
			Calendar pCalendar, String pPulse, String pCad) {
		// a pulse of 0 is replaced by the previous point's pulse
		if (pPulse!=null && pPulse.equals("0") && trackPts.size() > 0) {
			pPulse=String.valueOf(trackPts.get(trackPts.size()-1).getPulse());
		}
		trackPts.addElement(new TrackPoint(pLat, pLon, pDist, pAlt, pCalendar, pPulse, pCad));
	}
	
	public void addTrackPt(String pLat, String pLon, String pDist, String pAlt, 
			Calendar pCalendar, String pPulse, String pCad, String pPow, String pTemp,String pName) {
		// a pulse of 0 is replaced by the previous point's pulse
		if (pPulse!=null && pPulse.equals("0") && trackPts.size() > 0) {
			pPulse=String.valueOf(trackPts.get(trackPts.size()-1).getPulse());
		}
		trackPts.addElement(new TrackPoint(pLat, pLon, pDist, pAlt, pCalendar, pPulse, pCad, pPow, pTemp,pName));
	}
	
	public void addTrackPt(TrackPoint wp) {
		trackPts.addElement(wp);
	}
	
	public int size() {
		return trackPts.size();
	}

	public int coursePointSize() {
		return coursePts.size();
	}

	public TrackPoint getTrackPt(int pIdx) {
		return trackPts.get(pIdx);
	}

	public TrackPoint getCoursePt(int pIdx) {
		return coursePts.get(pIdx);
	}
	
	/**
	 * Appends the other track's point references after any existing points, so both tracks then
	 * share the same TrackPoint objects; name, date, filename, activity, equipment and hm are not
	 * copied.
	 */
	public void copyFrom(Track pAddTrack) {
		this.setMode(pAddTrack.getMode());
		for (int i = 0; i < pAddTrack.size(); i++) {
			addTrackPt(pAddTrack.getTrackPt(i));
		}
		for (int c = 0; c < pAddTrack.coursePointSize(); c++) {
			addCoursePt(pAddTrack.getCoursePt(c));
		}
		this.setMaxSPD(pAddTrack.getMaxSPD());
		this.setRealAvgPulse(pAddTrack.getRealAvgPulse());
		this.setRealMaxPulse(pAddTrack.getRealMaxPulse());
		this.setRealTm(pAddTrack.getRealTm());
	}
	
	public double getMinLat() {
		// Starting at 999.99999, an empty track returns that value, unlike getMaxLat which returns
		// 0.0.
		double act = 999.99999d;
		Enumeration<TrackPoint> w = trackPts.elements(); 
		while (w.hasMoreElements()) { 
			TrackPoint tmpTrackPoint = w.nextElement();  
			if (act > tmpTrackPoint.getLat()) {
				act = tmpTrackPoint.getLat();
			}
		}
		return act;
	}

	public double getMinLon() {
		double act = 999.99999d;
		Enumeration<TrackPoint> w = trackPts.elements(); 
		while (w.hasMoreElements()) { 
			TrackPoint tmpTrackPoint = w.nextElement();
			if (act > tmpTrackPoint.getLon()) {
				act = tmpTrackPoint.getLon();
			}
		}
		return act;
	}

	public double getMaxLat() {
		// An empty track returns 0.0.
		double act = trackPts.isEmpty() ? 0.0d : -999.99999d;
		Enumeration<TrackPoint> w = trackPts.elements(); 
		while (w.hasMoreElements()) { 
			TrackPoint tmpTrackPoint = w.nextElement();
			if (act < tmpTrackPoint.getLat()) {
				act = tmpTrackPoint.getLat();
			}
		}
		return act;
	}

	public double getMaxLon() {
		// As in getMaxLat, an empty track returns 0.0.
		double act = trackPts.isEmpty() ? 0.0d : -999.99999d;
		Enumeration<TrackPoint> w = trackPts.elements(); 
		while (w.hasMoreElements()) { 
			TrackPoint tmpTrackPoint = w.nextElement();
			if (act < tmpTrackPoint.getLon()) {
				act = tmpTrackPoint.getLon();
			}
		}
		return act;
	}

	public void out() {
		Enumeration<TrackPoint> w = trackPts.elements(); 
		while (w.hasMoreElements()) { 
			TrackPoint tmpTrackPoint = w.nextElement();
			tmpTrackPoint.toString();
		}
	}

	public void removeAllTrackPts() {
		trackPts.clear();
	}
	
	public void removeAllCoursePts() {
		coursePts.clear();
	}
	
	public void remove(int pIdx) {
		trackPts.remove(pIdx);
	}

	public void removeCoursePt(int pIdx) {
		coursePts.remove(pIdx);
	}
	
	public void setName(String pName) {
		this.name = pName;
	}

	public String getName() {
		return this.name;
	}

	public void setDate(Calendar pDate) {
		this.date = pDate;
	}
	
	public Calendar getDate() {
		return this.date;
	}

	public double getDst() {
		return getRealDst()/1000.0;
	}
	
	public double getRealDst() {
		return getDistanceTo(size());
	}
	
	/**
	 * Adds GeoUtils.getDist between consecutive non-zero points among the first to points; a point
	 * carrying its own non-zero distance replaces the running sum, so that value is taken as
	 * cumulative. Legs of 100 and 120, then a point with dist 500, then a leg of 50 give 550.
	 */
	public double getDistanceTo(int to) {
		TrackPoint last = null;
		double dst = 0.0d;
		for (int i = 0; i < to; i++) {
			TrackPoint actTP = getTrackPt(i);
			if (actTP.getLat() == 0 || actTP.getLon() == 0) {
				continue;
			}
			if (last != null) {
				if (actTP.getDist() == 0) {
					dst += GeoUtils.getDist(last, actTP);
				} else {
					dst = actTP.getDist();
				}
			}
			last = actTP;
		}
		return dst;
	}
	
	public double getDstAbs() {
		// Divides the last point's stored distance by 1000; on an empty track get(-1) throws
		// ArrayIndexOutOfBoundsException.
		TrackPoint actTP = getTrackPt(size()-1);
		return actTP.getDist()/1000.0;
	}

	public double getHm() {
		// A computed climb of exactly 0.0 is not cached, so a flat track is rescanned on every
		// call.
		if (hm == 0.0) { 
			return getHm(3);
		} else {
			return hm;
		}
	}
	
	/**
	 * Climb with a dead band: altitude steps accumulate in incAltSum and are added to hm only once
	 * the sum exceeds altdiff. With altdiff 3, steps of +2, +2 add 4, while +2, -1, +2 leave 3
	 * pending and add nothing yet. Each call also overwrites the cached hm.
	 */
	public double getHm(int altdiff) {
		TrackPoint last = null;
		int incAltSum = 0;
		int dAlt;
		hm = 0.0;
		
		for (int i = 0; i < size(); i++) {
			TrackPoint actTP = getTrackPt(i);
			if (actTP.getLat() == 0 || actTP.getLon() == 0) {
				continue;
			}
			if (last != null) {
				// only count a climb once the accumulated rise exceeds altdiff meters;
				// an accumulated drop beyond altdiff resets the sum
				dAlt = actTP.getAlt() - last.getAlt();
				incAltSum += dAlt;
				if (incAltSum > altdiff) {
					hm += incAltSum;
					incAltSum = 0;
				}
				if (incAltSum * -1 > altdiff) {
					incAltSum = 0;
				}
			}
			last = actTP;
		}
		return hm;
	}
	
	public double getMaxSpeed() {
		// A preset maximum speed above zero is returned without scanning the points.
		if (maxSPD > 0.0) {
			return maxSPD;
		}
		double max = 0.0d;
		for (int i = 0; i < size(); i++) {
			TrackPoint actTP = getTrackPt(i);
			if (actTP.getLat() == 0 || actTP.getLon() == 0) {
				continue;
			}
			if (actTP.getSpeed() > max) {
				max = actTP.getSpeed();
			}		
		}
		return max;
	}
	
	public double getMaxHm() {
		double maxHm = 0.0d;
		for (int i = 0; i < size(); i++) {
			TrackPoint actTP = getTrackPt(i);
			if (actTP.getLat() == 0 || actTP.getLon() == 0) {
				continue;
			}
			if (actTP.getAlt() > maxHm) {
				maxHm = actTP.getAlt();
			}		
		}
		return maxHm;
	}
	
	/**
	 * Unlike the other scans, the first point counts even when its coordinates are zero.
	 */
	public double getStartHm() {
		if (size() > 0) {
			return getTrackPt(0).getAlt();
		}
		return 0.0d;
	}
	
	/**
	 * Sums the seconds between consecutive non-zero points; since last stays on the previous kept
	 * point, time across skipped points still counts in full.
	 */
	public double getTm() {
		if (realTm > 0) return realTm;
		TrackPoint last = null;
		double tm = 0.0d;
		for (int i = 0; i < size(); i++) {
			TrackPoint actTP = getTrackPt(i);
			if (actTP.getLat() == 0.0d
					|| actTP.getLon() == 0.0d) {
				continue;
			}
			if (last != null) {
				tm += (double)(actTP.getDateTimeInSec() - last.getDateTimeInSec());
			}
			last = actTP;
		}
		return tm;
	}
	
	/**
	 * Averages temperature only over points with a positive pulse, so points without pulse are
	 * left out even when they carry a temperature.
	 */
	public double getAVTemp() {               
		double temp = 0.0d;
		int tempCnt = 0;
		for (int i = 0; i < size(); i++) {
			if (getTrackPt(i).getPulse() > 0) {
				temp += getTrackPt(i).getTemp();
				tempCnt++;
			}
		}
		if (tempCnt > 0) {
			temp = temp / tempCnt;
		}
		
		return temp;
	}
	
	public double getAVHeartRate() {
		// Points with pulse 0 are left out of the average; with none positive the result is 0.0.
		if (realAvgPulse > 0) return realAvgPulse;
		
		double pulse = 0.0d;
		int pulseCnt = 0;
		for (int i = 0; i < size(); i++) {
			if (getTrackPt(i).getPulse() > 0) {
				pulse += getTrackPt(i).getPulse();
				pulseCnt++;
			}
		}
		if (pulseCnt > 0) {
			pulse = pulse / pulseCnt;
		}
		return pulse;
	}
	
	public double getMaxHeartRate() {
		if (realMaxPulse > 0) return realMaxPulse;
		
		double maxPulse = 0.0d;
		for (int i = 0; i < size(); i++) {
			if (getTrackPt(i).getPulse() > maxPulse) {
				maxPulse = getTrackPt(i).getPulse();
			}
		}
		return maxPulse;
	}

	/**
	 * Zero-pulse points are not filtered here, so any pulse-0 point makes the result 0.0; the 999
	 * check is hit only by an empty track or pulses all at 999 or above.
	 */
	public double getMinHeartRate() {
		double minPulse = 999;
		for (int i = 0; i < size(); i++) {
			if (getTrackPt(i).getPulse() < minPulse) {
				minPulse = getTrackPt(i).getPulse();
			}
		}
		if (minPulse == 999) {
			return 0.0d;
		}
		return minPulse;
	}
	
	/**
	 * Like the pulse average, only positive readings count and none gives 0.0; getAVCadence works
	 * the same way.
	 */
	public double getAVPower() {
		double watts = 0.0d;
		int wattsCnt = 0;
		for (int i = 0; i < size(); i++) {
			if (getTrackPt(i).getPower() > 0) {
				watts += getTrackPt(i).getPower();
				wattsCnt++;
			}
		}
		if (wattsCnt > 0) {
			watts = watts / wattsCnt;
		}
		return watts;
	}	
	
	public double getAVCadence() {
		double cad = 0.0d;
		int cadCnt = 0;
		for (int i = 0; i < size(); i++) {
			if (getTrackPt(i).getCadence() > 0) {
				cad += getTrackPt(i).getCadence();
				cadCnt++;
			}
		}
		if (cadCnt > 0) {
			cad = cad / cadCnt;
		}
		return cad;
	}
	
	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public TrackMode getMode() {
		return mode;
	}

	public void setMode(TrackMode mode) {
		this.mode = mode;
	}

	public double getRealTm() {
		return realTm;
	}

	public void setRealTm(double realTm) {
		this.realTm = realTm;
	}
	
	public double getMaxSPD() {
		return maxSPD;
	}
	
	public void setMaxSPD(double maxSPD) {
		this.maxSPD = maxSPD;
	}

	public double getRealAvgPulse() {
		return realAvgPulse;
	}

	public void setRealAvgPulse(double realAvgPulse) {
		this.realAvgPulse = realAvgPulse;
	}

	public double getRealMaxPulse() {
		return realMaxPulse;
	}

	public void setRealMaxPulse(double realMaxPulse) {
		this.realMaxPulse = realMaxPulse;
	}

	public String getEquipment() {
		return equipment;
	}

	public void setEquipment(String equipment) {
		this.equipment = equipment;
	}
	


}
