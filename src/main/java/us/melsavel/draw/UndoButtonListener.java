package us.melsavel.draw;

import android.util.Log;
import android.view.View;

/**
 * Undo button: logs and tracks the event, then completes pending pen work before calling undo.
 */
final class UndoButtonListener implements View.OnClickListener {
    final DrawPageActivity activity;

    UndoButtonListener(DrawPageActivity activityRef) {
        activity = activityRef;
    }

    @Override
    public void onClick(View v) {
        Log.d("DecoPage.java", "undoBtn onClick()");
        DrawPageActivity.tracker.trackEvent(activity.logTag, "Undo", null, 1);
        activity.finishPendingPen();
        activity.undo();
    }
}
