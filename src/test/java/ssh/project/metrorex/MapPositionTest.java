/*
 * Checks that the map's zoom and scroll survive a full destroy and a fresh start. The first
 * instance zooms in once and scrolls to (300, 200). The second instance must return at scale 1.25
 * with the same offsets after 700 ms.
 */
package ssh.project.metrorex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MapPositionTest {

	@Test
	public void zoomAndScrollComeBackAfterARestart() {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		// Waiting past the splash lets the zoom and scroll act on the settled map.
		Phone.idle(5500);
		first.get().mWebView.zoomIn();
		first.get().mWebView.scrollTo(300, 200);
		// The full pause, stop and destroy sequence runs every lifecycle step the app may use to
		// store the map position.
		first.pause().stop().destroy();

		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		Phone.idle(700);
		assertEquals(1.25f, second.mWebView.getScale(), 0.001f);
		assertEquals(300, second.mWebView.getScrollX());
		assertEquals(200, second.mWebView.getScrollY());
	}
}
