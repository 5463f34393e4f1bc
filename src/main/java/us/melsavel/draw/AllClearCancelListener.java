/*
 * The all-clear dialog's cancel button only records an AllClear_Cancel event under the activity's
 * tag with count 1 and leaves the drawing untouched.
 */
package us.melsavel.draw;

import android.content.DialogInterface;

final class AllClearCancelListener implements DialogInterface.OnClickListener {
    final DrawPageActivity activity;

    AllClearCancelListener(DrawPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        DrawPageActivity.tracker.trackEvent(this.activity.logTag, "AllClear_Cancel", null, 1);
    }
}
