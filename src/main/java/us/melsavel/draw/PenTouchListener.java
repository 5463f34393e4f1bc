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
            // In mode 0 this returns false so the touch reaches views below; in any other mode
            // every event is consumed.
            if(activity.penMode == 0) {
                return false;
            } else {
                activity.ensurePenReady();
            }
            float x = event.getX();
            float y = event.getY();
            activity.touchX = event.getX();
            activity.touchY = event.getY();
            // The action is not masked, so secondary-pointer events fall to default and only
            // trigger a repaint.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    activity.penPath.reset();
                    activity.penPath.moveTo(x, y);
                    activity.lastPenX = x;
                    activity.lastPenY = y;
                    if(activity.penColor2 != 0) {
                        activity.secondaryPath.reset();
                        activity.secondaryPath.moveTo(x, y);
                        activity.startX = activity.touchX;
                        activity.startY = activity.touchY;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float newX = event.getX();
                    float newY = event.getY();
                    // Smooths the stroke by curving through the previous point to the midpoint;
                    // e.g. last (10,10) and new (20,30) end at (15,20).
                    activity.penPath.quadTo(
                            activity.lastPenX,
                            activity.lastPenY,
                            (activity.lastPenX + newX) / 2,
                            (activity.lastPenY + newY) / 2
                    );
                    activity.lastPenX = newX;
                    activity.lastPenY = newY;
                    activity.penCanvas.drawPath(activity.penPath, activity.penPaint);
                    if(activity.penColor2!=0) {
                        // When penColor2 is set, the secondary layer draws the same path with its
                        // own paint.
                        activity.secondaryPath = activity.penPath;
                        activity.penCanvas2.drawPath(activity.penPath, activity.secondaryPaint);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // nudge the end point so a plain tap still leaves a dot
                    if(x == activity.lastPenX && y == activity.lastPenY) {
                        activity.lastPenY += 1;
                    }
                    // Extends the stroke from the last midpoint to the finger's final position.
                    activity.penPath.lineTo(activity.lastPenX, activity.lastPenY);
                    activity.penCanvas.drawPath(activity.penPath, activity.penPaint);
                    if(activity.penColor2!=0) {
                        if(activity.touchX==activity.startX && activity.touchY==activity.startY) activity.startY+=1;
                        activity.secondaryPath = activity.penPath;

                        activity.penCanvas2.drawPath(activity.penPath, activity.secondaryPaint);
                        activity.secondaryPath.reset();
                    }
                    // Strokes stay in the canvas bitmaps, so the path is cleared for the next
                    // stroke.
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
            // Running out of memory is reported, and the event still counts as consumed.
            activity.showOutOfMemory();
        }
        return true;
    }
}
