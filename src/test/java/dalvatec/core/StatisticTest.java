package dalvatec.core;

import static org.junit.Assert.assertEquals;

import dalvatec.datamodel.TourEntry;
import dalvatec.datamodel.TourLogsData;
import dalvatec.setting.Settings;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class StatisticTest {
	@Test
	public void modelSumsTheToursOfTwoYears() throws Exception {
		File home = Files.createTempDirectory("bxphome").toFile();
		System.setProperty("user.home", home.getPath());
		Settings settings = new Settings();
		TourLogsData data = new TourLogsData(null, null, Settings.getLocal(), settings);
		data.setActActivity("Rad");
		data.checkYear("2020", false);
		data.checkYear("2021", false);
		String[] tours = { "03.05.2020;A;1:00:00;30.5;400", "20.05.2020;B;2:00:00;50.0;800", "01.07.2021;C;0:30:00;12.0;100" };
		for (String t : tours) {
			TourEntry e = new TourEntry(t + ";0;0;0;;;0;0;18;0; ;08:00;Rad; ;75;0;0;0");
			data.newEntry(e);
		}
		data.createStatistic();
		Statistic.StatisticModel model = new Statistic.StatisticModel(data);
		model.update();
		assertEquals(12, model.getRowCount());
		assertEquals(80.5, model.getValueAt(0, 6));   // km of May 2020
		assertEquals(80.5, model.getValueAt(0, 14));  // km of 2020
		assertEquals(1200L, model.getValueAt(1, 14)); // hm of 2020
		assertEquals(2L, model.getValueAt(3, 14));    // tours of 2020
		assertEquals(12.0, model.getValueAt(4, 8));   // km of July 2021
		assertEquals(92.5, model.getValueAt(8, 14));  // km of all years
		assertEquals(3L, model.getValueAt(11, 14));   // tours of all years
	}
}
