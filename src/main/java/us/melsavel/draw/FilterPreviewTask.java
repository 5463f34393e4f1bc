/*
 * Builds the filter popup's previews. It loads the target's file scaled and makes a thumbnail
 * turned by its EXIF rotation. Five filtered versions are made from that thumbnail, and all six
 * are posted to the main handler through FilterPreviewPoster.
 */
package us.melsavel.draw;

import android.graphics.Bitmap;

import us.melsavel.DecoHelper;

final class FilterPreviewTask implements Runnable {
    final DrawPageActivity activity;
    private final PageTarget target;

    FilterPreviewTask(DrawPageActivity activity, PageTarget target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final void run() {
        // target.filter serves as the file for both the scaled load and the rotation read, so the
        // thumbnail and its rotation come from the same image.
        Bitmap croppedBitmap = DrawPageActivity.createThumbnail(DrawPageActivity.loadScaledFile(this.target.filter), DecoHelper.readExifRotation(this.target.filter));
        Bitmap sepiaBitmap = DrawPageActivity.applySepia(croppedBitmap);
        Bitmap posterBitmap = DrawPageActivity.adjustColorBalance(croppedBitmap);
        Bitmap grayupBitmap = DrawPageActivity.grayContrast(croppedBitmap);
        Bitmap contrastBitmap = DrawPageActivity.toneBoost(croppedBitmap);
        Bitmap gammaBitmap = DrawPageActivity.applyGamma(croppedBitmap);
        // The bitmaps are passed in the order source, sepia, poster, grayup, contrast, gamma.
        DrawPageActivity.mainHandler.post(new FilterPreviewPoster(this, croppedBitmap, sepiaBitmap, posterBitmap, grayupBitmap, contrastBitmap, gammaBitmap));
    }
}
