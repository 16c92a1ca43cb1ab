/*
 * Checks that TourTPDataModel shows a tour's track points as rows and writes an edited altitude
 * back into the Tour. Also checks that the tours table tooltip prints a tour's name and key
 * exactly as given.
 */
package dalvatec.cdm;

import static org.junit.Assert.assertEquals;

import dalvatec.resource.Localizer;
import dalvatec.tour.Tour;

import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class TourTPDataModelTest {
	@Test
	public void rowsShowTheTrackPoints() {
		Tour tour = new Tour("t", 100, 0, 0, Locale.GERMANY);
		tour.addAbsRecord(0, 100, 90, 0, 0, 18, 0, 0, 0);
		tour.addAbsRecord(500, 110, 120, 150, 80, 19, 100, 0, 0);
		String[] header = new String[14];
		// Each header entry holds text before a colon and the column name after it, so column 3 is
		// named C3.
		for (int i = 0; i < 14; i++) header[i] = "Tip " + i + ":C" + i;
		TourTPDataModel model = new TourTPDataModel(tour, header);

		assertEquals(2, model.getRowCount());
		assertEquals(14, model.getColumnCount());
		assertEquals("C3", model.getColumnName(3));
		// Row 1 is the second point, 500 m and 100 s after the first, which gives 0.5 and 0:01:40.
		// Its 2.0 is the 10 m rise from 100 to 110 over 500 m, in percent.
		Object[] expected = { "2", "0:01:40", "0.5", "110", "2.0", "120", "18.0", "150", "80", "19", "0" };
		for (int col = 0; col < expected.length; col++) assertEquals(expected[col], model.getValueAt(1, col));
		assertEquals("100", model.getValueAt(0, 10));

		// Writing 125 changes the stored altitude, and the percentage in column 4 follows it: 25 m
		// over 500 m gives 5.0.
		model.setValueAt("125", 1, 3);
		assertEquals(125, tour.getDataSet().get(1).getAlt());
		assertEquals("5.0", model.getValueAt(1, 4));
	}

	/** The tours table tooltip shows names and keys as typed, a dollar sign included. */
	@Test
	public void tourTooltipShowsNameWithDollarSign() {
		Tour tour = new Tour("Trip $1", 100, 0, 0, Locale.GERMANY);
		tour.setKey("K\\2");
		JTableTours table = new JTableTours(new Localizer(Locale.ENGLISH));
		DefaultTableModel model = new DefaultTableModel(1, 19);
		model.setValueAt(tour, 0, 18);
		table.setModel(model);
		// A move event at 5,5 falls on row 0, and the Tour for the tooltip is taken from column 18
		// of that row.
		String tip = table.getToolTipText(new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false));
		// Only the text before AVS is compared, and the key must keep its backslash.
		assertEquals("<html>Trip $1<br>Key: K\\2<br>", tip.substring(0, tip.indexOf("AVS")));
	}
}
