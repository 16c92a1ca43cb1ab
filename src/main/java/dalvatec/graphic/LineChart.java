package dalvatec.graphic;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Lines through the values of each series on a common y scale.
 */
public class LineChart extends Chart {
	private boolean showSymbol = true;
	/** In temperature mode the values come raised by this offset; the y labels take it off again. */
	private int tempOffset = 0;
	/** Height of the y axis in value units; 0 fits it to the values. */
	private int maxY = 0;

	public LineChart(ChartPanel panel, String labels) {
		super(panel, labels);
	}

	public void setShowSymbol(boolean b) {
		showSymbol = b;
	}

	public void showLegendAtAxis(boolean b) {
		legendAtAxis = b;
	}

	/** The legend starts at least this many pixels from the left edge. */
	public void setMinTitleOffset(int x) {
		minTitleOffset = x;
	}

	public void setTemperatureMode(boolean b, int offset) {
		tempOffset = b ? offset : 0;
	}

	public void setMaxY(int y) {
		maxY = y;
	}

	@Override
	protected double[] range() {
		double[] rg = super.range();
		if (maxY > 0) {
			rg[1] = rg[0] + maxY;
			rg[2] = niceStep(maxY / 7.0);
		}
		return rg;
	}

	@Override
	protected String yLabel(double v, double step) {
		return format(v - tempOffset, step);
	}

	@Override
	protected void drawData(Graphics2D g, Rectangle r, int n, double min, double max) {
		for (Series s : series) {
			g.setColor(s.color);
			for (int i = 0; i < s.values.length; i++) {
				int x = slotX(r, n, i), y = valueY(r, s.values[i], min, max);
				if (i > 0)
					g.drawLine(slotX(r, n, i - 1), valueY(r, s.values[i - 1], min, max), x, y);
				if (showSymbol)
					g.fillOval(x - 2, y - 2, 5, 5);
			}
		}
	}
}
