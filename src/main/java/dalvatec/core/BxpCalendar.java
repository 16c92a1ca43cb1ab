/*
 * Draws one month as six weeks of seven days and handles the mouse actions on it. The month field
 * holds the first day of the shown month; MonthAction moves it, showMonth() sets the title and
 * repaints, and Grid derives its first Monday from it both for painting and for turning a mouse
 * position into a day in dayAt. Each paint asks TourLogsData, Maintenance and Planning for every
 * one of the 42 days, while profile thumbnails are cached per file. Log data changes repaint the
 * grid only between activate() and deactivate(). The popup lists the day's entries and creation
 * actions; a maintenance or planning dialog result that is not null is saved and the grid
 * repainted.
 */
package dalvatec.core;

import dalvatec.datamodel.Maintenance;
import dalvatec.datamodel.MaintenanceData;
import dalvatec.datamodel.Planning;
import dalvatec.datamodel.PlanningData;
import dalvatec.datamodel.TourLogsData;
import dalvatec.datamodel.TourLogsDataChangeEvent;
import dalvatec.datamodel.TourLogsDataChangeListener;
import dalvatec.filter.ImportTours;
import dalvatec.graphic.TourChart;
import dalvatec.tour.Tour;
import dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Calendar tab (tab 7): one month with each day's tours, km/hm, profile thumbnail, maintenance
 * and planning entries, as the calendar settings choose. A double click opens the day's first
 * tour in the tour table or enters a new one; the popup menu edits and creates entries.
 */
public class BxpCalendar extends BxpPanel implements TourLogsDataChangeListener {
	private static final long serialVersionUID = 4710736526043081873L;
	private static Logger logger = Logger.getLogger(BxpCalendar.class.getName());
	/**
	 * The colours of tour, maintenance and planning lines, used both in the day cells and in the
	 * popup items.
	 */
	private static final Color TOUR = Color.blue, MAINT = Color.red, PLAN = new Color(0, 140, 0);
	private DalvaTec parent;
	private Maintenance maintenance;
	private Planning planning;
	private TourLogsData data;
	/** First day of the shown month. */
	private Calendar month = Calendar.getInstance();
	private JLabel title = new JLabel();
	private Grid grid = new Grid();
	/** Profile thumbnails by file name; null for a profile that can't be read. */
	private HashMap<String, Image> thumbs = new HashMap<String, Image>();

