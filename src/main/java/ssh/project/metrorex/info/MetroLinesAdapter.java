/*
 * Builds the line model from two asset files. lines.json gives groups with name, colours and line
 * ids, each expanded into MetroLine objects. program.json then supplies each line's station ids,
 * start offsets and timetable arrays, matched on line_id. The constructor runs this loading.
 * addStationsAdapter must be called afterwards so every line resolves its station ids to Station
 * objects. getMetroLine(Station) then gathers the lines from all groups that stop at a station.
 */
package ssh.project.metrorex.info;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ssh.project.metrorex.utils.Utility;

/** 
 * Class that loads all the metro lines and their programs
 *
 */
public class MetroLinesAdapter {
	
	static final String TAG = "MetroLinesAdapter";

	public List<MetroLines> metroLines;
	
	Context ctx;
	
	StationsAdapter stationsAdapter;
	
	public MetroLinesAdapter(Context ctx) {
		this.ctx = ctx;
		init();
	}
	
	public void init() {
		String data = Utility.readStringFromFile(ctx, "lines.json");
		JSONArray jArray;
		JSONObject jObj;
		try {
			jArray 		= new JSONArray(data); // lines.json
			// Assigned only after lines.json parses; a failure before this leaves the field null.
			metroLines 	= new ArrayList<MetroLines>();
			for(int i = 0; i < jArray.length(); i++) {
				jObj = jArray.getJSONObject(i);
				
				MetroLines mLine = new MetroLines();
				mLine.name		 = jObj.getString("name");
				mLine.text_color = jObj.getString("text_color");
				mLine.line_color = jObj.getString("line_color");
				
				JSONArray jArrayLines = jObj.getJSONArray("lines_id");
				// addLines creates one MetroLine per id, copying the group's name and colours onto
				// it.
				mLine.addLines( Utility.getIntArrayFromJSON(jArrayLines) );
				
				metroLines.add(mLine);
			}
			data = Utility.readStringFromFile(ctx, "program.json");
			jArray 		= new JSONArray(data); // program.json
			for (MetroLines mainMetroLine : metroLines ) {
				for (MetroLine metroLine: mainMetroLine.metroLines ) {
					// A line id missing from program.json yields an empty object. The getJSONArray
					// call below then throws, and the catch ends loading for all remaining lines.
					jObj = getMetroLine(metroLine.id, jArray);
					JSONArray jArrayAux = jObj.getJSONArray("stations");
					metroLine.stations_id = Utility.getIntArrayFromJSON(jArrayAux);
					metroLine.start_first		  = jObj.getInt("start_first");
					metroLine.start_last		  = jObj.getInt("start_last");
					metroLine.start_first_holiday = jObj.getInt("start_first_holiday");
					metroLine.start_last_holiday  = jObj.getInt("start_last_holiday");
					metroLine.work_days 		  = Utility.getIntTimeArrayFromJSON(jObj.getJSONArray("work_days"));
					metroLine.holidays			  = Utility.getIntTimeArrayFromJSON(jObj.getJSONArray("holidays"));
					Log.d(TAG, metroLine.id + " work " + Utility.printArrayInt(metroLine.work_days));
					Log.d(TAG, metroLine.id + " holly " + Utility.printArrayInt(metroLine.holidays));
				}
			}
			
			
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
		
	}
	
	private JSONObject getMetroLine(int id, JSONArray jArray) throws Exception {
		
		for(int i = 0; i < jArray.length(); i++) {
			
			if (jArray.getJSONObject(i).getInt("line_id") == id) {
				return jArray.getJSONObject(i);
			}
		}
		// An empty object marks no match; reading any required field from it raises a
		// JSONException.
		return new JSONObject();
	}
	
	/**Return the list of metro lines that goes in this station
	 * 
	 * @param station
	 * @return
	 */
	public List<MetroLine> getMetroLine(Station station) {
		
		List<MetroLine> auxLines = new ArrayList<MetroLine>();
		
		for (MetroLines mLines : metroLines) {
			// Results from each group are appended in group order.
			auxLines.addAll( mLines.getMetroLines(station) );
		}
		
		return auxLines;
	}
	
	/**Add the stations adapter for all the meto lines
	 * 
	 * @param stationAdapter
	 */
	protected void addStationsAdapter(StationsAdapter stationAdapter) {
		stationsAdapter = stationAdapter;
		for (MetroLines mLines : metroLines) {
			Log.d(TAG, "adding metro lines");
			mLines.addStationsAdapter(stationAdapter);
		}
	}
}
