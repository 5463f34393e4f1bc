package us.melsavel.draw;

import android.view.View;

import us.melsavel.ActionType;

final class DrawPageActivity$7 implements View.OnClickListener {
    final DrawPageActivity activity;

    DrawPageActivity$7(DrawPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DrawPageActivity.tracker.trackEvent(this.activity.logTag, "BringToFront", null, 1);
        PageTarget target = this.activity.findTarget(this.activity.selectedView);
        // An item that is already last in pageTargets is on top, so nothing is done or recorded.
        if (target != null && this.activity.pageTargets.indexOf(target) != this.activity.pageTargets.size() - 1) {
            // Both the stored order and the child view order are updated, so they stay in step.
            this.activity.bringItemToFront(target.view);
            target.view.bringToFront();
            target.view.invalidate();
            this.activity.drawLayer.invalidate();
            this.activity.commitKorokoro();
            // The recorded index is the position after the move.
            this.activity.actionRecorder.record(target.page, target.filter, this.activity.selectedView, this.activity.pageTargets.indexOf(target), ActionType.CHANGE_ORDER, null);
            this.activity.updateHistoryButtons();
        }
    }
}
