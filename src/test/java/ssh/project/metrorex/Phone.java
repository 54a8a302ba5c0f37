/*
 * Shared helpers for the UI tests: start past the splash, advance the main looper, find a Station
 * by full name, and tap a map point. tap looks up the station, and tapMap turns its map
 * coordinates into screen coordinates for a down/up touch pair.
 */
package ssh.project.metrorex;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.robolectric.Robolectric;

import ssh.project.metrorex.info.Station;

import static org.robolectric.Shadows.shadowOf;

/** What a person does with the phone: starts the app, waits, taps the map. */
class Phone {

	static MainActivity startPastSplash() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 5500 ms is past the moment AppStartTest shows the splash ending, somewhere between 4900
		// and 5300 ms.
		idle(5500);
		return activity;
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static Station station(MainActivity activity, String fullName) {
		// Searches the activity's own loaded stations, so names follow any updated content.
		for (Station station : activity.stationsAdapter.stations) {
			if (station.getFullName().equals(fullName))
				return station;
		}
		// An unknown name fails at once instead of returning null to the caller.
		throw new IllegalArgumentException(fullName);
	}

	/** Scrolls the map so that the point is on screen, then taps it. */
	static void tapMap(MainActivity activity, float mapX, float mapY) {
		CustomWebView map = activity.mWebView;
		float scale = map.getScale();
		// Scrolls so the point lands about 100 px from the top-left corner, never below 0. For
		// example, mapX 50 at scale 1 gives scroll 0 and screen x 50.
		map.scrollTo(Math.max(0, (int) (mapX * scale) - 100), Math.max(0, (int) (mapY * scale) - 100));
		// The scroll actually applied is used, since clamping can make it differ from the one
		// requested.
		float x = mapX * scale - map.getScrollX();
		float y = mapY * scale - map.getScrollY();
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// 400 ms lets the app handle the tap, including any delayed reaction, before the test
		// looks.
		idle(400);
	}

	static void tap(MainActivity activity, String station) {
		Station s = station(activity, station);
		tapMap(activity, s.x_map, s.y_map);
	}
}
