/*
 * Loads per-month holiday day numbers from holidays.json into a shared static list, and reports
 * whether today is a weekend or listed holiday. init must run first; until then holidays is null.
 */
package ssh.project.metrorex.info;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

import ssh.project.metrorex.utils.Utility;

public class Holidays {
	
	public static ArrayList<ArrayList<Integer>> holidays;
	 /**
     * Initialize the holiday days of each month from holidays.json
     */
    public static void init(Context ctx) {
    	String data = Utility.readStringFromFile(ctx, "holidays.json");
    	
    	// The list is replaced before parsing, so a parse failure leaves it empty or partly
    	// filled.
    	holidays = new ArrayList<ArrayList<Integer>>();
    	try {
			JSONArray jArray = new JSONArray(data);
			for(int i = 0; i < jArray.length(); i++) {
				JSONArray jArrayTime = jArray.getJSONArray(i);
				holidays.add(Utility.getIntArrayListFromJSON(jArrayTime));
			}
			
    	} catch ( Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Verify if it is holiday day
     */
    public static boolean isHoliday() {
    	 Calendar now = Calendar.getInstance();
    	 int day = now.get(Calendar.DAY_OF_WEEK);
    	 int dayMonth = now.get(Calendar.DAY_OF_MONTH);
    	 int month = now.get(Calendar.MONTH);
    	//if it is saturday (7) or sunday (1)
    	 if ( day == Calendar.SATURDAY || day == Calendar.SUNDAY ) {
    		 return true;
    	 }
    	 // Calendar.MONTH is zero-based, so the file's first array serves January; e.g. on 1 May
    	 // the fifth array is searched for 1.
    	 if ( holidays.get(month).contains(dayMonth) ) {
    		 return true;
    	 }
    	 return false;
    }

}
