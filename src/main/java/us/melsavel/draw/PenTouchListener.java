/*
 * Draws freehand strokes on penCanvas while penActive is nonzero, smoothing moves with quadratic
 * curves through the midpoints of successive touch points. When penColor2 is nonzero, the same
 * path is also drawn with secondaryPaint on penCanvas2, and both pen views are redrawn. Each
 * handled event marks the pen as pending through setPenPending. An OutOfMemoryError while drawing
 * shows the out-of-memory message instead of propagating.
 */
package us.melsavel.draw;

import android.view.MotionEvent;
import android.view.View;

final class PenTouchListener implements View.OnTouchListener {
    final DrawPageActivity activity;

    PenTouchListener(DrawPageActivity activityRef) {
        activity = activityRef;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // With the pen off, the event is not consumed, so other listeners still receive it.
            if(activity.penActive == 0) {
                return false;
            } else {
                DrawPageActivity.setPenPending(activity);
            }
            float x = event.getX();
            float y = event.getY();
            activity.korokoroX = event.getX();
            activity.korokoroY = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    activity.penPath.reset();
                    activity.penPath.moveTo(x, y);
                    activity.penLastX = x;
                    activity.penLastY = y;
                    if(activity.penColor2 != 0) {
                        activity.secondaryPath.reset();
                        activity.secondaryPath.moveTo(x, y);
                        activity.touchStartX = activity.korokoroX;
                        activity.touchStartY = activity.korokoroY;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float newX = event.getX();
                    float newY = event.getY();
                    // The last point is the control point and the midpoint to the new point is the
                    // end; e.g. last (10,10) and new (20,30) give a curve ending at (15,20).
                    activity.penPath.quadTo(
                            activity.penLastX,
                            activity.penLastY,
                            (activity.penLastX + newX) / 2,
                            (activity.penLastY + newY) / 2
                    );
                    activity.penLastX = newX;
                    activity.penLastY = newY;
                    // The whole path so far is drawn onto the canvas again at every move.
                    activity.penCanvas.drawPath(activity.penPath, activity.penPaint);
                    if(activity.penColor2!=0) {
                        activity.secondaryPath = activity.penPath;
                        activity.penCanvas2.drawPath(activity.penPath, activity.secondaryPaint);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // nudge the end point so a plain tap still leaves a dot
                    if(x == activity.penLastX && y == activity.penLastY) {
                        activity.penLastY += 1;
                    }
                    // This closes the stroke at the last point; e.g. a tap at (50,50) draws a line
                    // from (50,50) to (50,51).
                    activity.penPath.lineTo(activity.penLastX, activity.penLastY);
                    activity.penCanvas.drawPath(activity.penPath, activity.penPaint);
                    if(activity.penColor2!=0) {
                        // touchStartY is nudged the same way when the finger ends exactly where it
                        // went down.
                        if(activity.korokoroX==activity.touchStartX && activity.korokoroY==activity.touchStartY) activity.touchStartY+=1;
                        activity.secondaryPath = activity.penPath;

                        activity.penCanvas2.drawPath(activity.penPath, activity.secondaryPaint);
                        activity.secondaryPath.reset();
                    }
                    activity.penPath.reset();
                    break;
                default:
                    break;
            }
            activity.penView.invalidate();
            if(activity.penColor2!=0) {
                activity.penView2.invalidate();
            }
        } catch (OutOfMemoryError error) {
            activity.showOutOfMemory();
        }
        // Once the pen is on, every event is consumed, including after an out-of-memory error.
        return true;
    }
}
