package dalvatec.cdm;

import static org.junit.Assert.assertEquals;

import dalvatec.tour.Tour;

import java.util.Locale;

import org.junit.Test;

public class TourTPDataModelTest {
	@Test
	public void rowsShowTheTrackPoints() {
		Tour tour = new Tour("t", 100, 0, 0, Locale.GERMANY);
		tour.addAbsRecord(0, 100, 90, 0, 0, 18, 0, 0, 0);
		tour.addAbsRecord(500, 110, 120, 150, 80, 19, 100, 0, 0);
		String[] header = new String[14];
		for (int i = 0; i < 14; i++) header[i] = "Tip " + i + ":C" + i;
		TourTPDataModel model = new TourTPDataModel(tour, header);

		assertEquals(2, model.getRowCount());
		assertEquals(14, model.getColumnCount());
		assertEquals("C3", model.getColumnName(3));
		Object[] expected = { "2", "0:01:40", "0.5", "110", "2.0", "120", "18.0", "150", "80", "19", "0" };
		for (int col = 0; col < expected.length; col++) assertEquals(expected[col], model.getValueAt(1, col));
		assertEquals("100", model.getValueAt(0, 10));

		model.setValueAt("125", 1, 3);
		assertEquals(125, tour.getDataSet().get(1).getAlt());
		assertEquals("5.0", model.getValueAt(1, 4));
	}
}
