/*
 * Grid adapter for picking photos: it holds its own copy of PhotoItem entries and loads each
 * thumbnail from its local path through the shared ImageLoader. It shows a check mark on cells
 * whose position is in TolotActivity._selectedIds. Cells and the check mark are sized from the
 * column width passed in. The selected flag on each item is rewritten from that shared set every
 * time its cell is bound.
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

public final class GalleryGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<PhotoItem> items = new ArrayList<PhotoItem>();
	ImageLoader imageLoader;
	private int columnWidth;

	public GalleryGridAdapter(Context context, ImageLoader imageLoader, int columnWidth) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.imageLoader = imageLoader;
		this.columnWidth = columnWidth;
	}
	
	/**
	 * Returns a new list of flagged items in grid order; it is empty when none are flagged.
	 */
	public final ArrayList<PhotoItem> getSelectedItems() {
		ArrayList<PhotoItem> list = new ArrayList<PhotoItem>();
		for(int i=0; i<items.size(); i++) {
			if(items.get(i).selected)
				list.add(items.get(i));
		}
		return list;
	}

	public final PhotoItem getImageItem(int position) {
		return items.get(position);
	}

	public final void setItems(ArrayList<PhotoItem> data) {
		// If addAll throws, for example on null data, the trace is printed and the grid is left
		// empty, but listeners are still notified.
		try {
			items.clear();
			items.addAll(data);
		} catch(Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * The flag set here holds only until getView rebinds the cell, since binding copies the state
	 * from _selectedIds.
	 */
	public final void toggleSelection(int position) {
		if(items.get(position).selected)
			items.get(position).selected = false;
		else
			items.get(position).selected = true;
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
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		GalleryViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gallery_list_item, null);
			holder = new GalleryViewHolder(this);
			holder.thumbnail = (ImageView)convertView.findViewById(R.id.grid_item_image);
			holder.checkBox = (ImageView)convertView.findViewById(R.id.check1);
			
			holder.thumbnail = (ImageView)convertView.findViewById(R.id.grid_item_image);
			// Each thumbnail is a third of columnWidth less 6 px; with 720 that is 234 px square,
			// and the check mark is a third of that, 78 px.
			holder.thumbnail.getLayoutParams().width = (columnWidth/3) - 6;
			holder.thumbnail.getLayoutParams().height = (columnWidth/3) - 6;
			holder.thumbnail.requestLayout();
			
			holder.checkBox = (ImageView)convertView.findViewById(R.id.check1);
			holder.checkBox.getLayoutParams().width = (columnWidth/3 - 6)/3;
			holder.checkBox.getLayoutParams().height = (columnWidth/3- 6)/3;

			convertView.setTag(holder);
		} else {
			holder = (GalleryViewHolder) convertView.getTag();
		}
		// Clearing first keeps a recycled cell from showing the previous photo while the new one
		// loads.
		holder.thumbnail.setImageDrawable(null);
		try {
			String filepath = "file://" + items.get(position).path;
			imageLoader.displayImage(filepath, holder.thumbnail);
			if(TolotActivity._selectedIds.contains(position)) {
				items.get(position).selected = true;
				holder.checkBox.setSelected(true);
				holder.checkBox.setVisibility(View.VISIBLE);
			}
			else {
				items.get(position).selected = false;
				holder.checkBox.setSelected(false);
				holder.checkBox.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
