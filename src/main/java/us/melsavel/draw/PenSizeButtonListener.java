/*
 * Opens the pen size picker: it tracks the event under the activity's logTag, hides penContainer2,
 * shows penContainer and plays a grow animation on it, the reverse of what the four size listeners
 * do.
 */
package us.melsavel.draw;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import us.melsavel.R;

final class PenSizeButtonListener implements View.OnClickListener {
    final DrawPageActivity activity;

    PenSizeButtonListener(DrawPageActivity activityRef) {
        activity = activityRef;
    }

    @Override
    public void onClick(View v) {
        DrawPageActivity.tracker.trackEvent(activity.logTag, "PenSize", null, 1);
        activity.penContainer2.setVisibility(View.GONE);
        activity.penContainer.setVisibility(View.VISIBLE);
        Animation a = AnimationUtils.loadAnimation(activity, R.anim.grow_from_bottom);
        activity.penContainer.startAnimation(a);
    }
}
