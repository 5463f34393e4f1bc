/*
 * Keeps a thumbnail grid cell's image view, plus the adapter that built it.
 */
package us.melsavel.tolot;

import android.widget.ImageView;

public final class ThumbnailViewHolder {
	final ThumbnailGridAdapter adapter;
	ImageView thumbnail;

	public ThumbnailViewHolder(ThumbnailGridAdapter parent) {
		super();
		adapter = parent;
	}
}
