/*
 * Walks the back button through its stages. The first press slides the open settings drawer away.
 * The next press asks before leaving: "No" keeps the activity running and "Yes" finishes it.
 * SettingsTest.drawerMargin reads the drawer's left margin, which is 0 when open and negative once
 * slid off.
 */
package ssh.project.metrorex;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackTest {

	@Test
	public void backClosesTheDrawerThenAsksBeforeLeaving() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tapping the second logo ends the splash at once, so firstTime is already false without
		// waiting five seconds.
		activity.findViewById(R.id.imgLogo2).performClick();
		assertFalse(activity.firstTime);
		Phone.idle(300);
		assertEquals(0, SettingsTest.drawerMargin(activity));

		activity.onBackPressed();
		Phone.idle(300);
		assertTrue(SettingsTest.drawerMargin(activity) < 0);
		// No dialog yet: the first back press only closed the drawer.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		activity.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to leave Metrorex?", shadowOf(exit).getMessage().toString());
		// The negative button must dismiss the dialog and leave the activity alive.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Phone.idle(10);
		assertFalse(exit.isShowing());
		assertFalse(activity.isFinishing());

		// A third press asks again; the positive button is the only path that finishes the
		// activity.
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle(10);
		assertTrue(activity.isFinishing());
	}
}
