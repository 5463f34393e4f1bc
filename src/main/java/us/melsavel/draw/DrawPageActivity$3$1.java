package us.melsavel.draw;

import android.graphics.Bitmap;

/**
 * Posted through mainHandler after the filter previews are built. It hands all six bitmaps to
 * filterMenu and closes the dialog.
 */
final class DrawPageActivity$3$1 implements Runnable {
    final FilterPreviewTask task;
    private final Bitmap sourceBitmap;
    private final Bitmap monoBitmap;
    private final Bitmap sepiaBitmap;
    private final Bitmap vividBitmap;
    private final Bitmap softBitmap;
    private final Bitmap coolBitmap;

    DrawPageActivity$3$1(FilterPreviewTask task, Bitmap bitmap, Bitmap bitmap2, Bitmap bitmap3, Bitmap bitmap4, Bitmap bitmap5, Bitmap bitmap6) {
        this.task = task;
        this.sourceBitmap = bitmap;
        this.monoBitmap = bitmap2;
        this.sepiaBitmap = bitmap3;
        this.vividBitmap = bitmap4;
        this.softBitmap = bitmap5;
        this.coolBitmap = bitmap6;
    }

    @Override
    public final void run() {
        this.task.activity.filterMenu.setFilterImages(this.sourceBitmap, this.monoBitmap, this.sepiaBitmap, this.vividBitmap, this.softBitmap, this.coolBitmap);
        this.task.activity.filterMenu.show2();
        // The dialog is dismissed but the field is not set to null here.
        if (this.task.activity.progressDialog != null) {
            this.task.activity.progressDialog.dismiss();
        }
    }
}
