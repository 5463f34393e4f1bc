/*
 * Accepts the trim popup. It saves the cropped bitmap unless that is the plain bitmap itself, then
 * adds it as a selected photo item and records an ADD_PHOTO history action. Finally it recycles
 * the bitmaps and removes the popup. With no cropped bitmap, nothing happens and the popup stays
 * open.
 */
package us.melsavel.draw;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import us.melsavel.ActionType;
import us.melsavel.DecoHelper;
import us.melsavel.ItemType;

final class TrimOkListener implements View.OnClickListener {
    final DrawPageActivity activity;
    private final TrimView trimView;
    private final String imagePath;
    private final View popupView;

    TrimOkListener(DrawPageActivity activity, TrimView trimView, String imagePath, View popupView) {
        this.activity = activity;
        this.trimView = trimView;
        this.imagePath = imagePath;
        this.popupView = popupView;
    }

    @Override
    public final void onClick(View v) {
        Bitmap cropped = this.trimView.getCroppedBitmap();
        if (cropped != null) {
            String savePath;
            Bitmap copy = this.trimView.getPlainBitmap();
            // Bitmap does not override equals, so this is an identity check. When the trim view
            // hands back its plain bitmap itself, the original imagePath is reused and nothing new
            // is saved.
            if (cropped.equals(copy)) {
                savePath = this.imagePath;
            } else {
                savePath = DecoHelper.savePicture(DrawPageActivity.currentActivity, cropped);
            }
            this.activity.finishPendingPen();
            ImageView photoView = this.activity.createPhotoView();
            PageTarget addItem = this.activity.addItem(ItemType.PHOTO, photoView, savePath);
            DrawPageActivity.fitMatrix(this.activity, photoView);
            if (addItem != null) {
                this.activity.selectedView = photoView;
                this.activity.historyManager.addAction(addItem.page, addItem.filter, photoView, this.activity.items.indexOf(addItem), ActionType.ADD_PHOTO, photoView.getImageMatrix());
                this.activity.saveEditState();
            }
            // The plain bitmap is recycled separately only when it is a distinct object; otherwise
            // recycling cropped below covers it.
            if (!(cropped.equals(copy) || copy == null || copy.isRecycled())) {
                copy.recycle();
            }
            if (cropped != null) {
                cropped.recycle();
            }
            this.trimView.setImageBitmap(null);
            if (this.activity.windowManager != null) {
                this.activity.windowManager.removeView(this.popupView);
            }
        }
    }
}
