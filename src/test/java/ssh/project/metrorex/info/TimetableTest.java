/*
 * Tests MetroLine.getArrayTime on a three-station line that is rebuilt before each test, at clock
 * times set by shifting the default time zone. Each test sets the clock, stores a time type in
 * preferences, and lists the middle station's entries for both directions as "type station time"
 * strings. The holiday table is static, so it is reset before each test, and the zone is put back
 * after each test.
 */
package ssh.project.metrorex.info;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ssh.project.metrorex.utils.ProgramData;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

	/**
	 * Kept so that restoreZone can undo the zone that clockAt installs; otherwise the shifted
	 * clock would leak into later tests.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private MetroLine line;

	/** A line of three stations, two minutes apart, every 10 minutes on work days and 15 on holidays. */
	@Before
	public void line() {
		line = new MetroLine();
		line.name = "M9";
		line.stations_id = new int[] {1, 2, 3};
		line.stations = new ArrayList<Station>();
		for (int id = 1; id <= 3; id++) {
			Station station = new Station();
			station.id = id;
			station.name = "S" + id;
			station.stationary = 30;
			station.metro_link_id = new int[] {id - 1, id + 1};
			station.metro_time = new int[] {120, 120};
			line.stations.add(station);
		}
		Arrays.fill(line.work_days, 600);
		Arrays.fill(line.holidays, 900);
		line.start_last = 60;
		line.start_first_holiday = 300;
		line.start_last_holiday = 300;
		// Holidays is static, so it is replaced with twelve empty months, indexed from zero like
		// Calendar.MONTH; no day is a holiday unless a test adds one.
		Holidays.holidays = new ArrayList<ArrayList<Integer>>();
		for (int month = 0; month < 12; month++)
			Holidays.holidays.add(new ArrayList<Integer>());
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Moves the local clock to the given day and time by picking the time zone. */
	private static void clockAt(DayOfWeek day, int hour, int minute) {
		long now = System.currentTimeMillis();
		LocalDateTime target = LocalDateTime.ofEpochSecond(now / 1000, 0, ZoneOffset.UTC)
				.with(TemporalAdjusters.nextOrSame(day)).withHour(hour).withMinute(minute).withSecond(20);
		// The offset is target minus now in milliseconds, so local time reads as the target. For
		// example, at 12:00 UTC on a Wednesday with a target of 10:07:20, the offset is about
		// minus 1 h 52 min 40 s.
		TimeZone.setDefault(new SimpleTimeZone((int) (target.toEpochSecond(ZoneOffset.UTC) * 1000 - now), "test"));
	}

	private List<String> times(int timeType) {
		// commit writes synchronously, so the value is stored before getArrayTime runs.
		RuntimeEnvironment.getApplication().getSharedPreferences("Metrorex", 0).edit().putInt("Time_Type", timeType).commit();
		List<String> times = new ArrayList<String>();
		for (ProgramData data : line.getArrayTime(line.stations.get(1), RuntimeEnvironment.getApplication()))
			if (data.time_type != 0)
				times.add(data.time_type + " " + data.stationName + " " + data.getTime());
		return times;
	}

	@Test
	public void previousNextAndSubsequentTrainsBothWays() {
		clockAt(DayOfWeek.WEDNESDAY, 10, 7);
		assertEquals(Arrays.asList("1 S3 10:02", "2 S3 10:12", "3 S3 10:22", "1 S1 10:03", "2 S1 10:13", "3 S1 10:23"), times(3));
		// With time type 0, only the type 2 entries remain, which are the first trains after
		// 10:07.
		assertEquals(Arrays.asList("2 S3 10:12", "2 S1 10:13"), times(0));
	}

	@Test
	public void weekendsAndHolidaysRunTheHolidayTimetable() {
		clockAt(DayOfWeek.SUNDAY, 10, 8);
		List<String> sunday = times(2);
		// The holiday timetable's 900 seconds give trains 15 minutes apart, at 10:22 and then
		// 10:37, and time type 2 leaves out the type 1 entries.
		assertEquals(Arrays.asList("2 S3 10:22", "3 S3 10:37", "2 S1 10:22", "3 S1 10:37"), sunday);

		clockAt(DayOfWeek.TUESDAY, 10, 8);
		Calendar today = Calendar.getInstance();
		// Marking this Tuesday in the holiday table must give the same list as Sunday.
		Holidays.holidays.get(today.get(Calendar.MONTH)).add(today.get(Calendar.DAY_OF_MONTH));
		assertEquals(sunday, times(2));
	}

	@Test
	public void beforeTheFirstAndAfterTheLastTrain() {
		clockAt(DayOfWeek.WEDNESDAY, 3, 0);
		assertEquals(Arrays.asList("1 S3 05:00", "2 S3 05:00", "3 S3 05:00", "1 S1 05:00", "2 S1 05:00", "3 S1 05:00"), times(3));

		clockAt(DayOfWeek.WEDNESDAY, 23, 55);
		// At 23:55 only the type 3 entries are checked, and both point to the 05:00 train.
		assertEquals(Arrays.asList("3 S3 05:00", "3 S1 05:00"), subsequent(times(3)));
	}

	private static List<String> subsequent(List<String> times) {
		List<String> result = new ArrayList<String>();
		for (String time : times)
			if (time.startsWith("3 "))
				result.add(time);
		return result;
	}
}
