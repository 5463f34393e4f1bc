/*
 * Read-only grid adapter that shows each picked photo as a thumbnail, loaded from its local file
 * path by the shared ImageLoader. TolotActivity fills it after a pick and later reads each item's
 * path, in grid order, to build the book pages.
 */
package us.melsavel.tolot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import us.melsavel.R;

public final class ThumbnailGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<PhotoItem> items = new ArrayList<PhotoItem>();
	ImageLoader imageLoader;

	public ThumbnailGridAdapter(Context context, ImageLoader imageLoader) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.imageLoader = imageLoader;
	}

	public final PhotoItem getImageItem(int position) {
		return items.get(position);
	}

	public final void setItems(ArrayList<PhotoItem> data) {
		try {
			items.clear();
			// Copies the entries, so later changes to the caller's list don't reach the grid; on
			// an exception such as null data the grid stays empty and listeners are still
			// notified.
			items.addAll(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return getImageItem(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are positions, so they change whenever setItems reorders or replaces the entries.
		return position;
	}

	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		ThumbnailViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tolot_main_item, null);
			holder = new ThumbnailViewHolder(this);
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.tolot_main_item);
			convertView.setTag(holder);
		} else {
			holder = (ThumbnailViewHolder) convertView.getTag();
		}
		try {
			String filepath = "file://" + items.get(position).path;
			imageLoader.displayImage(filepath, holder.thumbnail);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
