/*
 * Builds a GestureDetector that reports horizontal flings. A long, fast and mostly horizontal
 * swipe runs the left callback when it moves toward the left and the right callback when it moves
 * toward the right.
 */
package ssh.project.metrorex.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import ssh.project.metrorex.MainActivity;

public class MyFlingGestureDetector {
	
	private static int SWIPE_MIN_DISTANCE = 120;
	private static int SWIPE_MAX_OFF_PATH = 250;
	private static int SWIPE_THRESHOLD_VELOCITY = 200;
	
	public static GestureDetector getFlingDetector(Context ctx, final MyCallBack leftCalback, final MyCallBack rightCalback)
	{
		// Thresholds scale with MainActivity.WIDTH and overwrite the shared static fields on each
		// call; with a width of 1000, a fling needs more than 150 px horizontally, under 600 px
		// vertically and over 1500 px/s.
		SWIPE_MIN_DISTANCE=(int)(MainActivity.WIDTH*0.15);
		SWIPE_MAX_OFF_PATH=(int)(MainActivity.WIDTH*0.6);
		SWIPE_THRESHOLD_VELOCITY=(int)(MainActivity.WIDTH*1.5);
		GestureDetector detector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
		
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				boolean result = false;
				try {
					if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
						return result;
					// right to left swipe
					if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						leftCalback.run(e1, e2);
						result = true;
					}  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE  && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						rightCalback.run(e1, e2);
						result = true;
					}
				} catch (Exception e) {
				}
				return result;
			}
		});
		return detector;
	}
}
