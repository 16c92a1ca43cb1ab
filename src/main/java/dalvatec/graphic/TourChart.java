package dalvatec.graphic;

import dalvatec.core.DalvaTec;
import dalvatec.gpsviewer.GPSViewer;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.tour.Marker;
import dalvatec.tour.Tour;
import dalvatec.tour.TrackPoint;
import dalvatec.ui.AltXYAreaRenderer;
import dalvatec.ui.ProfileXYToolTipGenerator;
import dalvatec.ui.UIUtils;
import dalvatec.ui.X2YDataset;
import dalvatec.ui.X2YSeries;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeEventType;
import org.jfree.chart.event.ChartChangeListener;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.chart.event.ChartProgressListener;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.Range;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

/**
 * This class generates and shows series of tour data (altitude, pulse rate,
 * cadence, speed, performance and temperature) and gradient
 */
public class TourChart extends org.jfree.chart.ChartPanel implements ChartChangeListener, ChartProgressListener {

	private static final long serialVersionUID = -1719543700630601842L;

	/**
	 * These constants are also the dataset, renderer and range axis indexes of the plot.
	 * CHART_TYPE_MAX is the number of types and the offset of the comparison tour slots, so
	 * comparison pulse sits at index 8.
	 */
	public static final int CHART_TYPE_ALT = 0;
	public static final int CHART_TYPE_PULSE = 1;
	public static final int CHART_TYPE_CAD = 2;
	public static final int CHART_TYPE_SPEED = 3;
	public static final int CHART_TYPE_POWER = 4;
	public static final int CHART_TYPE_TEMP = 5;
	public static final int CHART_TYPE_GRAD = 6;
	public static final int CHART_TYPE_MAX = 7;

	/**
	 * A pointer angle of -72 degrees.
	 */
	private static final double markerAngle = - Math.PI / 2.5;
	/**
	 * Dash pattern of 5 units drawn, 2 units blank.
	 */
	private static final float[] dashs = { 5, 2 };

	private static Localizer local;
	private static Settings settings;

	private String[] chartRangeType;
	private String[] chartRangeUnit;
	private String[] chartDomainType;
	private String[] chartDomainUnit;

	private static JFreeChart chart;

	private ValueAxis xAxis2;
	private DateAxis xAxis1;

	private Tour tour;
	private Tour cmpTour;

	private JScrollBar jSBTourChart;
	private AdjustmentListener chartAdjustLstnr;
	private JSlider jSCmpTour;
	private JToggleButton jTBDiagramPulseArea;

	/**
	 * true puts kilometres on the domain axis, false puts elapsed time.
	 */
	private boolean displayDist = true;		// X-Axis
	private boolean displayMarks = true;
	private boolean showHFarea = false;
	private int pulseMin = 120;				// heart frequency area
	private int pulseMax = 180;				// heart frequency area

	private XYPlot xyPlot;
	private AltXYAreaRenderer altRenderer;

	private X2YDataset[] dataset;
	// dataset for comparison tour
	private X2YDataset[] cmpTourDs;

	// visibility of datasets, toggled by menu item
	private boolean[] seriesVisible;

	private boolean toggleAxis = true;

	private boolean showAllRanges = true;

	private double domainCrosshairValue = 0;

	/**
	 * Constructor TourChart(tour)
	 */
	public TourChart(Tour tour) {
		// Without a parent there is no scrollbar, comparison slider or pulse area button to keep
		// in sync.
		this(tour, null, false, 120, 180, false);
	}

	/**
	 * Constructor TourChart(tour, boolean)
	 */
	public TourChart(Tour tour, boolean showAllRanges) {
		this(tour, null, false, 120, 180, showAllRanges);
	}

	/**
	 * Constructor TourChart(tour)
	 * 
	 * @param tour
	 * @param parent (GPSViewer, TourPanel)
	 * @param showHFarea
	 * @param pulseMin
	 * @param pulseMax
	 */
	public TourChart(Tour tour, Component parent, boolean showHFarea, int pulseMin, int pulseMax) {
		this(tour, parent, showHFarea, pulseMin, pulseMax, true);
	}

