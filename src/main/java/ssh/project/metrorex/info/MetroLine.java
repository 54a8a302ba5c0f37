package ssh.project.metrorex.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ssh.project.metrorex.utils.Constants;
import ssh.project.metrorex.utils.ProgramData;

public class MetroLine {
	
	static final String TAG = "MetroLine";
	public int id;
	public String name;
	/**
	 * After addStationsAdapter this holds the Station objects in the same order as stations_id, so
	 * an index means the same station in both.
	 */
	List<Station> 	stations 			= new ArrayList<Station>();	
	int[] 			stations_id 	= {};
	int start_first;
	int start_last;
	int start_first_holiday;
	int start_last_holiday;
	/**
	 * One headway in seconds per service hour, starting at Constants.START_HOUR; replaced when the
	 * timetable is loaded.
	 */
	int[] work_days = new int[19];
	int[] holidays = new int[19];
	
	public String text_color;
	public String line_color;
	
	/**
	 * The results of makeProgram are kept in these fields, so each call overwrites the values from
	 * the previous call.
	 */
	private int minute;
	private int hour = 0;
	private int second = 0;
	private int previousHour;
	private int previousMinute;
	private int previousSecond;
	private int subsequentHour;
	private int subsequentMinute;
	private int subsequentSecond;
	
	/**Check if the current line contains this station
	 * 
	 * @param Station station
	 * @return
	 */
	public boolean isStationFromThisLine(Station station) {
		// getStationIndex returns -1 when the id is not in stations_id.
		return getStationIndex(station) != -1;
	}
	
