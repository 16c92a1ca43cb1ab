package dalvatec.core;

import static org.junit.Assert.assertEquals;

import dalvatec.TempHome;
import dalvatec.datamodel.TourEntry;
import dalvatec.datamodel.TourLogsData;
import dalvatec.setting.Settings;
import dalvatec.train.TrainPlanModel;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class StatisticTest {
	@Test
	public void modelSumsTheToursOfTwoYears() throws Exception {
		Settings settings = TempHome.settings(Files.createTempDirectory("bxphome").toFile());
		TourLogsData data = new TourLogsData(null, null, Settings.getLocal(), settings);
		data.setActActivity("Rad");
		data.checkYear("2020", false);
		data.checkYear("2021", false);
		data.newEntry(tour("03.05.2020", "1:00:00", 30.5f, 400));
		data.newEntry(tour("20.05.2020", "2:00:00", 50f, 800));
		data.newEntry(tour("01.07.2021", "0:30:00", 12f, 100));
		data.createStatistic();

		Statistic.StatisticModel model = new Statistic.StatisticModel(data);
		model.update();
		assertEquals(12, model.getRowCount());
		assertEquals(80.5, model.getValueAt(0, 6));   // km in May 2020
		assertEquals(80.5, model.getValueAt(0, 14));  // km in 2020
		assertEquals(1200L, model.getValueAt(1, 14)); // hm in 2020
		assertEquals(2L, model.getValueAt(3, 14));    // tours in 2020
		assertEquals(12.0, model.getValueAt(4, 8));   // km in July 2021
		assertEquals(92.5, model.getValueAt(8, 14));  // km of both years
		assertEquals(3L, model.getValueAt(11, 14));   // tours of both years
	}

	/** 30.12.2025 is a Tuesday of ISO week 1 of 2026: Diagram weeks and Training count it there. */
	@Test
	public void decemberDayOfWeekOneCountsInTheNextYear() throws Exception {
		Settings settings = TempHome.settings(Files.createTempDirectory("bxphome").toFile());
		TourLogsData data = new TourLogsData(null, null, Settings.getLocal(), settings);
		data.setActActivity("Rad");
		data.checkYear("2025", false);
		TourEntry e = tour("30.12.2025", "1:00:00", 30f, 0);
		e.trainevent = data.getAreaVal()[0];
		data.newEntry(e);

		assertEquals(30.0, data.getKWData("2026", 0, 0, 0, null)[0], 0);
		assertEquals(0.0, data.getKWData("2025", 0, 0, 0, null)[0], 0);
		Calendar week1 = TrainPlanModel.weekCalendar();
		week1.setWeekDate(2026, 1, Calendar.THURSDAY);
		assertEquals(60f, data.getTrainData("", "", 0, week1).total, 0);
		week1.setWeekDate(2025, 1, Calendar.THURSDAY);
		assertEquals(0f, data.getTrainData("", "", 0, week1).total, 0);
	}

	/** Report 12: 5 km at 4:30 min/km takes 00:22:30. */
	@Test
	public void report12ShowsRaceTimesWithSeconds() throws Exception {
		startLogbook();
		TourLogsData data = DalvaTec.getTourLogsData();
		TourEntry e = tour("10.06." + data.getTodayYear(), "0:22:30", 5f, 0);
		e.activity = data.getActActivity();
		data.newEntry(e);
		StringBuilder texts = new StringBuilder();
		collect(new Report(null, data, 12), texts);
		assertEquals("4.30 00:22:30 0.00 00:00:00 0.00 00:00:00 0.00 00:00:00 0.00 00:00:00 ", texts.toString());
	}

	/** The date jump of the overview selects that day's tour, also in a table sorted by name. */
	@Test
	public void dateJumpSelectsTheTourInASortedTable() throws Exception {
		startLogbook();
		TourLogsData data = DalvaTec.getTourLogsData();
		BxpTable table = DalvaTec.getInstance().bxpTable;
		SwingUtilities.invokeAndWait(() -> {
			for (String name : new String[] { "A", "B", "C", "D" }) {
				TourEntry e = tour("0" + (name.charAt(0) - 'A' + 1) + ".03." + data.getTodayYear(), "1:00:00", 20f, 0);
				e.name = name;
				e.activity = data.getActActivity();
				data.newEntry(e);
			}
			data.update();
			table.repaint();
			table.tableView.getRowSorter().toggleSortOrder(1);
			table.tableView.getRowSorter().toggleSortOrder(1);
			table.moveToSelection("DATE", "02.03." + data.getTodayYear());
			assertEquals("B", table.tableView.getValueAt(table.tableView.getSelectedRow(), 1));
		});
	}

	/**
	 * Starts the logbook in a fresh home. The panels' static settings (null when a panel class was loaded
	 * before any start) and the table's static edit flag are set for a new start in this JVM.
	 */
	private static void startLogbook() throws Exception {
		File home = Files.createTempDirectory("bxphome").toFile();
		BxpPanel.settings = TempHome.settings(home);
		String old = System.setProperty("user.home", home.getPath());
		BxpTable.userinput = false;
		try {
			SwingUtilities.invokeAndWait(() -> new DalvaTec());
		} finally {
			System.setProperty("user.home", old);
		}
	}

	private static void collect(Component c, StringBuilder texts) {
		if (c instanceof JTextField)
			texts.append(((JTextField) c).getText()).append(' ');
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				collect(k, texts);
	}

	private static TourEntry tour(String date, String tm, float dst, int hm) {
		TourEntry e = new TourEntry();
		e.date = date;
		e.tm = tm;
		e.dst = dst;
		e.hm = hm;
		e.activity = "Rad";
		return e;
	}
}
