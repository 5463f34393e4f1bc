/*
 * Keeps a gallery cell's thumbnail and check-mark views plus the adapter that built it.
 */
package us.melsavel.tolot;

import android.widget.ImageView;

public final class GalleryViewHolder {
	final GalleryGridAdapter adapter;
	ImageView checkBox;
	ImageView thumbnail;
	
	public GalleryViewHolder(GalleryGridAdapter parent){
		super();
		adapter = parent;
	}
}
