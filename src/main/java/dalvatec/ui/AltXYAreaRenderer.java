package dalvatec.ui;

import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;

/**
 * Area renderer for altitude profiles: the area reaches down to the bottom of the plot (not to
 * zero), a gradient fill paint runs from the top of the plot (first colour) to its bottom, and the
 * profile line is drawn with the series stroke and outline paint when outline is on. Each item is
 * drawn as the slice from the previous item and gets a vertical strip as tool tip hot spot.
 */
public class AltXYAreaRenderer extends XYAreaRenderer {

	private static final long serialVersionUID = 3405981322571620383L;

	@Override
	public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea, PlotRenderingInfo info,
			XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item,
			CrosshairState crosshairState, int pass) {
		if (!isSeriesVisible(series)) {
			return;
		}
		RectangleEdge xEdge = plot.getDomainAxisEdge();
		RectangleEdge yEdge = plot.getRangeAxisEdge();
		double x = domainAxis.valueToJava2D(dataset.getXValue(series, item), dataArea, xEdge);
		double y = rangeAxis.valueToJava2D(dataset.getYValue(series, item), dataArea, yEdge);
		if (state.getEntityCollection() != null) {
			addEntity(state.getEntityCollection(), new Rectangle2D.Double(x - 1, dataArea.getMinY(), 2,
					dataArea.getHeight()), dataset, series, item, x, y);
		}
		if (item == 0) {
			return;
		}
		// one slice from the previous item down to the bottom of the plot
		double x0 = domainAxis.valueToJava2D(dataset.getXValue(series, item - 1), dataArea, xEdge);
		double y0 = rangeAxis.valueToJava2D(dataset.getYValue(series, item - 1), dataArea, yEdge);
		GeneralPath area = new GeneralPath();
		area.moveTo(x0, y0);
		area.lineTo(x, y);
		area.lineTo(x, dataArea.getMaxY());
		area.lineTo(x0, dataArea.getMaxY());
		area.closePath();
		Paint paint = lookupSeriesFillPaint(series);
		if (paint instanceof GradientPaint) {
			GradientPaint gp = (GradientPaint) paint;
			paint = new GradientPaint(0f, (float) dataArea.getMinY(), gp.getColor1(), 0f, (float) dataArea.getMaxY(),
					gp.getColor2());
		}
		g2.setPaint(paint);
		g2.fill(area);
		if (isOutline()) {
			g2.setStroke(lookupSeriesStroke(series));
			g2.setPaint(lookupSeriesOutlinePaint(series));
			g2.draw(new Line2D.Double(x0, y0, x, y));
		}
	}
}
