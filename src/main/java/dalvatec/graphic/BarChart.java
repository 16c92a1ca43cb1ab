package dalvatec.graphic;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Bars side by side in each x slot, one per series, on a common y scale.
 */
public class BarChart extends Chart {

	public BarChart(ChartPanel panel, String labels) {
		super(panel, labels);
	}

	/** Adds a second y scale on the right with ten times the values, for series stored in tenths. */
	public void setYAxisFactor10(boolean b) {
		factor10 = b;
	}

	@Override
	protected void drawData(Graphics2D g, Rectangle r, int n, double min, double max) {
		int k = series.size();
		int bw = Math.max(1, (int) (0.8 * r.width / n / Math.max(1, k)));
		int zero = valueY(r, 0, min, max);
		for (int j = 0; j < k; j++) {
			Series s = series.elementAt(j);
			for (int i = 0; i < s.values.length; i++) {
				int x = slotX(r, n, i) - bw * k / 2 + j * bw;
				int y = valueY(r, s.values[i], min, max);
				setFill(g, s.color, Math.min(y, zero), Math.max(y, zero), 230);
				g.fillRect(x, Math.min(y, zero), bw, Math.abs(zero - y));
				g.setColor(s.color.darker());
				g.drawRect(x, Math.min(y, zero), bw, Math.abs(zero - y));
			}
		}
	}
}
