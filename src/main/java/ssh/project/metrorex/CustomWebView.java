/*
 * A WebView that restores and saves its zoom level and scroll offset through the app's private
 * SharedPreferences, and draws marker bitmaps over the rendered page. The constructors only open
 * the preferences. init then steps the zoom toward the stored percentage and schedules the stored
 * scroll, and only after that can saveScale write new scales. saveSettings stores the current
 * scale and scroll at any time. Callers set or clear the location, start, finish and extra
 * markers, and onDraw paints each non-null one at its page coordinates multiplied by the current
 * scale. Touches go to a gesture detector that must be supplied before the first touch arrives.
 */
package ssh.project.metrorex;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import ssh.project.metrorex.utils.CanvasPoint;
import ssh.project.metrorex.utils.Constants;

public class CustomWebView extends WebView {

	/**
	 * Gates saveScale: it stays false until init runs, so scale saves requested before then are
	 * dropped.
	 */
	private boolean initialized = false;
	/**
	 * Replaced wholesale by addCanvasPoints and set to null by clearCanvasPoints; onDraw skips
	 * drawing while it is null.
	 */
	private List<CanvasPoint> canvasPoints = new ArrayList<CanvasPoint>();
	private CanvasPoint myLocationCP;
	private CanvasPoint startCP;
	private CanvasPoint finishCP;
	private GestureDetector gestureDetector;
	SharedPreferences settings;

	public CustomWebView(Context context) {
		super(context);
		initialized = false;
		settings = context.getSharedPreferences(
				Constants.APP_NAME, Context.MODE_PRIVATE);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialized = false;
		settings = context.getSharedPreferences(
				Constants.APP_NAME, Context.MODE_PRIVATE);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialized = false;
		settings = context.getSharedPreferences(
				Constants.APP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Reads the stored scale percentage (default 100) and scroll offsets (default 0). startScale
	 * tracks the scale expected after each zoom step by dividing or multiplying by 1.25, without
	 * re-reading getScale. Example: a stored 150 with a current scale of 1.0 gives a target of
	 * 1.5. The second loop runs twice (1.25, then 1.5625), so finalStartScale is 1.5625, and a
	 * stored x of 300 becomes 300*1.5625/1.5 = 312.
	 */
	public void init(Context context) {
		 initialized = true;
		int scale = settings.getInt(Constants.IMAGE_SCALE, 100);
		 zoomIn();
		 zoomOut();
		 final int scroll_x = settings.getInt(
		 Constants.X_OFFSET, 0);
		 final int scroll_y = settings.getInt(
		 Constants.Y_OFFSET, 0);
		float startScale = this.getScale();
		final float targetScale = scale / 100.f;
		Log.d("INIT", "scale " + scale + " initial " + this.getScale());
		// Zoom out past the target first, then zoom back in until reaching it
		while (targetScale < startScale) {
			startScale /= 1.25;
			zoomOut();
		}
		while (targetScale > startScale) {
			startScale *= 1.25;
			zoomIn();
		}
		final float finalStartScale = startScale;
		Log.d("INIT", "init " + finalStartScale + " " + targetScale + " "
				+ scroll_x + " " + scroll_y + " " + (int) (scroll_x*finalStartScale/targetScale) + " " + (int) (scroll_y*finalStartScale/targetScale));
		// The scroll runs 500 ms later rather than right after the zoom calls. Offsets were saved
		// at the stored scale, so they are stretched by the ratio of the reached scale to the
		// target scale.
		this.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollTo((int) (scroll_x * finalStartScale / targetScale),
						(int) (scroll_y * finalStartScale / targetScale));

			}
		}, 500);
		
		
	}

	/**
	 * Converts a fractional scale to a whole percentage by truncation, e.g. 1.37 becomes 137.
	 */
	public void saveScale(float newScale) {
		this.saveScale((int) (newScale * 100.0));
	}

	public void saveScale(double newScale) {
		int sc = (int) (newScale * 100.f);
		saveScale(sc);
	}

	/**
	 * Writes only after init has run. commit is synchronous, and its boolean result is only
	 * logged.
	 */
	public void saveScale(int newScale) {
		if (initialized) {
			Log.d("Scale saving", "value " + newScale);
			SharedPreferences.Editor edit = settings.edit();
			edit.putInt(Constants.IMAGE_SCALE, newScale);
			Log.d("Scale saving", "scceded " + edit.commit());

		}
	}

	/**
	 * Writes unconditionally, unlike saveScale. The scroll offsets are raw pixels at the current
	 * scale, which init later rescales.
	 */
	public void saveSettings() {
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt(Constants.IMAGE_SCALE, (int) (100.f * this.getScale()));
		edit.putInt(Constants.X_OFFSET, this.getScrollX());
		edit.putInt(Constants.Y_OFFSET, this.getScrollY());
		edit.commit();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		Log.d("webview", " scroll " + l + " " + t + " " + oldl + " " + oldt);
 		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		 Log.d("webview scale", "touch" + this.getScale());
		// gestureDetector must already be set through setGestureDetector. When the detector
		// consumes the event, the WebView's own touch handling is skipped.
		return gestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		Log.d("Scale", "a mers");
		// The computed percentage is only logged; the size change itself is passed on unchanged.
		if(w != 0){
			Double scale = Double.valueOf(w)/Double.valueOf(this.getWidth());
			scale *= 100;
			Log.d("Scale", "" + scale);
		}
		super.onSizeChanged(w, h, ow, oh);
	}

	public void addLocationCanvasPoint(CanvasPoint cP){
		myLocationCP = cP;
	}
	
	public void addStartCanvasPoint(CanvasPoint cP){
		startCP = cP;
	}
	
	public void addFinishCanvasPoint(CanvasPoint cP){
		finishCP = cP;
	}
	
	
	public void addCanvasPoints(List<CanvasPoint> cDestionations){
		canvasPoints = cDestionations;
	}
	
	public void removeCanvasPoints(List<CanvasPoint> cDestionations){

	}
	
	public void clearLocation(){
		myLocationCP = null;
	}
	public void clearStart(){
		startCP = null;
	}
	
	public void clearCanvasPoints(){
		canvasPoints = null;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(myLocationCP != null){
			canvas.drawBitmap(myLocationCP.icon,
					myLocationCP.pozX * getScale() - myLocationCP.icon.getWidth() / 2,
					myLocationCP.pozY * getScale() - myLocationCP.icon.getHeight(),
					new Paint());
		}
		if(startCP != null){
			canvas.drawBitmap(startCP.icon,
					startCP.pozX * getScale() - startCP.icon.getWidth() / 2,
					startCP.pozY * getScale() - startCP.icon.getHeight(),
					new Paint());
		}
		if(finishCP != null){
			canvas.drawBitmap(finishCP.icon,
					finishCP.pozX * getScale() - finishCP.icon.getWidth() / 6,
					finishCP.pozY * getScale() - finishCP.icon.getHeight(),
					new Paint());
		}
		if(canvasPoints != null){
			for(CanvasPoint cP : canvasPoints){
				// Entries typed FINISH use the same sixth-width anchor as finishCP; all other
				// entries use the half-width anchor.
				if(cP.type == CanvasPoint.FINISH)
					canvas.drawBitmap(cP.icon,
							cP.pozX * getScale() - cP.icon.getWidth()/6,
							cP.pozY * getScale() - cP.icon.getHeight(),
							new Paint());
				else
					canvas.drawBitmap(cP.icon,
						cP.pozX * getScale() - cP.icon.getWidth()/2,
						cP.pozY * getScale() - cP.icon.getHeight(),
						new Paint());
			}
		}
	}
}
