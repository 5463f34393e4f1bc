/*
 * The bring-to-front icon reorders the selected item through the activity and its view's
 * bringToFront, then redraws. It records a CHANGE_ORDER action and saves the edit state.
 */
package us.melsavel.draw;

import android.view.View;

import us.melsavel.ActionType;

final class FrontIconListener implements View.OnClickListener {
    final DrawPageActivity activity;

    FrontIconListener(DrawPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DrawPageActivity.tracker.trackEvent(this.activity.logTag, "BringToFront", null, 1);
        PageTarget target = DrawPageActivity.itemOf(this.activity, this.activity.selectedView);
        // An item that is already last in items is on top, so nothing is done or recorded.
        if (target != null && this.activity.items.indexOf(target) != this.activity.items.size() - 1) {
            // The activity's items list and the view hierarchy are both reordered, so drawing
            // order and the list stay in step.
            this.activity.bringItemToFront(target.view);
            target.view.bringToFront();
            target.view.invalidate();
            this.activity.drawLayer.invalidate();
            this.activity.commitKorokoro();
            // The index is read after the move, so the history stores the item's new position.
            this.activity.historyManager.addAction(target.page, target.filter, this.activity.selectedView, this.activity.items.indexOf(target), ActionType.CHANGE_ORDER, null);
            this.activity.saveEditState();
        }
    }
}
