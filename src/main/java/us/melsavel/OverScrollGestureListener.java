/*
 * Gesture listener for an OverScrollView that claims a scroll only when the movement is more
 * vertical than horizontal.
 */
package us.melsavel;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class OverScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
	final OverScrollView view;
	
	OverScrollGestureListener(OverScrollView overScrollView) {
		view = overScrollView;
	}
	
	/**
	 * 縦方向の移動量が横方向より大きいときにtrueを返す
	 */
	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Example: distanceY -12 with distanceX 5 gives true; equal amounts give false.
		return Math.abs(distanceY) > Math.abs(distanceX);
	}
}
