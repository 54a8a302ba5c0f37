/*
 * Checks the settings drawer: it slides open and shut, the train time rows store Time_Type, the
 * app info rows show versions, and choosing a language retranslates the screen and survives a
 * restart. Its static helpers are shared with BackTest and UpdateTest. click() expands a group and
 * clicks one child the way the list would. row() builds a fresh child view, and text() reads its
 * first info line.
 */
package ssh.project.metrorex;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ssh.project.metrorex.utils.LanguagePack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static int drawerMargin(MainActivity activity) {
		// 0 means the drawer is fully open; a negative margin means part of it is off-screen.
		return ((RelativeLayout.LayoutParams) activity.findViewById(R.id.settings_layout).getLayoutParams()).leftMargin;
	}

	/**
	 * The group is expanded first so the child has a flat list position. The click then reaches
	 * the list's item click listener with that position.
	 */
	static void click(ExpandableListView settings, int group, int child) {
		settings.expandGroup(group);
		int position = settings.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		settings.performItemClick(row(settings, group, child), position, child);
	}

	/**
	 * Each call builds a new view from the adapter, so it reflects the current settings rather
	 * than a row on screen.
	 */
	static View row(ExpandableListView settings, int group, int child) {
		return settings.getExpandableListAdapter().getChildView(group, child, false, null, settings);
	}

	static String text(View row) {
		return ((TextView) row.findViewById(R.id.txtInfo1)).getText().toString();
	}

	@Test
	public void drawerChangesTrainsLanguageAndShowsAppInfo() {
		MainActivity activity = Phone.startPastSplash();
		SharedPreferences settings = activity.getSharedPreferences("Metrorex", 0);
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.settings_list);
		// After the splash the drawer is open, the help group is expanded and Time_Type is 2.
		assertEquals(0, drawerMargin(activity));
		assertTrue(list.isGroupExpanded(3));
		assertEquals(2, settings.getInt("Time_Type", 0));

		activity.findViewById(R.id.imgSettings).performClick();
		Phone.idle(300);
		// The closed margin is (int)(imgWidth × WIDTH) − WIDTH. For example, 0.2 × 500 gives 100,
		// and 100 − 500 gives −400.
		assertEquals((int) (MainActivity.imgWidth * MainActivity.WIDTH) - MainActivity.WIDTH, drawerMargin(activity));
		activity.findViewById(R.id.imgSettings).performClick();
		Phone.idle(300);
		assertEquals(0, drawerMargin(activity));

		// An imgPath width of 0 marks an unselected row. Clicking child 0 stores 3 and widens its
		// mark, and child 1 stores 1.
		assertEquals(0, row(list, 0, 0).findViewById(R.id.imgPath).getLayoutParams().width);
		click(list, 0, 0);
		assertEquals(3, settings.getInt("Time_Type", 0));
		assertTrue(row(list, 0, 0).findViewById(R.id.imgPath).getLayoutParams().width > 0);
		click(list, 0, 1);
		assertEquals(1, settings.getInt("Time_Type", 0));

		// Group 2 is app info: versions in rows 0 and 1, the update check in row 2.
		assertEquals("App version: 1.0 (1)", text(row(list, 2, 0)));
		assertEquals("Content version: 1", text(row(list, 2, 1)));
		assertEquals("Check for update", text(row(list, 2, 2)));

		activity.findViewById(R.id.imgDirections).performClick();
		assertEquals("Start station", ((TextView) activity.findViewById(R.id.txtPin1)).getText().toString());
		// Directions mode shows the legend at wrap_content width.
		assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, activity.findViewById(R.id.legend_layout).getLayoutParams().width);
		assertEquals("Română", text(row(list, 1, 7)));
		// Choosing the eighth language row retranslates both the map pins and the drawer titles.
		click(list, 1, 7);
		assertEquals("Stația de plecare", ((TextView) activity.findViewById(R.id.txtPin1)).getText().toString());
		assertEquals("Ajutor", ((TextView) list.getExpandableListAdapter().getGroupView(3, true, null, list)
				.findViewById(R.id.txtSettingsTitle)).getText().toString());
		// Leaving directions mode stores desired_activity 0 and hides the legend.
		activity.findViewById(R.id.imgTwoWay).performClick();
		assertEquals(0, settings.getInt("desired_activity", -1));
		assertEquals(0, activity.findViewById(R.id.legend_layout).getLayoutParams().width);

		// After a new start the language index is 0, the one the second test shows at ordered
		// position 7 where Română was picked.
		Phone.startPastSplash();
		assertEquals(0, LanguagePack.language);
	}

	@Test
	public void languagesAreListedInAlphabeticalOrderOfTheirIndex() {
		Phone.startPastSplash();
		assertEquals(7, LanguagePack.getIndexOfOrderedLanguage(1));
		assertEquals(0, LanguagePack.getIndexOfOrderedLanguage(7));
		assertEquals(1, LanguagePack.getIndexOfOrderedLanguage(0));
		assertEquals(7, LanguagePack.getIndex("Klingon"));
	}
}
