/*
 * Checks that the previous and subsequent time-type flags are separate bits, whose SET_ helpers
 * toggle them so that applying one twice clears it.
 */
package ssh.project.metrorex.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ConstantsTest {

	@Test
	public void timeTypeBitsToggleIndependently() {
		int both = Constants.SET_PREVIOUS_TIME(Constants.SET_SUBSEQUENT_TIME(0));
		assertTrue(Constants.PREVIOUS_TIME(both) && Constants.SUBSEQUENT_TIME(both));
		int subsequentOnly = Constants.SET_PREVIOUS_TIME(both);
		assertFalse(Constants.PREVIOUS_TIME(subsequentOnly));
		assertTrue(Constants.SUBSEQUENT_TIME(subsequentOnly));
		// Clearing the last remaining flag gives 0.
		assertEquals(0, Constants.SET_SUBSEQUENT_TIME(subsequentOnly));
	}
}