	/**
	 * Constructor TourChart(tour)
	 * 
	 * @param tour
	 * @param parent (GPSViewer, TourPanel)
	 * @param showHFarea
	 * @param pulseMin
	 * @param pulseMax
	 * @param showAllRanges
	 */
	public TourChart(Tour tour, Component parent, boolean showHFarea, int pulseMin, int pulseMax, boolean showAllRanges) {
		super(chart);

		setTour(tour);

		settings = DalvaTec.getSettings();
		local = Settings.getLocal();

		chartRangeType = local.getBundleStr("tourChart.rangeTypes").split(";");
		chartRangeUnit = local.getBundleStr("tourChart.rangeUnits").split(";");
		chartDomainType = local.getBundleStr("tourChart.domainTypes").split(";");
		chartDomainUnit = local.getBundleStr("tourChart.domainUnits").split(";");

		// Both arrays always have one slot per chart type, but when showAllRanges is false only
		// slot 0 is filled.
		dataset = new X2YDataset[CHART_TYPE_MAX];
		cmpTourDs = new X2YDataset[CHART_TYPE_MAX];

		if (parent != null) {
			String className = parent.getClass().getName();
			className = className.substring(className.lastIndexOf(".") + 1);
			// The parent is matched by simple class name only, so a parent of any other class is
			// given no scrollbar, slider or button.
			if (className.equals("GPSViewer")) {
				jSBTourChart = ((GPSViewer)parent).getjSBTourChart();
			} else if (className.equals("TourPanel")) {
				jTBDiagramPulseArea = ((TourPanel)parent).getjTBDiagramPulseArea();
				jSBTourChart = ((TourPanel)parent).getjSBTourChart();
				jSCmpTour = ((TourPanel)parent).getjSCmpTour();
			} else {
				jTBDiagramPulseArea = null;
				jSBTourChart = null;
				jSCmpTour = null;
			}
		} else {
			jTBDiagramPulseArea = null;
			jSBTourChart = null;
			jSCmpTour = null;
		}

		this.showHFarea = showHFarea;
		this.pulseMin = pulseMin;
		this.pulseMax = pulseMax;
		this.showAllRanges = showAllRanges;

		// get visibility of datasets, toggled by menu item
		seriesVisible = settings.getSeriesVisible();

		// exclude X2 (distance) axis for very short tours or no distance
		if (tour.getRecTimeInSec() < 60 || tour.getDistMeter() == 0) {
			displayDist = false;
		}

		setChart(createChart());
		setDefaultDirectoryForSaveAs(new File(settings.getDataDirectory()));

		setDomainZoomable(true);
		setRangeZoomable(false);

		// synchronize chart range with scrollbar position while tracking
		if (jSBTourChart != null) {
			jSBTourChart.addAdjustmentListener(chartAdjustLstnr = new AdjustmentListener() {
				@Override
				public void adjustmentValueChanged(AdjustmentEvent e) {
					// Only dragging the thumb (TRACK) moves the axis. Scrollbar units are metres
					// in distance mode, so value 2500 with extent 1000 shows 2.5 to 3.5 km. In
					// time mode they are seconds and are multiplied by 1000 because the date axis
					// works in milliseconds.
					if (e.getAdjustmentType() == AdjustmentEvent.TRACK) {
						if (isDisplayDist()) {
							Range oldRange = xAxis2.getRange();
							Range newRange = new Range((double)jSBTourChart.getValue() / 1000,
													   (double)(jSBTourChart.getValue() + jSBTourChart.getVisibleAmount()) / 1000);
							if (oldRange != newRange) {
								xAxis2.setRange(newRange);
							}
						} else {
							Range oldRange = xAxis1.getRange();
							Range newRange = new Range((double)jSBTourChart.getValue() * 1000,
													   (double)(jSBTourChart.getValue() + jSBTourChart.getVisibleAmount()) * 1000);
							if (oldRange != newRange) {
								xAxis1.setRange(newRange);
							}
						}
					}
				}
			});
		}
		
		// translate comparison tour datasets by slider position
		if (jSCmpTour != null) {
			jSCmpTour.getModel().addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					if (cmpTour == null) {
						return;
					}
					int i = jSCmpTour.getValue();
					double transOffset = 0;
					if (isDisplayDist()) {
						// Each slider step shifts every comparison dataset by half the comparison
						// tour's distance or recorded time, so a slider value of 2 shifts by the
						// whole length.
						transOffset = (cmpTour.getDist() / 2.0 * (double) i) / 1000;
					} else {
						transOffset = cmpTour.getRecTimeInSec() / 2.0 * (double) i;
					}
					for (int j = 0; j < CHART_TYPE_MAX; j++) {
						if (cmpTourDs[j] != null) {
							cmpTourDs[j].setTranslate(transOffset);
						}
					}
				}
			});
		}
	}

	/**
	 * Creates a new diagram from tour data
	 */
	@SuppressWarnings("deprecation")
	private JFreeChart createChart() {

		// calculate maximum and minimum values and steps
		int graphFactor;
		int pointMax;
		int pointMin;

		// abscissa 2, altitude more obvious present distance in abscissa
		xAxis2 = new NumberAxis(chartDomainType[0] + " - " + chartDomainUnit[0]);
		xAxis2.setLowerBound(0.0f); // Werte normalerweise in Kilometern
		xAxis2.setUpperBound(tour.getDist()); // in Kilometern
		xAxis2.setLabelFont(new Font(xAxis2.getLabelFont().getName(), Font.BOLD, xAxis2.getLabelFont().getSize()));

		// abscissa 1
		xAxis1 = new DateAxis(chartDomainType[1] + " - " + chartDomainUnit[1]);

		// Values normally in normal date format
		Date startDate = new Date(0L);
		// Time is plotted as milliseconds from the epoch, so the axis spans 0 to the recorded
		// duration. For example, 3600 s gives 0 to 3600000 ms.
		Date stopDate = new Date(tour.getRecTimeInSec() * 1000);
		xAxis1.setMinimumDate(startDate);
		xAxis1.setMaximumDate(stopDate);
		
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
		// GMT is needed because the values are durations; a local zone would shift every label by
		// its offset, and 0 would not read 00:00:00.
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		xAxis1.setDateFormatOverride(df);

		xAxis1.setLabelFont(new Font(xAxis1.getLabelFont().getName(), Font.BOLD, xAxis1.getLabelFont().getSize()));

		// Check maximum and minimum altitude points, dimensioning and scaling
		graphFactor = 200;
		pointMax = tour.getAltMax();
		pointMin = tour.getAltMin();

		// Rounds the top up to the next multiple of 200. 1234 becomes 1400, and an exact 1400
		// still becomes 1600, so the peak always has headroom.
		pointMax += (graphFactor - (pointMax % graphFactor));
		if (pointMin < 0) {
			// altitude is posible below 0
			pointMin -= ((graphFactor / 10) - (pointMin % (graphFactor / 10)));
		} else {
			// Rounds down to a multiple of 200, so 345 becomes 200.
			pointMin = pointMin - pointMin % graphFactor;
		}

		// ordinate altitude or maybe temperature (opposition to intensity)
		NumberAxis yAxis = UIUtils.createNumberAxis(chartRangeType[0], chartRangeUnit[0], UIColors.ColorEarth, NumberAxis
				.createIntegerTickUnits(), (double) pointMin, (double) pointMax);

		// define color area, shadows, "outlines"
		altRenderer = new AltXYAreaRenderer();

		Paint p0 = new GradientPaint(0f, 0f, UIColors.ColorPeakAlpha192, 0f, 0f, UIColors.ColorEarthAlpha192);

		altRenderer.setSeriesFillPaint(0, p0);
		altRenderer.setOutline(true);
		altRenderer.setSeriesOutlinePaint(0, UIColors.ColorEarth);
		altRenderer.setSeriesStroke(0, new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.9f,
				new float[] {0.9f, 1.0f}, 1.0f));
		dataset[0] = new X2YDataset(createX2YSeries(getTour(), CHART_TYPE_ALT, false));

		// default display in kilometers, comfort has set by menu item!
		if (isDisplayDist()) {
			dataset[0].setUseX1(false);
			xyPlot = new XYPlot(dataset[0], xAxis2, yAxis, altRenderer);
		} else {
			dataset[0].setUseX1(true);
			xyPlot = new XYPlot(dataset[0], xAxis1, yAxis, altRenderer);
		}

		// assign altRenderer to datasets
		altRenderer.setSeriesVisible(0, new Boolean(seriesVisible[0]));

		// display range axis standard visible singel series
		if (showAllRanges) {
			xyPlot.getRangeAxis(0).setVisible(seriesVisible[0]);
		} else {
			xyPlot.getRangeAxis(0).setVisible(false);
			xyPlot.getRangeAxis(0).setLabel(null);
		}

		// FORWARD draws dataset 0, the altitude area, first, so the line series appear on top of
		// it.
		xyPlot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
		// pan alone of category axis (x/time)
		xyPlot.setDomainPannable(true);
		xyPlot.setRangePannable(false);
		// no background colour
		xyPlot.setBackgroundPaint(null);
		// plot orientation
		xyPlot.setOrientation(PlotOrientation.VERTICAL);
		// set offset for Axis e.g. for top
		xyPlot.setAxisOffset(new RectangleInsets(5d, 5d, 5d, 5d));

		// Use crosshair for display of ordinate axis
		xyPlot.setDomainCrosshairVisible(true);
		xyPlot.setDomainCrosshairLockedOnData(false);
		xyPlot.setDomainCrosshairPaint(Color.darkGray);
		xyPlot.setDomainCrosshairStroke(new BasicStroke(1.f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1.0f, dashs, 0.0f));

		// Create gradient grid lines
		GradientPaint gradientGrid;
		gradientGrid = new GradientPaint(0.f, 0.f, Color.white, 0.f, 600.f, Color.darkGray);
		xyPlot.setDomainGridlinePaint(gradientGrid);
		xyPlot.setRangeGridlinePaint(gradientGrid);

		if (!showAllRanges) {
			xyPlot.getDomainAxis().setVisible(false);
			xyPlot.getDomainAxis().setLabel(null);
		}

		// A null title and false for the legend leave only the plot.
		JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, xyPlot, false);

		// create background gradient color
		chart.setBackgroundPaint(new GradientPaint(0f, 0f, UIColors.ColorSkyHigh, 0f, 400f, UIColors.ColorSkyLow));
		chart.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
        chart.setAntiAlias(true);

		// add all tour range objects to chart
		if (showAllRanges) {
			// Each range type gets fixed axis bounds, independent of the tour's actual values.
			addTourRange2Chart(xyPlot, CHART_TYPE_PULSE, Color.red, 1.0f, NumberAxis.createIntegerTickUnits(), 0.0, 220.0);
			addTourRange2Chart(xyPlot, CHART_TYPE_CAD, Color.cyan, 1.0f, NumberAxis.createIntegerTickUnits(), 0.0, 150.0);
			addTourRange2Chart(xyPlot, CHART_TYPE_SPEED, Color.blue, 1.0f, NumberAxis.createStandardTickUnits(), 0.0, 120.0);
			addTourRange2Chart(xyPlot, CHART_TYPE_POWER, Color.magenta, 1.0f, NumberAxis.createIntegerTickUnits(), 0.0, 750.0);
			addTourRange2Chart(xyPlot, CHART_TYPE_TEMP, UIColors.ColorDarkGreen, 1.0f, NumberAxis.createIntegerTickUnits(), -15.0, 45.0);
			addTourRange2Chart(xyPlot, CHART_TYPE_GRAD, Color.orange, 1.0f, NumberAxis.createStandardTickUnits(), -30.0, 30.0);

			// Tooltips come only from the altitude renderer; the other renderers have theirs
			// cleared.
			altRenderer.setBaseToolTipGenerator(new ProfileXYToolTipGenerator(xyPlot, isDisplayDist(), new Date(0)));
		} else {
			altRenderer.setBaseToolTipGenerator(null);
		}

		return chart;
	}

	/**
	 * Add actual tour range to chart
	 * 
	 * @param plot
	 * @param range
	 * @param color
	 * @param width
	 * @param tus
	 * @param lb
	 * @param ub
	 */
	private void addTourRange2Chart(XYPlot plot, int range, Color color, float width, TickUnitSource tus, Double lb, Double ub) {
		// The axis index equals the chart type, so dataset, renderer and axis share one index.
		NumberAxis yAxis = UIUtils.createNumberAxis(chartRangeType[range], chartRangeUnit[range], color, tus, lb, ub);

		// enter as axis with series number to xyPlot
		plot.setRangeAxis(range, yAxis);
		
		// toggle displays on different sides of chart
		boolean sv = showAllRanges ? seriesVisible[range] : false;
		if (sv) {
			// The assignment flips toggleAxis on each visible axis, so visible axes alternate
			// sides. Because the flag starts true, the first one goes right.
			if (toggleAxis = !toggleAxis) {
				plot.setRangeAxisLocation(range, AxisLocation.BOTTOM_OR_LEFT);
			} else {
				plot.setRangeAxisLocation(range, AxisLocation.BOTTOM_OR_RIGHT);
			}
		}
		
		// create datasets
		this.dataset[range] = new X2YDataset(createX2YSeries(getTour(), range, false));
		// default display in kilometer, comfort has set by menu item!
		if (isDisplayDist()) {
			dataset[range].setUseX1(false);
		} else {
			dataset[range].setUseX1(true);
		}

		// set dataset for axis
		plot.setDataset(range, dataset[range]);
		// Hidden series still get their dataset and axis, so they can be switched on later without
		// rebuilding.
		plot.mapDatasetToRangeAxis(range, range);
		plot.getRangeAxis(range).setVisible(sv);

		// create renderer
		XYItemRenderer renderer = new StandardXYItemRenderer();
		renderer.setSeriesPaint(0, color);
		renderer.setSeriesStroke(0, new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.9f,
				new float[] {0.9f, 1.0f}, 1.0f));
		renderer.setBaseToolTipGenerator(null);

		// show
		renderer.setSeriesVisible(0, new Boolean(sv));

		plot.setRenderer(range, renderer);
	}

	/**
	 * Create X2YSeries
	 * 
	 * @param tour
	 * @param range
	 * @param cmpTour
	 * @return X2YSeries
	 */
	private X2YSeries createX2YSeries(Tour tour, int range, boolean cmpTour) {
		// create X2YSeries
		String seriesKey = cmpTour ? ("ct" + chartRangeType[range]) : chartRangeType[range];
		X2YSeries series = new X2YSeries(seriesKey, true);

		double yv = 0;
		for (int i = 0; i < tour.getDataSet().size(); i++) {
			TrackPoint tp = tour.getDataSet().elementAt(i);
			switch (range) {
				case CHART_TYPE_ALT:
					yv = tp.getAlt();
					break;
				case CHART_TYPE_PULSE:
					yv = tp.getPulse();
					break;
				case CHART_TYPE_CAD:
					yv = tp.getCadence();
					break;
				case CHART_TYPE_SPEED:
					yv = tp.getSpeed() * 3.6;
					break;
				case CHART_TYPE_POWER:
					yv = tp.getPower();
					break;
				case CHART_TYPE_TEMP:
					yv = tp.getTemp();
					break;
				case CHART_TYPE_GRAD:
					yv = tp.getGrad() * 100;
					break;
				default:
					yv = 0;
					break;
			}
			// Each point carries both x values: time in milliseconds for the date axis and
			// distance in kilometres. setUseX1 picks which one is plotted. Speed times 3.6 turns
			// m/s into km/h (5 becomes 18), and gradient times 100 gives percent (0.05 becomes 5).
			series.add(tp.getTime() * 1000.0, tp.getDist() / 1000.0, yv);
		}
		return series;
	}

	/**
	 * Implementing to listen to changes to the panel's chart
	 * 
	 * @param event -
	 *            ChartChangeEvent
	 */
	@Override
	public void chartChanged(ChartChangeEvent event) {
		super.chartChanged(event);

		// If changes have been made to the graphics
		if (event.getType().equals(ChartChangeEventType.GENERAL)) {
			updateSBTourChart();
		}
	}

	/**
	 * Adjusts the tour chart scrollbar to the visible domain range
	 */
	private void updateSBTourChart() {
		float extent = 0;
		float value = 0;
		if (jSBTourChart != null) {
			// The listener is detached while the scrollbar is set from code, so these updates do
			// not feed back into the axis range. It must be re-added at the end.
			jSBTourChart.removeAdjustmentListener(chartAdjustLstnr);
			if (isDisplayDist()) {
				// Converts the kilometre axis into scrollbar metres: a 2.5 to 3.5 km view gives
				// value 2500, extent 1000, and the maximum is the tour distance in metres.
				extent = (float) ((xAxis2.getUpperBound() - xAxis2.getLowerBound()) * 1000);
				value = (float) (xAxis2.getLowerBound() * 1000);
				jSBTourChart.setMaximum(tour.getDistMeter());
			} else {
				// In time mode the scrollbar uses seconds, taken from the date axis milliseconds
				// divided by 1000.
				extent = (float) ((xAxis1.getMaximumDate().getTime()- xAxis1.getMinimumDate().getTime()) / 1000.0);
				value = (float) (xAxis1.getMinimumDate().getTime() / 1000.0);
				jSBTourChart.setMaximum(tour.getRecTimeInSec());
			}
			jSBTourChart.setVisibleAmount(Math.round(extent));
			jSBTourChart.setValue(Math.round(value));
			jSBTourChart.addAdjustmentListener(chartAdjustLstnr);
		}
	}

	/**
	 * Implementing to listen to changes in the panel's chart
	 * 
	 * @param event -
	 *            ChartProgressEvent
	 */
	@Override
	public void chartProgress(ChartProgressEvent event) {

		// only when full drawm:
		if (event.getType() != ChartProgressEvent.DRAWING_FINISHED) {
			return;
		}

		if (this == null) {
			return;
		}
		JFreeChart currentChart = getChart();
		if (currentChart == null) {
			return;
		}

		// The crosshair value is read only after a full draw, when the plot holds the latest
		// position, and is cached for getDomainCrosshairValue.
		domainCrosshairValue = xyPlot.getDomainCrosshairValue();
	}

	public boolean isDisplayDist() {
		return displayDist;
	}

	/**
	 * Choice between kilometer or time axis
	 * 
	 * @param displayDist
	 *            true = km, false = time
	 */
	public void setDisplayDist(boolean displayDist) {
		boolean resetMarks = false;

		// Marker x positions are in the units of the active axis, so the markers are removed
		// before the switch and rebuilt afterwards.
		if (isDisplayMarks()) {
			setDisplayMarks(false);
			resetMarks = true;
		}

		this.displayDist = displayDist;
		// With showAllRanges false only dataset 0 exists.
		int numChartTypes = showAllRanges ? CHART_TYPE_MAX : 1;

		if (displayDist) {
			for (int i = 0; i < numChartTypes; i++) {
				dataset[i].setUseX1(false);

				if (cmpTour != null) {
					cmpTourDs[i].setUseX1(false);
				}
			}

			xAxis1.setVisible(false);
			xyPlot.setDomainAxis(0, xAxis2);
			xyPlot.setDomainAxisLocation(0, AxisLocation.BOTTOM_OR_LEFT);
			xyPlot.mapDatasetToDomainAxis(0, 0);

			// convert intervall values
			xAxis2.setLowerBound(dataset[0].x1ToX2(0, xAxis1.getLowerBound()));
			xAxis2.setUpperBound(dataset[0].x1ToX2(0, xAxis1.getUpperBound()));
			xAxis2.setVisible(true);

			updateSBTourChart();
		} else {
			// Convert X1 values (x2) from km to time (x1)
			for (int i = 0; i < numChartTypes; i++) {
				dataset[i].setUseX1(true);

				if (cmpTour != null) {
					cmpTourDs[i].setUseX1(true);
				}
			}

			xAxis2.setVisible(false);
			xyPlot.setDomainAxis(0, xAxis1);
			xyPlot.setDomainAxisLocation(0, AxisLocation.BOTTOM_OR_LEFT);
			xyPlot.mapDatasetToDomainAxis(0, 0);

			// convert interval values
			xAxis1.setLowerBound(dataset[0].x2ToX1(0, xAxis2.getLowerBound()));
			xAxis1.setUpperBound(dataset[0].x2ToX1(0, xAxis2.getUpperBound()));
			xAxis1.setVisible(true);

			updateSBTourChart();
		}

		if (showAllRanges) {
			altRenderer.setBaseToolTipGenerator(new ProfileXYToolTipGenerator(xyPlot, isDisplayDist(), tour.getDateTour()));
		} else {
			altRenderer.setBaseToolTipGenerator(null);
		}

		if (resetMarks) {
			setDisplayMarks(true);
		}
	}

	public boolean isDisplayMarks() {
		return displayMarks;
	}

	/**
	 * Display or hide chart range
	 * 
	 * @param range
	 * @param visible
	 */
	public void setDisplayRange(int range, boolean visible) {
		// The comparison renderer sits at CHART_TYPE_MAX + range. For range > 0 the renderer
		// exists only if the chart was built with showAllRanges.
		xyPlot.getRenderer(range).setSeriesVisible(0, new Boolean(visible));
		if (cmpTour != null) {
			// also comparison range datasets
			xyPlot.getRenderer(CHART_TYPE_MAX + range).setSeriesVisible(0, new Boolean(visible));
		}

		if (visible) {
			// toggle displays on different sides of chart
			int countAxisLeft = 0;
			int countAxisRight = 0;
			// Counts the visible axes on each side. The newly shown axis goes to the side with
			// fewer visible axes, and a tie goes right.
			for (int j = 0; j < xyPlot.getRangeAxisCount(); j++) {
				if (xyPlot.getRangeAxisLocation(j).equals(AxisLocation.BOTTOM_OR_LEFT)) {
					if (xyPlot.getRangeAxis(j).isVisible()) countAxisLeft++;
				} else {
					if (xyPlot.getRangeAxis(j).isVisible()) countAxisRight++;
				}
			}

			if (countAxisLeft < countAxisRight) {
				xyPlot.setRangeAxisLocation(range, AxisLocation.BOTTOM_OR_LEFT);
			} else {
				xyPlot.setRangeAxisLocation(range, AxisLocation.BOTTOM_OR_RIGHT);
			}
		}
		xyPlot.getRangeAxis(range).setVisible(visible);

		seriesVisible[range] = visible;
		
		// disable HF 
		if (range == CHART_TYPE_PULSE & showHFarea) {
			// may not stay active
			setShowHFarea(false);
			if (jTBDiagramPulseArea != null) {
				jTBDiagramPulseArea.setSelected(false);
			}
		}
	}

	/**
	 * Markers
	 * 
	 * @param displayMarks
	 */
	public void setDisplayMarks(boolean displayMarks) {
		this.displayMarks = displayMarks;

		if (displayMarks) {
			// exclude when km axis selected and no distance (time = 0)
			if (!displayDist || tour.getRecTimeInSec() > 60) {
				for (int m = 0; m < tour.getMarker().size(); m++) {
					Marker mark = tour.getMarker().get(m);
					// x is in km or ms to match the active axis. y is the marker altitude, because
					// the annotations belong to the altitude renderer.
					Double x = isDisplayDist() ? (mark.getDist() / 1000.0) : (mark.getTime() * 1000.0);

					String markDesc = mark.getDesc();
					// The description is cut at the first ';', unless the ';' is the first
					// character.
					if (markDesc.indexOf(";") > 0) {
						markDesc = markDesc.substring(0, markDesc.indexOf(";"));
					}

					XYPointerAnnotation tourMarkerAnnotation = new XYPointerAnnotation(markDesc, x, mark.getAlt(), markerAngle);
					tourMarkerAnnotation.setTextAnchor(TextAnchor.BOTTOM_LEFT);
					tourMarkerAnnotation.setPaint(Color.black);
					tourMarkerAnnotation.setTipRadius(1.0);
					tourMarkerAnnotation.setArrowPaint(Color.black);
					tourMarkerAnnotation.setBaseRadius(25.0);
					tourMarkerAnnotation.setFont(new Font(tourMarkerAnnotation.getFont().getName(), Font.BOLD, 11));
					altRenderer.addAnnotation(tourMarkerAnnotation);
				}
			}
		} else {
			altRenderer.removeAnnotations();
		}
	}

	public boolean isShowHFarea() {
		return showHFarea;
	}

	public XYPlot getXyPlot() {
		return xyPlot;
	}

	/**
	 * Cardiac area (heart frequency area or red cone)
	 * 
	 * @param showHFarea
	 */
	public void setShowHFarea(boolean showHFarea) {
		this.showHFarea = showHFarea;

		if (showHFarea) {
			// The band uses pulseMin and pulseMax as they are at this call. Later setter calls
			// take effect only when the band is switched on again.
			IntervalMarker pulseRange = new IntervalMarker(pulseMin, pulseMax);
			pulseRange.setLabel(local.getBundleStr("tourChart.pulseRange"));
			pulseRange.setLabelFont(new Font("SansSerif", Font.BOLD, 11));
			pulseRange.setLabelPaint(new Color(255, 0, 0, 192));
			pulseRange.setLabelAnchor(RectangleAnchor.TOP_LEFT);
			pulseRange.setLabelTextAnchor(TextAnchor.TOP_LEFT);
			pulseRange.setPaint(new Color(222, 44, 44, 64));
			// The band is attached to the pulse axis index, so it scales with pulse values rather
			// than altitude.
			xyPlot.addRangeMarker(CHART_TYPE_PULSE, pulseRange, Layer.BACKGROUND);
		} else {
			xyPlot.clearRangeMarkers(CHART_TYPE_PULSE);
		}
	}

	/**
	 * @return pulseMin
	 */
	public int getPulseMin() {
		return pulseMin;
	}

	/**
	 * @param pulseMin
	 */
	public void setPulseMin(int pulseMin) {
		this.pulseMin = pulseMin;
	}

	/**
	 * @return pulseMax
	 */
	public int getPulseMax() {
		return pulseMax;
	}

	/**
	 * @param pulseMax
	 */
	public void setPulseMax(int pulseMax) {
		this.pulseMax = pulseMax;
	}

	/**
	 * @param tour the tour to set
	 */
	public void setTour(Tour tour) {
		this.tour = tour;
	}

	/**
	 * @return tour
	 */
	public Tour getTour() {
		return tour;
	}

	/**
	 * @param cmpTour the comparison tour to set
	 */
	public void setCmpTour(Tour cmpTour) {
		// use setCmpTour(null) to remove the comparison tour from chart
		if (cmpTour == null) {
			// Clears every comparison slot from CHART_TYPE_MAX up to 2 * CHART_TYPE_MAX - 1, so
			// dataset and renderer indexes stay aligned.
			this.cmpTour = null;
			for (int j = 0; j < CHART_TYPE_MAX; j++) {
				cmpTourDs[j] = null;
				xyPlot.setDataset(CHART_TYPE_MAX + j, null);
				xyPlot.setRenderer(CHART_TYPE_MAX + j, null);
			}
			return;
		}

		this.cmpTour = cmpTour;

		cmpTourDs[0] = new X2YDataset(createX2YSeries(cmpTour, CHART_TYPE_ALT, true));

		// default display in kilometers, comfort has set by menu item!
		if (isDisplayDist()) {
			cmpTourDs[0].setUseX1(false);
		} else {
			cmpTourDs[0].setUseX1(true);
		}

		// set dataset and link to axis
		xyPlot.setDataset(CHART_TYPE_MAX, cmpTourDs[0]);
		// The comparison altitude shares axis 0 with the main profile, so both use one scale.
		xyPlot.mapDatasetToRangeAxis(CHART_TYPE_MAX, 0);

		// create transparent renderer for background
		AltXYAreaRenderer cmpTourRenderer = new AltXYAreaRenderer();

		Paint p0 = new GradientPaint(0f, 0f, UIColors.ColorPeakAlpha128, 0f, 0f, UIColors.ColorEarthAlpha128);
		cmpTourRenderer.setSeriesVisible(0, new Boolean(seriesVisible[0]));
		cmpTourRenderer.setSeriesFillPaint(0, p0);
		cmpTourRenderer.setOutline(true);
		cmpTourRenderer.setSeriesOutlinePaint(0, UIColors.ColorEarth128);
		cmpTourRenderer.setSeriesStroke(0, new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.9f,
				dashs, 1.0f));
		cmpTourRenderer.setBaseToolTipGenerator(null);
		// set renderer
		xyPlot.setRenderer(CHART_TYPE_MAX, cmpTourRenderer);

		if (showAllRanges) {
			// add comparison tour datasets
			addCmpTourRange2Chart(xyPlot, CHART_TYPE_PULSE, Color.red, 1.0f, NumberAxis.createIntegerTickUnits(), 0.0, 220.0);
			addCmpTourRange2Chart(xyPlot, CHART_TYPE_CAD, Color.cyan, 1.0f, NumberAxis.createIntegerTickUnits(), 0.0, 150.0);
			addCmpTourRange2Chart(xyPlot, CHART_TYPE_SPEED, Color.blue, 1.0f, NumberAxis.createStandardTickUnits(), 0.0, 120.0);
			addCmpTourRange2Chart(xyPlot, CHART_TYPE_POWER, Color.magenta, 1.0f, NumberAxis.createIntegerTickUnits(), 0.0, 750.0);
			addCmpTourRange2Chart(xyPlot, CHART_TYPE_TEMP, UIColors.ColorDarkGreen, 1.0f, NumberAxis.createIntegerTickUnits(), -15.0, 45.0);
			addCmpTourRange2Chart(xyPlot, CHART_TYPE_GRAD, Color.orange, 1.0f, NumberAxis.createStandardTickUnits(), -30.0, 30.0);
		}
	}

	/**
	 * Add actual cmp-tour range to chart
	 * 
	 * @param plot
	 * @param range
	 * @param color
	 * @param width
	 * @param tus
	 * @param lb
	 * @param ub
	 */
	private void addCmpTourRange2Chart(XYPlot plot, int range, Color color, float width, TickUnitSource tus, Double lb, Double ub) {
		this.cmpTourDs[range] = new X2YDataset(createX2YSeries(getCmpTour(), range, true));
		// default display in kilometers, comfort has set by menu item!
		if (isDisplayDist()) {
			cmpTourDs[range].setUseX1(false);
		} else {
			cmpTourDs[range].setUseX1(true);
		}

		// Comparison datasets map to the main tour's axis of the same type, for example index 8
		// maps to axis 1, the pulse axis.
		plot.setDataset(CHART_TYPE_MAX + range, cmpTourDs[range]);
		plot.mapDatasetToRangeAxis(CHART_TYPE_MAX + range, range);

		// create renderer
		XYItemRenderer renderer = new StandardXYItemRenderer();
		renderer.setSeriesPaint(0, color);
		renderer.setSeriesStroke(0, new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.9f,
				new float[] {3.0f, 6.0f}, 1.0f));
		renderer.setBaseToolTipGenerator(null);

		// show
		Boolean sv = showAllRanges ? new Boolean(seriesVisible[range]) : new Boolean(false);
		renderer.setSeriesVisible(0, sv);
		plot.setRenderer(CHART_TYPE_MAX + range, renderer);
	}

	/**
	 * @return cmpTour
	 */
	public Tour getCmpTour() {
		return cmpTour;
	}

	/**
	 * @return zoomStart = xAxis2.getLowerBound() (km)
	 */
	public double getZoomStart() {
		// Returns metres from the kilometre axis, so 2.5 km gives 2500.
		return xAxis2.getLowerBound() * 1000;
	}

	/**
	 * @return zoomEnd = xAxis2 a.getUpperBound() (km)
	 */
	public double getZoomEnd() {
		return xAxis2.getUpperBound() * 1000;
	}

	/**
	 * @return the domainCrosshairValue
	 */
	public double getDomainCrosshairValue() {
		return domainCrosshairValue;
	}

	/**
	 * @param domainCrosshairValue the domainCrosshairValue to set
	 */
	public void setDomainCrosshairValue(double domainCrosshairValue) {
		this.domainCrosshairValue = domainCrosshairValue;
		xyPlot.setDomainCrosshairValue(domainCrosshairValue);
	}

	/**
	 * Create a thumbnail image for the tour matching the given width and height
	 * 
	 * @param imageWidth
	 * @param imageHeight
	 * @return a buffered image
	 */
	public BufferedImage createThumbnail(int imageWidth, int imageHeight) {

		// Render the thumbnail
		ChartRenderingInfo info = null; // no tool tip support
		// Null rendering info means no chart entities are collected for the image.
		return getChart().createBufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB, info);
	}

}
