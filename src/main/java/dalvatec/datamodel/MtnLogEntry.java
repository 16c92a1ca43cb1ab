package dalvatec.datamodel;

import java.time.LocalDate;
import java.util.Calendar;

/**
 * One period between two maintenances with the distance, climb and time ridden in it. The period
 * starts at midnight of the maintenance day and ends where the next one starts, or with today.
 */
public class MtnLogEntry {
	private String date;
	private String comment;
	private Calendar from;
	private Calendar to;
	private float dst = 0;      // [km]
	private int hm = 0;         // [m]
	private int tm = 0;         // [s]
	private int days = 0;
	private boolean initEntry = true;

	public MtnLogEntry(MaintenanceData m) {
		date = m.date;
		comment = m.comment;
		from = Calendar.getInstance();
		from.clear();
		from.set(m.getYearInt(), m.getMonthInt() - 1, m.getDayInt());
		to = Calendar.getInstance();
		to.set(Calendar.HOUR_OF_DAY, 23);
		to.set(Calendar.MINUTE, 59);
		to.set(Calendar.SECOND, 59);
		to.set(Calendar.MILLISECOND, 999);
		calcDays();
	}

	public void addValues(float argDst, int argHm, int argTm) {
		dst += argDst;
		hm += argHm;
		tm += argTm;
	}

	/**
	 * Whole calendar days from the start to the end of the period.
	 */
	public void calcDays() {
		days = (int) (day(to) - day(from));
	}

	private static long day(Calendar c) {
		return LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)).toEpochDay();
	}

	public void setEndDate(Calendar end) {
		to = end;
		calcDays();
	}

	public String getComment() {
		return comment;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Calendar getFrom() {
		return from;
	}

	public void setFrom(Calendar from) {
		this.from = from;
	}

	public Calendar getTo() {
		return to;
	}

	public int getDays() {
		return days;
	}

	public float getDst() {
		return dst;
	}

	public int getHm() {
		return hm;
	}

	public int getTm() {
		return tm;
	}

	public boolean isInitEntry() {
		return initEntry;
	}

	public void setInitEntry(boolean initEntry) {
		this.initEntry = initEntry;
	}
}
