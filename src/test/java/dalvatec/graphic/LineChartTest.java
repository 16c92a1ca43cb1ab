package dalvatec.graphic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Test;

public class LineChartTest {
	/** Report 17 hands the temperatures raised by 30 (model's getUnitList "temp"). */
	@Test
	public void temperatureModeLabelsTheRaisedValuesInDegrees() {
		LineChart chart = new LineChart(new ChartPanel(), "");
		chart.setTemperatureMode(true, 30);
		chart.setMaxY(70);
		chart.addValues("t", "C", Color.orange, new double[] { 38, 52, 57, 32 });
		double[] rg = chart.range();
		assertArrayEquals(new double[] { 0, 70, 10 }, rg, 0);
		assertEquals("-30", chart.yLabel(rg[0], rg[2]));
		assertEquals("40", chart.yLabel(rg[1], rg[2]));
	}

	/** A maximum around twelve gives the step 2.5, so the labels keep the half. */
	@Test
	public void halfStepLabelsMatchTheirGridLines() {
		LineChart chart = new LineChart(new ChartPanel(), "");
		chart.addValues("km", "km", Color.blue, new double[] { 3, 7, 12, 9 });
		double[] rg = chart.range();
		assertEquals(2.5, rg[2], 0);
		assertEquals(String.format("%.1f", 7.5), chart.yLabel(7.5, rg[2]));
	}
}
