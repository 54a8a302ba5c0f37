/*
 * Drives the metro map screen: a splash layout, a zoomable map in a CustomWebView, a slide-out
 * settings panel, and popups for timetables and closest stations. Single taps on the map become
 * content coordinates, and the DESIRED_ACTIVITY preference routes them to createTimeInfo,
 * markAndShowRoute or showLocationRoute. Those methods look up stations through StationsAdapter
 * and draw CanvasPoint markers. Much of the shared state lives in SharedPreferences rather than
 * fields: the chosen mode, the Dijkstra minimum times, the alternate-path toggle and the
 * closest-station index. The route methods and showPath pass results to each other through those
 * keys. onCreate must run first, since it sets the static WIDTH/HEIGHT, settings and handler that
 * the other methods read; the settings panel is built only when the splash is dismissed.
 */
package ssh.project.metrorex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ssh.project.metrorex.info.Holidays;
import ssh.project.metrorex.info.MetroLine;
import ssh.project.metrorex.info.MetroLinesAdapter;
import ssh.project.metrorex.info.Station;
import ssh.project.metrorex.info.StationsAdapter;
import ssh.project.metrorex.sensors.MyCompass;
import ssh.project.metrorex.sensors.MyGPS;
import ssh.project.metrorex.utils.CanvasPoint;
import ssh.project.metrorex.utils.Constants;
import ssh.project.metrorex.utils.LanguagePack;
import ssh.project.metrorex.utils.MyAnimations;
import ssh.project.metrorex.utils.MyCallBack;
import ssh.project.metrorex.utils.MyFlingGestureDetector;
import ssh.project.metrorex.utils.ProgramData;
import ssh.project.metrorex.utils.Update;
import ssh.project.metrorex.utils.Utility;

@SuppressLint("NewApi")
public class MainActivity extends Activity {
	/**
	 * Screen size in pixels, filled in onCreate before anything is laid out; static, so other
	 * classes can size views from it, and most margins, font sizes and icon sizes here are
	 * fractions of these values.
	 */
	public static int WIDTH;
	public static int HEIGHT;
	
	/**
	 * Fraction of WIDTH taken by the icon strip of the settings panel; with WIDTH 1080 the strip
	 * is (int)(0.085*1080) = 91 px, and the closed panel sits at left margin 91 - 1080 = -989, so
	 * only that strip stays visible.
	 */
	public static final float imgWidth = 0.085f;
	
	int timesHit=0;
	
	String TAG = "MainActivity";
	
	/**
	 * Station lookup and routing go through stationsAdapter; both adapters are rebuilt by
	 * initAdapters.
	 */
	StationsAdapter stationsAdapter;
	MetroLinesAdapter metroLinesAdapter;
	
	/**
	 * True until dismissLogos runs; while true, back presses dismiss the splash and onPause skips
	 * saving the map settings.
	 */
	public boolean firstTime = true;
	
	CustomWebView mWebView;
	ImageView imageView;
	HorizontalScrollView horizontal;
    ScrollView vertical;
	
    /**
     * Candidate start stations: the stations under the first tap in directions mode, or the
     * GPS-sorted list in location mode; null means no start is chosen.
     */
    List<Station> initialStations;
    /**
     * Route points kept for showPath in finish-to-start order: the finish, each interchange (and
     * stations listed twice in a row), then the start.
     */
    ArrayList<Station> intermidiateStations;
    
    /**
     * Stations under the tap that opened the timetable popup; updateTime rebuilds the rows from
     * them every minute.
     */
    List<Station> timeMapStations;
    
    /**
     * Alternative routes from dijkstraMultipleStation; the ALTERNATE_PATH preference, 0 or 1,
     * picks which one is drawn.
     */
    ArrayList<ArrayList<Station>> paths;
	
	private SharedPreferences settings;
	
	/**
	 * Main-thread handler created in onCreate, used for the splash timeout, the delayed WebView
	 * init, popup dismissal and the minute refresh.
	 */
	Handler handler;
	
	/**
	 * The pending once-a-minute refresh of the timetable popup, kept so it can be cancelled before
	 * rescheduling or on pause.
	 */
	private Runnable updateTimeRunnable;
	
