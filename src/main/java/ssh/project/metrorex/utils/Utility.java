/*
 * Static helpers for the app's content files, which live in the app-specific external files
 * folder, with bundled assets of the same name as fallback. Text is read as UTF-16, and the map
 * image is chosen as a downloaded copy or the bundled drawable. JSON arrays are converted into
 * Java int and String collections, including an hourly period table. The helpers also manage the
 * "aux" staging copies written during downloads and format times for display.
 */
package ssh.project.metrorex.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {
    static final String TAG = "Utility";

    /**
     * Resolution order is the external file if it exists, otherwise the asset of the same name; if
     * every read fails the result is "".
     */
    public static String readStringFromFile(Context ctx, String filename) {
        String result = "";
        File file;
        File sdcard = getExternalFolder(ctx);
        if (sdcard == null) {
            try {
                result = readStringFromFile(ctx.getAssets().open(filename));
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        } else {
            // If the directory doesn't exist, create it
            if (!sdcard.exists()) {
                // Creating the folder here leaves no file in it yet, so this call still falls back
                // to the asset.
                sdcard.mkdirs();
            }
            // Get the text file
            file = new File(sdcard, filename);
            Log.d(TAG, file.getAbsolutePath());
            if (file != null && file.exists()) {
                try {
                    // A file that exists but cannot be opened falls back to the asset.
                    result = readStringFromFile(new FileInputStream(file));
                } catch (FileNotFoundException e) {
                    try {
                        result = readStringFromFile(ctx.getAssets().open(filename));
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        e.printStackTrace();

                    }
                }
            } else {
                try {
                    result = readStringFromFile(ctx.getAssets().open(filename));
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }
        return result;
    }

    public static File getExternalFolder(Context ctx) {
        // Returns null when shared storage is unavailable, and callers treat null as "use bundled
        // content only".
        File sdcard = ctx.getExternalFilesDir(null);
        return sdcard;

    }

    public static String readStringFromFile(InputStream is) {
        String result = "";
        try {
            // Java's UTF-16 decoder takes the byte order from a leading byte-order mark and
            // assumes big-endian when there is none.
            InputStreamReader isr = new InputStreamReader(is, "UTF-16");
            StringWriter sw = new StringWriter();
            char[] buffer = new char[256 * 1024];
            for (int n; (n = isr.read(buffer)) != -1; ) {
                sw.write(buffer, 0, n);
            }
            isr.close();
            // result is assigned only after the whole stream is read, so a read error yields ""
            // rather than partial text.
            result = sw.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    public static String getMapImagePath(Context ctx){
        String result = "";
        File sdcard = getExternalFolder(ctx);
        if (sdcard == null) {
            // Points into the app's bundled drawable resources instead of a file on disk.
            result = "file:///android_res/drawable/harta_metrou.png";

        }else {
            // If the directory doesn't exist, create it
            if (!sdcard.exists()) {
                sdcard.mkdirs();
            }
            File file = new File(sdcard, "harta_metrou.png");
            if(file != null && file.exists()){
                result = "file://"+file.getAbsolutePath();
            }else{
                result = "file:///android_res/drawable/harta_metrou.png";
            }

        }
        return result;
    }

    public static void writeFile(Context ctx, String filename, String out) {
        File file;
        File sdcard = getExternalFolder(ctx);
        // With no external folder, nothing is written and no error is reported.
        if (sdcard != null) {
            file = new File(sdcard, filename);
            try {
                // FileWriter replaces any existing file and encodes with the platform default
                // charset.
                FileWriter fos = new FileWriter(file);
                BufferedWriter bf = new BufferedWriter(fos);
                bf.write(out);
                bf.close();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public static ArrayList<Integer> getIntArrayListFromJSON(JSONArray aux) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        // If an element is not an int, the list keeps only the elements converted before it.
        try {


            for (int i = 0; i < aux.length(); i++) {
                result.add(aux.getInt(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int[] getIntArrayFromJSON(JSONArray aux) {
        // The array is sized first, so a failing element leaves it and all later slots as 0.
        int[] result = new int[aux.length()];
        try {


            for (int i = 0; i < aux.length(); i++) {
                result[i] = aux.getInt(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    public static int[] getIntTimeArrayFromJSON(JSONArray aux) {
        // One slot per hour from Constants.START_HOUR; each {from, to, period} object fills hours
        // from to to inclusive. With a START_HOUR of 5, {7, 9, 3} sets slots 2 to 4 to 3.
        // Uncovered hours stay 0, later objects overwrite overlaps, and an hour outside the 19
        // slots throws, which stops all remaining objects.
        int[] result = new int[19];
        try {


            for (int i = 0; i < aux.length(); i++) {
                JSONObject aux2 = aux.getJSONObject(i);
                for (int j = aux2.getInt("from"); j <= aux2.getInt("to"); j++) {
                    result[j - Constants.START_HOUR] = aux2.getInt("period");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    public static ArrayList<String> getStringArrayFromJSON(JSONArray aux) {
        ArrayList<String> result = new ArrayList<String>();
        try {

            for (int i = 0; i < aux.length(); i++) {
                result.add(aux.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String printArrayInt(int[] aux){
        // Each value gets a leading space, so {1, 2} gives " 1 2" and an empty array gives "".
        String result = "";
        for(int i=0; i<aux.length; i++){
            result += " "+aux[i];
        }
        return result;
    }

    public static void deleteExtraFiles(Context ctx){

        File sdcard = getExternalFolder(ctx);
        if (sdcard != null) {


            // Removes the staging copies; a delete that fails is not reported.
            for(int i=0; i<Constants.files.length; i++){
                File file = new File(sdcard, Constants.files[i]+"aux");
                if(file.exists()){
                    file.delete();
                }
            }
        }

    }
    public static void renameExtraFiles(Context ctx){

        File sdcard = getExternalFolder(ctx);
        if (sdcard != null) {


            for(int i=0; i<Constants.files.length; i++){
                File file = new File(sdcard, Constants.files[i]+"aux");
                File file_rename = new File(sdcard, Constants.files[i]);
                // The boolean result is not checked, so a missing or unmovable aux file leaves the
                // live file as it was.
                file.renameTo(file_rename);
            }
        }

    }

    public static String getTime(int hour, int min){
        String result = "";
        // Each part is zero-padded to two digits, so (7, 5) gives "07:05" and (13, 30) gives
        // "13:30".
        if(hour < 10){
            result += "0";
        }
        result += hour+":";
        if(min < 10){
            result += "0";
        }
        result += min;
        return result;
    }
}
