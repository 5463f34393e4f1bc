package us.melsavel.draw;

import android.view.View;

import us.melsavel.ActionType;
import us.melsavel.ItemType;
import us.melsavel.PageHelper;

/**
 * Deletes the selected item and records the deletion for undo.
 */
final class DrawPageActivity$6 implements View.OnClickListener {
    final DrawPageActivity activity;

    DrawPageActivity$6(DrawPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DrawPageActivity.tracker.trackEvent(this.activity.logTag, "Remove", null, 1);
        this.activity.finishPendingPen();
        this.activity.commitKorokoro();
        PageTarget target = this.activity.findTarget(this.activity.selectedView);
        if (target != null) {
            ItemType itemType = target.page;
            // The view's image matrix is still read after removal, so the record keeps its last
            // placement.
            PageHelper.removeAndRecycle(this.activity.drawLayer, target.view);
            this.activity.actionRecorder.record(target.page, target.filter, this.activity.selectedView, this.activity.pageTargets.indexOf(target), ActionType.DECO_DELETE, target.view.getImageMatrix());
            this.activity.updateHistoryButtons();
            // Only image stamp types also leave pageTargets. Other types keep their entry.
            if (PageHelper.isImageStampType(target.page)) {
                this.activity.pageTargets.remove(this.activity.pageTargets.indexOf(target));
                // The indexOfChild check skips removeView when the view is no longer a child.
                if (this.activity.drawLayer.indexOfChild(this.activity.selectedView) != -1) {
                    this.activity.drawLayer.removeView(this.activity.selectedView);
                }
            }
            // The selection is cleared for every item type.
            this.activity.selectedView = null;
        }
    }
}
