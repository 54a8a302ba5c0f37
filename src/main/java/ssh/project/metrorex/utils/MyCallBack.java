/*
 * Receives the start and end events of a fling recognised by MyFlingGestureDetector.
 */
package ssh.project.metrorex.utils;

import android.view.MotionEvent;

public interface MyCallBack {
	public void  run(MotionEvent e1, MotionEvent e2);
}
