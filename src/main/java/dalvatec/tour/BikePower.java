package dalvatec.tour;

import java.util.Hashtable;

/**
 * Power needed to ride a distance with a given climb in a given time, from the equipment's
 * coefficients (keys of its ini section): crCoeff rolling resistance, cwCoeff air drag, cwaCoeff
 * frontal area per m^2 of body surface, sinCoeff climbing factor, cmCoeff mechanical losses.
 */
public class BikePower {
	private static final double G = 9.81;
	private double cr, cw, cwa, sin, cm;
	private double mass, height;
	private double rollResPower, airResPower, climbPower;

	/**
	 * @param data   equipment coefficients
	 * @param mass   biker and equipment in kg
	 * @param height biker in m
	 */
	public BikePower(Hashtable<String, String> data, double mass, double height) {
		cr = coeff(data, "crCoeff", 0.008);
		cw = coeff(data, "cwCoeff", 0.6);
		cwa = coeff(data, "cwaCoeff", 0.18);
		sin = coeff(data, "sinCoeff", 1.0);
		cm = coeff(data, "cmCoeff", 1.03);
		this.mass = mass;
		this.height = height;
	}

	private static double coeff(Hashtable<String, String> data, String key, double def) {
		try {
			return Double.parseDouble(data.get(key).replace(',', '.'));
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * Average power in W over sec seconds for dist m with climb hm m (negative downhill), at
	 * altitude alt m and temp degrees C; the cadence has no part in this model. The total is never
	 * below 0.
	 */
	public double calcPower(int alt, int temp, int cadence, double sec, double dist, double hm) {
		if (sec <= 0) return rollResPower = airResPower = climbPower = 0;
		double v = dist / sec;
		// air density from temperature and barometric height
		double rho = 1.293 * 273.15 / (273.15 + temp) * Math.exp(-alt / 8400.0);
		// body surface (Du Bois) times the frontal area coefficient
		double area = cwa * 0.007184 * Math.pow(mass, 0.425) * Math.pow(height * 100, 0.725);
		rollResPower = cr * mass * G * v;
		airResPower = 0.5 * rho * cw * area * v * v * v;
		climbPower = sin * mass * G * hm / sec;
		return Math.max(0, (rollResPower + airResPower + climbPower) * cm);
	}

	public double getRollResPower() {
		return rollResPower;
	}

	public double getAirResPower() {
		return airResPower;
	}

	public double getClimbPower() {
		return climbPower;
	}
}
