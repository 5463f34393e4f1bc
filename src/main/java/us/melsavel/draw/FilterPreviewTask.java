package us.melsavel.draw;

import android.graphics.Bitmap;

import us.melsavel.DecoHelper;

/**
 * Loads the target's image, upright by its EXIF rotation, and makes five filtered copies from it.
 */
final class FilterPreviewTask implements Runnable {
    final DrawPageActivity activity;
    private final PageTarget target;

    FilterPreviewTask(DrawPageActivity activity, PageTarget target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final void run() {
        // target.filter is used as the image path for both the loader and the EXIF reader.
        Bitmap croppedBitmap = DrawPageActivity.createThumbnail(DrawPageActivity.loadScaledFile(this.target.filter), DecoHelper.readExifRotation(this.target.filter));
        Bitmap monoBitmap = DrawPageActivity.applySepia(croppedBitmap);
        Bitmap sepiaBitmap = DrawPageActivity.adjustColorBalance(croppedBitmap);
        Bitmap vividBitmap = DrawPageActivity.grayContrast(croppedBitmap);
        Bitmap softBitmap = DrawPageActivity.toneBoost(croppedBitmap);
        Bitmap coolBitmap = DrawPageActivity.applyGamma(croppedBitmap);
        // The bitmaps are passed in the order source, mono, sepia, vivid, soft, cool.
        DrawPageActivity.mainHandler.post(new DrawPageActivity$3$1(this, croppedBitmap, monoBitmap, sepiaBitmap, vividBitmap, softBitmap, coolBitmap));
    }
}
