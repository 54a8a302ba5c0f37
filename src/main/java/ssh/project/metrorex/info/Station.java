package ssh.project.metrorex.info;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import ssh.project.metrorex.utils.ProgramData;

/** 
 * Class to manage one station
 *
 */
public class Station implements Comparable<Station> {
	static final String TAG = "STATION";
	public int id = -1;
	public String name;
	public String subName;
	public String ratb;
	
	int[] 	same_station_id 	= {};
	int[] 	foot_link_id 		= {};
	int[] 	foot_time 			= {};
	int[] 	metro_link_id 		= {};
	int[] 	metro_time 			= {};
	public int 	stationary;
	
	public double distance;
	public double latitude;
	public double longitude;
	public int x_map;
	public int y_map;
	
	public List<MetroLine> metroLines;
	public List<Station> 	same_station 	= new ArrayList<Station>();
	public List<Station> 	foot_link  		= new ArrayList<Station>();
	public List<Station> 	metro_link 		= new ArrayList<Station>();
	     int footDistanceTime;
	/** Get the time in seconds to go to station "index"
	 * 
	 * @param int index
	 * @return
	 */
	public int getTimeToStation(int index) {
		
		// metro_link_id and metro_time are parallel arrays.
		for (int i = 0; i < metro_link_id.length; i++) {
			if ( metro_link_id[i] == index ) {
				return metro_time[i];
			}
		}
		
		// 120 seconds is used when no direct link to that id exists.
		return 120; // default
	}
	

	
	/** Create a list with elements of ProgramData for every metro line
	 * passing through this station
	 * 
	 * @param ctx
	 * @return
	 */
	public List<ProgramData> makeProgram(Context ctx) {
		List<ProgramData> listData = new ArrayList<ProgramData>();
		
		// metroLines must be assigned before this is called; the blocks follow line order.
		for(MetroLine mLine : metroLines ) {
			listData.addAll(mLine.getArrayTime(this, ctx));
		}
		
		return listData;
	}
	
	public void calculateFootDistanceTime() {
		double distancePerHour = 1.25;
		// Truncated to int; for example, a distance of 1000 gives 800.
		footDistanceTime = (int) (distance / distancePerHour);
	}
	
	public int getFootDistanceTime() {
		calculateFootDistanceTime();
		return footDistanceTime;
	}
	
	/** Calculate the distance in meters from a given Location to current,
	 * scaled by 1.25
	 * 
	 * @param loc
	 * @return
	 */
	public float getDistance(Location loc) {
		Location source = new Location("gps");
		source.setLatitude(latitude);
		source.setLongitude(longitude) ;
		
		// Location.distanceTo gives meters; the result is scaled, so 400 m returns 500.
		return source.distanceTo(loc) * 1.25f;
	}
	
	/** True if the station parameter is the same station as this one
	 * 
	 * @param station
	 * @return
	 */
	public boolean isSameStation(Station station) {
		// Station does not override equals, so this matches only the same instance.
		return same_station.contains(station);
	}
	
	/**true if station is a metro neighbour of this station
	 * 
	 * @param station
	 * @return
	 */
	public boolean isMetroNeighbourStation(Station station) {
		return metro_link.contains(station);
	}
	
	/** True if there is a walk distance between this station and station parameter
	 * 
	 */
	public boolean isFootNeighbourStation(Station station) {
		return foot_link.contains(station);
	}
	
	/** True if this station and station parameter share a metro line
	 * 
	 */
	public boolean isOnSameMetroLine(Station station) {
		for (MetroLine mLine : metroLines) {
			// MetroLine does not override equals, so only the same MetroLine instance counts.
			if (station.metroLines.contains(mLine)){
				return true;
			}
		}
		
		return false;
	}
	
	/**Return a ArrayList of the ArrayList<Object> 
	 * where ArrayList[0] is a Station defining the final destination and ArrayList[1] is the MetroLine  
	 * used to come from station to this station
	 * 
	 * @param station
	 * @return
	 */
	public ArrayList<ArrayList<Object>> getFinalStation(Station station) {
		ArrayList<ArrayList<Object>> finalLines = new ArrayList<ArrayList<Object>> ();
		//we are on the same metro line
		for (MetroLine mLine : metroLines) {
			if (station.metroLines.contains(mLine)){
				ArrayList<Object> aux = new ArrayList<Object>();
				int index1 = mLine.stations.indexOf(this);
				int index2 = mLine.stations.indexOf(station);
				// If this station comes after the given one in line order, the destination is the
				// first station; otherwise, including equal indexes, it is the last.
				if (index1 > index2) {
					aux.add( mLine.stations.get(0) );
				} else {
					aux.add( mLine.stations.get(mLine.stations.size() - 1));
				}
				aux.add( mLine);
				
				finalLines.add(aux);
			}
		}
		return finalLines;
	}
	
	/** Return the full name of the station, including subname
	 * 
	 * @return
	 */
	public String getFullName() {
		// A null or empty subName returns the name alone.
		if (subName == null || subName.length() == 0 ) {
			return name;
		}
		return name + " " +  subName;
	}


	/**Method to provide natural order.
	 */
	@Override
	public int compareTo(Station another) {
		// The difference is truncated to int, so distances less than 1 apart compare as equal; for
		// example, 2.7 and 1.9 give 0.
		return (int)(this.distance - another.distance);
	}
}