	/**
	 * Order matters here: the language pack and handler exist before any callback fires, settings
	 * is set before the tap listener reads it, and WIDTH/HEIGHT are set before initAdapters and
	 * createStartLogo size views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LanguagePack.init(this);
		handler = new Handler();
		
		setContentView(R.layout.activity_main);
		
		settings = getSharedPreferences(Constants.APP_NAME, MODE_PRIVATE);
		
		WIDTH = getWindowManager().getDefaultDisplay().getWidth();
		HEIGHT = getWindowManager().getDefaultDisplay().getHeight();
		
		
		// Gesture detection
        gd = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
        	
        	@Override
          public boolean onSingleTapConfirmed(MotionEvent e) {
        		
        		// Both Dijkstra minimum times are reset to Integer.MAX_VALUE on every tap, before
        		// the mode handler runs, so values from an earlier route are not read back as
        		// current.
        		SharedPreferences.Editor editor = settings.edit();
				editor.putInt(Constants.DIJKSTRA_MIN_TIME,
						Integer.MAX_VALUE);
				editor.putInt(Constants.DIJKSTRA_ALTERNATE_MIN_TIME,
						Integer.MAX_VALUE);
				editor.commit();
        		Log.d(TAG +" tap",
						mWebView.getScrollX() + " " + mWebView.getScrollY()
								+ " " + mWebView.getWidth() + " "
								+ mWebView.getHeight() + " "
								+ mWebView.getContentHeight());
				
				// Adding the scroll offsets to the tap position in view pixels gives content
				// coordinates; e.g. scrollX 400 and tap x 120 give poz_x 520. The scale and the
				// map image size are passed with the point to the station lookup.
				int poz_x = (int) (mWebView.getScrollX() + e.getX());
				int poz_y = (int) (mWebView.getScrollY() + e.getY());
				
				// TIME is the default when no mode has been stored; a stored value matching no
				// case falls through, and the tap only resets the times.
				int selected = settings.getInt(Constants.DESIRED_ACTIVITY, Constants.TIME);
				
				switch (selected) {
				case Constants.TIME:
					createTimeInfo (poz_x, poz_y, mWebView.getScale(), Constants.getImageWidth(MainActivity.this), Constants.getImageHeight(MainActivity.this));
					break;
				case Constants.DIRECTIONS:	
					markAndShowRoute (poz_x, poz_y, mWebView.getScale(), Constants.getImageWidth(MainActivity.this), Constants.getImageHeight(MainActivity.this));
					break;
				case Constants.LOCATION:
					showLocationRoute (poz_x, poz_y, mWebView.getScale(), Constants.getImageWidth(MainActivity.this), Constants.getImageHeight(MainActivity.this));
					break;
				}
				
				return true;
			}
        });
		
		mWebView = (CustomWebView) findViewById(R.id.WebView);		
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setGestureDetector (gd);
		
	    // Overview mode together with a wide viewport makes the map page open zoomed out to the
	    // screen width.
	    mWebView.getSettings().setLoadWithOverviewMode(true);
	    mWebView.getSettings().setUseWideViewPort(true);
	    
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        mWebView.setLayoutParams(params);
        
        // Starts loading the map page and builds the station and line adapters; onPageFinished
        // then initialises the WebView.
        this.initAdapters();
        
		// The splash covers the map until dismissLogos runs, and dismissLogos also builds the
		// settings panel.
		createStartLogo();
		
	}
	
	/**
	 * Logs scale changes and, once the map page has loaded, schedules CustomWebView.init 150 ms
	 * later on the main handler.
	 */
	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			Log.d("Scale", oldScale +" "+newScale);
		}

		@Override
	    public void onPageFinished(WebView view, String url) {
			Log.d("page", "loaded");
			Runnable r = new Runnable() {
				public void run() {
					mWebView.init(MainActivity.this);
				}
			};
			handler.postDelayed(r, 150);
			
		}
	}
	
	/**
	 * Places the user's GPS position on the map by linear interpolation between reference
	 * stations. Stations 36 and 43 supply the left and right longitude and x_map; stations 35 and
	 * 22 supply the top and bottom latitude and y_map. E.g. with left longitude 26.0 at x 100 and
	 * right longitude 26.2 at x 900, a longitude of 26.05 maps to 100 + 800*0.25 = 300. Positions
	 * outside the box extrapolate past its edges. MyGPS.thisLocation must already be set.
	 */
	public void getBoxCoordinates () {
		Station left = stationsAdapter.getStationWithId (36);
		Station right = stationsAdapter.getStationWithId (43);
		Station up = stationsAdapter.getStationWithId (35);
		Station down = stationsAdapter.getStationWithId (22);
		
		
		Station leftUp = new Station ();
		Station rightDown = new Station ();
		
		
		leftUp.latitude = up.latitude;
		leftUp.longitude = left.longitude;
		
		rightDown.latitude = down.latitude;
		rightDown.longitude = right.longitude;		
		
		leftUp.x_map = left.x_map;
		leftUp.y_map = up.y_map;
		
		rightDown.x_map = right.x_map;
		rightDown.y_map = down.y_map;

		Station myLocation = new Station ();
		myLocation.latitude = MyGPS.thisLocation.getLatitude();
		myLocation.longitude = MyGPS.thisLocation.getLongitude();
		myLocation.x_map = (int) (leftUp.x_map + (rightDown.x_map - leftUp.x_map) * ((myLocation.longitude-leftUp.longitude)/(rightDown.longitude-leftUp.longitude)));
		myLocation.y_map = (int) (leftUp.y_map + (rightDown.y_map - leftUp.y_map) * ((myLocation.latitude-leftUp.latitude)/(rightDown.latitude-leftUp.latitude)));
		
		Log.d(TAG, "ME "+myLocation.x_map+" "+myLocation.y_map+" "+myLocation.latitude+" "+myLocation.longitude);
		// The computed point is handed to the map as a LOCATION-type marker.
		CanvasPoint cp = new CanvasPoint (this, myLocation);
		cp.setType(CanvasPoint.LOCATION);
		mWebView.addLocationCanvasPoint (cp);
	}
	
	/**
	 * Shows a full-screen popup listing the GPS candidate stations, each with an arrow that a
	 * compass callback turns toward that station. Picking a row stores the row's index in
	 * initialStations under CLOSEST_STATION_INDEX, moves the start marker there and closes the
	 * popup; showLocationRoute later reads that index as the route start. The popup uses the
	 * shared pInfo slot, so onBackPressed dismisses it the same way as the timetable popup.
	 */
	public void selectClosestStation () {
		
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		
        View layout = inflater.inflate(R.layout.gallery_info, (ViewGroup) findViewById(R.id.galleryLayout));
        
        pInfo = new PopupWindow(layout, WIDTH, HEIGHT, false);
        pInfo.setAnimationStyle (R.style.AnimationPopupScale); 
        // However the popup is closed, the compass is unregistered and dropped with it.
        pInfo.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				compass.unregisterListener();
				compass = null;
			}
		});
        pInfo.showAtLocation(layout, Gravity.CENTER, 0, 0);
        
        TextView txt = (TextView) layout.findViewById (R.id.txtInfo);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, WIDTH*0.06f);
        txt.setTextColor(Color.WHITE);
        txt.setSingleLine(false);
        
        // A fix from the network or passive provider shows the no-accuracy message; a GPS fix
        // leaves the text as inflated.
        if (MyGPS.thisLocation.getProvider().equals(LocationManager.NETWORK_PROVIDER)
				|| MyGPS.thisLocation.getProvider().equals(LocationManager.PASSIVE_PROVIDER)) {
        	txt.setText(LanguagePack.languageGPSNoAccuracy.get(LanguagePack.language));
        }
        
        ListView listView = (ListView) layout.findViewById (R.id.listProgram);

        // Copy of initialStations with adjacent entries for the same station collapsed. After a
        // removal, i is decremented so the new neighbour is checked against the same entry; e.g.
        // [A, A', B], with A and A' the same station, becomes [A, B]. Only neighbours are
        // compared, so equal stations that are not adjacent both stay.
        final List<Station> unique = new ArrayList<Station> ();
        unique.addAll (initialStations);
        for (int i=0;i<unique.size ()-1;i++) {
        	if (unique.get (i).isSameStation(unique.get(i+1))) {
        		unique.remove (i+1);
        		--i;
        	}
        }
        
        listView.setFocusable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Station station = unique.get(position);
				
				SharedPreferences.Editor editor = settings.edit();
				// indexOf finds the first entry of the full list equal to the picked station, and
				// that is the index showLocationRoute reads back.
				editor.putInt(Constants.CLOSEST_STATION_INDEX,
						initialStations.indexOf(station));
				editor.commit();
				
				Log.d(TAG, "selected "+position + " "+initialStations.indexOf(station));
				
	        	CanvasPoint cp = new CanvasPoint (MainActivity.this, station);
	        	cp.setType(CanvasPoint.START);
		        mWebView.addStartCanvasPoint (cp);
		        
		        if (pInfo != null)
		        	pInfo.dismiss();
		       
		        pInfo = null;
		        
			}
		});
        
        // The adapter gets both the full list and the de-duplicated rows; row positions refer to
        // unique, which the click and compass code rely on.
        SelectStationAdapter stationAdapter = new SelectStationAdapter (this, R.layout.select_station_item, initialStations, unique.toArray(new Station[unique.size()]));
        listView.setAdapter(stationAdapter);

        // Resets the shared heading and replaces any compass still registered from an earlier
        // popup.
        MyCompass.orientation = 0;
        if (compass != null)
        	compass.unregisterListener();
        compass = new MyCompass (this, new Runnable() {
			
			@Override
			public void run() {
				// The arrow bitmap is decoded and scaled to 7.5% of WIDTH only once, then cached
				// in the static myImg; the unscaled copy is recycled straight away.
				if (myImg == null) {
					Bitmap aux = BitmapFactory.decodeResource(MainActivity.this.getResources(), R.drawable.arrow);
					myImg = Bitmap.createScaledBitmap(aux, (int) (MainActivity.WIDTH * 0.075), (int) (MainActivity.WIDTH * 0.075), true);
					aux.recycle ();
				}
				
				// Walks only the visible rows. Child i of the ListView is row firstVisible + i,
				// and its holder carries the adapter position used to find the station in unique.
				// Each arrow is rotated about the bitmap centre by the bearing from the current
				// fix to the station minus MyCompass.orientation, through a MATRIX scale type.
				for (int i=0;i<=listView.getLastVisiblePosition() - listView.getFirstVisiblePosition ();i++) {
					if (MyGPS.thisLocation != null && listView.getChildAt(i) != null) {
						SelectStationAdapter.StationHolder holder = (SelectStationAdapter.StationHolder) listView.getChildAt(i).getTag();
						Station station = unique.get (holder.position);
						Location loc = new Location ("gps");
						loc.setLatitude(station.latitude);
						loc.setLongitude(station.longitude);
						float angle = MyGPS.thisLocation.bearingTo (loc) - MyCompass.orientation;
						holder.imgOrientation.setImageBitmap(myImg);
						// Create a matrix for the manipulation
						Matrix matrix = holder.imgOrientation.getImageMatrix();

						// Rotate
						matrix.reset();
						holder.imgOrientation.setScaleType(ScaleType.MATRIX);
						matrix.postRotate(angle, myImg.getWidth()/2, myImg.getHeight()/2);

						// Set the new matrix
						holder.imgOrientation.setImageMatrix(matrix);
					}
				}
				
			}
		});
		compass.registerListener();
       
	}
	
	/**
	 * LanguagePack and Holidays are initialised alongside the adapters. loadUrl only starts the
	 * page load, and stationsAdapter is linked to metroLinesAdapter right after that call.
	 */
	public void initAdapters () {	
		LanguagePack.init(this);	
		stationsAdapter = new StationsAdapter (this);
		metroLinesAdapter = new MetroLinesAdapter (this);
		Holidays.init (this);
		
		mWebView.loadUrl (Utility.getMapImagePath(MainActivity.this));
		
		stationsAdapter.addMetroLinesAdapter (metroLinesAdapter);
	}
	
	GestureDetector gd;
	
	/**
	 * Number of characters the ticker in updateTime treats as one screen width.
	 */
	private static int LENGTH = 31;
	
	/**
	 * Location listener for LOCATION mode; unregistered whenever a mode is applied again.
	 */
	MyGPS gps;
	
	/**
	 * Applies the mode stored under DESIRED_ACTIVITY; callers store the new mode before calling.
	 * All three buttons are first reset to white-on-dark. All map markers, the route panel, the
	 * popup and any GPS listener are cleared. The selected button is then drawn dark-on-light. In
	 * LOCATION mode a MyGPS listener is started, whose callbacks either pick nearby stations or
	 * fall back to TIME mode. initLegend runs last so the legend matches the new mode.
	 */
	private void selectedDesiredActivity () {
		int selected = settings.getInt(Constants.DESIRED_ACTIVITY, Constants.TIME);
		Log.d(TAG, "selected activity " + selected);
		
		ImageView imgTwoWay = (ImageView) findViewById(R.id.imgTwoWay);
		imgTwoWay.setBackgroundColor(Color.argb(180, 0, 0, 0));

		ImageView imgDirections = (ImageView) findViewById(R.id.imgDirections);
		imgDirections.setBackgroundColor(Color.argb(180, 0, 0, 0));
		
		ImageView imgLocation = (ImageView) findViewById(R.id.imgLocation);
		imgLocation.setBackgroundColor(Color.argb(180, 0, 0, 0));

		imgTwoWay.setImageResource(R.drawable.time_white);
		imgDirections.setImageResource(R.drawable.directions_white);
		imgLocation.setImageResource(R.drawable.location_settings_white);
		
		mWebView.clearStart();
		mWebView.clearCanvasPoints ();
		mWebView.clearLocation();
		// Forgetting the start makes the next directions tap begin a new route.
		initialStations = null;
		mWebView.invalidate();
		
		dismissPath ();
		
		if (gps != null)
			gps.unregisterListener();
		
		if (pInfo != null)
			pInfo.dismiss();
		pInfo=null;
		
		switch (selected) {
		case Constants.TIME:
			imgTwoWay.setBackgroundColor(Color.argb(180, 255, 255, 255));
			imgTwoWay.setImageResource(R.drawable.time_black);
			break;
		case Constants.DIRECTIONS:
			imgDirections.setBackgroundColor(Color.argb(180, 255, 255, 255));
			imgDirections.setImageResource(R.drawable.directions_black);
			break;
		case Constants.LOCATION:
			imgLocation.setBackgroundColor(Color.argb(180, 255, 255, 255));
			imgLocation.setImageResource(R.drawable.location_settings_black);
			
			// The first runnable handles a location: it asks StationsAdapter for stations near
			// MyGPS.thisLocation and resets the chosen index to 0. It then draws the user's
			// position and opens the station picker. The second argument is null.
			gps = new MyGPS (MainActivity.this, new Runnable() {
				
				@Override
				public void run() {
					
					initialStations = stationsAdapter.getStationsForGps (MyGPS.thisLocation);
					for (Station station: initialStations) {
						Log.d(TAG, " "+station.getFullName ()+" "+station.distance+" "+MyGPS.thisLocation.getAccuracy());
					}
					
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt(Constants.CLOSEST_STATION_INDEX, 0);
					editor.commit();
					
					getBoxCoordinates ();
					selectClosestStation ();
				}
			}, null, new Runnable() {
				
				@Override
				public void run() {
					// The third runnable stops listening, stores TIME as the mode and reapplies
					// it; that call takes the TIME branch and starts no new listener. It then
					// shows the no-location message, whose OK button unregisters the listener
					// again.
					gps.unregisterListener();
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt(Constants.DESIRED_ACTIVITY, Constants.TIME);
					editor.commit();
					
					selectedDesiredActivity ();
						
					
					
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setMessage(LanguagePack.languageGPSNoLocation.get(LanguagePack.language));
					builder.setCancelable(false);
					builder.setPositiveButton(LanguagePack.languageOk.get(LanguagePack.language),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									gps.unregisterListener ();
								}
							});
					builder.create().show();
					
				}
			}, new Runnable() {
				
				@Override
				public void run() {
					
					// The fourth runnable does the same fallback to TIME mode, without a message.
					gps.unregisterListener();
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt(Constants.DESIRED_ACTIVITY, Constants.TIME);
					editor.commit();
					
					selectedDesiredActivity ();
				}
			});
			
			gps.registerListener();
			
			break;
		}
		
		initLegend ();
	}
	
	/**
	 * Scaled compass arrow shared by every row of every picker popup; being static, it is kept
	 * across activity instances.
	 */
	static Bitmap myImg = null; 
	
	/**
	 * Raw x where the current drag on the settings strip began; reset to 0 when the finger lifts.
	 */
	static float initialX = 0;
	
	/**
	 * Hides the route panel by giving it a 0 x 0 layout; showPath restores a real size.
	 */
	private void dismissPath () {
		RelativeLayout.LayoutParams paramsR = new RelativeLayout.LayoutParams(0, 0);
		LinearLayout pathLayout = (LinearLayout) findViewById(R.id.path_layout);
		pathLayout.setLayoutParams(paramsR);
	}
	
	/**
	 * Fills the route panel from intermidiateStations and the stored times. Nothing is shown while
	 * DIJKSTRA_MIN_TIME is 0 or no route exists. Each stored time gets 240 added and is shown as
	 * ceil(value / 60) minutes: 600 becomes 840, then 14 minutes.
	 */
	private void showPath () {
		int time = settings.getInt(Constants.DIJKSTRA_MIN_TIME, 0);
		
		if (time == 0 || intermidiateStations == null)
			return;
		
		time += 240;
		int alt_time = time; 
		String instructions;
		
		// The panel spans 91.5% of WIDTH at the top right, leaving uncovered the icon strip of
		// width imgWidth*WIDTH (8.5%).
		RelativeLayout.LayoutParams paramsR = new RelativeLayout.LayoutParams(
				(int) Math.ceil(MainActivity.WIDTH * 0.915f),
				LayoutParams.WRAP_CONTENT);
		paramsR.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsR.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		LinearLayout legendLayout = (LinearLayout) findViewById(R.id.path_layout);
		legendLayout.setLayoutParams(paramsR);
		
		ArrayList<String> data = new ArrayList<String> ();
		
		// An alternate route is offered only when the main minimum exceeds the alternate minimum.
		// ALTERNATE_PATH 1 swaps the two, so time holds the drawn route and alt_time the other.
		// E.g. main 900 and alternate 600 with the toggle at 0 give time 1140 and alt_time 840,
		// and the extra row then says faster, 14 minutes.
		boolean alternatePath = false;
		if (settings.getInt(Constants.DIJKSTRA_MIN_TIME, 0) > settings.getInt(Constants.DIJKSTRA_ALTERNATE_MIN_TIME, 0)) {
			alternatePath = true;
			if (settings.getInt(Constants.ALTERNATE_PATH, 0) == 1) {
				alt_time = settings.getInt(Constants.DIJKSTRA_MIN_TIME, 0) + 240;
				time = settings.getInt(Constants.DIJKSTRA_ALTERNATE_MIN_TIME, 0) + 240;
			} else {
				alt_time = settings.getInt(Constants.DIJKSTRA_ALTERNATE_MIN_TIME, 0) + 240;
				time = settings.getInt(Constants.DIJKSTRA_MIN_TIME, 0) + 240;
			}
		}
		
		instructions = "";
		int index = 1;
		// Walks the route from the start (last element) toward the finish in consecutive pairs st1
		// to st2. A pair that is the same station is an interchange and produces no step. The
		// first step opens with a capitalised take phrase; later steps open with the numbered
		// ThenInterchange phrase and append the lowercase take. Each step lists every terminus and
		// line from getFinalStation, joined by the or phrase, then from st1 to st2.
		for (int i=intermidiateStations.size()-1;i>0;i--) {
			Station st2 = intermidiateStations.get(i-1);
			Station st1 = intermidiateStations.get(i);
			if (!st1.isSameStation(st2)) {
				if (instructions.length() == 0) {
					instructions = index +". "+ (LanguagePack.languageTake.get(LanguagePack.language).substring(0, 1).toUpperCase()) 
							+ LanguagePack.languageTake.get(LanguagePack.language).substring(1)
							+" ";
				} else {
					instructions += " "+ LanguagePack.languageTake.get(LanguagePack.language) +" ";
				}
				
				ArrayList<ArrayList<Object>> aux = st1.getFinalStation (st2);
				for (int j=0;j<aux.size ();j++) {
					ArrayList<Object> detailes = aux.get(j);
					Station destination = (Station) detailes.get(0);
					MetroLine line = (MetroLine) detailes.get(1);
					if (j>0)
						instructions += " "+ LanguagePack.languageOr.get(LanguagePack.language) +" ";
					instructions += destination.getFullName()+", "+LanguagePack.languageMetroLine.get(LanguagePack.language)+" "+line.name+",";	
				}
				
				instructions += " "+LanguagePack.languageFrom.get(LanguagePack.language)+" "+
						st1.getFullName() + " "+
						LanguagePack.languageTo.get(LanguagePack.language)+" "+
						st2.getFullName();
				data.add(instructions);
				
				// A next step is prepared only while pairs remain; its prefix is completed by the
				// next pair of different stations.
				if (i>1) {
					++index;
					instructions = index +". "+ (LanguagePack.languageThenInterchange.get(LanguagePack.language).substring(0, 1).toUpperCase()) 
							+ LanguagePack.languageThenInterchange.get(LanguagePack.language).substring(1);
				}
			}
		}
		if (alternatePath) {
			if (alt_time < time) {
				instructions = LanguagePack.languageFasterWay.get(LanguagePack.language)+" : ";
			} else {
				instructions = LanguagePack.languageSlowerWay.get(LanguagePack.language)+" : ";
			}
			instructions += (int) Math.ceil(alt_time / 60.0f) +" "+LanguagePack.languageMinutes.get(LanguagePack.language);
			data.add(instructions);
			
		}
		
		ListView listView = (ListView) findViewById(R.id.listPath);
		
        PathListAdapter programAdapter = new PathListAdapter(MainActivity.this,
				R.layout.child_item, data
						.toArray(new String[data.size()]), alternatePath);
		 listView.setAdapter(programAdapter);
		 
		 LinearLayout.LayoutParams pathParams = new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pathParams.setMargins((int) (0.02*MainActivity.WIDTH)
				, (int) (0.02*MainActivity.WIDTH)
				, (int) (0.02*MainActivity.WIDTH)
				, (int) (0.02*MainActivity.WIDTH));
		 
		 TextView txtPath = (TextView) findViewById (R.id.txtPath);
		 txtPath.setLayoutParams (pathParams);
		 // The header shows the drawn route's time, rounded up to whole minutes.
		 txtPath.setText(LanguagePack.languageTripTime.get(LanguagePack.language)+" "+(int) Math.ceil(time / 60.0f) +" "+LanguagePack.languageMinutes.get(LanguagePack.language));
		
		
		 if (alternatePath) {
			 // When an alternate exists, tapping any row flips ALTERNATE_PATH between 0 and 1 and
			 // redraws paths.get(path); a missing key defaults to 1, which flips to 0. Exceptions
			 // from redrawing are printed, and the tap has no further effect.
			 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					int path = settings.getInt(Constants.ALTERNATE_PATH, 1);
					path = (path + 1) % 2;
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt(Constants.ALTERNATE_PATH, path);
					editor.commit();
					
					try {
						mWebView.clearStart();
						mWebView.clearCanvasPoints();
						
						dismissPath ();
						
						mWebView.invalidate();
						
						createRoute(paths.get(path));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		 }
		
	}
	
	/**
	 * Shows the marker legend in the bottom-right corner except in TIME mode, where the legend
	 * gets a 0 x 0 size. The texts are read from LanguagePack on each call, so calling it again
	 * after a language change relabels them. LOCATION mode relabels the first pin as the closest
	 * station.
	 */
	private void initLegend () {
		
			RelativeLayout.LayoutParams paramsR = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			paramsR.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			paramsR.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			LinearLayout legendLayout = (LinearLayout) findViewById(R.id.legend_layout);
			legendLayout.setBackgroundColor(Color.argb(180, 0, 0, 0));
			
			int selected = settings.getInt(Constants.DESIRED_ACTIVITY,
					Constants.TIME);
			
			if (selected == Constants.TIME) {
				paramsR = new RelativeLayout.LayoutParams(0, 0);
			}
			
			legendLayout.setLayoutParams(paramsR);
			
			TextView txtLegend = (TextView) findViewById (R.id.txtLegend);
			TextView txtPin1 = (TextView) findViewById (R.id.txtPin1);
			TextView txtPin2 = (TextView) findViewById (R.id.txtPin2);
			TextView txtPin3 = (TextView) findViewById (R.id.txtPin3);		
			TextView txtPin4 = (TextView) findViewById (R.id.txtPin4);		
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int)(WIDTH*0.1), (int)(WIDTH*0.09));
			ImageView imgPin1 = (ImageView) findViewById (R.id.imgPin1);
			ImageView imgPin2 = (ImageView) findViewById (R.id.imgPin2);
			ImageView imgPin3 = (ImageView) findViewById (R.id.imgPin3);
			ImageView imgPin4 = (ImageView) findViewById (R.id.imgPin4);
			imgPin1.setLayoutParams(params);
			imgPin2.setLayoutParams(params);
			imgPin3.setLayoutParams(params);
			imgPin4.setLayoutParams(params);	
			
			txtLegend.setText(LanguagePack.languageLegend.get(LanguagePack.language));
			
			txtPin1.setText(LanguagePack.languageMarkerPinRed.get(LanguagePack.language));
			txtPin2.setText(LanguagePack.languageMarkerGreen.get(LanguagePack.language));
			txtPin3.setText(LanguagePack.languageMarkerBlue.get(LanguagePack.language));
			txtPin4.setText(LanguagePack.languageMarkerFinish.get(LanguagePack.language));
			
			if (selected == Constants.LOCATION) {
				txtPin1.setText(LanguagePack.languageMarkerClosest.get(LanguagePack.language));
			}
			
	
	}
	
	/**
	 * The single popup slot, shared by the timetable popup and the closest-station picker; null
	 * means neither is open, and createTimeInfo opens nothing while it is set.
	 */
	private PopupWindow pInfo = null;
	/**
	 * Content view of the timetable popup; onResume compares it with pInfo's content to tell the
	 * two popups apart.
	 */
	private View popupLayout;
	
	/**
	 * Builds the slide-out settings panel and its mode buttons. The panel is as wide as the screen
	 * but starts at left margin imgWidth*WIDTH - WIDTH, so only its icon strip shows; its inner
	 * content is WIDTH minus that strip. Taps, drags and flings open and close it by moving
	 * leftMargin between that value and 0. Called from dismissLogos while firstTime is true.
	 */
	private void createSettings () {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins((int) (MainActivity.imgWidth * WIDTH) - WIDTH, 0, 0, 0);
        LinearLayout settingsLayout = (LinearLayout) findViewById(R.id.settings_layout);
        settingsLayout.setLayoutParams(params);
        
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				-(int) (MainActivity.imgWidth * WIDTH) + WIDTH, LayoutParams.MATCH_PARENT);
		RelativeLayout mainSettingsLayout = (RelativeLayout) findViewById(R.id.main_settings_layout);
		mainSettingsLayout.setLayoutParams(linearParams);
		mainSettingsLayout.setBackgroundColor(Color.argb(220 , 0 , 0, 0));
		
		final ExpandableListView expListView = (ExpandableListView) findViewById(R.id.settings_list);
	    final SettingsExpandableListAdapter expListAdapter = new SettingsExpandableListAdapter(MainActivity.this); //contextul curent
	    expListView.setAdapter(expListAdapter);
	    
	    // On the very first launch the panel opens fully with group 3 expanded; FIRST_TIME is
	    // cleared and TIME_TYPE starts from SET_SUBSEQUENT_TIME(0).
	    if (settings.getBoolean(Constants.FIRST_TIME, true)) {
	    	expListView.expandGroup(3);
	    	
	    	SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(Constants.FIRST_TIME, false);
			editor.putInt(Constants.TIME_TYPE, Constants.SET_SUBSEQUENT_TIME(0));
			editor.commit();
	    	
	    	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        params1.setMargins(0,0,0,0);
	        settingsLayout.setLayoutParams(params1);
	    }
	    
	    expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// In group 0, child 0 applies SET_PREVIOUS_TIME and child 1 SET_SUBSEQUENT_TIME to
				// TIME_TYPE. Group 1 switches the language, stores it, and redraws the route panel
				// and legend in it. Group 2, child 2, starts an Update task. Returning false
				// leaves the click to the list's default handling.
				switch (groupPosition) {
				case 0:
					int time_type = settings.getInt(Constants.TIME_TYPE, 0);
					
					v.setBackgroundColor(Color.argb(200, 30, 30, 30));
					
					switch (childPosition) {
					case 0:
						time_type = Constants.SET_PREVIOUS_TIME(time_type);
						break;
					case 1:
						time_type = Constants.SET_SUBSEQUENT_TIME(time_type);
						break;
					}
					
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt(Constants.TIME_TYPE, time_type);
					editor.commit();
					
					expListAdapter.notifyDataSetChanged();
					
					break;
				case 1:
					LanguagePack.language = LanguagePack.getIndexOfOrderedLanguage(childPosition);
					
					editor = settings.edit();
					editor.putInt(Constants.LANGUAGE, LanguagePack.language);
					editor.commit();
					
					expListAdapter.notifyDataSetChanged();
					
					int time = settings.getInt(Constants.DIJKSTRA_MIN_TIME, 0);
					
					if (time > 0)
						showPath ();
					
					initLegend ();
					break;
				case 2:
					if (childPosition == 2) {
						new Update(MainActivity.this).execute();
					}
					
					break;
				default:
					break;
				}
				
				return false;
			}
		});
	    
		LinearLayout layout = (LinearLayout) findViewById(R.id.img_settings_layout);
		// Each mode button is imgWidth*WIDTH wide and a fifth of HEIGHT tall, and the settings
		// button is two fifths, so the four fill HEIGHT.
		LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(
				(int) (MainActivity.imgWidth * WIDTH), HEIGHT / 5);
		ImageView imgTwoWay = (ImageView) findViewById(R.id.imgTwoWay);
		imgTwoWay.setLayoutParams(linearParams1);

		LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(
				(int) (MainActivity.imgWidth * WIDTH), HEIGHT / 5);
		ImageView imgDirections = (ImageView) findViewById(R.id.imgDirections);
		imgDirections.setLayoutParams(linearParams2);
		
		ImageView imgLocation = (ImageView) findViewById(R.id.imgLocation);
		imgLocation.setLayoutParams(linearParams2);
	    
		// The mode buttons must be found and sized before the stored mode is applied to them.
		selectedDesiredActivity ();
		
		LinearLayout.LayoutParams linearParamsSettings = new LinearLayout.LayoutParams(
				(int) (MainActivity.imgWidth * WIDTH), HEIGHT * 2 / 5);
		final ImageView imgSettings = (ImageView) findViewById(R.id.imgSettings);
		imgSettings.setLayoutParams(linearParamsSettings);
		imgSettings.setBackgroundColor(Color.argb(180, 0, 0, 0) );
		
		// Shared by the settings button and the three mode buttons, so a drag on any of them
		// slides the panel. ACTION_DOWN returns false, so the view still gets the press. A release
		// within the strip width also returns false, so the view receives ACTION_UP and its click
		// listener can run; a longer drag is consumed.
		OnTouchListener dragListener = new OnTouchListener() {
			
			// Snaps the panel after a release. A drag that starts in the left half opens it if it
			// moved right by at least WIDTH/4. One that starts in the right half opens it unless
			// it moved left by more than WIDTH/4. Any other drag closes it. E.g. with WIDTH 1080,
			// a drag from x 40 to x 300 gives deltaX 260, which is under 270, so the panel closes.
			public void resetView (float deltaX) {
				if (initialX < WIDTH / 2 && deltaX >= WIDTH / 4
						|| initialX > WIDTH / 2 && deltaX >= -WIDTH / 4) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) settingsLayout
							.getLayoutParams();
					params.leftMargin = 0;
					settingsLayout.setLayoutParams(params);

				} else {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) settingsLayout
							.getLayoutParams();
					params.leftMargin = (int) (imgWidth * WIDTH) - WIDTH;
					settingsLayout.setLayoutParams(params);
				}
				
			}
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				Log.d("DRAG", event.getAction() + " " +event.getX() + " "+event.getRawX() +" "+event.getX () * event.getXPrecision());
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					initialX = event.getRawX();
				else
				{
					float deltaX = event.getRawX() - initialX;
					Log.d("DRAG", event.getAction() + " " + deltaX);
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// While moving, the margin follows the finger: from the closed margin
						// imgWidth*WIDTH - WIDTH plus deltaX, or from the raw finger position when
						// the drag began in the right half. With WIDTH 1080 and deltaX 300, dragX
						// is 91 + 300 - 1080 = -689. Positive values are skipped, so a drag does
						// not move the panel right of margin 0.
						int dragX = (int) ((int) (imgWidth * WIDTH) + deltaX - WIDTH);
						if (initialX > WIDTH/2) {
							dragX = (int) (event.getRawX()
									+ (int) (imgWidth * WIDTH) - WIDTH);
						}
						if (dragX <= 0) {
							LinearLayout settingsLayout = (LinearLayout) findViewById(R.id.settings_layout);

							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) settingsLayout
									.getLayoutParams();
							
							params.setMargins(dragX, 0, 0, 0);
							settingsLayout.setLayoutParams(params);
						}
						ret = true;
					}
					else {
						if (event.getAction() == MotionEvent.ACTION_CANCEL
								|| event.getAction() == MotionEvent.ACTION_UP) {
							if (Math.abs(deltaX) <= MainActivity.imgWidth * WIDTH) {
								resetView (deltaX);
								initialX = 0;
								ret = false;
							} else {
								resetView (deltaX);
								initialX = 0;
								ret = true;
							}
						}
					}
					
				}
				return ret;
			}
		};
		
		// Tapping the settings button animates the panel to its other state. The animation's end
		// runnable clears the animation and sets the final margin: 0 when opening, imgWidth*WIDTH
		// - WIDTH when closing.
		imgSettings.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.d(TAG, "image clicked");

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) settingsLayout
						.getLayoutParams();

				if (params.leftMargin < 0) {
					MyAnimations.createAnimationSwipe(settingsLayout,
							new Runnable() {
								
								@Override
								public void run() {
									settingsLayout.clearAnimation();
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.MATCH_PARENT);
									params.setMargins(0, 0, 0, 0);
									settingsLayout.setLayoutParams(params);
									
								}
							}, 0, -(int) (imgWidth * WIDTH) + WIDTH,
							0, 0, 150, false);
				} else {
					MyAnimations.createAnimationSwipe(settingsLayout,
							new Runnable() {
								
								@Override
								public void run() {
									settingsLayout.clearAnimation();
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.MATCH_PARENT);
									params.setMargins((int) (imgWidth * WIDTH)
											- WIDTH, 0,
											0, 0);
									settingsLayout.setLayoutParams(params);
									
								}
							}, 0, (int) (imgWidth * WIDTH) - WIDTH,
							0, 0, 150, false);
				}

				settingsLayout.setLayoutParams(params);
			}
		});
		
		// Each mode button stores its mode and reapplies it, which clears the current map state
		// even when the same mode is chosen again.
		imgTwoWay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(Constants.DESIRED_ACTIVITY, Constants.TIME);
				editor.commit();
				
				selectedDesiredActivity ();
			}
		});
		
		imgDirections.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(Constants.DESIRED_ACTIVITY, Constants.DIRECTIONS);
				editor.commit();
				
				selectedDesiredActivity ();
			}
		});
		

		imgLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(Constants.DESIRED_ACTIVITY, Constants.LOCATION);
				editor.commit();
				
				selectedDesiredActivity ();
			}
		});
		
		imgSettings.setOnTouchListener (dragListener);
		imgDirections.setOnTouchListener (dragListener);
		imgTwoWay.setOnTouchListener (dragListener);
		imgLocation.setOnTouchListener (dragListener);
		
		// The first fling callback toggles the panel exactly as the settings button does; the
		// second only logs.
		final GestureDetector flingDetector = MyFlingGestureDetector.getFlingDetector(this, new MyCallBack(){

			public void run(MotionEvent e1, MotionEvent e2) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) settingsLayout
						.getLayoutParams();

				if (params.leftMargin < 0) {
					MyAnimations.createAnimationSwipe(settingsLayout,
							new Runnable() {
								
								@Override
								public void run() {
									settingsLayout.clearAnimation();
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.MATCH_PARENT);
									params.setMargins(0, 0, 0, 0);
									settingsLayout.setLayoutParams(params);
									
								}
							}, 0, -(int) (imgWidth * WIDTH) + WIDTH,
							0, 0, 150, false);
				} else {
					MyAnimations.createAnimationSwipe(settingsLayout,
							new Runnable() {
								
								@Override
								public void run() {
									settingsLayout.clearAnimation();
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.MATCH_PARENT);
									params.setMargins((int) (imgWidth * WIDTH)
											- WIDTH, 0,
											0, 0);
									settingsLayout.setLayoutParams(params);
									
								}
							}, 0, (int) (imgWidth * WIDTH) - WIDTH,
							0, 0, 150, false);
				}

				settingsLayout.setLayoutParams(params);
				
				
				Log.d("swipe", "left ");
			}}, new MyCallBack(){

				public void run(MotionEvent e1, MotionEvent e2) {
					Log.d("swipe", "right ");
				}});
		
		expListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return flingDetector != null ? flingDetector.onTouchEvent(event) : false;
			}
		});
		
		// Consumes every touch on the panel background so it does not pass through to the map
		// underneath.
		mainSettingsLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	/**
	 * LOCATION-mode tap: routes from the station chosen in the picker to the station under the
	 * tap. If the tap hits a station other than the chosen start, dijkstraMultipleStation is given
	 * both lists and the GPS fix. ALTERNATE_PATH is then reset to 0 and the first returned path is
	 * drawn. A tap on nothing, or on the start itself, only re-places the start marker. While
	 * initialStations is null the lookup throws, and the empty catch leaves the map cleared.
	 */
	private void showLocationRoute (int poz_x, int poz_y, float scale, int imgW, int imgH) {
		try {

			mWebView.clearStart();
			mWebView.clearCanvasPoints ();
			
			dismissPath ();
			
			mWebView.invalidate();
			
			int index = settings.getInt(Constants.CLOSEST_STATION_INDEX, 0);
			List<Station> mapStations = stationsAdapter.getStationsForPosition(
					poz_x, poz_y, scale, imgW, imgH);

			if (mapStations.size() > 0
					&& initialStations.get(index).id != mapStations.get(0).id) {
				paths = stationsAdapter.dijkstraMultipleStation(
						initialStations, mapStations, MyGPS.thisLocation);
				
				Log.d(TAG, "min times are "
						+ settings.getInt(Constants.DIJKSTRA_MIN_TIME, 0) + " "
						+ settings.getInt(Constants.DIJKSTRA_ALTERNATE_MIN_TIME,
								0));

				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(Constants.ALTERNATE_PATH, 0);
				editor.commit();
				

				createRoute(paths.get(0));
				mWebView.invalidate();
			} else {
				CanvasPoint cp = new CanvasPoint(MainActivity.this,
						initialStations.get(index));
				cp.setType(CanvasPoint.START);
				mWebView.addStartCanvasPoint(cp);
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * DIRECTIONS-mode tap, in two steps. A first tap on a station stores the stations under it as
	 * initialStations and marks the start. A second tap on the same station cancels. A second tap
	 * on another station draws the route from dijkstraMultipleSameStation and clears the start, so
	 * the next tap begins a new route. Taps on empty map do nothing.
	 */
	private void markAndShowRoute (int poz_x, int poz_y, float scale, int imgW, int imgH) {
		try {
			List<Station> mapStations = stationsAdapter.getStationsForPosition(poz_x, poz_y, scale, imgW, imgH);
			
			if (mapStations.size() > 0) {
				if (initialStations != null) {
					/**
					 * same station selected, cancel selection
					 */
					if (initialStations.get(0).id == mapStations.get(0).id) {
						initialStations = null;
						mWebView.clearStart();
						mWebView.invalidate();
						return;
					}
					
					List<Station> destinations = stationsAdapter.dijkstraMultipleSameStation(initialStations, mapStations);
					
					createRoute(destinations);
					
					mWebView.clearStart ();
					initialStations = null;
				} else {
					intermidiateStations = null;
					
					mWebView.clearCanvasPoints ();
					initialStations = mapStations;
					
					dismissPath ();
					
					CanvasPoint cp = new CanvasPoint (this, mapStations.get(0));
					cp.setType(CanvasPoint.START);
					mWebView.addStartCanvasPoint (cp);
				}
				
				mWebView.invalidate();
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Turns an ordered station list, finish first, into markers and the route panel. Element 0
	 * becomes the FINISH marker and the last element the START marker, so the list must not be
	 * empty. A middle station is an INTERCHANGE when its neighbours are on different lines but it
	 * shares a line with each, or when it repeats the previous station. A station followed by its
	 * own duplicate gets no marker but is kept for showPath; the rest are PATH markers.
	 */
	public void createRoute (List<Station> destinations) throws Exception {
		List<CanvasPoint> cDestionations = new ArrayList<CanvasPoint> ();
		
		CanvasPoint cp = new CanvasPoint (MainActivity.this, destinations.get(0));
		cp.setType(CanvasPoint.FINISH);
		cDestionations.add(cp);
					
		int time = settings.getInt(Constants.DIJKSTRA_MIN_TIME, 0);
		
		intermidiateStations = new ArrayList<Station> ();
		intermidiateStations.add(destinations.get(0));
		
		for (int i=1;i<destinations.size () - 1;i++) {
			CanvasPoint cp1 = new CanvasPoint (MainActivity.this, destinations.get(i));
			
			Station st1 = destinations.get(i-1);
			Station st2 = destinations.get(i);
			Station st3 = destinations.get(i+1);
			if (!st1.isOnSameMetroLine (st3) 
					&& st2.isOnSameMetroLine (st3) 
					&& st1.isOnSameMetroLine (st2)
				|| st2.isSameStation (st1)) {
				cp1.setType(CanvasPoint.INTERCHANGE);
				intermidiateStations.add(st2);
			} else if (st2.isSameStation (st3)) {
				
				intermidiateStations.add(st2);
				
				continue;
			} else {
				cp1.setType(CanvasPoint.PATH);
			}
			cDestionations.add (cp1);
		}
		intermidiateStations.add(destinations.get(destinations.size () - 1));
		CanvasPoint cp1 = new CanvasPoint (MainActivity.this, destinations.get(destinations.size () - 1));
		cp1.setType(CanvasPoint.START);
		cDestionations.add (cp1);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(Constants.DIJKSTRA_MIN_TIME,
				time);
		editor.commit();
		
		// showPath runs before the markers are handed over and reads the intermidiateStations list
		// built above.
		showPath ();
		
		mWebView.addCanvasPoints(cDestionations);
	}
	
	/**
	 * TIME-mode tap: opens a full-screen timetable popup for the stations under the tap, unless a
	 * popup is already open. A fling either way switches the exit animation to match its direction
	 * and posts the dismissal 50 ms later. A single tap calls onBackPressed, which dismisses the
	 * popup because pInfo is set. updateTime fills the content and keeps it current.
	 */
	private void createTimeInfo (int poz_x, int poz_y, float scale, int imgW, int imgH) {
		
		try {
			if (pInfo == null) {
				timeMapStations = stationsAdapter.getStationsForPosition(poz_x, poz_y, scale, imgW, imgH);
				
				if (timeMapStations.size() > 0) {
					LayoutInflater inflater = (LayoutInflater) this
							.getSystemService(LAYOUT_INFLATER_SERVICE);
					
					popupLayout = inflater.inflate(R.layout.gallery_info,
							(ViewGroup) findViewById(R.id.galleryLayout));
					
					pInfo = new PopupWindow(popupLayout, WIDTH, HEIGHT,
							false);
					pInfo.setAnimationStyle(R.style.AnimationPopupScale); 
					pInfo.showAtLocation(popupLayout, Gravity.CENTER, 0, 0);
					
					ListView listView = (ListView) popupLayout.findViewById(R.id.listProgram);
					
					final GestureDetector flingDetector = MyFlingGestureDetector
							.getFlingDetector(this, new MyCallBack() {
								public void run(MotionEvent e1, MotionEvent e2) {
									if (pInfo != null) {
										pInfo
												.setAnimationStyle(R.style.AnimationPopupLeft);
										pInfo.update();
										Runnable r = new Runnable() {
											public void run() {
												if (pInfo != null) {
													pInfo.dismiss();
													pInfo = null;
												}
											}
										};
										handler.postDelayed(r, 50);
									}
									Log.d("swipe", "left ");
								}
							}, new MyCallBack() {

								public void run(MotionEvent e1, MotionEvent e2) {
									if (pInfo != null) {
										pInfo
												.setAnimationStyle(R.style.AnimationPopupRight);
										pInfo.update();
										Runnable r = new Runnable() {
											public void run() {
												if (pInfo != null) {
													pInfo.dismiss();
													pInfo = null;
												}
											}
										};
										handler.postDelayed(r, 50);
									}

									Log.d("swipe", "right ");
								}
							});
					
					GestureDetector simpleTap = new GestureDetector(this,
					                new GestureDetector.SimpleOnGestureListener() {
					                @Override
					                public boolean onSingleTapConfirmed(MotionEvent e) {
					                    onBackPressed();
					                    return true;
					                }
					        });
			
					// The tap detector sees each event first; only events it does not consume
					// reach the fling detector.
					listView.setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							Log.d ("listview touch", "event "+event.getAction());
							return simpleTap != null && simpleTap.onTouchEvent(event) ? 
									true : flingDetector != null ? 
											flingDetector.onTouchEvent(event) : false;
						}
					});
					
					popupLayout.setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							Log.d ("layout touch", "event "+event.getAction());
							return simpleTap != null && simpleTap.onTouchEvent(event) ? 
									true : flingDetector != null ? 
											flingDetector.onTouchEvent(event) : false;
						}
					});
					
					updateTime ();
					
				}
		
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Refills the timetable popup and reschedules itself for the start of the next minute. The
	 * stations' ratb values are joined with commas, skipping empty ones, and scroll across the top
	 * as a ticker. The rows are the makeProgram results of every station, concatenated in station
	 * order.
	 */
	private void updateTime ()  {
		
		TextView txt = (TextView) popupLayout.findViewById (R.id.txtInfo);
		Typeface font = Typeface.createFromAsset(getAssets(), "SYDSB_0.ttf");
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, WIDTH*0.1f);
		txt.setTypeface(font);
	
		List<ProgramData> data = new ArrayList<ProgramData> ();
		
		String ratb = "";
		for (Station station: timeMapStations) {
			if (ratb.length() == 0) {
				ratb = station.ratb;
			} else if (station.ratb.length() > 0) {
				ratb += ", "+station.ratb;
			}
			
			data.addAll(station.makeProgram(this));
			
		}
		
		if (ratb.length() > 0) {
			ratb = LanguagePack.languagePublicTransport.get(LanguagePack.language)
					+": "+ratb;
		}
		txt.setText(ratb);
		
		// Ticker width and speed scale with text length, at LENGTH characters per screen width.
		// With WIDTH 1080 and 62 characters, the width is 1080*64/31 = 2229 px and txtTime is 2,
		// so one pass takes 10 s. Text shorter than LENGTH uses the screen width and the minimum
		// txtTime of 2, so it also takes 10 s.
		int txtWidth = WIDTH*(ratb.length() + 2)/LENGTH;
		double txtTime = 1f * ratb.length() / LENGTH;
		if (ratb.length() < LENGTH) {
			txtWidth = WIDTH;
		}
		
		if (txtTime < 2)
			txtTime = 2;
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(txtWidth, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, (int) (0.02*MainActivity.WIDTH)
				, 0, (int) (0.02*MainActivity.WIDTH));
		txt.setLayoutParams(params);
		
		// Slides from just off the right edge to fully past the left edge, and restarts
		// indefinitely.
		Animation anim = new TranslateAnimation ( WIDTH, -txtWidth , 0f, 0f);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.RESTART);
		anim.setDuration( (int) (5000 * txtTime) );
		txt.setAnimation(anim);
		
		   ListView listView = (ListView) popupLayout.findViewById (R.id.listProgram);
		   
		   // The adapter is created on the first call and reused afterwards, with its data array
		   // replaced.
		   ProgramListAdapter programAdapter = (ProgramListAdapter) listView.getAdapter();
			if (programAdapter == null) {
				 programAdapter = new ProgramListAdapter(this,
						R.layout.program_layout, data.toArray(new ProgramData[data.size()]));
				 listView.setAdapter(programAdapter);
			}
			
			programAdapter.data = data.toArray(new ProgramData[data.size()]);
			programAdapter.notifyDataSetChanged();
		
			// Any pending refresh is removed first, so only one stays queued.
			if (updateTimeRunnable != null) {
				handler.removeCallbacks (updateTimeRunnable);
			}
			
			updateTimeRunnable = new Runnable() {
				
				@Override
				public void run() {
					updateTime ();
				}
			};
			
			// refresh at the start of the next minute
			long mills = System.currentTimeMillis ();
			// Rounds down to the current whole minute and adds one minute: at mills 125,000 this
			// gives 180,000, a delay of 55,000 ms.
			long seconds = ((mills / 60000) * 60000L + 60000L);
			
			handler.postDelayed(updateTimeRunnable, seconds - mills);
		
	}
	
	/**
	 * Shows the full-height splash with three stacked images and the app name. It closes after 5
	 * s, on a fling in either direction, or on a tap on any image; a tap goes through
	 * onBackPressed, which dismisses the splash while firstTime is true.
	 */
	private void createStartLogo () {
		final LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.logo_layout);
		RelativeLayout.LayoutParams Rparams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, HEIGHT);
		layout.setLayoutParams(Rparams);
		
		double offset = 0;
		Log.d("LOCALE", Locale.getDefault ().getLanguage());
		// A Romanian default locale makes the middle image taller by 0.125*WIDTH.
		if (Locale.getDefault ().getLanguage().equals("ro")) {
			offset = 0.125;
		}
		// left is the height beyond 1.3 screen widths, and it is added to the middle image. On
		// 1080 x 1920, left = 1920 - 1404 = 516, so the middle image is 432 + 516 = 948 px tall,
		// or 1083 px for Romanian.
		int left = (int) (HEIGHT-1.3*WIDTH);
		
		TextView txt = (TextView) layout.findViewById(R.id.txtLogo);
		txt.setText(R.string.app_name);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (WIDTH * 0.25));
		ImageView imgLogo = (ImageView) layout.findViewById(R.id.imgLogo1);
		imgLogo.setLayoutParams(params);
		
		imgLogo = (ImageView) layout.findViewById(R.id.imgLogo3);
		imgLogo.setLayoutParams(params);
		imgLogo.setBackgroundColor(Color.rgb (220, 220, 220));
		
		
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (WIDTH * (0.4 + offset) + left));
		imgLogo = (ImageView) layout.findViewById(R.id.imgLogo2);
		imgLogo.setLayoutParams(params);
		
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.bottomMargin = (int) (HEIGHT*0.02);
		TextView txtLogo = (TextView) layout.findViewById(R.id.txtLogo);
		txtLogo.setLayoutParams(params);
		txtLogo.setBackgroundColor(Color.BLACK);
		
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (WIDTH*0.1));
		
		final GestureDetector flingDetector = MyFlingGestureDetector
				.getFlingDetector(this, new MyCallBack() {
					public void run(MotionEvent e1, MotionEvent e2) {
						dismissLogos (1);
						Log.d("swipe", "left ");
					}
				}, new MyCallBack() {

					public void run(MotionEvent e1, MotionEvent e2) {
						dismissLogos (-1);
						Log.d("swipe", "right ");
					}
				});
		layout.findViewById(R.id.imgLogo1).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d ("imageview 1 touch", "event "+event.getAction());
				return flingDetector != null ? flingDetector.onTouchEvent(event) : false;
			}
		});
		
		layout.findViewById(R.id.imgLogo1).setOnClickListener (new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.this.onBackPressed();
			}
		});
		
		layout.findViewById(R.id.imgLogo2).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d ("imageview 2 touch", "event "+event.getAction());
				return flingDetector != null ? flingDetector.onTouchEvent(event) : false;
			}
		});
		
		layout.findViewById(R.id.imgLogo2).setOnClickListener (new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.this.onBackPressed();
			}
		});
		
		layout.findViewById(R.id.imgLogo3).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d ("imageview 3 touch", "event "+event.getAction());
				return flingDetector != null ? flingDetector.onTouchEvent(event) : false;
			}
		});
		
		layout.findViewById(R.id.imgLogo3).setOnClickListener (new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.this.onBackPressed();
			}
		});
		
		// The splash layout consumes every touch so none reach the map behind it, while still
		// feeding the fling detector.
		layout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d ("listview touch", "event "+event.getAction());
				if (flingDetector != null) {
					flingDetector.onTouchEvent(event);
				}
				return true;
			}
		});
		
		Runnable r = new Runnable() {
	        public void run() {
	        	dismissLogos ();
	        }
	    };
		 
		// Timed dismissal; if the user already closed the splash, firstTime is false and the call
		// only clears it again.
		handler.postDelayed(r, 5000);
	}
	
	/**
	 * Default exit direction, used by the timer and the back key.
	 */
	private void dismissLogos () {
		dismissLogos (1);
	}
	
	/**
	 * Runs the splash exit only once. The first call builds the settings panel, then slides the
	 * splash out and the map in: direction 1 moves them left, any other value moves them right.
	 * When its animation ends, the splash gets a 0 x 0 size. Later calls, such as the 5 s timer
	 * after a fling, only clear firstTime again.
	 */
	synchronized private void dismissLogos (int direction) {
		final LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.logo_layout);
		
		if (firstTime) {
            createSettings();
            if (direction == 1) {
            	MyAnimations.createAnimationSwipeLeftOut(layout,
                    new Runnable() {
                
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0,
                            0);
                    layout.setLayoutParams(params);
                }
            });
                
                MyAnimations.createAnimationSwipeRightIn(mWebView, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } else {
                MyAnimations.createAnimationSwipeRightOut(layout,
                        new Runnable() {
                    
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0,
                                0);
                        layout.setLayoutParams(params);
                    }
                });
                
                MyAnimations.createAnimationSwipeLeftIn(mWebView, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
		
		firstTime = false;
	}
	
	/**
	 * Saves the map's settings only once the splash is gone, stops compass updates and cancels the
	 * minute refresh; onResume restarts the last two when needed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if ((!firstTime) && (mWebView != null)) {
			mWebView.saveSettings ();
		}
		
		if (compass != null)
			compass.unregisterListener();
		
		if (updateTimeRunnable != null) {
			handler.removeCallbacks (updateTimeRunnable);
			updateTimeRunnable = null;
		}
	}
	
	private MyCompass compass;
	
	/**
	 * Restarts the compass if a picker left one. The timetable refresh restarts only when the open
	 * popup is the timetable, recognised by its content view being popupLayout rather than the
	 * picker's layout.
	 */
	@Override
    public void onResume(){
          super.onResume();
          if (compass != null)
        	  compass.registerListener ();
          
          if (pInfo != null && pInfo.isShowing() && pInfo.getContentView() == popupLayout) {
        	  updateTime ();
          }
	}
	
	/**
	 * Back is handled in order. First it dismisses the splash. Otherwise it closes any open popup.
	 * Otherwise, in DIRECTIONS mode with a start or a route, it clears them. Otherwise it saves
	 * the map settings and closes the settings panel if it is open (leftMargin 0). Only with the
	 * panel already closed does it ask for confirmation before the default back action finishes
	 * the activity.
	 */
	@Override
	public void onBackPressed (){
		Log.d("on back pressed", "1");
		if (!firstTime) {
			Log.d("on back pressed", "2");
			if ((pInfo == null) && (pInfo == null || !pInfo.isShowing())) {
				Log.d("on back pressed", "22");
				int selected = settings.getInt(Constants.DESIRED_ACTIVITY, Constants.TIME);
				if (selected == Constants.DIRECTIONS && (initialStations != null || intermidiateStations != null)) {
					initialStations = null;
					intermidiateStations = null;
					dismissPath ();
					mWebView.clearCanvasPoints();
					mWebView.clearStart ();
					mWebView.invalidate ();
				} else {
					if (mWebView != null) {
						mWebView.saveSettings ();
					}
					
					final LinearLayout settingsLayout = (LinearLayout) findViewById(R.id.settings_layout);
					
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) settingsLayout
						.getLayoutParams();

					
					if (params.leftMargin == 0) {
						MyAnimations.createAnimationSwipe(settingsLayout,
								new Runnable() {
									
									@Override
									public void run() {
										settingsLayout.clearAnimation();
										RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.MATCH_PARENT);
										params.setMargins((int) (imgWidth * WIDTH)
												- WIDTH, 0,
												0, 0);
										settingsLayout.setLayoutParams(params);
										
									}
								}, 0, (int) (WIDTH*imgWidth) - WIDTH,
								0, 0, 150, false);
					}
					else {
						AlertDialog.Builder exitBuilder = new AlertDialog.Builder(this);
						exitBuilder.setCancelable(true);
						exitBuilder.setMessage(LanguagePack.languageExitSure.get(LanguagePack.language));
						exitBuilder.setPositiveButton(LanguagePack.languageOk.get(LanguagePack.language),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Calls the Activity implementation directly, bypassing
										// this override, so the confirmation is not shown again.
										MainActivity.super.onBackPressed();
									}
								});
						
						exitBuilder.setNegativeButton(LanguagePack.languageBack.get(LanguagePack.language),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
						
						exitBuilder.create().show();
					}
				}
			} else {
				Log.d("on back pressed", "21");
				pInfo.dismiss();
				pInfo = null;
			}
		} else
			dismissLogos();
	}
}
