/*
 * Keeps a row's text and image views so a recycled row skips findViewById in
 * GalleryListAdapter.getView.
 */
package us.melsavel.gallery;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	TextView title;
	TextView sum;
	TextView date;
	ImageView image;
	ImageView bg_image;
	ImageView shadow_image;
	
	int length = 0;
	
	public void setLength(int len) {
		length = len;
	}
	public int size() {
		return length;
	}
	
}
