package us.melsavel.draw;

import android.graphics.Bitmap;

import us.melsavel.DecoHelper;

/**
 * Loads the target's image, upright by its EXIF rotation, and makes five filtered copies from it.
 */
final class DrawPageActivity$3 implements Runnable {
    final DrawPageActivity activity;
    private final PageTarget target;

    DrawPageActivity$3(DrawPageActivity activity, PageTarget target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final void run() {
        // target.filter is used as the image path for both the loader and the EXIF reader.
        Bitmap croppedBitmap = DrawPageActivity.rotateBitmap(DrawPageActivity.loadBitmap(this.target.filter), DecoHelper.readExifRotation(this.target.filter));
        Bitmap monoBitmap = DrawPageActivity.applyMonoFilter(croppedBitmap);
        Bitmap sepiaBitmap = DrawPageActivity.applySepiaFilter(croppedBitmap);
        Bitmap vividBitmap = DrawPageActivity.applyVividFilter(croppedBitmap);
        Bitmap softBitmap = DrawPageActivity.applySoftFilter(croppedBitmap);
        Bitmap coolBitmap = DrawPageActivity.applyCoolFilter(croppedBitmap);
        // The bitmaps are passed in the order source, mono, sepia, vivid, soft, cool.
        DrawPageActivity.mainHandler.post(new DrawPageActivity$3$1(this, croppedBitmap, monoBitmap, sepiaBitmap, vividBitmap, softBitmap, coolBitmap));
    }
}
