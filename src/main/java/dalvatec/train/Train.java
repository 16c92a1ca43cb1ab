/*
 * Shows, for the year held by the training plan, the hours ridden per training area in each week
 * beside the planned hours. refresh asks the data model for each week's minutes into done and for
 * the year's totals into yearDone; WeekChart and Legend paint only from these arrays and from the
 * plan model. setYear moves the plan to the new year before refreshing, because the row count and
 * the week dates come from the plan. The panel listens for data changes only between activate and
 * deactivate.
 */
package dalvatec.train;

import dalvatec.core.BxpPanel;
import dalvatec.datamodel.TourLogsDataChangeEvent;
import dalvatec.datamodel.TourLogsDataChangeListener;
import dalvatec.datamodel.TourLogsDataModel;
import dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Training zones tab: the hours ridden per training area in each week of a year, stacked in the
 * area colours of the training zone settings, against the hours of the training plan (black mark),
 * the plan table below and a legend with the year's hours per area.
 */
public class Train extends BxpPanel implements TourLogsDataChangeListener {
	private static final long serialVersionUID = -3265470175983245151L;
	private TourLogsDataModel model;
	private TrainPlanModel plan;
	private String[] areas;
	private float[][] done = new float[0][0];   // hours per week and area
	private float[] yearDone = new float[0];    // hours per area in the year
	private JLabel yearLabel = new JLabel();
	private JTable table;
	private WeekChart chart = new WeekChart();
	private Legend legend = new Legend();

	public Train(TourLogsDataModel argModel) {
		super("Train");
		model = argModel;
		plan = model.getTrainModel();
		areas = model.getAreaVal();
		table = new JTable(plan);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		table.getColumnModel().getColumn(1).setPreferredWidth(100);
		// Selecting a table row repaints the chart so that its highlighted week follows the
		// selection.
		table.getSelectionModel().addListSelectionListener(e -> chart.repaint());
		// An edit in the plan table repaints the whole panel, so the chart marks and the legend's
		// planned sums show the new hours.
		plan.addTableModelListener(e -> repaint());

		JPanel top = new JPanel(new FlowLayout(FlowLayout.CENTER));
		top.add(new JButton(new YearAction("<", -1)));
		top.add(yearLabel);
		top.add(new JButton(new YearAction(">", 1)));

		chart.setPreferredSize(new Dimension(700, 260));
		JScrollPane sp = new JScrollPane(table);
		sp.setPreferredSize(new Dimension(700, 180));
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, chart, sp);
		split.setResizeWeight(0.6);

