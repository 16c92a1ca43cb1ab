package dalvatec.datamodel;

/**
 * One tour of a cyclist's log database (see CyclistsLog): date, distance in 1/100 km, time,
 * average heart rate, training event, equipment, activity and a comment carrying tab-separated
 * maxSpeed, hm, maxhm, maxhr, cadence and minhr.
 */
public class CyclLogRecord {
	public int dd, mm, yy;
	public int distance;
	public int tmh, tmm, tms;
	public int heartrate;
	public String name = "";
	public String evtStr = "";
	public String equStr = "";
	public String actStr = "";
	public String comment = "";
}
