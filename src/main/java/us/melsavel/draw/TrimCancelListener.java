/*
 * Cancels the trim popup. It recycles the trim view's plain bitmap unless that is null or already
 * recycled. It then removes the popup view from the window manager, skipping this when no window
 * manager is set.
 */
package us.melsavel.draw;

import android.graphics.Bitmap;
import android.view.View;

final class TrimCancelListener implements View.OnClickListener {
    final DrawPageActivity activity;
    private final TrimView trimView;
    private final View popupView;

    TrimCancelListener(DrawPageActivity activity, TrimView trimView, View view) {
        this.activity = activity;
        this.trimView = trimView;
        this.popupView = view;
    }

    @Override
    public final void onClick(View v) {
        Bitmap plainBitmap = this.trimView.getPlainBitmap();
        if (!(plainBitmap == null || plainBitmap.isRecycled())) {
            plainBitmap.recycle();
        }
        if (this.activity.windowManager != null) {
            this.activity.windowManager.removeView(this.popupView);
        }
    }
}
