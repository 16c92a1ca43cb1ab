package dalvatec.ui;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;

/**
 * Tool tip of a profile point: its distance in km or its time, then the value of every visible
 * series of the plot at the same item, e.g. "12.35 km: Altitude 412, Pulse 143".
 */
public class ProfileXYToolTipGenerator implements XYToolTipGenerator {

	private XYPlot plot;
	private boolean displayDist;
	private Date startDate;

	/**
	 * @param plot the profile plot
	 * @param displayDist x is distance in km (true) or elapsed time in ms (false)
	 * @param startDate start of the tour, added to the elapsed time (Date(0) shows the elapsed time)
	 */
	public ProfileXYToolTipGenerator(XYPlot plot, boolean displayDist, Date startDate) {
		this.plot = plot;
		this.displayDist = displayDist;
		this.startDate = startDate;
	}

	@Override
	public String generateToolTip(XYDataset dataset, int series, int item) {
		String tip;
		if (displayDist) {
			tip = String.format("%.2f km", dataset.getXValue(series, item));
		} else {
			SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
			if (startDate.getTime() == 0) {
				f.setTimeZone(TimeZone.getTimeZone("GMT"));
			}
			tip = f.format(new Date(startDate.getTime() + (long) dataset.getXValue(series, item)));
		}
		String sep = ": ";
		for (int d = 0; d < plot.getDatasetCount(); d++) {
			XYDataset ds = plot.getDataset(d);
			if (ds != null && plot.getRenderer(d) != null && plot.getRenderer(d).isSeriesVisible(0)
					&& item < ds.getItemCount(0)) {
				tip += sep + ds.getSeriesKey(0) + " " + Math.round(ds.getYValue(0, item) * 10) / 10.0;
				sep = ", ";
			}
		}
		return tip;
	}
}
