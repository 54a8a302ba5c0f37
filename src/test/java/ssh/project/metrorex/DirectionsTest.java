/*
 * Checks the directions mode on the map. After the directions icon, the first station tap sets the
 * start and the second sets the destination. A route panel then opens with the trip time and one
 * text step per leg. Tapping the start station a second time clears it instead of routing.
 */
package ssh.project.metrorex;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DirectionsTest {

	@Test
	public void stationsOfTwoLinesGiveRouteWithInterchange() {
		MainActivity activity = Phone.startPastSplash();
		// In directions mode the first tap is read as the start and the second as the destination.
		activity.findViewById(R.id.imgDirections).performClick();
		Phone.tap(activity, "Eroilor");
		Phone.tap(activity, "Universitate");

		View path = activity.findViewById(R.id.path_layout);
		assertTrue(path.getLayoutParams().width > 0);
		assertTrue(((TextView) activity.findViewById(R.id.txtPath)).getText().toString().matches("Trip time: \\d+ minutes"));
		// The adapter's data array holds one already formatted string per step of the route.
		String[] steps = ((PathListAdapter) ((ListView) activity.findViewById(R.id.listPath)).getAdapter()).data;
		assertEquals(2, steps.length);
		// The first leg's middle part is left open; only its start and end are checked.
		assertTrue(steps[0], steps[0].startsWith("1. Take the train to Pantelimon, metro line M1,"));
		assertTrue(steps[0], steps[0].endsWith("from Eroilor to Piata Unirii 1"));
		assertEquals("2. Then change trains and take the train to Pipera, metro line M2, from Piata Unirii 2 to Universitate", steps[1]);

		// Back closes the route panel by shrinking its width to 0.
		activity.onBackPressed();
		assertEquals(0, path.getLayoutParams().width);
	}

	@Test
	public void sameStationTappedTwiceClearsTheStart() {
		MainActivity activity = Phone.startPastSplash();
		activity.findViewById(R.id.imgDirections).performClick();
		Phone.tap(activity, "Obor");
		assertNotNull(activity.initialStations);
		// The same station as destination is refused: initialStations goes back to null and no
		// panel opens.
		Phone.tap(activity, "Obor");
		assertNull(activity.initialStations);
		assertEquals(0, activity.findViewById(R.id.path_layout).getLayoutParams().width);
	}
}
