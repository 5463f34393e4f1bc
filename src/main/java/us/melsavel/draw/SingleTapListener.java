/*
 * On a confirmed single tap, closes the current menu level and refreshes the movable menu for the
 * selected view. It returns false, so the tap is not reported as consumed.
 */
package us.melsavel.draw;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
    final DrawPageActivity activity;

    SingleTapListener(DrawPageActivity activityRef) {
        activity = activityRef;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        activity.closeMenuLevel();
        DrawPageActivity.updateMovableMenu(activity, activity.selectedView, null);
        return false;
    }
}
