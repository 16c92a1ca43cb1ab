/*
 * Checks a training plan kept by year and week: it is saved to its file on edits and read back by
 * a new model. The model has one row per week and one plan column per training area after two
 * leading columns.
 */
package dalvatec.train;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrainPlanModelTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void planSurvivesReload() throws Exception {
		String file = new File(dir.getRoot(), "train.dat").getPath();
		String[] areas = { "REKOM", "GA1", "GA2" };
		TrainPlanModel m = new TrainPlanModel(file, null, areas, null);
		m.setYear(2020);
		// 2020 has 53 weeks and 2021 has 52, as in ISO week numbering.
		assertEquals(53, m.getRowCount());
		// Comma-decimal text is parsed. Column 3 is area index 1, so getPlan(9, 1) later reads
		// 2.5.
		m.setValueAt("2,5", 9, 3);
		m.setValueAt(Float.valueOf(1), 9, 4);
		m.setYear(2021);
		assertEquals(52, m.getRowCount());
		// Column 1 holds the week's date; week 1 of 2021 starts on Monday 4 January.
		assertEquals("04.01.2021", m.getValueAt(0, 1));
		m.setValueAt("3", 0, 2);

		TrainPlanModel r = new TrainPlanModel(file, null, areas, null);
		r.setYear(2020);
		assertEquals(2.5f, r.getPlan(9, 1), 0);
		// Column 5 sums the row: 0 + 2.5 + 1 = 3.5.
		assertEquals(3.5f, (Float) r.getValueAt(9, 5), 0);
		assertEquals(0f, r.getPlan(8, 3), 0);
		r.setYear(2021);
		assertEquals(3f, r.getPlan(0, 0), 0);
		assertEquals(Calendar.THURSDAY, r.getWeekDate(0, Calendar.THURSDAY).get(Calendar.DAY_OF_WEEK));
	}

	@Test
	public void badLineKeepsTheLaterWeeks() throws Exception {
		File file = new File(dir.getRoot(), "train.dat");
		// The second week's first value is not a number.
		Files.write(file.toPath(), "2020;01;1.0;2.0;3.0\n2020;02;x;2.0;3.0\n2020;03;4.0;5.0;6.0\n".getBytes());
		TrainPlanModel m = new TrainPlanModel(file.getPath(), null, new String[] { "REKOM", "GA1", "GA2" }, null);
		m.setYear(2020);
		// Week 03 is row 2, and its first value still loads after the bad line.
		assertEquals(4f, m.getPlan(2, 0), 0);
	}
}