	public BxpCalendar(DalvaTec parent, Maintenance maintenance, Planning planning, TourLogsData data) {
		super("Calendar");
		this.parent = parent;
		this.maintenance = maintenance;
		this.planning = planning;
		this.data = data;
		// Keeps the invariant that month is on day 1, which start() and MonthAction rely on.
		month.set(Calendar.DATE, 1);
		title.setFont(new Font(title.getFont().getName(), Font.BOLD, 14));
		JPanel top = new JPanel(new FlowLayout(FlowLayout.CENTER));
		top.add(new JButton(new MonthAction("<", -1)));
		top.add(title);
		top.add(new JButton(new MonthAction(">", 1)));
		top.add(new JButton(new MonthAction(local.getBundleStr("calendarToday"), 0)));
		setLayout(new BorderLayout());
		add(top, BorderLayout.NORTH);
		add(grid, BorderLayout.CENTER);
		// Both press and release call popup(), since the platform decides which of them is the
		// popup trigger.
		grid.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				popup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				popup(e);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				Calendar day = grid.dayAt(e.getX(), e.getY());
				// Only a left double click on a day cell acts; clicks on the weekday row give a
				// null day.
				if (day == null || e.getClickCount() != 2 || e.getButton() != MouseEvent.BUTTON1)
					return;
				String[] tours = tourNames(day);
				// A day with tours opens its first one; an empty day starts a new entry for that
				// date.
				if (tours.length > 0)
					changeViewByDate(tours[0], day);
				else
					parent.newEntry(day);
			}
		});
		showMonth();
	}

	/**
	 * Registers for log data changes; deactivate() must remove it again so a hidden tab stops
	 * repainting.
	 */
	public void activate() {
		data.addChangeListener(this);
	}

	public void deactivate() {
		data.removeChangeListener(this);
	}

	@Override
	public void valueChanged(TourLogsDataChangeEvent e) {
		repaint();
	}

	private void showMonth() {
		// getMonths() is indexed from 0 like Calendar.MONTH, so March (2) picks the third name.
		title.setText(new DateFormatSymbols(local.getLoc()).getMonths()[month.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR));
		repaint();
	}

	/**
	 * mon counts from 1 while Calendar.MONTH counts from 0, so March is compared as 2 + 1 = 3.
	 */
	private static boolean sameDay(Calendar c, int year, int mon, int day) {
		return c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == mon && c.get(Calendar.DATE) == day;
	}

	/** Names of the shown tours of the day. */
	private String[] tourNames(Calendar day) {
		Vector<String> names = new Vector<String>();
		// Empty entries are skipped, and a name is the text before the first colon, so "Ride:x"
		// gives "Ride".
		for (String t : data.getTourEntries(day))
			if (t.length() > 0)
				names.add(t.split(":")[0]);
		return names.toArray(new String[0]);
	}

	private Vector<MaintenanceData> maintenances(Calendar day) {
		Vector<MaintenanceData> result = new Vector<MaintenanceData>();
		for (MaintenanceData m : maintenance.entries)
			if (sameDay(day, m.getYearInt(), m.getMonthInt(), m.getDayInt()))
				result.add(m);
		return result;
	}

	private Vector<PlanningData> plans(Calendar day) {
		Vector<PlanningData> result = new Vector<PlanningData>();
		for (PlanningData p : planning.entries)
			if (sameDay(day, p.getYearInt(), p.getMonthInt(), p.getDayInt()))
				result.add(p);
		return result;
	}

	/** The thumbnail of the day's profile, or null. */
	private Image thumb(Calendar day) {
		String profile = data.getTourByDate(day)[0];
		// An empty path or the "noProfile" mark gives no thumbnail without a file lookup.
		if (profile.length() == 0 || profile.equals("noProfile"))
			return null;
		String file = Utils.extractLocalAddress(Utils.buildAbsolutePath(settings.getDataDirectory(), profile));
		// containsKey rather than a null check, so a profile that failed to load is cached as null
		// and not read again on each paint.
		if (!thumbs.containsKey(file)) {
			Image img = null;
			try {
				Tour tour = new ImportTours(settings).getTourFromImportFilter(null, file);
				if (tour != null)
					img = new TourChart(tour, false).createThumbnail(120, 60);
			} catch (Exception e) {
				logger.warning("no thumbnail for " + file + ": " + e);
			}
			thumbs.put(file, img);
		}
		return thumbs.get(file);
	}

	private void popup(MouseEvent e) {
		final Calendar day = grid.dayAt(e.getX(), e.getY());
		// Events that are not the popup trigger, or that fall on the weekday row, do nothing.
		if (!e.isPopupTrigger() || day == null)
			return;
		JPopupMenu menu = new JPopupMenu();
		for (final String t : tourNames(day))
			item(menu, t, TOUR, new Runnable() {
				public void run() {
					changeViewByDate(t, day);
				}
			});
		for (final MaintenanceData m : maintenances(day))
			item(menu, m.reason, MAINT, new Runnable() {
				public void run() {
					maintenanceDone(maintenanceDialog().editEntry(m.reason, day));
				}
			});
		for (final PlanningData p : plans(day))
			item(menu, p.getName(), PLAN, new Runnable() {
				public void run() {
					planDone(planningDialog().editEntry(p.getName(), day));
				}
			});
		// The separator appears only when the day has tour, maintenance or plan items above it.
		if (menu.getComponentCount() > 0)
			menu.addSeparator();
		item(menu, local.getBundleStr("calendarNewTour"), TOUR, new Runnable() {
			public void run() {
				parent.newEntry(day);
			}
		});
		item(menu, local.getBundleStr("calendarNewMaintenance"), MAINT, new Runnable() {
			public void run() {
				maintenanceDone(maintenanceDialog().newEntry(day));
			}
		});
		item(menu, local.getBundleStr("calendarNewPlan"), PLAN, new Runnable() {
			public void run() {
				planDone(planningDialog().newEntry(day));
			}
		});
		item(menu, local.getBundleStr("calendarTrainPlan"), Color.black, new Runnable() {
			public void run() {
				callTrainPlan(day);
			}
		});
		menu.show(grid, e.getX(), e.getY());
	}

	private static void item(JPopupMenu menu, String text, Color color, final Runnable r) {
		JMenuItem item = new JMenuItem(new AbstractAction(text) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				r.run();
			}
		});
		item.setForeground(color);
		menu.add(item);
	}

	/**
	 * Each action gets a new dialog on the shared Maintenance list; planningDialog does the same
	 * with Planning.
	 */
	private MaintenanceDialog maintenanceDialog() {
		return new MaintenanceDialog(local, maintenance, settings, data);
	}

	private PlanningDialog planningDialog() {
		return new PlanningDialog(local, planning, parent, isTouchOptimized());
	}

	/** A changed maintenance list is saved and its alarms are checked again. */
	private void maintenanceDone(String result) {
		// A null result skips saving, the alarm check and the repaint.
		if (result != null) {
			maintenance.saveMaintenance();
			parent.checkMaintenanceAlarms();
			repaint();
		}
	}

	private void planDone(String result) {
		if (result != null) {
			planning.savePlanning();
			repaint();
		}
	}

	/**
	 * The month grid: a row of weekday names and six weeks from Monday to Sunday.
	 */
	class Grid extends JComponent {
		private static final long serialVersionUID = -4253337521713047573L;
		/**
		 * Height in pixels of the weekday name row above the weeks.
		 */
		static final int HEAD = 18;

		/** The Monday on or before the first day of the shown month. */
		private Calendar start() {
			Calendar c = (Calendar) month.clone();
			// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and (d + 5) % 7 is the number of
			// days since Monday: Monday 2 gives 0, Wednesday 4 gives 2, Sunday 1 gives 6.
			c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
			return c;
		}

		Calendar dayAt(int x, int y) {
			// Returns null above the grid or when the component is too small, which also keeps the
			// divisions below from dividing by zero.
			if (y < HEAD || getWidth() < 7 || getHeight() <= HEAD)
				return null;
			Calendar c = start();
			// Row and column are capped at 5 and 6. Example: with height 318 and y = 168, (150 *
			// 6) / 300 = 3; with width 700 and x = 350, the column is 3; the day is then 3 * 7 + 3
			// = 24 days after start().
			c.add(Calendar.DATE, Math.min(5, (y - HEAD) * 6 / (getHeight() - HEAD)) * 7 + Math.min(6, x * 7 / getWidth()));
			return c;
		}

		@Override
		protected void paintComponent(Graphics g) {
			// Integer cell sizes, so painting can leave a few pixels at the right and bottom
			// edges.
			int w = getWidth() / 7, h = (getHeight() - HEAD) / 6;
			Font plain = getFont().deriveFont(Font.PLAIN, 10f);
			g.setColor(Color.white);
			g.fillRect(0, 0, getWidth(), getHeight());
			String[] names = new DateFormatSymbols(local.getLoc()).getShortWeekdays();
			g.setColor(Color.darkGray);
			for (int i = 0; i < 7; i++)
				g.drawString(names[(i + 1) % 7 + 1], i * w + 4, HEAD - 5);
			Calendar today = Calendar.getInstance();
			Calendar day = start();
			for (int r = 0; r < 6; r++)
				for (int c = 0; c < 7; c++, day.add(Calendar.DATE, 1)) {
					int x = c * w, y = HEAD + r * h;
					boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
					// Columns 5 and 6 (Saturday, Sunday) are tinted, and days of the neighbouring
					// months are grey.
					g.setColor(inMonth ? (c > 4 ? new Color(245, 245, 235) : Color.white) : new Color(230, 230, 230));
					g.fillRect(x, y, w, h);
					g.setColor(Color.gray);
					g.drawRect(x, y, w, h);
					if (sameDay(day, today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE))) {
						g.setColor(Color.red);
						g.drawRect(x + 1, y + 1, w - 2, h - 2);
					}
					g.setFont(plain.deriveFont(Font.BOLD, 12f));
					g.setColor(inMonth ? Color.black : Color.gray);
					g.drawString(String.valueOf(day.get(Calendar.DATE)), x + 4, y + 14);
					// Day content is drawn in a clipped graphics below the date number, so long
					// lines or many entries can't spill into other cells.
					Graphics dg = g.create(x + 2, y + 16, w - 4, h - 18);
					paintDay(dg, day, plain, w - 4, h - 18);
					dg.dispose();
				}
		}

		/** The day's entries, one a line, and the thumbnail in the lower right corner. */
		private void paintDay(Graphics g, Calendar day, Font font, int w, int h) {
			g.setFont(font);
			int y = 10;
			// The thumbnail is drawn first, so text lines are painted over it.
			if (settings.isCalendarShowThumb()) {
				Image img = thumb(day);
				if (img != null) {
					// Keeps the 2:1 shape of the cached thumbnail, at most as wide as the cell is
					// high.
					int tw = Math.min(w, h), th = tw / 2;
					g.drawImage(img, w - tw, h - th, tw, th, null);
				}
			}
			Vector<Object[]> lines = new Vector<Object[]>();
			if (settings.isCalendarShowTitle())
				for (String t : tourNames(day))
					lines.add(new Object[] { t, TOUR });
			String sum = data.getTourEntriesSummary(day);
			// A null summary is skipped even when distances are to be shown.
			if (settings.isCalendarShowDst() && sum != null)
				lines.add(new Object[] { sum, Color.black });
			if (settings.isCalendarShowMaintenance())
				for (MaintenanceData m : maintenances(day))
					lines.add(new Object[] { m.reason, MAINT });
			if (settings.isCalendarShowPlan())
				for (PlanningData p : plans(day))
					lines.add(new Object[] { p.getName(), PLAN });
			// Lines are 12 pixels apart from y = 10; those below the cell are cut off by the clip.
			for (Object[] l : lines) {
				g.setColor((Color) l[1]);
				g.drawString((String) l[0], 0, y);
				y += 12;
			}
		}
	}

	class MonthAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private int step;

		/** @param step months to go forward or back; 0 goes to the current month */
		MonthAction(String text, int step) {
			super(text);
			this.step = step;
		}

		public void actionPerformed(ActionEvent e) {
			// Step 0 jumps to the first day of the current month; other steps add months to a date
			// that stays on day 1.
			if (step == 0) {
				month = Calendar.getInstance();
				month.set(Calendar.DATE, 1);
			} else
				month.add(Calendar.MONTH, step);
			showMonth();
		}
	}
}
