package us.melsavel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView with no fading edge that caps vertical overscroll at its own field of 100 pixels,
 * whatever the caller passes, and feeds touches to a gesture detector.
 */
public class OverScrollView extends ScrollView {
	private int maxOverScrollY = 100;
	int scrollOffset = 0;
	float flingVelocity = 0;
	private GestureDetector gestureDetector;

	public OverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new OverScrollGestureListener(this));
		setFadingEdgeLength(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		Log.v("onInterceptTouchEvent",ev.toString());
		// Because of the && short-circuit, the detector only sees events the ScrollView wants to
		// intercept, and both must agree for interception.
		return super.onInterceptTouchEvent(ev)&& gestureDetector.onTouchEvent(ev);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		// The maxOverScrollY parameter is ignored in favour of the field.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, this.maxOverScrollY, isTouchEvent);
	}

}
