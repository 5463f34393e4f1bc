/*
 * Caches a stamp row's thumbnail view so recycled rows skip the view lookup.
 */
package us.melsavel;

import android.widget.ImageView;

final class StampHolder {
    ImageView imageView;

}
