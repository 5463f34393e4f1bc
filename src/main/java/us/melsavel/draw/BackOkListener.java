/*
 * The back-confirmation dialog's OK button records a BACK_OK event, then leaves the drawing page
 * through the activity's finishToPreview.
 */
package us.melsavel.draw;

import android.content.DialogInterface;

final class BackOkListener implements DialogInterface.OnClickListener {
    final DrawPageActivity activity;

    BackOkListener(DrawPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        DrawPageActivity.tracker.trackEvent(this.activity.logTag, "BACK_OK", null, 1);
        DrawPageActivity.finishToPreview(this.activity);
    }
}
