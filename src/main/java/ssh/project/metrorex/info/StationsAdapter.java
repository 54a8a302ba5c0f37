/*
 * Loads the station graph from the bundled stations.json and answers three kinds of query over it:
 * which stations lie near a GPS fix, which station sits under a touch on the map image, and the
 * quickest route between stations. init builds every Station first and only then turns the id
 * arrays into object links. The route methods call dijkstra repeatedly and read the shared
 * distance array it leaves behind, so that array always holds the times of the most recent call
 * only. Best route times are written to the app's shared preferences.
 */
package ssh.project.metrorex.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ssh.project.metrorex.utils.Constants;
import ssh.project.metrorex.utils.Utility;

public class StationsAdapter {
	static final String TAG = "StationsAdapter";
	public List<Station> stations; // toate statiile de metrorex adunate
							// programatic
	int distance[] = null;

	Context ctx;
	MetroLinesAdapter metroLinesAdapter;

	public StationsAdapter(Context ctx) {
		this.ctx = ctx;
		init();
	}

	public void init() {

		
		String data = Utility.readStringFromFile(ctx, "stations.json");

		// Any exception is only printed: stations stays null when the array itself cannot be read,
		// or keeps the entries parsed before the bad one, with the linking pass below skipped.
		try {

			JSONArray jArray = new JSONArray(data);
			stations = new ArrayList<Station>();
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObj = jArray.getJSONObject(i);
				Station station = new Station();
				station.name = jObj.getString("name");
				station.subName = jObj.getString("subname");
				station.ratb = jObj.getString("ratb");
				Log.d(TAG," "+i);
				station.latitude = jObj.getDouble("latitude");
				station.longitude = jObj.getDouble("longitude");
				station.id = jObj.getInt("id");
				station.x_map = jObj.getInt("x");
				station.y_map = jObj.getInt("y");
				station.stationary = jObj.getInt("stationary");
				JSONArray jArrayLines = jObj.getJSONArray("same_station");
				station.same_station_id = Utility.getIntArrayFromJSON(jArrayLines);
				station.foot_link_id=Utility.getIntArrayFromJSON(jObj.getJSONArray("foot_link"));
				station.foot_time=Utility.getIntArrayFromJSON(jObj.getJSONArray("foot_time"));
				station.metro_link_id=Utility.getIntArrayFromJSON(jObj.getJSONArray("metro_link"));
				station.metro_time=Utility.getIntArrayFromJSON(jObj.getJSONArray("metro_time"));
				stations.add(station);
			}
			
			// Links are resolved in a second pass because an entry may refer to an id that appears
			// later in the file; an id with no match becomes a fresh empty Station from
			// getStationWithId, not null.
			for(Station station:stations)
			{
				for(int i=0;i<station.same_station_id.length;i++)
					station.same_station.add(getStationWithId(station.same_station_id[i]));
				for(int i=0;i<station.foot_link_id.length;i++)
					station.foot_link.add(getStationWithId(station.foot_link_id[i]));
				for(int i=0;i<station.metro_link_id.length;i++)
					station.metro_link.add(getStationWithId(station.metro_link_id[i]));	
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}
	
	/**
	 * Appends st unless a station with the same id is already present; the check is a linear scan
	 * of source.
	 */
	public void addUniqueStation(List<Station> source,Station st)
	{
		for (int i = 0; i < source.size(); i++) {

			if (source.get(i).id == st.id) {
				  
				return;
			}
		}
		source.add(st);
	}
	
	public void addAllUniqueStations(List<Station> source,List<Station> add)
	{
		for (int i = 0; i < add.size(); i++) 
			addUniqueStation(source,add.get(i));
	}
	
	public List<Station> getStationsForGps(Location loc) {
		return getStationsForGps(loc.getLatitude(), loc.getLongitude(), loc
				.getAccuracy());
	}

	public List<Station> getStationsForGps(double latitude, double longitude) {
		return getStationsForGps(latitude, longitude, 50.0);
	}

	/**
	 * Finds the nearest station, then widens the pick to every station closer than that nearest
	 * distance plus accuracy, pulling in each pick's same_station siblings. Siblings receive the
	 * distance of the station that brought them in, overwriting any earlier value. Example:
	 * nearest at 120 with accuracy 30 gives a window below 120 + 250 = 370.
	 */
	public List<Station> getStationsForGps(double latitude, double longitude,
			double accuracy) {
		List<Station> mapStations = new ArrayList<Station>();

		Location source = new Location("gps");
		source.setLatitude(latitude);
		source.setLongitude(longitude);

		// Small accuracies are raised so the window is at least 250 wide, in whatever units
		// station.getDistance returns.
		if (accuracy < 250)
			accuracy = 250;

		// Each new minimum clears the list, so after this loop mapStations holds just the nearest
		// station and its siblings.
		double minDistance = Double.MAX_VALUE;

		for (Station station : stations) {

			double distance = station.getDistance(source);

			if (distance < minDistance) {
				minDistance = distance;

				mapStations.clear();
				station.distance=distance;
				addUniqueStation(mapStations, station);
				for (int i = 0; i < station.same_station.size(); i++) 
					station.same_station.get(i).distance=distance;
				addAllUniqueStations(mapStations, station.same_station);
			}
		}

		// The nearest station passes this test again; addUniqueStation keeps it from being listed
		// twice.
		for (Station station : stations) {

			double distance = station.getDistance(source);
			if (distance < minDistance + accuracy) {
				station.distance=distance;
				addUniqueStation(mapStations, station);
				for (int i = 0; i < station.same_station.size(); i++) 
					station.same_station.get(i).distance=distance;
				addAllUniqueStations(mapStations, station.same_station);
			}
		}

		// The final order comes from Station's own compareTo.
		Collections.sort(mapStations);
		return mapStations;
	}

	/**
	 * Converts the touch to map coordinates by dividing by scale, then keeps the closest station
	 * by squared distance. Starting at 1601 means only stations within about 40 map units qualify,
	 * e.g. touch (200, 300) at scale 2 maps to (100, 150), and a station at (110, 150) scores 100.
	 * Returns an empty list when nothing is that close.
	 */
	public List<Station> getStationsForPosition(int x, int y, float scale,
			int imgW, int imgH) {
		List<Station> mapStations = new ArrayList<Station>();
		double minDistance = 1601.0;

		for (Station station : stations) {

			double distance = (station.x_map - x / scale)
					* (station.x_map - x / scale) + (station.y_map - y / scale)
					* (station.y_map - y / scale);

			if (distance < minDistance) {
				minDistance = distance;

				mapStations.clear();
				addUniqueStation(mapStations, station);
				addAllUniqueStations(mapStations, station.same_station);
			}
		}
		return mapStations;
	}
	/**
	 * Linear search by id; an unknown id returns a new empty Station rather than null.
	 */
	public Station getStationWithId(int id)
	{
		for(Station station:stations)
		{
			if(station.id==id)
				return station;
		}
		return new Station();
	}
	
	/**
	 * Stations must already be loaded: each gets its lines first, then this adapter is handed back
	 * to the lines adapter.
	 */
	public void addMetroLinesAdapter(MetroLinesAdapter mAdapter)
	{
		metroLinesAdapter=mAdapter;
		for(Station station:stations)
			station.metroLines=metroLinesAdapter.getMetroLine(station);
		
		metroLinesAdapter.addStationsAdapter(this);
	}
	
	/**
	 * Returns two routes: index 0 starts from the source stored at position CLOSEST_STATION_INDEX
	 * (default 0) or its siblings, index 1 is the best over all sources and their siblings. Each
	 * candidate costs the source's getFootDistanceTime plus the dijkstra time. Either route is
	 * null, and its stored time Integer.MAX_VALUE, when no pair gives a positive time.
	 */
	public ArrayList<ArrayList<Station>> dijkstraMultipleStation(List<Station> stationSources,List<Station> stationDests,Location location)
	{
		ArrayList<Station> queue=null;
		ArrayList<Station> oldQueue=null;
		int minTime=Integer.MAX_VALUE;
		int oldTime= Integer.MAX_VALUE;
		
		ArrayList<Station> sameStationSource=new ArrayList<Station>();
		sameStationSource.addAll(stationSources);
		for(Station stationSource:stationSources)
		{
			addAllUniqueStations(sameStationSource, stationSource.same_station);
		}
		
		for(Station stationSource:sameStationSource)
		{
			for(Station stationDest:stationDests)
			{
				ArrayList<Station> aux=dijkstra(stationSource, stationDest);
				
				// Reads distance just filled by the dijkstra call above, so the two must stay in
				// this order; a time of 0, meaning source equals destination, is skipped.
				if(distance[stations.indexOf(stationDest)]>0)
				if( stationSource.getFootDistanceTime()+distance[stations.indexOf(stationDest)]<oldTime)
				{
					oldTime=stationSource.getFootDistanceTime()+distance[stations.indexOf(stationDest)];
					oldQueue=aux;
				}
			}
		}
		
		SharedPreferences settings = ctx.getSharedPreferences(Constants.APP_NAME,
    			Context.MODE_PRIVATE);
		
		// The stored index must fall within stationSources, otherwise get throws.
		Station source=stationSources.get(settings.getInt(Constants.CLOSEST_STATION_INDEX, 0));
		
		sameStationSource.clear();
		sameStationSource.add(source);
		addAllUniqueStations(sameStationSource, source.same_station);
		
		for(Station stationSource:sameStationSource)
		{
			for(Station stationDest:stationDests)
			{
				ArrayList<Station> aux=dijkstra(stationSource, stationDest);
				
				if(distance[stations.indexOf(stationDest)]>0)
				if(stationSource.getFootDistanceTime()+distance[stations.indexOf(stationDest)]<minTime)
				{
					minTime=stationSource.getFootDistanceTime()+distance[stations.indexOf(stationDest)];
					queue=aux;
				}
			}
		}
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(Constants.DIJKSTRA_MIN_TIME, minTime);
		editor.putInt(Constants.DIJKSTRA_ALTERNATE_MIN_TIME, oldTime);
		editor.commit();
		
		ArrayList<ArrayList<Station>> paths=new ArrayList<ArrayList<Station>>();
		paths.add(queue);
		paths.add(oldQueue);
		return paths;
		
		
	}
	/**
	 * Same pair search without the walking time, keeping the smallest positive travel time; only
	 * DIJKSTRA_MIN_TIME is stored, and queue stays null if no pair qualifies.
	 */
	public ArrayList<Station> dijkstraMultipleSameStation(List<Station> stationSources,List<Station> stationDests)
	{
		ArrayList<Station> queue=null;
		int minTime=Integer.MAX_VALUE;
		
		for(Station stationSource:stationSources)
		{
			for(Station stationDest:stationDests)
			{
				ArrayList<Station> aux=dijkstra(stationSource, stationDest);
				
				if(distance[stations.indexOf(stationDest)]>0)
				if(distance[stations.indexOf(stationDest)]<minTime)
				{
					minTime=distance[stations.indexOf(stationDest)];
					queue=aux;
				}
			}
		}
		
		SharedPreferences settings = ctx.getSharedPreferences(Constants.APP_NAME,
    			Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(Constants.DIJKSTRA_MIN_TIME, minTime);
		editor.commit();
	
		
		return queue;
		
		
	}
	
	/**
	 * Shortest time from stationSource to every station. A metro hop costs its metro_time plus the
	 * departing station's stationary, a foot hop its foot_time; hops leaving the source skip
	 * stationary. Example: source to B by metro 2, B to C by metro 3 with B.stationary 1 gives C =
	 * 2 + 3 + 1 = 6. Returns the path from destination back to source, empty when both share an
	 * id.
	 */
	public ArrayList<Station> dijkstra(Station stationSource,Station stationDest)
	{
		distance=new int[stations.size()];
		boolean[] selected=new boolean[stations.size()];
		int[] parrent=new int[stations.size()];
		int min;
		int index;
		ArrayList<Station> queue=new ArrayList<Station>();
		
		// Parent -1 marks both unreached stations and the source, and ends the walk back below.
		for(int i=0;i<distance.length;i++)
		{
			selected[i]=false;
			distance[i]=Integer.MAX_VALUE;
			parrent[i]=-1;
		}
		
		index=stations.indexOf(stationSource);
		selected[index]=true;
		distance[index]=0;
		
		if(stationSource.id==stationDest.id)
			return queue;
		
		for(int i=0;i<stationSource.metro_link.size();i++)
		{
			distance[stations.indexOf(stationSource.metro_link.get(i))]=stationSource.metro_time[i];
			queue.add(stationSource.metro_link.get(i));
			parrent[stations.indexOf(stationSource.metro_link.get(i))]=index;
		}
		
		
		for(int i=0;i<stationSource.foot_link.size();i++)
		{
			distance[stations.indexOf(stationSource.foot_link.get(i))]=stationSource.foot_time[i];
			queue.add(stationSource.foot_link.get(i));
			parrent[stations.indexOf(stationSource.foot_link.get(i))]=index;
		}
		
		Station station=stationSource;
		
		// Each round fixes the queued station with the smallest time, found by linear scan, then
		// relaxes every unselected station linked to it.
		while(queue.size()>0)
		{
			min=Integer.MAX_VALUE;
			
			for(Station nod:queue)
			{
				if(distance[stations.indexOf(nod)]<min)
				{
					station=nod;
					min=distance[stations.indexOf(nod)];
				}
			}
			
			queue.remove(station);
			index=stations.indexOf(station);
			selected[index]=true;
			
			for(Station nod:stations)
			{
				int j=stations.indexOf(nod);
				
				if(nod.isMetroNeighbourStation(station)||station.isMetroNeighbourStation(nod))
					if(selected[j]==false&&distance[j]>distance[index]+station.stationary+station.metro_time[station.metro_link.indexOf(nod)])
					{
						if(!queue.contains(nod))
							queue.add(nod);
						parrent[j]=index;
						distance[j]=distance[index]+station.metro_time[station.metro_link.indexOf(nod)]+station.stationary;
					}
				
				if(nod.isFootNeighbourStation(station)||station.isFootNeighbourStation(nod))
					if(selected[j]==false&&distance[j]>distance[index]+station.foot_time[station.foot_link.indexOf(nod)])
					{
						if(!queue.contains(nod))
							queue.add(nod);
						parrent[j]=index;					
						distance[j]=distance[index]+station.foot_time[station.foot_link.indexOf(nod)];
					}
			}
		}
		
		// walk back from the destination through the parent links
		index=stations.indexOf(stationDest);
		ArrayList<Station> directions=new ArrayList<Station>();
		
		// A destination never reached has parent -1, so the list then holds only the destination.
		while(index!=-1)
		{
			Log.d("DRUM", "from "+index+" "+stations.get(index).name+stations.get(index).subName);
			directions.add(stations.get(index));
			index=parrent[index];
		}

		return directions;
	}
}
