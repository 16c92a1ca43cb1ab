package dalvatec.train;

import java.util.Hashtable;

/**
 * Training minutes per training area, summed over the tours of one week.
 */
public class TrainData {
	/** position in the tour list where the following week starts, 0 if unknown */
	public int index = 0;
	/** minutes in all areas */
	public float total = 0;
	private Hashtable<String, Float> minutes = new Hashtable<String, Float>();

	/**
	 * Adds the minutes of one tour to its area.
	 */
	public void set(String area, float min) {
		minutes.put(area, get(area) + min);
		total += min;
	}

	public float get(String area) {
		Float min = minutes.get(area);
		return (min == null) ? 0 : min.floatValue();
	}
}
