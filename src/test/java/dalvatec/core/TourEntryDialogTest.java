/*
 * Checks TourEntryDialog.isValidDate on real and impossible dates. It then checks, on the event
 * thread, that MaintenanceDialog.newEntry and PlanningDialog.newEntry for 29 February 2024 add a
 * second entry while the older selected entry stays first. A timer confirms any option dialog that
 * shows up during these calls.
 */
package dalvatec.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dalvatec.TempHome;
import dalvatec.datamodel.Maintenance;
import dalvatec.datamodel.MaintenanceData;
import dalvatec.datamodel.Planning;
import dalvatec.datamodel.PlanningData;
import dalvatec.datamodel.TourLogsData;
import dalvatec.setting.Settings;
import dalvatec.util.EquipData;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Assume;
import org.junit.Test;

public class TourEntryDialogTest {
	@Test
	public void acceptsOnlyExistingDates() {
		// A leap day is valid only in a leap year, and a one-digit day and month are accepted.
		assertTrue(TourEntryDialog.isValidDate("29.02.2024"));
		assertTrue(TourEntryDialog.isValidDate("1.7.2021"));
		assertFalse(TourEntryDialog.isValidDate("29.02.2023"));
		assertFalse(TourEntryDialog.isValidDate("31.04.2021"));
		assertFalse(TourEntryDialog.isValidDate("12.13.2021"));
		// Years before 1970 and two-digit years are rejected.
		assertFalse(TourEntryDialog.isValidDate("01.01.1969"));
		assertFalse(TourEntryDialog.isValidDate("1.1.21"));
	}

	/** A new maintenance or plan for 29 February, made while an older one is selected, is added beside it. */
	@Test
	public void calendarEntriesForALeapDayKeepTheSelectedEntry() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Settings settings = TempHome.settings(Files.createTempDirectory("bxphome").toFile());
		// The equipment list gets Rennrad, the equipment named by the maintenance entry below.
		settings.getEquipments().add(new EquipData("Rennrad"));
		Calendar leapDay = new GregorianCalendar(2024, Calendar.FEBRUARY, 29);
		// Polls every 100 ms and sets OK on any showing option dialog, so a confirmation during
		// newEntry cannot hold invokeAndWait forever. The timer is stopped in finally.
		Timer ok = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.OK_OPTION);
		});
		ok.start();
		try {
			SwingUtilities.invokeAndWait(() -> {
				Maintenance m = new Maintenance(Settings.getLocal(), settings.getDataDirectory());
				MaintenanceData chain = new MaintenanceData();
				chain.date = "03.01.2024";
				chain.equip = "Rennrad";
				chain.reason = "Kette";
				m.entries.add(chain);
				MaintenanceDialog md = new MaintenanceDialog(Settings.getLocal(), m, settings,
						new TourLogsData(null, m, Settings.getLocal(), settings));
				// With index 0 selected, newEntry must put the leap-day entry at index 1 rather
				// than replace the selected entry.
				md.entries.setSelectedIndex(0);
				md.newEntry(leapDay);
				assertEquals(2, m.entries.size());
				assertEquals("03.01.2024", m.entries.get(0).date);
				assertEquals("29.02.2024", m.entries.get(1).date);

				Planning p = new Planning(Settings.getLocal(), settings);
				PlanningData race = new PlanningData();
				race.setDate("03.01.2024");
				race.setName("Rennen");
				p.entries.add(race);
				PlanningDialog pd = new PlanningDialog(Settings.getLocal(), p, null, false);
				pd.entries.setSelectedIndex(0);
				// The same check for plans: the race dated 03.01.2024 must stay at index 0.
				pd.newEntry(leapDay);
				assertEquals(2, p.entries.size());
				assertEquals("Rennen", p.entries.get(0).getName());
				assertEquals("29.02.2024", p.entries.get(1).getDate());
			});
		} finally {
			ok.stop();
		}
	}
}
