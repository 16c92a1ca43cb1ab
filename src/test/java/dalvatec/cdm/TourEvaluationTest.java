/*
 * Builds a tour of four records and checks the time percentages that TourEvaluation.shares gives
 * to pulse bands and speed bands. Each band is a string of the form name;low,high;color.
 */
package dalvatec.cdm;

import static org.junit.Assert.assertArrayEquals;

import dalvatec.tour.Tour;

import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import org.junit.Test;

public class TourEvaluationTest {
	@Test
	public void sharesOfTimePerBand() {
		Tour tour = new Tour("t", 0, 0, 0, Locale.GERMANY);
		// pulse 130 for 60 s, 150 for 120 s, 170 for 60 s; speed 5, 2.5, 0 m/s
		tour.addAbsRecord(0, 0, 100, 0, 0, 0, 0, 0, 0);
		tour.addAbsRecord(300, 0, 130, 0, 0, 0, 60, 0, 0);
		tour.addAbsRecord(600, 0, 150, 0, 0, 0, 180, 0, 0);
		tour.addAbsRecord(600, 0, 170, 0, 0, 0, 240, 0, 0);
		Vector<String> pulse = new Vector<String>(Arrays.asList("low;0,140;#0000ff", "mid;140,160;#00ff00", "high;160,250;#ff0000"));
		assertArrayEquals(new double[] { 25, 50, 25 }, TourEvaluation.shares(tour, pulse, TourAnalysis.TYPE_PULSE), 1e-9);
		Vector<String> speed = new Vector<String>(Arrays.asList("slow;0,10;#0000ff", "fast;10,100;#ff0000"));
		// In km/h the speeds are 18, 9 and 0. The 120 s at 9 km/h and the 60 s at 0 km/h make 180
		// of the 240 s, which is 75 percent slow and 25 percent fast.
		assertArrayEquals(new double[] { 75, 25 }, TourEvaluation.shares(tour, speed, TourAnalysis.TYPE_SPEED), 1e-9);
	}
}
