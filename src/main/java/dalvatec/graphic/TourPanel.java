package dalvatec.graphic;

import dalvatec.core.DalvaTec;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.tour.Tour;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The profile panel: a TourChart with switches for each series, the time axis, the markers and
 * the pulse area above it, and the scroll bar (plus, with a comparison tour, the slider that
 * shifts that tour) below it.
 */
public class TourPanel extends JPanel {

	private static final long serialVersionUID = -3094416652093512218L;

	private JScrollBar jSBTourChart = new JScrollBar(JScrollBar.HORIZONTAL);
	private JSlider jSCmpTour = new JSlider(-2, 2, 0);
	private JToggleButton jTBDiagramPulseArea;
	private TourChart jPanelTourDiagram;

	public TourPanel(Tour tour, Tour cmpTour) {
		super(new BorderLayout());
		final Settings settings = DalvaTec.getSettings();
		Localizer local = Settings.getLocal();

		// TourChart takes the scroll bar, slider and pulse area button from this panel
		jTBDiagramPulseArea = new JToggleButton(local.getBundleStr("tourChart.pulseRange"));
		jPanelTourDiagram = new TourChart(tour, this, false, settings.getHfMin(), settings.getHfMax());
		final TourChart chart = jPanelTourDiagram;
		chart.setDisplayMarks(settings.isMarkerVisible());

		JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		String[] ranges = local.getBundleStr("tourChart.rangeTypes").split(";");
		boolean[] visible = settings.getSeriesVisible();
		for (int i = 0; i < TourChart.CHART_TYPE_MAX; i++) {
			final int range = i;
			final JCheckBox box = new JCheckBox(ranges[i], visible[i]);
			box.addActionListener(e -> chart.setDisplayRange(range, box.isSelected()));
			bar.add(box);
		}
		bar.addSeparator();
		final JToggleButton time = new JToggleButton(local.getBundleStr("tourChart.domainTypes").split(";")[1]);
		// without distance the chart shows the time axis only
		time.setSelected(!chart.isDisplayDist());
		time.setEnabled(chart.isDisplayDist());
		time.addActionListener(e -> chart.setDisplayDist(!time.isSelected()));
		bar.add(time);
		final JToggleButton marks = new JToggleButton(local.getBundleStr("tourChart.markers"), settings.isMarkerVisible());
		marks.addActionListener(e -> {
			chart.setDisplayMarks(marks.isSelected());
			settings.setMarkerVisible(marks.isSelected());
		});
		bar.add(marks);
		jTBDiagramPulseArea.addActionListener(e -> chart.setShowHFarea(jTBDiagramPulseArea.isSelected()));
		bar.add(jTBDiagramPulseArea);

		// the scroll bar covers metres, or seconds when there is no distance
		int max = chart.isDisplayDist() ? tour.getDistMeter() : tour.getRecTimeInSec();
		jSBTourChart.setMaximum(max);
		jSBTourChart.setVisibleAmount(max);

		JPanel south = new JPanel(new BorderLayout());
		south.add(jSBTourChart, BorderLayout.NORTH);
		if (cmpTour != null) {
			chart.setCmpTour(cmpTour);
			jSCmpTour.setMajorTickSpacing(1);
			jSCmpTour.setPaintTicks(true);
			jSCmpTour.setSnapToTicks(true);
			south.add(jSCmpTour, BorderLayout.SOUTH);
		}
		add(bar, BorderLayout.NORTH);
		add(chart, BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
	}

	public TourChart getjPanelTourDiagram() {
		return jPanelTourDiagram;
	}

	public JScrollBar getjSBTourChart() {
		return jSBTourChart;
	}

	public JSlider getjSCmpTour() {
		return jSCmpTour;
	}

	public JToggleButton getjTBDiagramPulseArea() {
		return jTBDiagramPulseArea;
	}
}