		setLayout(new BorderLayout());
		add(top, BorderLayout.NORTH);
		add(split, BorderLayout.CENTER);
		add(legend, BorderLayout.EAST);
		setYear(plan.getYear());
	}

	class YearAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private int dir;

		YearAction(String name, int argDir) {
			super(name);
			dir = argDir;
		}

		public void actionPerformed(ActionEvent e) {
			// dir is -1 or +1, so each button steps one year from the plan's current year.
			setYear(plan.getYear() + dir);
		}
	}

	private void setYear(int year) {
		// This must come before refresh, which reads the row count and the week dates of the new
		// year from the plan.
		plan.setYear(year);
		yearLabel.setText(local.getBundleStr("year") + " " + year);
		refresh();
	}

	/**
	 * Reads the weekly and yearly hours of the shown year for the selected activity.
	 */
	private void refresh() {
		String act = model.getActActivity();
		// The "all activities" entry is passed to the model as an empty string instead of its
		// localized label.
		if (act == null || act.equals(local.getBundleStr("reportAllActivities"))) {
			act = "";
		}
		int weeks = plan.getRowCount();
		done = new float[weeks][areas.length];
		// The index from one week's lookup is passed into the next week's call; a week that
		// returns 0 (unknown) keeps the previous start.
		int lastJ = 0;
		for (int w = 0; w < weeks; w++) {
			// Thursday is the day passed for each ISO week, and it always lies in the week's own
			// year.
			TrainData td = model.getTrainData(act, "", lastJ, plan.getWeekDate(w, Calendar.THURSDAY));
			if (td.index > 0) {
				lastJ = td.index;
			}
			for (int a = 0; a < areas.length; a++) {
				// The model counts minutes, so 90 minutes become 1.5 h.
				done[w][a] = td.get(areas[a]) / 60;
			}
		}
		// The two calendars bracket the shown calendar year, from the last second of the year
		// before to the first second of the year after.
		Calendar start = TrainPlanModel.weekCalendar();
		start.set(plan.getYear() - 1, Calendar.DECEMBER, 31, 23, 59, 59);
		Calendar end = TrainPlanModel.weekCalendar();
		end.set(plan.getYear() + 1, Calendar.JANUARY, 1, 0, 0, 0);
		yearDone = model.getTrainAreaSummary(act, start, end);
		repaint();
	}

	private Color areaColor(int area) {
		Vector<String> zones = settings.getLimitsPulseTrain();
		// Each zone entry is split on ';' and its third field is the colour; a missing entry or a
		// shorter one falls back to gray.
		if (area < zones.size() && zones.get(area).split(";").length > 2) {
			return Utils.getColor(zones.get(area).split(";")[2]);
		}
		return Color.gray;
	}

	public void valueChanged(TourLogsDataChangeEvent e) {
		refresh();
	}

	public void activate() {
		model.addChangeListener(this);
		refresh();
	}

	public void deactivate() {
		model.removeChangeListener(this);
	}

	/**
	 * With toggle the legend is shown or hidden, otherwise it is only redrawn.
	 */
	public void legendeAction(boolean toggle) {
		if (toggle) {
			legend.setVisible(!legend.isVisible());
		}
		// Hiding or showing the legend changes the layout, so revalidate is needed as well as a
		// repaint.
		revalidate();
		repaint();
	}

	/**
	 * Shows the year of the date's week and selects the week in the plan.
	 */
	public void selectByDate(Calendar date) {
		// Copying into the ISO calendar makes the week year and the week number follow ISO rules,
		// so a first of January in the last week of the year before selects that earlier year and
		// its last row.
		Calendar c = TrainPlanModel.weekCalendar();
		c.setTimeInMillis(date.getTimeInMillis());
		setYear(c.getWeekYear());
		int row = c.get(Calendar.WEEK_OF_YEAR) - 1;
		table.setRowSelectionInterval(row, row);
		table.scrollRectToVisible(table.getCellRect(row, 0, true));
	}

	/** Stacked weekly hours per area with the planned hours as a black mark. */
	class WeekChart extends JComponent {
		private static final long serialVersionUID = 1L;
		static final int LEFT = 40, BOTTOM = 20, TOP = 10, RIGHT = 10;

		WeekChart() {
			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// Maps the click to a row, for example a width of 750 with 52 weeks gives bars
					// of 700/52 ≈ 13.46 px, and x = 100 gives (100−40)/13.46 ≈ 4.46, so row 4.
					int w = (int) ((e.getX() - LEFT) / barWidth());
					// The cast rounds toward zero, so clicks just left of LEFT would also give row
					// 0; the x check drops them.
					if (e.getX() >= LEFT && w < plan.getRowCount()) {
						table.setRowSelectionInterval(w, w);
						table.scrollRectToVisible(table.getCellRect(w, 0, true));
					}
				}
			});
		}

		private double barWidth() {
			// Math.max(1, …) avoids dividing by zero when the plan has no rows.
			return (getWidth() - LEFT - RIGHT) / (double) Math.max(1, plan.getRowCount());
		}

		protected void paintComponent(Graphics g) {
			g.setColor(settings.getDiagramBgColor());
			g.fillRect(0, 0, getWidth(), getHeight());
			// Using the smaller of the two counts keeps painting inside done when it and the
			// plan's row count differ.
			int weeks = Math.min(done.length, plan.getRowCount());
			float max = 0;
			for (int w = 0; w < weeks; w++) {
				float sum = 0;
				for (float h : done[w]) {
					sum += h;
				}
				// Column areas.length of getPlan is the week's planned total, so max covers both
				// done and planned hours.
				max = Math.max(max, Math.max(sum, plan.getPlan(w, areas.length)));
			}
			int scale = 4;
			// Raises the scale in steps of 4 until it is more than an hour above max, for example
			// 7.5 gives 4 → 8 → 12; 0 keeps 4.
			while (max > scale - 1) {
				scale += 4;
			}
			int y0 = getHeight() - BOTTOM;
			double py = (y0 - TOP) / (double) scale;
			double bw = barWidth();
			// A grid line and a label every 2 hours, from 0 up to the scale.
			for (int h = 0; h <= scale; h += 2) {
				int y = (int) (y0 - h * py);
				g.setColor(Color.lightGray);
				g.drawLine(LEFT, y, getWidth() - RIGHT, y);
				g.setColor(Color.black);
				g.drawString(h + " h", 4, y + 4);
			}
			int sel = table.getSelectedRow();
			for (int w = 0; w < weeks; w++) {
				int x = (int) (LEFT + w * bw);
				if (w == sel) {
					g.setColor(new Color(255, 255, 255, 70));
					g.fillRect(x, TOP, (int) bw, y0 - TOP);
				}
				double y = y0;
				for (int a = 0; a < areas.length; a++) {
					// Each area is stacked upward from the baseline, rounded to whole pixels;
					// pieces that round to 0 are skipped.
					int bh = (int) Math.round(done[w][a] * py);
					if (bh > 0) {
						y -= bh;
						g.setColor(areaColor(a));
						g.fillRect(x + 1, (int) y, Math.max(1, (int) bw - 2), bh);
					}
				}
				float p = plan.getPlan(w, areas.length);
				g.setColor(Color.black);
				if (p > 0) {
					// The plan is a 3 px black bar at the planned total's height; weeks without a
					// plan get none.
					g.fillRect(x, (int) (y0 - p * py) - 1, (int) bw, 3);
				}
				// Week numbers are written under week 1 and every fourth week (4, 8, 12, …).
				if ((w + 1) % 4 == 0 || w == 0) {
					g.drawString(String.valueOf(w + 1), x, getHeight() - 5);
				}
			}
			g.setColor(Color.black);
			g.drawLine(LEFT, y0, getWidth() - RIGHT, y0);
		}
	}

	/** Area colours, pulse zones and the year's done/planned hours per area. */
	class Legend extends JComponent {
		private static final long serialVersionUID = 1L;
		static final int ROW = 20;

		Legend() {
			setPreferredSize(new Dimension(260, 200));
			setBorder(BorderFactory.createTitledBorder(local.getBundleStr("train.legend")));
		}

		protected void paintComponent(Graphics g) {
			Vector<String> zones = settings.getLimitsPulseTrain();
			float planSum = 0, doneSum = 0;
			int y = 30, x = 0;
			for (int a = 0; a < areas.length; a++) {
				// A first pass finds the widest label, so all the hour figures start in one column
				// to its right.
				x = Math.max(x, g.getFontMetrics().stringWidth(label(a, zones)));
			}
			x += 36;
			for (int a = 0; a < areas.length; a++, y += ROW) {
				float p = 0;
				for (int w = 0; w < plan.getRowCount(); w++) {
					p += plan.getPlan(w, a);
				}
				// yearDone can be shorter than areas, as the empty array before the first refresh
				// is; missing entries count as 0.
				float d = a < yearDone.length ? yearDone[a] : 0;
				planSum += p;
				doneSum += d;
				g.setColor(areaColor(a));
				g.fillRect(10, y - 10, 12, 12);
				g.setColor(Color.black);
				g.drawString(label(a, zones), 28, y);
				// Each row shows the done hours over the planned hours of the year.
				g.drawString(Utils.formatFloat(d) + " / " + Utils.formatFloat(p) + " h", x, y);
			}
			g.drawString(local.getBundleStr("SUM"), 28, y + 5);
			g.drawString(Utils.formatFloat(doneSum) + " / " + Utils.formatFloat(planSum) + " h", x, y + 5);
		}

		/** The area with its pulse zone. */
		private String label(int area, Vector<String> zones) {
			String[] zone = area < zones.size() ? zones.get(area).split(";") : new String[0];
			// The second zone field becomes the zone in brackets, with ',' turned into '-'.
			return areas[area] + (zone.length > 1 ? " (" + zone[1].replace(',', '-') + ")" : "");
		}
	}
}
