/*
 * Loads the app's localized strings from language.json into static lists and tracks which language
 * is selected. init reads the saved language index from shared preferences, fills langIndex with
 * the names from the "languages" array, then fills one list per text key. The two lookup methods
 * map a position among the alphabetically sorted names back to the position in file order. init
 * must run before either lookup, because both read langIndex.
 */
package ssh.project.metrorex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class LanguagePack {

	/**
	 * Keys are positions 0 to n-1 in the "languages" array, inserted in that order, so valueAt(i)
	 * and key i refer to the same language.
	 */
	public static SparseArray<String> langIndex;

	/**
	 * Index of the selected language in file order; 7 is both the default when nothing is saved
	 * and the fallback of getIndex.
	 */
	public static int language = 7;

	/**
	 * This list and every list below is filled from the JSON array with the same name as the
	 * field; each stays null until init reaches its assignment.
	 */
	public static ArrayList<String> languageAnd;
	public static ArrayList<String> languageSeconds;
	public static ArrayList<String> languageMinutes;
	public static ArrayList<String> languageContentVersion;
	public static ArrayList<String> languageTimeNextSubway;
	public static ArrayList<String> languageTimeNextTwoSubways;
	public static ArrayList<String> languageTimeSubsequentSubway;
	public static ArrayList<String> languageTimePreviousSubway;

    public static ArrayList<String> languagePreviousTrain;
    public static ArrayList<String> languageNextTrain;
    public static ArrayList<String> languageSubsequentTrain;
    public static ArrayList<String> languageLeftAtHour;
    public static ArrayList<String> languageLeavesAtHour;

	public static ArrayList<String> languageShowTime;
	public static ArrayList<String> languageTripTime;
	public static ArrayList<String> languageMetroLine;
	
	public static ArrayList<String> languageLegend;
	public static ArrayList<String> languageMarkerGreen;
	public static ArrayList<String> languageMarkerBlue;
	public static ArrayList<String> languageMarkerPinRed;
	public static ArrayList<String> languageMarkerFinish;
	public static ArrayList<String> languageMarkerClosest;
	public static ArrayList<String> languageAppInfo;
	public static ArrayList<String> languageAppVersion;
	public static ArrayList<String> languageInfoStation;
	
	//Directions
	public static ArrayList<String> languageFrom;//de la
	public static ArrayList<String> languageTo;//pana la
	public static ArrayList<String> languageTake;//se ia
	public static ArrayList<String> languageOr;//sau
	public static ArrayList<String> languageFor;//timp de
	public static ArrayList<String> languageThenInterchange;//apoi se schimba la
	
	public static ArrayList<String> languagePublicTransport;//panorama transportului public

	
	public static ArrayList<String> languageBack;//inapoi
	public static ArrayList<String> languageOk;//ok
	
	public static ArrayList<String> languageExitSure;
	public static ArrayList<String> languageUpdate;
	public static ArrayList<String> languageLoadingDialog;
	public static ArrayList<String> languageDownloadDialog;
	public static ArrayList<String> languageConnectingError;
	public static ArrayList<String> languageContentUpdated;
	
	public static ArrayList<String> languageGPSSearching;
	public static ArrayList<String> languageGPSNoAccuracy;
	public static ArrayList<String> languageGPSHint;
	
	public static ArrayList<String> languageFasterWay;
	public static ArrayList<String> languageSlowerWay;
	
	public static ArrayList<String> languageGPSNoLocation;
	
	public static ArrayList<String> languageTimeInfo;
	public static ArrayList<String> languageLocationInfo;
	public static ArrayList<String> languageDirectionInfo;
	public static ArrayList<String> languageHelpMenu;
	public static ArrayList<String> languageTermsConditionsMenu;

	
	/*
	 * !!!! The index here should be the same index as the language defined in language.json file otherwise
	 * it won't work properly !!!!
	 *  Normally, we should keep the same order !
	 */
	public static void init(Context ctx)
	{
		// Preferences and file are read again on every call, so calling init after the saved
		// language or the file has changed reloads everything.
		SharedPreferences prefs = ctx.getSharedPreferences(Constants.APP_NAME, Context.MODE_PRIVATE);
        language = prefs.getInt(Constants.LANGUAGE, 7);
        // The whole file is parsed into a single object, and the name list and every text list are
        // taken from it.
        String data = Utility.readStringFromFile(ctx, Constants.files[1]);
        JSONObject jObj;
        try {
            jObj = new JSONObject(data);
            JSONArray jArray = jObj.getJSONArray("languages");
            // A fresh SparseArray replaces the old one, so names from an earlier load do not
            // linger.
            langIndex = new SparseArray<String>();
            for (int i = 0; i < jArray.length(); i++) {
                langIndex.put(i, jArray.getString(i));
            }

            // Each getJSONArray call throws if its key is absent, which jumps to the catch below
            // and skips every later assignment; those lists keep their previous values, or null on
            // a first load.
            languageTimeNextSubway = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageTimeNextSubway"));
            languageTimeNextTwoSubways = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageTimeNextTwoSubways"));
            languageTimeSubsequentSubway = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageTimeSubsequentSubway"));
            languageTimePreviousSubway = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageTimePreviousSubway"));
            languageShowTime = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageShowTime"));
            languageTripTime = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageTripTime"));
            languageLegend = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageLegend"));
            languageMarkerGreen = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageMarkerGreen"));
            languageMarkerBlue = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageMarkerBlue"));
            languageMarkerPinRed = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageMarkerPinRed"));
            languageMarkerFinish = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageMarkerFinish"));
            languageAppInfo = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageAppInfo"));
            languageAppVersion = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageAppVersion"));
            languageMinutes = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageMinutes"));
            languageAnd = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageAnd"));
            languageSeconds = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageSeconds"));
            languageInfoStation = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageInfoStation"));

            languageNextTrain = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageNextTrain"));
            languagePreviousTrain = Utility.getStringArrayFromJSON(jObj.getJSONArray("languagePreviousTrain"));
            languageSubsequentTrain = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageSubsequentTrain"));
            languageLeftAtHour = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageLeftAtHour"));
            languageLeavesAtHour = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageLeavesAtHour"));
            languagePublicTransport = Utility.getStringArrayFromJSON(jObj.getJSONArray("languagePublicTransport"));

            languageContentVersion = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageContentVersion"));
            languageTake = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageTake"));
            languageMetroLine = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageMetroLine"));
            languageOr = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageOr"));
            languageFor = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageFor"));
            languageThenInterchange = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageThenInterchange"));
            languageFrom = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageFrom"));
            languageTo = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageTo"));
            languageBack = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageBack"));
            languageOk = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageOk"));
            languageExitSure = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageExitSure"));
            languageUpdate = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageUpdate"));
            languageLoadingDialog = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageLoadingDialog"));
            languageDownloadDialog = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageDownloadDialog"));
            languageConnectingError = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageConnectingError"));
            languageContentUpdated = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageContentUpdated"));
            languageMarkerClosest = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageMarkerClosest"));
            languageGPSSearching = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageGPSSearching"));
            languageGPSNoAccuracy = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageGPSNoAccuracy"));
            languageFasterWay = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageFasterWay"));
            languageSlowerWay = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageSlowerWay"));

            languageGPSNoLocation = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageGPSNoLocation"));
            languageTimeInfo = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageTimeInfo"));
            languageLocationInfo = Utility.getStringArrayFromJSON(jObj
                    .getJSONArray("languageLocationInfo"));
            languageDirectionInfo = Utility.getStringArrayFromJSON(jObj
                    .getJSONArray("languageDirectionInfo"));
            languageHelpMenu = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageHelpMenu"));
            languageTermsConditionsMenu = Utility.getStringArrayFromJSON(jObj
                    .getJSONArray("languageTermsConditionsMenu"));

            languageGPSHint = Utility.getStringArrayFromJSON(jObj.getJSONArray("languageGPSHint"));

        } catch (Exception e) {
            // Any failure, including an unreadable file or malformed JSON, is only logged, so init
            // returns normally even when nothing was loaded.
            e.printStackTrace();
        }
	}
	
	/**
	 * Takes a position in the alphabetically sorted list of language names and returns that
	 * language's position in file order. With languages ["Romana", "English", "Deutsch"] the
	 * sorted list is ["Deutsch", "English", "Romana"], so lang 1 picks "English" and returns 1,
	 * while lang 0 picks "Deutsch" and returns 2.
	 */
	public static int getIndexOfOrderedLanguage(int lang){

        // Copies the names so that sorting leaves the order of langIndex untouched.
        ArrayList<String> strLang = new ArrayList<String>();

        for (int i = 0; i < langIndex.size(); i++) {
            strLang.add(langIndex.valueAt(i));
        }

        // String natural order is case-sensitive, so a name starting with an uppercase letter
        // sorts before any name starting with a lowercase one.
        Collections.sort(strLang);
        // lang must be between 0 and the number of languages minus one, or get throws
        // IndexOutOfBoundsException.
        String str = strLang.get(lang);
        return getIndex(str);

    }
	
	/**
	 * Linear search over the names in file order that returns the first match, so with a
	 * duplicated name the earlier position wins.
	 */
	public static int getIndex(String strLang){

        for (int i = 0; i < langIndex.size(); i++) {
            if (langIndex.valueAt(i).equals(strLang))
                return i;
        }

        // No name matched, so the default language index 7 is returned, the same value init uses
        // when no preference is saved.
        return 7;
    }
}
