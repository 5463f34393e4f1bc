/*
 * Caches a gallery cell's thumbnail and check icon views for reuse.
 */
package us.melsavel;

import android.widget.ImageView;

final class GalleryItemHolder {
    ImageView thumbnailView;
    ImageView checkView;
}
