/*
 * Deletes the selected item from the drawing when the trash icon is tapped. It first finishes any
 * pending pen and commits korokoro work. It then finds the item for selectedView through itemOf,
 * removes its view, records a DECO_DELETE history action, saves the edit state and clears the
 * selection.
 */
package us.melsavel.draw;

import android.view.View;

import us.melsavel.ActionType;
import us.melsavel.ItemType;
import us.melsavel.PageHelper;

final class TrashIconListener implements View.OnClickListener {
    final DrawPageActivity activity;

    TrashIconListener(DrawPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DrawPageActivity.tracker.trackEvent(this.activity.logTag, "Remove", null, 1);
        this.activity.finishPendingPen();
        this.activity.commitKorokoro();
        PageTarget target = DrawPageActivity.itemOf(this.activity, this.activity.selectedView);
        // When the selection has no item, nothing is removed and selectedView is left as it is.
        if (target != null) {
            ItemType itemType = target.page;
            PageHelper.removeAndRecycle(this.activity.drawLayer, target.view);
            // Recorded before items changes, so indexOf still gives the item's old position for
            // the history entry.
            this.activity.historyManager.addAction(target.page, target.filter, this.activity.selectedView, this.activity.items.indexOf(target), ActionType.DECO_DELETE, target.view.getImageMatrix());
            this.activity.saveEditState();
            // Only image stamp types also leave items. Other types keep their entry.
            if (PageHelper.isImageStampType(target.page)) {
                this.activity.items.remove(this.activity.items.indexOf(target));
                if (this.activity.drawLayer.indexOfChild(this.activity.selectedView) != -1) {
                    this.activity.drawLayer.removeView(this.activity.selectedView);
                }
            }
            this.activity.selectedView = null;
        }
    }
}
