package dalvatec.graphic;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Filled curves, each scaled to its own maximum. The front series is drawn last and owns the y
 * axis; a mouse click brings the next series to the front.
 */
public class AreaChart extends Chart {
	private int front;

	/**
	 * @param front index of the series shown in front first
	 */
	public AreaChart(ChartPanel panel, String labels, int front) {
		super(panel, labels);
		this.front = front;
	}

	private Series frontSeries() {
		return series.elementAt(Math.min(front, series.size() - 1));
	}

	@Override
	void clicked() {
		if (series.size() > 0) {
			front = (front + 1) % series.size();
			panel.repaint();
		}
	}

	@Override
	protected double[] range() {
		return niceRange(0, frontSeries().max);
	}

	@Override
	protected Color yLabelColor(Color text) {
		return frontSeries().color;
	}

	@Override
	protected String yLabel(double v, double step) {
		return format(v, step) + " " + frontSeries().unit;
	}

	@Override
	protected void drawData(Graphics2D g, Rectangle r, int n, double min, double max) {
		Series fs = frontSeries();
		for (int k = 0; k <= series.size(); k++) {
			Series s = k < series.size() ? series.elementAt(k) : fs;
			if (s == fs && k < series.size())
				continue;
			double top = s == fs ? max : niceRange(0, s.max)[1];
			Polygon p = new Polygon();
			p.addPoint(slotX(r, n, 0), r.y + r.height);
			for (int i = 0; i < s.values.length; i++)
				p.addPoint(slotX(r, n, i), valueY(r, s.values[i], 0, top));
			p.addPoint(slotX(r, n, Math.max(0, s.values.length - 1)), r.y + r.height);
			setFill(g, s.color, r.y, r.y + r.height, s == fs ? 200 : 90);
			g.fillPolygon(p);
			g.setColor(s.color);
			g.setStroke(new BasicStroke(s == fs ? 2 : 1));
			g.drawPolygon(p);
		}
		g.setStroke(new BasicStroke(1));
	}
}
