/*
 * Toggles the chrome on click unless touchMoved is set, a flag a drag sets in
 * MovableItemTouchListener, so dragging the button does not toggle it.
 */
package us.melsavel.draw;

import android.view.View;

final class PenButtonListener implements View.OnClickListener {
    final DrawPageActivity activity;

    PenButtonListener(DrawPageActivity activityRef) {
        activity = activityRef;
    }

    @Override
    public void onClick(View v) {
        if(!activity.touchMoved) {
            DrawPageActivity.toggleChrome(activity);
        }
    }
}
