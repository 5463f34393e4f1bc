/*
 * The all-clear dialog's OK button records the event, settles pending pen and Korokoro work, wipes
 * the drawing and canvas, empties the edit history, and rebuilds the draw area.
 */
package us.melsavel.draw;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class AllClearOkListener implements DialogInterface.OnClickListener {
    final DrawPageActivity activity;

    AllClearOkListener(DrawPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        DrawPageActivity.tracker.trackEvent(this.activity.logTag, "AllClear_OK", null, 1);
        this.activity.finishPendingPen();
        this.activity.commitKorokoro();
        this.activity.clearDrawing();
        this.activity.resetCanvas();
        this.activity.editHistory.clearHistory();
        // The action index is reset to -1 and committed under "deco", so the stored value matches
        // the emptied history.
        this.activity.historyManager.actionIndex = -1;
        SharedPreferences.Editor edit = this.activity.historyPrefs.edit();
        edit.putInt("deco", this.activity.historyManager.actionIndex);
        edit.commit();
        this.activity.setupDrawArea();
    }
}
