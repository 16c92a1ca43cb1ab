package dalvatec.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TourEntryDialogTest {
	@Test
	public void acceptsOnlyExistingDates() {
		assertTrue(TourEntryDialog.isValidDate("29.02.2024"));
		assertTrue(TourEntryDialog.isValidDate("1.7.2021"));
		assertFalse(TourEntryDialog.isValidDate("29.02.2023"));
		assertFalse(TourEntryDialog.isValidDate("31.04.2021"));
		assertFalse(TourEntryDialog.isValidDate("12.13.2021"));
		assertFalse(TourEntryDialog.isValidDate("01.01.1969"));
		assertFalse(TourEntryDialog.isValidDate("1.1.21"));
	}
}
