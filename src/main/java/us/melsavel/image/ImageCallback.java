/*
 * Base callback whose onBitmapReady does nothing unless a subclass overrides it.
 */
package us.melsavel.image;

import android.graphics.Bitmap;

public class ImageCallback {

    public void onBitmapReady(Bitmap bitmap) {
        // No-op by default.
    }
}
