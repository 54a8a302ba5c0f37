/*
 * Checks the first seconds of a cold start. The map image is loaded into the web view at once. The
 * splash logo keeps its full height until just before five seconds and collapses soon after. The
 * settings drawer then shows its group titles in English. The main looper is advanced by hand, so
 * the splash timer fires at a known moment.
 */
package ssh.project.metrorex;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void splashGoesAfterFiveSecondsOverTheMapInEnglish() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View logo = activity.findViewById(R.id.logo_layout);

		assertEquals("file:///android_res/drawable/harta_metrou.png",
				shadowOf(activity.mWebView).getLastLoadedUrl());
		// At 4900 ms the splash is still up, so firstTime is true and the logo keeps
		// MainActivity.HEIGHT.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertTrue(activity.firstTime);
		assertEquals(MainActivity.HEIGHT, logo.getLayoutParams().height);

		// This brings the total to 5300 ms, past the splash deadline, so the logo must be at zero
		// height.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(!activity.firstTime);
		assertEquals(0, logo.getLayoutParams().height);
		ExpandableListView settings = (ExpandableListView) activity.findViewById(R.id.settings_list);
		// Group 3 is the help group; it must carry the English title.
		assertEquals("Help", ((TextView) settings.getExpandableListAdapter().getGroupView(3, true, null, settings)
				.findViewById(R.id.txtSettingsTitle)).getText().toString());
	}
}
