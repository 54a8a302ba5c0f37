/*
 * Drives the "where am I" flow with a simulated GPS and simulated sensors. Turning the provider on
 * and tapping the location icon opens a progress dialog. A fix closes it and opens a popup of
 * nearby stations with distance, walking time and a compass arrow. Picking a station starts a
 * route from it. Other tests check the person's marker on the map, that sensor listeners follow
 * pause, resume and closing, and that a timeout or cancel puts desired_activity back to 0. Tests
 * reach the searching state through searching() before sending fixes with fixAt().
 */
package ssh.project.metrorex;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import ssh.project.metrorex.info.Station;
import ssh.project.metrorex.utils.LanguagePack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationTest {

	/**
	 * Set fresh for each test in phone(); the managers are the Robolectric-shadowed system
	 * services.
	 */
	private Application app;
	private LocationManager locations;
	private SensorManager sensors;

	@Before
	public void phone() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
	}

	/**
	 * Sends one reading of the given type to every listener registered for that default sensor.
	 */
	private void sense(int type, float... values) {
		Sensor sensor = sensors.getDefaultSensor(type);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
	}

	/**
	 * For a matrix that rotates by θ and scales by s, m[0] is s·cosθ and m[3] is s·sinθ, so atan2
	 * gives θ. For example, m[0]=0 and m[3]=1 give 90 degrees.
	 */
	private static float rotation(ImageView arrow) {
		float[] m = new float[9];
		arrow.getImageMatrix().getValues(m);
		return (float) Math.toDegrees(Math.atan2(m[3], m[0]));
	}

	private static String text(android.view.View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Drops every non-digit, so "Trip time: 23 minutes" gives 23.
	 */
	private static int minutes(String tripTime) {
		return Integer.parseInt(tripTime.replaceAll("\\D", ""));
	}

	/** Turns on the GPS, starts the app and taps the location icon. */
	private MainActivity searching() {
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MainActivity activity = Phone.startPastSplash();
		activity.findViewById(R.id.imgLocation).performClick();
		Phone.idle(100);
		return activity;
	}

	/**
	 * Pushes a GPS fix with 20 m accuracy to the registered listeners. It then idles 100 ms so the
	 * app's main-thread handling runs before the test reads the screen.
	 */
	private Location fixAt(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(20);
		shadowOf(locations).simulateLocation(fix);
		Phone.idle(100);
		return fix;
	}

	@Test
	public void fixListsNearestStationsAndRoutesFromThePickedOne() {
		MainActivity activity = searching();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		// These coordinates are expected to list exactly two stations, nearest first.
		Location fix = fixAt(44.4410, 26.0990);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listProgram);
		assertEquals(2, list.getChildCount());
		assertEquals("Piata Romana", text(list.getChildAt(0), R.id.txtStationTitle));
		assertEquals("Universitate", text(list.getChildAt(1), R.id.txtStationTitle));
		Station romana = Phone.station(activity, "Piata Romana");
		int metres = (int) romana.getDistance(fix);
		// A range instead of an exact number keeps the test independent of the distance formula;
		// the row must match the app's own getDistance.
		assertTrue(metres > 600 && metres < 900);
		assertEquals(metres + " m", text(list.getChildAt(0), R.id.txtDistance));
		// Example: 750 m gives 750 / 1.25 = 600, then / 60 = 10, so the row reads "10 minutes".
		// Math.ceil rounds any part of a minute up.
		assertEquals((int) Math.ceil(metres / 1.25 / 60) + " minutes", text(list.getChildAt(0), R.id.txtStationTime));

		ImageView arrow = (ImageView) list.getChildAt(0).findViewById(R.id.imgOrientation);
		Location place = new Location("gps");
		place.setLatitude(romana.latitude);
		place.setLongitude(romana.longitude);
		// Gravity along z means the phone lies flat. The field (0, 30, -40) has its horizontal
		// part along y, so the heading is about 0 and the arrow should turn by the bearing alone,
		// within 1 degree.
		sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 30, -40);
		assertEquals(fix.bearingTo(place), rotation(arrow), 1);
		// Turning the field onto x changes the heading by a quarter turn, so the arrow must move
		// more than 10 degrees away from the plain bearing.
		sense(Sensor.TYPE_MAGNETIC_FIELD, 30, 0, -40);
		assertNotEquals(fix.bearingTo(place), rotation(arrow), 10);

		// Picking the first station closes the list. After pause and resume no sensor listener may
		// be registered again.
		list.performItemClick(list.getChildAt(0), 0, 0);
		new Instrumentation().callActivityOnPause(activity);
		new Instrumentation().callActivityOnResume(activity);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		Phone.tap(activity, "Eroilor");
		String[] steps = ((PathListAdapter) ((ListView) activity.findViewById(R.id.listPath)).getAdapter()).data;
		// The route starts from the picked station, not from the person's position.
		assertTrue(steps[0], steps[0].contains("from Piata Romana to Piata Unirii 2"));
		// The last row offers the quicker alternative from another nearby station.
		assertTrue(steps[steps.length - 1], steps[steps.length - 1].matches("Faster way : \\d+ minutes"));
		int slower = minutes(text(activity.findViewById(R.id.path_layout), R.id.txtPath));

		ListView path = (ListView) activity.findViewById(R.id.listPath);
		// Tapping that last row swaps in the alternative: it starts at Universitate, offers the
		// slower route back, and its trip time must be below the first route's.
		path.performItemClick(null, steps.length - 1, 0);
		steps = ((PathListAdapter) path.getAdapter()).data;
		assertTrue(steps[0], steps[0].contains("from Universitate to Piata Unirii 2"));
		assertTrue(steps[steps.length - 1], steps[steps.length - 1].matches("Slower way : \\d+ minutes"));
		assertTrue(minutes(text(activity.findViewById(R.id.path_layout), R.id.txtPath)) < slower);
	}

	@Test
	public void listStaysOpenWhenThePhoneComesBack() {
		// Pause and resume while the list is open must keep the popup showing and sensor listeners
		// registered. The two-way icon then closes the list and unregisters them.
		MainActivity activity = searching();
		fixAt(44.4350, 26.1020);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		new Instrumentation().callActivityOnPause(activity);
		new Instrumentation().callActivityOnResume(activity);

		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listProgram);
		assertEquals("Universitate", text(list.getChildAt(0), R.id.txtStationTitle));
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		activity.findViewById(R.id.imgTwoWay).performClick();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void fixPutsThePersonOnTheMap() {
		MainActivity activity = searching();
		Station obor = Phone.station(activity, "Obor");
		// The fix sits exactly on the station, so the marker is drawn relative to its map point.
		fixAt(obor.latitude, obor.longitude);

		CustomWebView map = activity.mWebView;
		// The bitmap is large enough to hold the station's map point. 10 px above the point must
		// have the marker colour, and 10 px below must stay fully transparent (0).
		Bitmap picture = Bitmap.createBitmap(1200, 1000, Bitmap.Config.ARGB_8888);
		map.onDraw(new Canvas(picture));
		assertEquals(Color.rgb(0x21, 0x21, 0x21), picture.getPixel(obor.x_map, obor.y_map - 10));
		assertEquals(0, picture.getPixel(obor.x_map, obor.y_map + 10));
	}

	@Test
	public void noLocationWithinThirtySecondsGoesBackToTimes() {
		MainActivity activity = Phone.startPastSplash();
		activity.findViewById(R.id.imgLocation).performClick();
		// After 29 s without a fix desired_activity is still 2. At 30.5 s the no-location alert
		// shows in the current language and the value is back to 0.
		Phone.idle(29000);
		assertEquals(2, activity.getSharedPreferences("Metrorex", 0).getInt("desired_activity", 0));
		Phone.idle(1500);
		assertEquals(LanguagePack.languageGPSNoLocation.get(LanguagePack.language),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, activity.getSharedPreferences("Metrorex", 0).getInt("desired_activity", 0));
	}

	@Test
	public void cancellingTheSearchGoesBackToTimes() {
		MainActivity activity = searching();
		Dialog searching = ShadowDialog.getLatestDialog();
		// Cancelling the progress dialog counts as giving up the search.
		searching.cancel();
		Phone.idle(100);
		assertEquals(0, activity.getSharedPreferences("Metrorex", 0).getInt("desired_activity", 0));
		assertFalse(searching.isShowing());
	}
}
