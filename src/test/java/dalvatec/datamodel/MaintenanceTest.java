/*
 * Saves two maintenance entries into a temporary data directory and reads them back through a
 * second Maintenance. It then checks that a file line with an empty type and distance is dropped
 * while the lines around it still load.
 */
package dalvatec.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MaintenanceTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void entriesSurviveSaveAndLoad() throws Exception {
		Maintenance m = new Maintenance(null, dir.getRoot().getPath());
		assertTrue(m.entries.isEmpty());
		MaintenanceData chain = new MaintenanceData();
		chain.date = "03.04.2023";
		chain.equip = "Rennrad";
		chain.reason = "Kette";
		MaintenanceData alarm = new MaintenanceData(chain);
		alarm.date = "01.05.2023";
		alarm.comment = "neue Kette; bald";
		alarm.setType(1);
		alarm.setDistance(2500);
		m.entries.add(chain);
		m.entries.add(alarm);
		m.saveMaintenance();

		Maintenance r = new Maintenance(null, dir.getRoot().getPath());
		assertEquals(2, r.entries.size());
		assertTrue(r.entries.get(0).isEqual(chain));
		MaintenanceData a = r.entries.get(1);
		// The semicolon in the comment comes back as a comma, because semicolons separate the
		// fields of a saved line.
		assertEquals("neue Kette, bald", a.comment);
		assertEquals(1, a.getType());
		assertEquals(2500, a.getDistance());
		// The month 5 comes from the date 01.05.2023.
		assertEquals(5, a.getMonthInt());
		// the web sync passes a bare file name of the data directory
		assertEquals(2, r.readMaintenance(Maintenance.FILENAME).size());
		// A file that does not exist gives null, not an empty list.
		assertNull(r.readMaintenance("missing.dat"));
	}

	@Test
	public void lineWithEmptyTypeKeepsTheOtherEntries() throws Exception {
		Files.write(new File(dir.getRoot(), Maintenance.FILENAME).toPath(),
				"03.04.2023;Rennrad;Kette;;0;0\n04.04.2023;Rennrad;Reifen;;;\n01.05.2023;Rennrad;Kette;;1;2500\n".getBytes());
		assertEquals(2, new Maintenance(null, dir.getRoot().getPath()).entries.size());
	}
}
