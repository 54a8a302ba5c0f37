/*
 * Shared keys, file names and numeric flags, plus a lazily parsed settings.json. getJsonObj parses
 * the file once and caches the result, the image and version getters read integers from that
 * cache, and resetJsonObj drops it so the next read parses the file again. The time-type helpers
 * treat an int as a two-bit mask for the previous and next trains.
 */
package ssh.project.metrorex.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Constants {

    /**
     * LanguagePack reads index 1 of this array, so reordering it changes which file is loaded as
     * the language data.
     */
    public static final String[] files = {"holidays.json", "language.json", "lines.json", "program.json", "settings.json", "stations.json", "harta_metrou.png"};
    public static final String SETTINGS = "settings.json";
    public static final String TIME_TYPE = "Time_Type";
    public static final String FIRST_TIME = "First_Time";
    public static final String LANGUAGE = "LanguageIndex";
    public static final String IMAGE_SCALE = "image_scale";
    public static final String X_OFFSET = "x_offset";
    public static final String Y_OFFSET = "y_offset";
    public static final int START_HOUR = 5;
    public static final int END_HOUR = 23;
    public static final String CLOSEST_STATION_INDEX = "closest_station_index";
    public static final String PREVIOUSTIME = "previousTime";
    public static final String DESIRED_ACTIVITY = "desired_activity";
    public static final String DIJKSTRA_MIN_TIME = "dijkstra_min_time";
    public static final String DIJKSTRA_ALTERNATE_MIN_TIME = "dijkstra_altrenate_min_time";
    public static final String ALTERNATE_PATH = "alternate_path";
    public static final String APP_NAME = "Metrorex";

    public static final int TIME = 0;
    public static final int RADIUS = 40;
    /**
     * Bit 0 marks the previous train and bit 1 the next one; SUBSEQUENT_SUBWAY, 3, equals both
     * bits set.
     */
    public static final int PREVIOUS_SUBWAY = 0x01;
    public static final int NEXT_SUBWAY = 0x01 << 1;
    public static final int SUBSEQUENT_SUBWAY = 3;

    public static final int DIRECTIONS = 1;
    public static final int LOCATION = 2;

    public static JSONObject jObj = null;

    /**
     * Synchronized so that concurrent first calls parse the file only once; if parsing fails jObj
     * stays null, null is returned and the next call tries again.
     */
    public static synchronized JSONObject getJsonObj(Context ctx) {
        if (jObj == null) {
            String data = Utility.readStringFromFile(ctx, Constants.SETTINGS);
            try {
                jObj = new JSONObject(data);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return jObj;
    }

    public static void resetJsonObj() {
        jObj = null;
    }

    /**
     * Returns 0 when the key is missing or not an integer, since the JSONException is only logged;
     * the other getters below follow the same rule.
     */
    public static int getImageWidth(Context ctx) {
        int width = 0;
        try {
            width = getJsonObj(ctx).getInt("image_width");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return width;
    }

    public static int getImageHeight(Context ctx) {
        int height = 0;
        try {
            height = getJsonObj(ctx).getInt("image_height");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return height;
    }

    public static int getContentVersion(Context ctx) {
        int version = 0;
        try {
            version = getJsonObj(ctx).getInt("contentVersion");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return version;
    }

    public static int getMinimalApplicationVersion(Context ctx) {
        int version = 0;
        try {
            version = getJsonObj(ctx).getInt("minimum_app_version");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static boolean PREVIOUS_TIME(int time_type) {
        if ((time_type & PREVIOUS_SUBWAY) == PREVIOUS_SUBWAY)
            return true;
        return false;
    }

    public static boolean SUBSEQUENT_TIME(int time_type) {
        if ((time_type & NEXT_SUBWAY) == NEXT_SUBWAY)
            return true;
        return false;
    }

    /**
     * Toggles the previous bit and returns the new mask; the compound assignment only changes the
     * local copy, so callers must use the return value. For example 2 gives 2 | 1 = 3, and 3 gives
     * 3 & ~1 = 2.
     */
    public static int SET_PREVIOUS_TIME(int time_type) {
        if (!PREVIOUS_TIME(time_type))
            return (time_type |= Constants.PREVIOUS_SUBWAY);
        else
            return (time_type &= ~Constants.PREVIOUS_SUBWAY);
    }

    public static int SET_SUBSEQUENT_TIME(int time_type) {
        if (!SUBSEQUENT_TIME(time_type))
            return (time_type |= Constants.NEXT_SUBWAY);
        else
            return (time_type &= ~Constants.NEXT_SUBWAY);
    }
}
