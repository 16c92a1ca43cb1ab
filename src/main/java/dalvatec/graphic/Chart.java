package dalvatec.graphic;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Vector;

/**
 * Base of the self-drawn charts: x-axis labels, value series, y scale, legend and note. A
 * ChartPanel keeps the chart it was last given and draws it on every paint.
 */
public abstract class Chart {
	protected ChartPanel panel;
	/** Labels of the x slots; with none, the slots are numbered from 1. */
	protected String[] xLabels;
	protected Vector<Series> series = new Vector<Series>();
	protected Color bgColor = new Color(110, 110, 110);
	protected boolean gradient = true;
	private String note = "";
	protected int minTitleOffset = 0;
	protected boolean legendAtAxis = false;
	protected boolean factor10 = false;

	/** One line of values with its name, unit and colour. */
	static class Series {
		String name, unit;
		Color color;
		double[] values;
		double max;

		Series(String name, String unit, Color color, double[] values) {
			this.name = name;
			this.unit = unit;
			this.color = color;
			this.values = values;
			for (double v : values)
				max = Math.max(max, v);
		}
	}

	/**
	 * @param panel the panel this chart is painted on
	 * @param labels x-axis labels separated by ',' or ';', or empty for numbered slots
	 */
	protected Chart(ChartPanel panel, String labels) {
		this.panel = panel;
		xLabels = (labels == null || labels.trim().length() == 0) ? new String[0] : labels.split("[,;]");
	}

	public void addValues(String name, String unit, Color color, double[] values) {
		series.addElement(new Series(name, unit, color, values));
	}

	public void setBgColor(Color c) {
		bgColor = c;
	}

	public void showColorGradient(boolean b) {
		gradient = b;
	}

	public void setNote(String text) {
		note = text;
	}

	/** Called on a mouse click on the panel. */
	void clicked() {
	}

	/** Number of x slots: the longest series or the number of labels. */
	protected int slots() {
		int n = xLabels.length;
		for (Series s : series)
			n = Math.max(n, s.values.length);
		return n;
	}

	/** The lower and upper end of the y axis. */
	protected double[] range() {
		double min = 0, max = 0;
		for (Series s : series)
			for (double v : s.values) {
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		return niceRange(min, max);
	}

	static double[] niceRange(double min, double max) {
		double step = niceStep((max - min) / 5);
		double lo = Math.floor(min / step) * step, hi = Math.ceil(max / step) * step;
		return new double[] { lo, hi > lo ? hi : lo + 5 * step, step };
	}

	/** Rounds up to 1, 2, 2.5 or 5 times a power of ten; 0 or less gives 1. */
	static double niceStep(double x) {
		if (x <= 0)
			return 1;
		double p = Math.pow(10, Math.floor(Math.log10(x)));
		double f = x / p;
		return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 2.5 ? 2.5 : f <= 5 ? 5 : 10) * p;
	}

	/** x position of the centre of slot i. */
	protected static int slotX(Rectangle r, int n, int i) {
		return r.x + (int) ((i + 0.5) * r.width / n);
	}

	protected static int valueY(Rectangle r, double v, double min, double max) {
		return r.y + r.height - (int) ((v - min) / (max - min) * r.height);
	}

	protected Color textColor() {
		return (bgColor.getRed() + bgColor.getGreen() + bgColor.getBlue()) / 3 < 128 ? Color.white : Color.black;
	}

	/** Fill colour of an area or bar spanning y from top to bottom. */
	protected void setFill(Graphics2D g, Color c, int top, int bottom, int alpha) {
		Color c1 = new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
		if (gradient)
			g.setPaint(new GradientPaint(0, top, c1, 0, bottom, new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha / 4)));
		else
			g.setColor(c1);
	}

	static String format(double v, double step) {
		return step >= 1 && step % 1 == 0 ? String.valueOf(Math.round(v)) : String.format("%.1f", v);
	}

	/** Draws the whole chart into a w x h area. */
	void draw(Graphics2D g, int w, int h) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setFont(new Font("SansSerif", Font.PLAIN, 10));
		FontMetrics fm = g.getFontMetrics();
		g.setColor(bgColor);
		g.fillRect(0, 0, w, h);
		Rectangle r = new Rectangle(55, 25, w - 75 - (factor10 ? 40 : 0), h - 45 - (note.length() > 0 ? 12 : 0));
		int n = slots();
		if (r.width <= 0 || r.height <= 0 || n == 0 || series.isEmpty())
			return;
		double[] rg = range();
		Color text = textColor();
		// grid and y labels
		for (double v = rg[0]; v <= rg[1] + rg[2] / 2; v += rg[2]) {
			int y = valueY(r, v, rg[0], rg[1]);
			g.setColor(bgColor.brighter());
			g.drawLine(r.x, y, r.x + r.width, y);
			g.setColor(yLabelColor(text));
			String s = yLabel(v, rg[2]);
			g.drawString(s, r.x - 4 - fm.stringWidth(s), y + 4);
			if (factor10) {
				g.drawString(format(v * 10, rg[2] * 10), r.x + r.width + 4, y + 4);
			}
		}
		// x labels, thinned out so that they do not overlap
		g.setColor(text);
		int step = Math.max(1, (fm.stringWidth("0000") + 6) * n / r.width + 1);
		for (int i = 0; i < n; i += step) {
			String s = i < xLabels.length ? xLabels[i].trim() : String.valueOf(i + 1);
			g.drawString(s, slotX(r, n, i) - fm.stringWidth(s) / 2, r.y + r.height + 14);
		}
		drawData(g, r, n, rg[0], rg[1]);
		g.setColor(text);
		g.drawLine(r.x, r.y, r.x, r.y + r.height);
		g.drawLine(r.x, valueY(r, Math.max(rg[0], 0), rg[0], rg[1]), r.x + r.width, valueY(r, Math.max(rg[0], 0), rg[0], rg[1]));
		// legend: in one line above the plot, or one entry per line along the y axis
		int x = Math.max(r.x, minTitleOffset), y = 15;
		for (Series s : series) {
			if (legendAtAxis) {
				x = r.x + 6;
				y += 14;
			}
			g.setColor(s.color);
			g.fillRect(x, y - 8, 8, 8);
			g.setColor(text);
			g.drawString(s.name, x + 12, y);
			x += fm.stringWidth(s.name) + 28;
		}
		if (note.length() > 0)
			g.drawString(note, w - 10 - fm.stringWidth(note), h - 6);
	}

	protected Color yLabelColor(Color text) {
		return text;
	}

	protected String yLabel(double v, double step) {
		return format(v, step);
	}

	/** Draws the series into the plot area r with n slots and the y range min to max. */
	protected abstract void drawData(Graphics2D g, Rectangle r, int n, double min, double max);
}
