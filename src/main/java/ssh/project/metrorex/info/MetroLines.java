package ssh.project.metrorex.info;

import java.util.ArrayList;
import java.util.List;

/** 
 * Class that unify all the similar MetroLines
 *
 */
public class MetroLines {
	
	static final String TAG = "MetroLines";
	public String name;
	int[] lines = {};
	List<MetroLine> metroLines = new ArrayList<MetroLine>();
	public String text_color;
	public String line_color;
	
	/**
	 * Creates one MetroLine per id, sharing this group's name and colors, and replaces any earlier
	 * list. Stations and timetables are filled in later by MetroLinesAdapter.
	 */
	void createMetroLines() {
		metroLines =  new ArrayList<MetroLine>();
		for(int i = 0; i < lines.length; i++) {
			MetroLine mLine = new MetroLine();
			
			mLine.name = name;
			mLine.id = lines[i];
			mLine.text_color = text_color;
			mLine.line_color = line_color;
			
			metroLines.add(mLine);
		}
	}
	
	void addLines(int[] lines_id) {
		// Stores the given array itself, then rebuilds metroLines from it.
		lines = lines_id;
		createMetroLines();
	}
	
	/**Return the lines of this group that contain the station
	 * 
	 * @param station
	 * @return
	 */
	public List<MetroLine> getMetroLines(Station station) {
		
		List<MetroLine> auxLines = new ArrayList<MetroLine>();
		
		// Results keep the order of lines.
		for (MetroLine mLine : metroLines) {
			if (mLine.isStationFromThisLine(station)) {
				auxLines.add(mLine);
			}
			
		}
		
		
		return auxLines;
	}
	
	/**Initialize the stations variable for each of the line 
	 * 
	 * @param stationAdapter
	 */
	protected void addStationsAdapter(StationsAdapter stationAdapter) {
		for (MetroLine mLine : metroLines) {
			mLine.addStationsAdapter(stationAdapter);
		}
	}
}
