/*
 * Builds a 2×2 grid of JFreeChart histograms over a tour's track points: pulse, speed, gradient
 * and power. The constructor adds four empty sub-panels and fixes the number-format locale from
 * the user's language. update() then gives each sub-panel a titled border showing the tour average
 * and a fresh chart from createHistogramChart. That method collects one value per track point,
 * splits them into 50 bars and marks the average with a dashed crosshair. Nothing is plotted until
 * update() runs, and it must run again after the tour changes.
 */
package dalvatec.cdm;

import dalvatec.graphic.UIColors;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.tour.Tour;
import dalvatec.tour.TrackPoint;
import dalvatec.ui.UIUtils;
import dalvatec.util.Utils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.GridLayout;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.statistics.HistogramDataset;

/**
 * Panel with histogram charts
 * <li> creates the Tour analysis
 */
public class TourAnalysis extends JPanel
{
	private static final long	 serialVersionUID	= -3841822231046362853L;

	/* Type constants */
	public static final int TYPE_PULSE         = 1;
	/**
	 * Histogram type codes for createHistogramChart; an unknown code leaves every value at 0 in a
	 * single bin.
	 */
	public static final int TYPE_SPEED         = 2;
	public static final int TYPE_GRAD          = 3;
	public static final int TYPE_POWER         = 4;

	// private static constants
	private static final float[] dashs = { 5f, 2f };

	private Settings	 settings;
	private Localizer	 local;
	/**
	 * Static, so every instance formats with the locale set by the most recent constructor.
	 */
	private static Locale	   loc;
	private Tour		 tour;

	private JPanel jPanelHistPulse = new JPanel();
	private JPanel jPanelHistGrad = new JPanel();
	private JPanel jPanelHistSpeed = new JPanel();
	private JPanel jPanelHistPower = new JPanel();
	
	/**
	 * Constructor
	 * @param settings
	 *            Settings instance
	 * @param local
	 *            Localizer instance
	 * @param tour
	 *            current tour
	 */
	public TourAnalysis(Settings settings, Localizer local, Tour tour)
	{
		this.settings = settings;
		this.local = local;
		this.tour = tour;

		// Built from the language alone, which decides the decimal separator used in titles and
		// axis labels.
		loc = new Locale(settings.getUserLanguage());

		// Two rows by two columns with a 3-pixel horizontal gap; the add order below puts pulse
		// and speed on top and gradient and power below.
		this.setLayout(new GridLayout(2, 2, 3, 0));

		this.add(jPanelHistPulse);
		this.add(jPanelHistSpeed);
		this.add(jPanelHistGrad);
		this.add(jPanelHistPower);
	}

	/**
	 * Replaces the tour, then rebuilds all four charts from it.
	 */
	public void update(Tour tour)
	{
		this.tour = tour;
		update();
	}

	/**
	 * Updates plotting panels
	 */
	public void update()
	{
		// Averages in the border titles show exactly one decimal, e.g. 23.456 as "23.5".
		NumberFormat nf = NumberFormat.getNumberInstance(loc);
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);

		// Indices 0, 1, 2 and 4 are used below, so the settings must hold at least five colours.
		Vector<Color> colors = settings.getColors();

		/*
		 * chart panel for pulse
		 */
		jPanelHistPulse.setBorder(UIUtils.createTitledEtchedBorder(
				local.getBundleStr("cte.Pane.TitleEvalPulse").replaceFirst(
						"@avg", String.valueOf(tour.getPulseAvg())), TitledBorder.LEFT,
				Color.black));
		jPanelHistPulse.setLayout(new BorderLayout());
		// Clearing first makes repeated updates replace the chart instead of stacking new ones in
		// the panel.
		jPanelHistPulse.removeAll();
		jPanelHistPulse.add(createHistogramChart(TYPE_PULSE, colors.get(0),
				tour.getPulseAvg()));

		/*
		 * chart panel for speed
		 */
		jPanelHistSpeed.setBorder(UIUtils.createTitledEtchedBorder(
				local.getBundleStr("cte.Pane.TitleEvalSpeed").replaceFirst(
						"@avg", nf.format(tour.getSpeedAvg())), TitledBorder.LEFT, Color.black));
		jPanelHistSpeed.setLayout(new BorderLayout());
		jPanelHistSpeed.removeAll();
		jPanelHistSpeed.add(createHistogramChart(TYPE_SPEED, colors.get(1),
				tour.getSpeedAvg()));

		/*
		 * chart panel for gradient
		 */
		jPanelHistGrad.setBorder(UIUtils.createTitledEtchedBorder(
				local.getBundleStr("cte.Pane.TitleEvalGrad").replaceFirst(
						"@avg", nf.format(tour.getRiseAvg())), TitledBorder.LEFT, Color.black));
		jPanelHistGrad.setLayout(new BorderLayout());
		jPanelHistGrad.removeAll();
		jPanelHistGrad.add(createHistogramChart(TYPE_GRAD, colors.get(2),
				tour.getRiseAvg()));

