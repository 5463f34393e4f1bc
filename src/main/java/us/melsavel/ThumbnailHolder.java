/*
 * Per-cell image view and source paths; position stays -1 until the adapter binds an item.
 */
package us.melsavel;

import android.widget.ImageView;

final class ThumbnailHolder {
	int position = -1;
	ImageView thumbnail;
	String filePath;
	String assetPath;
}
