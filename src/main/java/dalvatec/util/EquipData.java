package dalvatec.util;

import java.util.Hashtable;

/**
 * One bike or other equipment, from its ini section: the coefficients of the power calculation,
 * the mass in kg, the wheel roll-out in mm, chain wheels and sprockets (comma separated), the
 * activity, category and assignment, and the rejected and default flags. A key missing in the
 * section reads as its default.
 */
public class EquipData implements Cloneable {
	private static final Hashtable<String, String> DEFAULTS = new Hashtable<String, String>();
	static {
		String[] kv = { "weight", "12", "crCoeff", "0.008", "cwCoeff", "0.6", "cwaCoeff", "0.18", "cmCoeff", "1.03",
				"sinCoeff", "1.0", "activity", "Bike", "category", "", "assignment", "", "wheeldiameter", "2133",
				"chainwheels", "39,53", "sprockets", "11,12,13,14,15,16,17,19,21,23", "rejected", "false", "default", "false" };
		for (int i = 0; i < kv.length; i += 2) DEFAULTS.put(kv[i], kv[i + 1]);
	}

	private String name;
	private Hashtable<String, String> data;

	/** An equipment with the default values. */
	public EquipData(String name) {
		this(name, new Hashtable<String, String>(DEFAULTS));
	}

	public EquipData(String name, Hashtable<String, String> data) {
		this.name = name;
		this.data = data;
	}

	private String get(String key) {
		String value = data.get(key);
		return value != null ? value : DEFAULTS.get(key);
	}

	private double getDouble(String key) {
		return Double.parseDouble(get(key));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The key/value table of the ini section itself. */
	public Hashtable<String, String> getData() {
		return data;
	}

	public void setData(Hashtable<String, String> data) {
		this.data = data;
	}

	public double getMass() {
		return getDouble("weight");
	}

	public double getCrCoeff() {
		return getDouble("crCoeff");
	}

	public double getCwCoeff() {
		return getDouble("cwCoeff");
	}

	public double getCwaCoeff() {
		return getDouble("cwaCoeff");
	}

	public double getCmCoeff() {
		return getDouble("cmCoeff");
	}

	public double getSinCoeff() {
		return getDouble("sinCoeff");
	}

	public String getActivity() {
		return get("activity");
	}

	public String getCategory() {
		return get("category");
	}

	public String getAssignment() {
		return get("assignment");
	}

	public int getWheeldiameter() {
		return (int) getDouble("wheeldiameter");
	}

	public void setWheeldiameter(int mm) {
		data.put("wheeldiameter", String.valueOf(mm));
	}

	public String getChainwheels() {
		return get("chainwheels");
	}

	public void setChainwheels(String chainwheels) {
		data.put("chainwheels", chainwheels);
	}

	public String getSprockets() {
		return get("sprockets");
	}

	public void setSprockets(String sprockets) {
		data.put("sprockets", sprockets);
	}

	public boolean isRejected() {
		return get("rejected").equals("true");
	}

	public boolean isDefaultEquip() {
		return get("default").equals("true");
	}

	public void setDefaultEquip(boolean isDefault) {
		data.put("default", String.valueOf(isDefault));
	}

	/** A copy with its own data table. */
	@Override
	public Object clone() {
		return new EquipData(name, new Hashtable<String, String>(data));
	}

	@Override
	public String toString() {
		return name;
	}
}
