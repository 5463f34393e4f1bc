/*
 * Runs through the main handler after FilterPreviewTask has built the previews. It hands the
 * source and five filtered bitmaps to the activity's filter menu, shows the menu beside its
 * anchor, and closes the progress dialog if one is open.
 */
package us.melsavel.draw;

import android.graphics.Bitmap;

final class FilterPreviewPoster implements Runnable {
    final FilterPreviewTask task;
    private final Bitmap sourceBitmap;
    private final Bitmap sepiaBitmap;
    private final Bitmap posterBitmap;
    private final Bitmap grayupBitmap;
    private final Bitmap contrastBitmap;
    private final Bitmap gammaBitmap;

    FilterPreviewPoster(FilterPreviewTask task, Bitmap sourceBitmap, Bitmap sepiaBitmap, Bitmap posterBitmap, Bitmap grayupBitmap, Bitmap contrastBitmap, Bitmap gammaBitmap) {
        this.task = task;
        this.sourceBitmap = sourceBitmap;
        this.sepiaBitmap = sepiaBitmap;
        this.posterBitmap = posterBitmap;
        this.grayupBitmap = grayupBitmap;
        this.contrastBitmap = contrastBitmap;
        this.gammaBitmap = gammaBitmap;
    }

    @Override
    public final void run() {
        // setFilterImages receives the six bitmaps in the order in which the task passed them.
        this.task.activity.filterMenu.setFilterImages(this.sourceBitmap, this.sepiaBitmap, this.posterBitmap, this.grayupBitmap, this.contrastBitmap, this.gammaBitmap);
        this.task.activity.filterMenu.showBesideAnchor();
        // The progress dialog may already be gone, so it is checked for null before dismissing.
        if (this.task.activity.progressDialog != null) {
            this.task.activity.progressDialog.dismiss();
        }
    }
}
