/*
 * The trim icon settles the Korokoro stamps, then opens a TrimPopupMenu anchored on the icon, with
 * the selected item's bitmap and the filter paint title and body strings.
 */
package us.melsavel.draw;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import us.melsavel.R;
import us.melsavel.TrimPopupMenu;

final class CutIconListener implements View.OnClickListener {
    final DrawPageActivity activity;

    CutIconListener(DrawPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DrawPageActivity.tracker.trackEvent(this.activity.logTag, "Trim", null, 1);
        this.activity.commitKorokoro();
        PageTarget target = DrawPageActivity.itemOf(this.activity, this.activity.selectedView);
        // With no item for the selected view, nothing opens.
        if (target != null) {
            // A large bitmap can exhaust memory while the popup is built; the error is caught and
            // reported through showOutOfMemory, so the activity keeps running.
            try {
                Bitmap bitmap = ((BitmapDrawable) target.view.getDrawable()).getBitmap();
                this.activity.trimMenu = new TrimPopupMenu(v);
                this.activity.trimMenu.show();
                this.activity.trimMenu.setImage(bitmap, this.activity, this.activity.getResources().getString(R.string.filter_paint_title), this.activity.getResources().getString(R.string.filter_paint_body));
                // The crop view is capped at width 200 and redrawn so the cap takes effect.
                this.activity.trimMenu.cropView.setMaxWidth(200);
                this.activity.trimMenu.cropView.invalidate();
            } catch (OutOfMemoryError e) {
                this.activity.showOutOfMemory();
            }
        }
    }
}
