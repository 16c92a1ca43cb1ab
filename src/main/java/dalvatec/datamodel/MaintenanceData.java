package dalvatec.datamodel;

import dalvatec.util.Utils;

/**
 * One entry of the maintenance log: a maintenance done (type 0) or an alarm (type 1) that is due
 * once the equipment has been ridden the given distance since the last maintenance of its kind.
 */
public class MaintenanceData {
	public String date = "";    // dd.mm.yyyy
	public String equip = "";
	public String reason = "";
	public String comment = "";
	private int type = 0;
	private int distance = 0;   // alarm distance [km]

	public MaintenanceData() {
	}

	public MaintenanceData(MaintenanceData d) {
		date = d.date;
		equip = d.equip;
		reason = d.reason;
		comment = d.comment;
		type = d.type;
		distance = d.distance;
	}

	private int datePart(int idx) {
		return Integer.parseInt(date.split("\\.")[idx].trim());
	}

	public int getDayInt() {
		return datePart(0);
	}

	public int getMonthInt() {
		return datePart(1);
	}

	public int getYearInt() {
		return datePart(2);
	}

	/**
	 * "5.3.2021" gives "05.03.2021".
	 */
	public String formatDate(String d) {
		return Utils.formatDate(d);
	}

	public boolean isEqual(MaintenanceData d) {
		return date.equals(d.date) && equip.equals(d.equip) && reason.equals(d.reason)
				&& comment.equals(d.comment) && type == d.type && distance == d.distance;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
}
