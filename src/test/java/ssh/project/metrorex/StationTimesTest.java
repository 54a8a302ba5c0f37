/*
 * Checks the station popup. Tapping a station opens its next trains per line along with its
 * surface transport info, and back closes it. The rows' time_type values follow the Time_Type
 * setting. A tap away from every station opens nothing. latestPopup() and programOf() reach the
 * popup and its ProgramListAdapter through the application's shadow.
 */
package ssh.project.metrorex;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ssh.project.metrorex.utils.Constants;
import ssh.project.metrorex.utils.ProgramData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StationTimesTest {

	private static PopupWindow latestPopup() {
		// Returns the most recent popup shown in the application, or null if none was shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static ProgramListAdapter programOf(PopupWindow popup) {
		return (ProgramListAdapter) ((ListView) popup.getContentView().findViewById(R.id.listProgram)).getAdapter();
	}

	@Test
	public void tapOnStationOpensItsNextTrains() {
		MainActivity activity = Phone.startPastSplash();
		Phone.tap(activity, "Eroilor");

		PopupWindow popup = latestPopup();
		assertTrue(popup.isShowing());
		assertEquals("Surface transport: Bus 61, 136, 336",
				((TextView) popup.getContentView().findViewById(R.id.txtInfo)).getText().toString());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listProgram);
		ProgramListAdapter program = programOf(popup);
		List<String> lines = new ArrayList<String>();
		// Only rows that carry a line name are checked; each must belong to Eroilor, and both M1
		// and M3 must appear.
		for (ProgramData data : program.data)
			if (data.lineName != null) {
				assertEquals("Eroilor", data.stationName);
				lines.add(data.lineName);
			}
		assertTrue(lines.containsAll(Arrays.asList("M1", "M3")));

		// Row 0 is built as a header with the station and line. Row 1 is built as a next-train row
		// with its destination and an HH:MM time.
		View header = program.getView(0, null, list);
		assertEquals("Eroilor", ((TextView) header.findViewById(R.id.station)).getText().toString());
		assertEquals("M1", ((TextView) header.findViewById(R.id.peron)).getText().toString());
		View next = program.getView(1, null, list);
		assertEquals("Next train to", ((TextView) next.findViewById(R.id.direction)).getText().toString());
		assertEquals("Pantelimon", ((TextView) next.findViewById(R.id.station_dest)).getText().toString());
		assertTrue(((TextView) next.findViewById(R.id.time)).getText().toString().matches("\\d\\d:\\d\\d"));

		activity.onBackPressed();
		assertTrue(!popup.isShowing());
	}

	@Test
	public void rowsFollowTheTimeTypeSetting() {
		MainActivity activity = Phone.startPastSplash();
		Phone.tap(activity, "Pipera");
		// Two blocks of four rows; with the default setting each block's middle rows are 2 and 3.
		int[] subsequent = {0, 2, 3, 0, 0, 2, 3, 0};
		assertEquals(Arrays.toString(subsequent), Arrays.toString(timeTypes(programOf(latestPopup()))));
		// Closing the popup before the next tap ensures the next latestPopup is a new one.
		activity.onBackPressed();

		// commit writes synchronously, so the next tap already reads the new Time_Type.
		activity.getSharedPreferences("Metrorex", Context.MODE_PRIVATE).edit()
				.putInt("Time_Type", Constants.SET_PREVIOUS_TIME(0)).commit();
		Phone.tap(activity, "Pipera");
		// With the previous-time setting the same middle rows become 1 and 2, while the 0 rows
		// stay.
		int[] previous = {0, 1, 2, 0, 0, 1, 2, 0};
		assertEquals(Arrays.toString(previous), Arrays.toString(timeTypes(programOf(latestPopup()))));
	}

	private static int[] timeTypes(ProgramListAdapter program) {
		// Copies each row's time_type in adapter order, so the arrays compare position by
		// position.
		int[] types = new int[program.data.length];
		for (int i = 0; i < types.length; i++)
			types[i] = program.data[i].time_type;
		return types;
	}

	@Test
	public void tapAwayFromStationsOpensNothing() {
		MainActivity activity = Phone.startPastSplash();
		// This map point is expected to be away from every station. No popup has been shown since
		// start, so the latest is null.
		Phone.tapMap(activity, 600, 120);
		assertEquals(null, latestPopup());
	}
}
