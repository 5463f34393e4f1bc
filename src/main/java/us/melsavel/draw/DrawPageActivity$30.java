package us.melsavel.draw;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Confirm button of the clear-all dialog.
 */
final class DrawPageActivity$30 implements DialogInterface.OnClickListener {
    final DrawPageActivity activity;

    DrawPageActivity$30(DrawPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        DrawPageActivity.tracker.trackEvent(this.activity.logTag, "AllClear_OK", null, 1);
        // Pending pen and korokoro work is finished first. Then the drawing, decorations and
        // history are wiped.
        this.activity.finishPendingPen();
        this.activity.commitKorokoro();
        this.activity.clearDrawing();
        this.activity.clearDecorations();
        this.activity.editHistory.clear();
        // -1 marks an empty history. commit() writes it to "deco" synchronously.
        this.activity.actionRecorder.selectedIndex = -1;
        SharedPreferences.Editor edit = this.activity.historyPrefs.edit();
        edit.putInt("deco", this.activity.actionRecorder.selectedIndex);
        edit.commit();
        this.activity.refreshPage();
    }
}
