/*
 * Drags a view by the raw screen delta between touch events. The view is clamped inside the screen
 * width and above a limit derived from the footer and the draw_mode view. It shares lastPoint and
 * touchMoved with the activity, so a click listener such as PenButtonListener can tell a drag from
 * a tap. Returning false leaves the event to other listeners.
 */
package us.melsavel.draw;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

final class MovableItemTouchListener implements View.OnTouchListener {
    final DrawPageActivity activity;
    /** Where the finger went down, so a slow drag adds up to one. */
    private final PointF downPoint = new PointF();

    MovableItemTouchListener(DrawPageActivity activityRef) {
        activity = activityRef;
    }

    @Override
    public boolean onTouch(View view, MotionEvent moveEvent) {
        switch(moveEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts as a tap; lastPoint tracks the previous event, while
                // downPoint keeps the start.
                activity.touchMoved = false;
                activity.lastPoint.set(moveEvent.getRawX(), moveEvent.getRawY());
                downPoint.set(activity.lastPoint);
                break;
            case MotionEvent.ACTION_MOVE:
                PointF newPoint = new PointF(moveEvent.getRawX(), moveEvent.getRawY());
                // The deltas use raw screen coordinates, which do not shift as the view moves, and
                // are taken from the last event, so each move adds only its own step.
                float dx = newPoint.x - activity.lastPoint.x;
                float dy = newPoint.y - activity.lastPoint.y;
                // More than 3 dp in any direction from where the finger went down marks a drag;
                // e.g. 7 px at density 2 is 3.5 dp.
                if(Math.abs(newPoint.x - downPoint.x) / DrawPageActivity.display_metrics.density > 3 || Math.abs(newPoint.y - downPoint.y) / DrawPageActivity.display_metrics.density > 3) {
                    DrawPageActivity.setTouchMoved(activity);
                }

                int newViewLeft = (int) (dx + view.getLeft());
                int newViewTop = (int) (dy + view.getTop());

                // Horizontal clamp: e.g. a screenWidth of 720 and a view width of 200 keep left
                // between 0 and 520.
                if(newViewLeft < 0) {
                    newViewLeft = 0;
                } else {
                    if(newViewLeft > activity.screenWidth - view.getWidth()) {
                        newViewLeft = activity.screenWidth - view.getWidth();
                    }
                }

                int footerHeight;
                // footerHeight is the smaller of the footer's top and allLayer's bottom minus
                // draw_mode's height.
                if(activity.allLayer.getBottom() - activity.draw_mode.getHeight() >
                        activity.footerMenu.getTop()) {
                    footerHeight = activity.footerMenu.getTop();
                } else {
                    footerHeight = activity.allLayer.getBottom() - activity.draw_mode.getHeight();
                }

                // e.g. footerHeight 1000, footerOffset 50 and a draw_mode height of 120 give a top
                // limit of 930.
                int y_limit = (footerHeight + activity.footerOffset) - activity.draw_mode.getHeight();

                if(newViewTop < 0) {
                    newViewTop = 0;
                } else {
                    if(newViewTop > y_limit) {
                        newViewTop = y_limit;
                    }
                }
                // layout moves the view directly and keeps its current size; lastPoint is updated
                // afterwards so the next delta starts from here.
                view.layout(newViewLeft, newViewTop, newViewLeft + view.getWidth(), newViewTop + view.getHeight());
                view.invalidate();

                activity.lastPoint.set(newPoint.x, newPoint.y);
                break;
        }
        return false;
    }
}
