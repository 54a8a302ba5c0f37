/*
 * Tests route search in StationsAdapter, first on small hand-built networks and then on the real
 * station data. station() adds a station with a stationary value, and metro() and foot() add
 * two-way links with travel times. The search returns the path from the destination back to the
 * start and stores its total time in the dijkstra_min_time preference. Checking those totals shows
 * that each intermediate station's stationary value is added, while a start station's is not.
 */
package ssh.project.metrorex.info;

import android.content.SharedPreferences;
import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest {

	private StationsAdapter adapter;
	private SharedPreferences settings;

	@Before
	public void network() {
		adapter = new StationsAdapter(RuntimeEnvironment.getApplication());
		// The list starts empty so station() can number stations by their index.
		adapter.stations = new ArrayList<Station>();
		settings = RuntimeEnvironment.getApplication().getSharedPreferences("Metrorex", 0);
	}

	/**
	 * The id equals the station's index in the adapter's list.
	 */
	private Station station(int stationary) {
		Station station = new Station();
		station.id = adapter.stations.size();
		station.name = "S" + station.id;
		station.stationary = stationary;
		adapter.stations.add(station);
		return station;
	}

	/**
	 * metro_link and metro_time are parallel: time i belongs to link i, so both grow together on
	 * both stations.
	 */
	private static void metro(Station a, Station b, int time) {
		a.metro_link.add(b);
		a.metro_time = append(a.metro_time, time);
		b.metro_link.add(a);
		b.metro_time = append(b.metro_time, time);
	}

	/**
	 * A foot link also marks both stations as the same station, which makes them interchange
	 * platforms.
	 */
	private static void foot(Station a, Station b, int time) {
		a.foot_link.add(b);
		a.foot_time = append(a.foot_time, time);
		b.foot_link.add(a);
		b.foot_time = append(b.foot_time, time);
		a.same_station.add(b);
		b.same_station.add(a);
	}

	/**
	 * Returns a copy one element longer with the value last; the input array is not changed.
	 */
	private static int[] append(int[] array, int value) {
		int[] longer = Arrays.copyOf(array, array.length + 1);
		longer[array.length] = value;
		return longer;
	}

	@Test
	public void shortestTimeWinsOverFewestStops() {
		Station a = station(20), b = station(20), c = station(20), d = station(20);
		metro(a, d, 300);
		metro(a, b, 60);
		metro(b, c, 60);
		metro(c, d, 60);
		assertEquals(Arrays.asList(d, c, b, a), adapter.dijkstraMultipleSameStation(Arrays.asList(a), Arrays.asList(d)));
		assertEquals(60 + 20 + 60 + 20 + 60, settings.getInt("dijkstra_min_time", 0));
	}

	@Test
	public void interchangeWalksTheFootLinkWithoutDwell() {
		Station a = station(20), x1 = station(30), x2 = station(40), b = station(20);
		metro(a, x1, 100);
		foot(x1, x2, 120);
		metro(x2, b, 100);
		assertEquals(Arrays.asList(b, x2, x1, a), adapter.dijkstraMultipleSameStation(Arrays.asList(a), Arrays.asList(b)));
		assertEquals(100 + 120 + 40 + 100, settings.getInt("dijkstra_min_time", 0));
	}

	@Test
	public void sameStationStartsFromItsBestPlatform() {
		Station x1 = station(30), x2 = station(30), a = station(20), b = station(20);
		foot(x1, x2, 200);
		metro(x1, a, 100);
		metro(a, b, 400);
		metro(x2, b, 100);
		assertEquals(Arrays.asList(b, x2), adapter.dijkstraMultipleSameStation(Arrays.asList(x1, x2), Arrays.asList(b)));
		assertEquals(100, settings.getInt("dijkstra_min_time", 0));
	}

	@Test
	public void locationRouteCountsTheWalkAndKeepsTheQuickerAlternative() {
		Station near = station(20), far = station(20), d = station(20);
		metro(near, d, 600);
		metro(far, d, 100);
		near.distance = 100;
		far.distance = 500;
		settings.edit().putInt("closest_station_index", 0).commit();
		List<ArrayList<Station>> paths = adapter.dijkstraMultipleStation(Arrays.asList(near, far), Arrays.asList(d), new Location("gps"));
		assertEquals(Arrays.asList(d, near), paths.get(0));
		assertEquals(Arrays.asList(d, far), paths.get(1));
		assertEquals(80 + 600, settings.getInt("dijkstra_min_time", 0));
		assertEquals(400 + 100, settings.getInt("dijkstra_altrenate_min_time", 0));
	}

	@Test
	public void nearestStationsComeFirstWithinTheFixAccuracy() {
		// Uses the real network. With a radius of 10 the list is sorted by distance and stays
		// within 250 of the nearest station. With 2000 the list is longer and reaches further.
		StationsAdapter real = new StationsAdapter(RuntimeEnvironment.getApplication());
		List<Station> close = real.getStationsForGps(44.4410, 26.0990, 10);
		assertEquals("Piata Romana", close.get(0).getFullName());
		for (int i = 1; i < close.size(); i++)
			assertTrue(close.get(i - 1).distance <= close.get(i).distance);
		assertTrue(close.get(close.size() - 1).distance < close.get(0).distance + 250);

		List<Station> wide = real.getStationsForGps(44.4410, 26.0990, 2000);
		assertTrue(wide.size() > close.size());
		assertTrue(wide.get(wide.size() - 1).distance > close.get(0).distance + 250);
	}

	@Test
	public void everyStationReachesEveryOther() {
		StationsAdapter real = new StationsAdapter(RuntimeEnvironment.getApplication());
		for (Station from : real.stations)
			for (Station to : real.stations)
				if (from != to) {
					List<Station> path = real.dijkstra(from, to);
					assertEquals(from.getFullName() + " to " + to.getFullName(), from, path.get(path.size() - 1));
				}
	}
}
