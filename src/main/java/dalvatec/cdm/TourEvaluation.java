package dalvatec.cdm;

import dalvatec.graphic.PieChart;
import dalvatec.graphic.PieData;
import dalvatec.resource.Localizer;
import dalvatec.setting.Settings;
import dalvatec.tour.Tour;
import dalvatec.tour.TrackPoint;
import dalvatec.ui.UIUtils;
import dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Panel with the tour's share of time in the pulse, speed, gradient and power bands of the
 * settings' limits, one pie chart with legend each.
 * <li> A limit entry reads "name;min,max;color"; a value v lies in the band when min <= v < max.
 * <li> Each track point counts with the time since the point before it.
 */
public class TourEvaluation extends JPanel {
	private static final long serialVersionUID = 2914310587735626204L;

	private Settings settings;
	private Localizer local;
	private Tour tour;
	private JPanel[] panels = new JPanel[4];

	public TourEvaluation(Settings settings, Localizer local, Tour tour) {
		this.settings = settings;
		this.local = local;
		this.tour = tour;
		setLayout(new GridLayout(2, 2, 3, 0));
		for (int i = 0; i < panels.length; i++) add(panels[i] = new JPanel(new BorderLayout()));
	}

	/**
	 * Computes the bands anew from the tour and redraws the charts.
	 */
	public void update() {
		NumberFormat nf = NumberFormat.getNumberInstance(new Locale(settings.getUserLanguage()));
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);
		// same order as TourAnalysis: pulse, speed, gradient, power
		show(panels[0], TourAnalysis.TYPE_PULSE, settings.getLimitsPulseStat(),
				local.getBundleStr("cte.Pane.TitleEvalPulse").replaceFirst("@avg", String.valueOf(tour.getPulseAvg())), nf);
		show(panels[1], TourAnalysis.TYPE_SPEED, settings.getLimitsSpeed(),
				local.getBundleStr("cte.Pane.TitleEvalSpeed").replaceFirst("@avg", nf.format(tour.getSpeedAvg())), nf);
		show(panels[2], TourAnalysis.TYPE_GRAD, settings.getLimitsGrad(),
				local.getBundleStr("cte.Pane.TitleEvalGrad").replaceFirst("@avg", nf.format(tour.getRiseAvg())), nf);
		show(panels[3], TourAnalysis.TYPE_POWER, settings.getLimitsPower(),
				local.getBundleStr("cte.Pane.TitleEvalPower").replaceFirst("@avg", String.valueOf(tour.getPowerAvg())), nf);
		revalidate();
		repaint();
	}

	private void show(JPanel panel, int type, Vector<String> limits, String title, NumberFormat nf) {
		panel.removeAll();
		panel.setBorder(UIUtils.createTitledEtchedBorder(title, TitledBorder.LEFT, Color.black));
		if (limits == null) return;
		double[] share = shares(tour, limits, type);
		Vector<PieData> pie = new Vector<PieData>();
		JPanel legend = new JPanel();
		legend.setLayout(new BoxLayout(legend, BoxLayout.Y_AXIS));
		for (int i = 0; i < share.length; i++) {
			String[] entry = limits.get(i).split(";");
			Color color = Utils.getColor(entry[2]);
			pie.add(new PieData(share[i], color));
			legend.add(new JLabel(String.format("<html><font color=#%06x>&#9632;</font> %s: %s %%</html>",
					color.getRGB() & 0xffffff, entry[0].replace("<", "&lt;"), nf.format(share[i]))));
		}
		panel.add(new PieChart(pie, 120), BorderLayout.CENTER);
		panel.add(legend, BorderLayout.EAST);
	}

	/**
	 * Share of the tour's time in percent for each limit entry; time outside every band is in
	 * none.
	 */
	static double[] shares(Tour tour, Vector<String> limits, int type) {
		double[] share = new double[limits.size()];
		Vector<TrackPoint> points = tour.getDataSet();
		double total = 0;
		for (int i = 1; i < points.size(); i++) {
			TrackPoint tp = points.get(i);
			int dt = tp.getTime() - points.get(i - 1).getTime();
			if (dt <= 0) continue;
			total += dt;
			double v;
			switch (type) {
			case TourAnalysis.TYPE_PULSE: v = tp.getPulse(); break;
			case TourAnalysis.TYPE_SPEED: v = tp.getSpeed() * 3.6; break;
			case TourAnalysis.TYPE_GRAD: v = tp.getGrad() * 100; break;
			default: v = tp.getPower();
			}
			for (int j = 0; j < share.length; j++) {
				String[] range = limits.get(j).split(";")[1].split(",");
				if (v >= Double.parseDouble(range[0]) && v < Double.parseDouble(range[1])) {
					share[j] += dt;
					break;
				}
			}
		}
		for (int j = 0; j < share.length; j++) share[j] = total > 0 ? share[j] * 100 / total : 0;
		return share;
	}
}
