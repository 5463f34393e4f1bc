/*
 * Shows one bitmap per grid cell from the adapter's list, inflating the cell layout when no
 * recycled view is given and reusing the view otherwise. New cells get a minimum width and height
 * of a sixth of the split size.
 */
package us.melsavel;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * <p>
 * グリッドビューを実装するためのアダプタです。
 * このクラスはBitmapを表示するのみです。
 * </p>
 * 
 * 
 */
public final class BitmapGridAdapter extends ArrayAdapter<Bitmap> {
	private int size;
	private int itemLayout = R.layout.create_in_list_item_tablet;
	
	public BitmapGridAdapter(Context context, List<Bitmap> ids,int splitSize) {
		super(context, R.layout.create_in_list_item_tablet, ids);
		size = splitSize;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(itemLayout, null);
			// Integer division, applied only when the cell is first inflated: a splitSize of 720
			// gives a 120 pixel minimum on each side.
			convertView.setMinimumWidth(size / 6);
			convertView.setMinimumHeight(size / 6);
		}

		ImageView image = (ImageView) convertView.findViewById(R.id.grid_item_image);
		image.setImageBitmap(getItem(position));
		
		return convertView;
	}
}
