package dalvatec.datamodel;

import dalvatec.util.Utils;

/**
 * Records and period sums of the shown tours. TourLogsData.createStatistic fills the fields,
 * Overview shows them through the getters, which return display texts.
 */
public class BestPerfData {
	// sums: current week, month, year and all tours
	public float kmWeek, kmMonth, kmYear, kmInsg;
	public int hmWeek, hmMonth, hmYear, hmInsg;
	// best single tour: distance, climb, time [s], average speed, pulse, top speed, altitude
	public float kmMax, maxTm, maxAvs, maxSpeed;
	public int hmMax, maxHF, maxMnt;
	// best week, month and year, best yearly average per tour
	public float maxKmKW, maxKmMon, maxKmYear, avKm, avHm;
	public int maxHmKW, maxHmMon, maxHmYear;
	// scale of the weekly training hours [h]
	private int maxKWt;

	/**
	 * Clears the sums and the single tour records. The week, month and year records and the
	 * current week's sums are set apart by createStatistic and stay.
	 */
	public void resetValues() {
		kmMonth = kmYear = kmInsg = 0;
		hmMonth = hmYear = hmInsg = 0;
		kmMax = maxTm = maxAvs = maxSpeed = avKm = avHm = 0;
		hmMax = maxHF = maxMnt = 0;
	}

	public int getMaxKWt() {
		return maxKWt;
	}

	public void setMaxKWt(int maxKWt) {
		this.maxKWt = maxKWt;
	}

	public String getKmWeek() { return Utils.formatFloat(kmWeek); }
	public String getKmMonth() { return Utils.formatFloat(kmMonth); }
	public String getKmYear() { return Utils.formatFloat(kmYear); }
	public String getKmInsg() { return Utils.formatFloat(kmInsg); }
	public String getHmWeek() { return String.valueOf(hmWeek); }
	public String getHmMonth() { return String.valueOf(hmMonth); }
	public String getHmYear() { return String.valueOf(hmYear); }
	public String getHmInsg() { return String.valueOf(hmInsg); }

	public String getKmMax() { return Utils.formatFloat(kmMax); }
	public String getMaxKmWeek() { return Utils.formatFloat(maxKmKW); }
	public String getMaxKmMonth() { return Utils.formatFloat(maxKmMon); }
	public String getMaxKmYear() { return Utils.formatFloat(maxKmYear); }
	public String getAvKm() { return Utils.formatFloat(avKm); }
	public String getHmMax() { return String.valueOf(hmMax); }
	public String getMaxHmWeek() { return String.valueOf(maxHmKW); }
	public String getMaxHmMonth() { return String.valueOf(maxHmMon); }
	public String getMaxHmYear() { return String.valueOf(maxHmYear); }
	public String getAvHm() { return String.valueOf((int) avHm); }

	public String getMaxTm() { return Utils.formatTmSec((int) maxTm); }
	public String getMaxHF() { return String.valueOf(maxHF); }
	public String getMaxSpeed() { return Utils.formatFloat(maxSpeed); }
	public String getMaxMnt() { return String.valueOf(maxMnt); }

	/**
	 * Type 0 gives km/h, any other type min/km, where the start value 1000 (no tour) shows as 0.
	 */
	public String getMaxAvs(int avsType) {
		if (avsType == 0) {
			return Utils.formatDouble(maxAvs);
		}
		return Utils.formatAVS(maxAvs >= 1000 ? 0 : maxAvs);
	}
}