		/*
		 * chart panel for power
		 */
		jPanelHistPower.setBorder(UIUtils.createTitledEtchedBorder(
				local.getBundleStr("cte.Pane.TitleEvalPower").replaceFirst(
						"@avg", String.valueOf(tour.getPowerAvg())), TitledBorder.LEFT,
				Color.black));
		jPanelHistPower.setLayout(new BorderLayout());
		jPanelHistPower.removeAll();
		jPanelHistPower.add(createHistogramChart(TYPE_POWER, colors.get(4),
				tour.getPowerAvg()));
	}

	// ==================== CHARTS ==================================================
	public JPanel createHistogramChart(int histType, java.awt.Color color,
			double avg)
	{
		// Formats the bin width for the axis label with one or two decimals, e.g. 2.0 or 0.35.
		NumberFormat nf = NumberFormat.getNumberInstance(loc);
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(2);

		HistogramDataset dataset = new HistogramDataset();

		double[] arrayOfValue = new double[tour.getDataSet().size()];
		String xAxisLabel = "";
		String yAxisLabel = "#";
		// Stays 1 when the data set is empty or the type is unknown.
		int bins = 1;

		// setup data
		for (int i = 0; i < tour.getDataSet().size(); i++)
		{
			switch (histType)
			{
			case TYPE_PULSE:
				arrayOfValue[i] = tour.getDataSet().get(i).getPulse();
				xAxisLabel = local.getBundleStr("cte.Pane.AxisPulse");
				bins = 50;
				break;
			case TYPE_SPEED:
				arrayOfValue[i] = (tour.getDataSet().get(i).getSpeed()) * 3.6;
				xAxisLabel = local.getBundleStr("cte.Pane.AxisSpeed");
				bins = 50;
				break;
			case TYPE_GRAD:
				// Gradient is multiplied by 100, so 0.05 is plotted as 5.
				arrayOfValue[i] = tour.getDataSet().get(i).getGrad() * 100;
				xAxisLabel = local.getBundleStr("cte.Pane.AxisGradient");
				bins = 50;
				break;
			case TYPE_POWER:
				arrayOfValue[i] = tour.getDataSet().get(i).getPower();
				xAxisLabel = local.getBundleStr("cte.Pane.AxisPower");
				bins = 50;
				break;
			default:
				break;
			}
		}

		// The dataset derives its bin edges from the minimum and maximum of these values.
		dataset.addSeries(0, arrayOfValue, bins);

		// calculate bin width
		double minimum = Utils.getMinimum(arrayOfValue);
		double maximum = Utils.getMaximum(arrayOfValue);
		// Same range split into the same number of bins: values from 80 to 180 in 50 bins give a
		// width of 2.0, shown in the x-axis label.
		double binWidth = (maximum - minimum) / bins;

		NumberAxis xAxis = new NumberAxis(xAxisLabel + "   ("
				+ local.getBundleStr("cte.Pane.AxisRange") + " "
				+ nf.format(binWidth) + ")");
		// Lets the axis fit the data range instead of stretching down to zero, e.g. for pulses
		// from 100 to 180.
		xAxis.setAutoRangeIncludesZero(false);
		ValueAxis yAxis = new NumberAxis(yAxisLabel);

		XYItemRenderer renderer = new XYBarRenderer();
		renderer.setBaseToolTipGenerator(new StandardXYToolTipGenerator());

		XYPlot plot = new XYPlot(dataset, xAxis, yAxis, renderer);
		plot.setOrientation(PlotOrientation.VERTICAL);
		plot.setDomainZeroBaselineVisible(true);
		plot.setRangeZeroBaselineVisible(true);

		// Null title and false for the legend flag: the panel border carries the title and the
		// single series needs no legend.
		JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT,
				plot, false);

		chart.setAntiAlias(true);
		chart.setTextAntiAlias(true);

		plot.setDomainPannable(true);
		plot.setRangePannable(true);
		plot.setForegroundAlpha(0.85f);

		plot.setDomainCrosshairVisible(true);
		// Unlocked, so the dashed line sits exactly at the given average rather than snapping to
		// the nearest bar.
		plot.setDomainCrosshairLockedOnData(false);
		plot.setDomainCrosshairStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_ROUND, 1.0f, dashs, 0.0f));
		plot.setDomainCrosshairValue(avg);

		NumberAxis localNumberAxis = (NumberAxis) plot.getRangeAxis();
		// Integer tick units, because the y axis counts track points per bin.
		localNumberAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

		// The cast holds because the plot was built with the XYBarRenderer created above.
		XYBarRenderer localXYBarRenderer = (XYBarRenderer) plot.getRenderer();
		localXYBarRenderer.setDrawBarOutline(true);
		localXYBarRenderer.setBarPainter(new StandardXYBarPainter());
		localXYBarRenderer.setShadowVisible(false);

		GradientPaint gp = new GradientPaint(0.0f, 0.0f, java.awt.Color.lightGray,
				0.0f, 0.0f, color);
		// Series 0 is the only series added to the dataset.
		localXYBarRenderer.setSeriesPaint(0, gp);

		plot.setBackgroundPaint(UIColors.ColorBackgroundPanel);

		// ChartPanel is a JPanel, so the caller can add it directly to a sub-panel's BorderLayout.
		return new ChartPanel(chart);
	}
}
