/*
 * Checks that an Activity built from its ini value writes the same value back, lists its name
 * first, and reads the fourth field as the yearly altitude target.
 */
package dalvatec.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ActivityTest {
	@Test
	public void iniValueRoundTripAndListText() {
		Activity run = new Activity("Run", "false;min/km;1000;10000;50");
		assertEquals("false;min/km;1000;10000;50", run.toIniString());
		assertEquals("Run", run.toString().substring(0, run.toString().indexOf(';')));
		assertEquals(10000, run.getTargetAltiPerYear());
	}
}
