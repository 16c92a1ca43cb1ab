package dalvatec.core;

import static org.junit.Assert.assertEquals;

import dalvatec.TempHome;
import dalvatec.datamodel.TourEntry;
import dalvatec.datamodel.TourLogsData;
import dalvatec.setting.Settings;

import java.nio.file.Files;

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
