package dalvatec.tour;

/**
 * A marked place of a tour: time in s since the start, dist in m, alt in m, date as text.
 */
public class Marker {
	private int time;
	private String date;
	private String desc;
	private int dist;
	private int pulse;
	private int alt;
	private int temp;
	private int type;

	public Marker(int time, String date, String desc, int dist, int pulse, int alt, int temp, int type) {
		this.time = time;
		this.date = date;
		this.desc = desc;
		this.dist = dist;
		this.pulse = pulse;
		this.alt = alt;
		this.temp = temp;
		this.type = type;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getDist() {
		return dist;
	}

	public void setDist(int dist) {
		this.dist = dist;
	}

	public int getPulse() {
		return pulse;
	}

	public int getAlt() {
		return alt;
	}

	public int getTemp() {
		return temp;
	}

	public int getType() {
		return type;
	}
}
