package ssh.project.metrorex.utils;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import ssh.project.metrorex.MainActivity;

public class MyAnimations {
	static String TAG = "Animation";
	/*
	 * creates an animation to swipe left and 
	 * executes finishCallback at the finish of the animation
	 */
	public static void createAnimationSwipeLeftOut(View viewToSwipe, final Runnable finishCallback)
	{
		// Moves from its current place to one screen width left over 200 ms. The deltas are pixels
		// relative to the view's position.
		createAnimationSwipe(viewToSwipe, finishCallback, 0, -MainActivity.WIDTH, 0, 0, 200, true);
	
	}
	/*
	 * creates an animation to swipe in from the left and 
	 * executes finishCallback at the finish of the animation
	 */
	public static void createAnimationSwipeLeftIn(View viewToSwipe, final Runnable finishCallback)
	{
		// Starts one screen width to the left and ends at the view's own position.
		createAnimationSwipe(viewToSwipe, finishCallback, -MainActivity.WIDTH, 0, 0, 0, 200, true);
	}
	
	public static void createAnimationSwipeRightIn(View viewToSwipe, final Runnable finishCallback)
	{
		createAnimationSwipe(viewToSwipe, finishCallback, MainActivity.WIDTH, 0, 0, 0, 200, true);
	}
	
	public static void createAnimationSwipeRightOut(View viewToSwipe, final Runnable finishCallback)
	{
		createAnimationSwipe(viewToSwipe, finishCallback, 0, MainActivity.WIDTH, 0, 0, 200, true);
	}
	
	/* 
	 * creates a translate animation  from (fromXDelta, fromYDelta)
	 * to (toXDelta, toYDelta) and executes callback
	 */
	public static void createAnimationSwipe(View viewToSwipe, final Runnable finishCallback, int fromXDelta, int toXDelta, int fromYDelta, int toYDelta,
	int duration, boolean fillAfter)
	{
		Animation animationOut = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		animationOut.setDuration(duration);
		animationOut.setFillAfter(fillAfter);
		// With a repeat count of 0 the animation plays once, so the repeat mode has no effect.
		animationOut.setRepeatCount(0);
		animationOut.setRepeatMode( Animation.RESTART );

		animationOut.setAnimationListener(new Animation.AnimationListener() {

		    public void onAnimationStart( Animation animation ) {
		        Log.d(TAG, "swipe start");
		    }

		    public void onAnimationRepeat( Animation animation ) {
		    }

		    public void onAnimationEnd( Animation animation ) {
		    	// A null callback is allowed and simply skipped.
		    	if(finishCallback!=null)
		    	finishCallback.run();
		    }
		});
		Log.d(TAG, "swipe created");
		viewToSwipe.startAnimation(animationOut); 
	}
}