	/**Get the index of a station in a line
	 * 
	 * @param Station station
	 * @return
	 */
	public int getStationIndex(Station station) {
		for (int i = 0; i < stations_id.length; i ++ ) {
			if (stations_id[i] == station.id) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Computes only the next departure at station_index and returns it as "H:M". All times are
	 * seconds counted from START_HOUR, with no zero padding, so 6:05 prints as "6:5".
	 */
	public String makeProgramNew(int[] Time, int station_index, int direction){
		Calendar calendar 			= Calendar.getInstance();
		// Times is begin at start_first metro
		// it is necessary to calculate the time neccessary to the metro to 
		// arrive to the current station

		int 	nrEl				= 0; // index of the hour in the timetable
		int 	sec 				= 0;
		int final_sec 				= 0;
		
		hour 		= calendar.get(Calendar.HOUR_OF_DAY);
		minute 		= calendar.get(Calendar.MINUTE);
		
		if (direction == 1) { // the first part of the day
			if (Holidays.isHoliday()) { // if it is weekend so it has other start program
				sec += start_first_holiday;
			} else {
				sec += start_first;			
			}
			// station_index tells us which station of the stations are considered
			for(int i = 0; i < station_index; i++) {
				// Adds the run time to the next station, plus the dwell time of every intermediate
				// station but not the origin. Example for index 2: time(0→1) + stationary(1) +
				// time(1→2).
				sec += stations.get(i).getTimeToStation(stations.get(i + 1).id);
				if (i != 0 ) {
					sec += stations.get(i).stationary;
				}
			}
		} else {
			if (Holidays.isHoliday()) {
				sec += start_last_holiday;
			} else {
				sec += start_last;
			}
			// station_index tells us which station of the stations are considered
			for(int i = stations_id.length - 1; i > station_index; i--) {
				sec += stations.get(i).getTimeToStation(stations.get(i - 1).id);
				if (i != stations_id.length - 1) {
					sec += stations.get(i).stationary;
				}
			}
		}
		// It takes to the specific time from times
		
		if (hour >= Constants.START_HOUR && hour <= Constants.END_HOUR) {
			while (nrEl < (hour - Constants.START_HOUR)) {


				// Steps through whole headways within each finished hour and stays at or below
				// that hour's end. Example: Time[0]=600 and sec=300 gives 3300.
				while(sec + Time[nrEl] <= (nrEl + 1)*60*60) { // seconds are counted from 05:00
					sec += Time[nrEl];
				}
				nrEl++;
			}
			// Time[nrEl] represents the current hour,
			if (sec > (nrEl) * 60 * 60 + minute * 60 + Time[nrEl] ) {  //it is more than timetable
				while (sec > (nrEl) * 60 * 60 + minute * 60 + Time[nrEl]) {
					sec = sec - Time[nrEl];
				}
			} else if  (sec < (nrEl) * 60 * 60 + minute * 60) {    // it is less than time table
				while (sec  < (nrEl) * 60 * 60 + minute * 60 ) {
					sec = sec + Time[nrEl];
				}
			}
			final_sec = sec ; 
		} else  { 
			// Outside service hours the result is 0, which prints as START_HOUR:0.
			final_sec = 0;
		}
		
		
		Log.d(TAG + "NEW TIME ", final_sec + " " + station_index);
		// hours minutes seconds
		
		hour = final_sec / 3600 + Constants.START_HOUR;
		sec = final_sec % 3600;
		minute = sec / 60; 
		second = sec % 60;
		
		return (hour) + ":" + minute ;
	}

	/**
	 * Like makeProgramNew, but first aligns to the current hour and then adds the station offset.
	 * Also fills in the previous and subsequent departures and returns the next and subsequent
	 * times separated by a newline.
	 */
	public String makeProgram(int[] Time, int station_index, int direction){
		int 	nrEl				= 0;
		int 	seconds 			= 0;
		Calendar calendar 			= Calendar.getInstance();
		// Times is begin at start_first metro
		// it is necessary to calculate the time neccessary to the metro to 
		// arrive to the current station
		
		hour 		= calendar.get(Calendar.HOUR_OF_DAY);
		minute 		= calendar.get(Calendar.MINUTE);
		
		// Outside service hours seconds stays 0, so all three times become START_HOUR:0.
		if (hour >= Constants.START_HOUR && hour <= Constants.END_HOUR) {
			while (nrEl < (hour - Constants.START_HOUR)) {
				while(seconds + Time[nrEl] <= (nrEl + 1)*60*60) { // seconds are counted from 05:00
					seconds += Time[nrEl];
				}
				nrEl ++;
			}
			if (direction == 1) { // the first part of the day
				
				
				if (Holidays.isHoliday()) {
					seconds += start_first_holiday;
				} else {
					seconds += start_first;			
				}


				// station_index tells us which station of the stations are considered
				for(int i = 0; i < station_index; i++) {
					seconds += stations.get(i).getTimeToStation(stations.get(i + 1).id);
					if (i != 0 ) {
						seconds += stations.get(i).stationary;
					}
				}
			} else {					
									
				if (Holidays.isHoliday()) {
					seconds += start_last_holiday;
				} else {
					seconds += start_last;
				}
				// station_index tells us which station of the stations are considered
				for(int i = stations_id.length - 1; i > station_index; i--) {
					seconds += stations.get(i).getTimeToStation(stations.get(i - 1).id);
					if (i != stations_id.length - 1) {
						seconds += stations.get(i).stationary;
					}
				}
			}
			
			while (seconds > (nrEl) * 60 * 60 + minute * 60 + Time[nrEl]) {
						seconds = seconds - Time[nrEl];
			}
			while (seconds  < (nrEl) * 60 * 60 + minute * 60 ) {
						seconds = seconds + Time[nrEl];
			}
		}
		Log.d(TAG + "NEW TIME ",seconds + " " + station_index);
		// hours minutes seconds
		
		hour = seconds / 3600 + Constants.START_HOUR;
		minute = seconds % 3600 / 60;
		second = seconds % 3600 % 60;
		previousHour = Constants.START_HOUR;
		previousMinute = 0;
		previousSecond = 0;
		subsequentHour = Constants.START_HOUR;
		subsequentMinute = 0;
		subsequentSecond = 0;
		// The previous departure is one headway before the next and is left at START_HOUR:0 unless
		// it is positive. The subsequent departure is one headway after the next.
		if (seconds != 0) {
			seconds = seconds - Time[nrEl];
			if (seconds > 0) {
				previousHour = seconds / 3600 + Constants.START_HOUR;
				previousMinute = seconds % 3600 / 60;
				previousSecond = seconds % 3600 % 60;
			}
			seconds = seconds + 2 * Time[nrEl];
			subsequentHour = seconds / 3600 + Constants.START_HOUR;
			subsequentMinute = seconds % 3600 / 60;
			subsequentSecond = seconds % 3600 % 60;
			
			// A subsequent time past END_HOUR is reset to START_HOUR:0.
			if (subsequentHour > Constants.END_HOUR || subsequentHour < Constants.START_HOUR) {
				subsequentHour = Constants.START_HOUR;
				subsequentMinute = 0;
				subsequentSecond = 0;
				
			}
		}
		return (hour) + ":" + minute + "\n" + "" + (subsequentHour) + ":" + (subsequentMinute);
	}
	
	/**It return the list of text that will be on the bottom screen
	 * 
	 * @param station
	 * @param ctx
	 * @return
	 */
	public List<ProgramData> getArrayTime(Station station, Context ctx) {
		
		// Row order: the station header, then direction 1 rows labelled with the last station,
		// then direction -1 rows labelled with the first station, then an empty-name row.
		List<ProgramData> listData = new ArrayList<ProgramData>();
		int station_index = getStationIndex(station);
		
		if (station_index == -1) {
			return listData;
		}
		
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(Constants.APP_NAME, Context.MODE_PRIVATE);
		
		// time_type defaults to 0 when it has not been saved; PREVIOUS_TIME and SUBSEQUENT_TIME
		// decide which rows appear.
		int time_type = sharedPreferences.getInt(Constants.TIME_TYPE, 0);
		
		//METRO NAME
		ProgramData s = new ProgramData(line_color, text_color);
		s.stationName = station.getFullName();
		s.lineName = name;
		listData.add(s);
				
		// Must run before the rows below, which read the fields this call fills in.
		if (Holidays.isHoliday()) {
			makeProgram(holidays, station_index, 1);
		} else {
			makeProgram(work_days, station_index, 1);
		}
		//TIME
		
		// PREVIOUS
		if (Constants.PREVIOUS_TIME(time_type)) {
			s = new ProgramData(line_color, text_color);
			s.stationName = stations.get(stations.size() - 1).getFullName();
			s.hour = previousHour;
			s.minute = previousMinute;
			s.time_type = Constants.PREVIOUS_SUBWAY;
			listData.add(s);
		}
		
		
		s = new ProgramData(line_color, text_color);
		s.stationName = stations.get(stations.size() - 1).getFullName();
		s.hour = hour;
		s.minute = minute;
		s.time_type = Constants.NEXT_SUBWAY;
		listData.add(s);
		
		// Subsequent
		if (Constants.SUBSEQUENT_TIME(time_type)) {
			// The separator and header for the second direction go here when both extra times are
			// shown, after the subsequent row when only it is shown, or at the PREVIOUS block
			// below when only that is shown.
			if (Constants.PREVIOUS_TIME(time_type)) {
				s = new ProgramData(line_color, text_color);
				s.stationName = "";
				listData.add(s);
				
				s = new ProgramData(line_color, text_color);
				s.stationName = station.getFullName();
				s.lineName = name;
				listData.add(s);
			}
			
			s = new ProgramData(line_color, text_color);
			s.stationName = stations.get(stations.size() - 1).getFullName();
			s.hour = subsequentHour;
			s.minute = subsequentMinute;
			s.time_type = Constants.SUBSEQUENT_SUBWAY;
			listData.add(s);
			
			if (!Constants.PREVIOUS_TIME(time_type)) { 
				s = new ProgramData(line_color, text_color);
				s.stationName = "";
				listData.add(s);
				
				s = new ProgramData(line_color, text_color);
				s.stationName = station.getFullName();
				s.lineName = name;
				listData.add(s);
			}
		}
		
		// Overwrites the direction 1 values, so every direction 1 row must already be added.
		if (Holidays.isHoliday()) {
			makeProgram(holidays, station_index, -1);
		} else {
			makeProgram(work_days, station_index, -1);
		}
		//EMPTY LINE + NEW NAME
		if (Constants.PREVIOUS_TIME(time_type)) {
			if (!Constants.SUBSEQUENT_TIME(time_type)) {
				s = new ProgramData(line_color, text_color);
				s.stationName = "";
				listData.add(s);
				
				s = new ProgramData(line_color, text_color);
				s.stationName = station.getFullName();
				s.lineName = name;
				listData.add(s);
			}
			// PREVIOUS
			
			s = new ProgramData(line_color, text_color);
			s.stationName = stations.get(0).getFullName();
			s.hour = previousHour;
			s.minute = previousMinute;
			s.time_type = Constants.PREVIOUS_SUBWAY;
			listData.add(s);
			
			if (Constants.SUBSEQUENT_TIME(time_type)) {				
				s = new ProgramData(line_color, text_color);
				s.stationName = "";
				listData.add(s);
				
				s = new ProgramData(line_color, text_color);
				s.stationName = station.getFullName();
				s.lineName = name;
				listData.add(s);
			}
			
		}
		
		
		s = new ProgramData(line_color, text_color);
		s.stationName = stations.get(0).getFullName();
		s.hour = hour;
		s.minute = minute;
		
		s.time_type = Constants.NEXT_SUBWAY;
		listData.add(s);
		
		if (Constants.SUBSEQUENT_TIME(time_type)) {
			s = new ProgramData(line_color, text_color);
			s.stationName = stations.get(0).getFullName();
			s.hour = subsequentHour;
			s.minute = subsequentMinute;
			
			s.time_type = Constants.SUBSEQUENT_SUBWAY;
			listData.add(s);
		}
		
		s = new ProgramData(line_color, text_color);
		s.stationName = "";
		listData.add(s);
		
		return listData;
		
	}
	
	/**Resolve the stations of this line using the stationAdapter
	 */
	void addStationsAdapter(StationsAdapter stationAdapter) {
		
		// Rebuilt in stations_id order; each lookup result is stored as returned.
		stations = new ArrayList<Station>();
		
		for (int i = 0 ; i < stations_id.length; i ++) {
			stations.add(stationAdapter.getStationWithId(stations_id[i]));
		}
		
	}
}
