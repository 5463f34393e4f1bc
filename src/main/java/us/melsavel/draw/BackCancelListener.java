/*
 * The back-confirmation dialog's cancel button only records a BACK_CANCEL event under the
 * activity's tag and keeps the user on the page.
 */
package us.melsavel.draw;

import android.content.DialogInterface;

final class BackCancelListener implements DialogInterface.OnClickListener {
    final DrawPageActivity activity;

    BackCancelListener(DrawPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        DrawPageActivity.tracker.trackEvent(this.activity.logTag, "BACK_CANCEL", null, 1);
    }
}
