/*
 * Builds the album list rows for a ListView from GalleryObject items. A noalbum item gets a
 * freshly inflated, non-clickable message row. Every other item reuses the recycled row and its
 * ViewHolder when present, or else inflates the tablet row layout and fills a new holder. setParam
 * then sizes each part from the width and height given to the constructor and resets the text,
 * leaving the cover hidden and the count empty. Each step logs its own elapsed nanoseconds.
 */
package us.melsavel.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import us.melsavel.R;

public class GalleryListAdapter extends ArrayAdapter<GalleryObject> {
	private int layout_width;
	private int layout_height;
	private int viewgroup;
	Context context;
	LayoutInflater inflater;

	public GalleryListAdapter(Activity context, int resourceId,
			ArrayList<GalleryObject> objects, int width, int height) {
		super(context, resourceId, objects);
		this.context = context;

		layout_width = width;
		layout_height = height;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		getViewGroup();
	}

	private void getViewGroup() {
		viewgroup = R.layout.albumgalleryview_tablet;
	}

	// ListViewの各アルバム毎のViewを返す
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		long startTime = System.nanoTime();
		GalleryObject item = getItem(position);
		View rowView = convertView;

		if (item.getAlbumname().equals("noalbum")) {
			long startTime2 = System.nanoTime();
			// This row is inflated on every call and gets no holder tag here, so a recycled copy
			// of it falls through to the null-holder case below.
			rowView = inflater.inflate(R.layout.albumgalleryview_noalbum, null);
			TextView text_ = (TextView) rowView.findViewById(R.id.noalbum);
			text_.setTypeface(Typeface.createFromAsset(context.getAssets(),
					"Fui.ttf"));
			rowView.setFocusable(false);
			rowView.setClickable(false);
			long endTime2 = System.nanoTime();
			Log.v("getView_AGLA", String.valueOf(endTime2 - startTime2));
		} else {
			ViewHolder holder;
			if (rowView == null) {
				holder = new ViewHolder();
				rowView = setView();
				setPref(holder,rowView);
				rowView.setTag(holder);

			} else {
				holder = (ViewHolder) rowView.getTag();
				// A recycled view without a holder, such as a noalbum row, cannot be reused and is
				// replaced by a new row.
				if(holder == null) {
					holder = new ViewHolder();
					rowView = setView();
					setPref(holder,rowView);
					rowView.setTag(holder);
				}
			}

			setParam(holder, item, position);
			
			long endTime = System.nanoTime();
			Log.v("getView_AGLA", String.valueOf(endTime - startTime));
		}

		return rowView;
	}

	// Viewの見た目の設定を行う
	public void setParam(ViewHolder holder, GalleryObject item,
			int position) {
		long startTime = System.nanoTime();

		holder.title.setText(item.getAlbumname());
		holder.image.setVisibility(View.INVISIBLE);
		// GalleryLoadManager.handler compares this image tag with a loaded item's position, so a
		// bitmap loaded for a row that has since been recycled is not drawn.
		holder.image.setTag(Integer.valueOf(position));
		holder.sum.setTag("." + position);
		// Position 0 shows no date; the worker treats it as the all-images row.
		if (position != 0) {
			holder.date.setText(item.getDate());
		} else {
			holder.date.setText(null);
		}
		holder.sum.setText(null);

		// With a height of 800, the cover is 290 tall (800*6/15 - 30), the background band is 160
		// and the shadow is 130; the cover and shadow widths are 30 less than the row width.
		holder.image.getLayoutParams().width = layout_width - 10 - 20;
		holder.image.getLayoutParams().height = layout_height * 6 / 15 - 10 - 20;

		holder.bg_image.getLayoutParams().width = layout_width;
		holder.bg_image.getLayoutParams().height = layout_height / 5;

		holder.shadow_image.getLayoutParams().width = layout_width - 10 - 20;
		holder.shadow_image.getLayoutParams().height = layout_height / 5 - 10
				- 20;

		holder.image.setPadding(10, 10, 10, 10);
		holder.shadow_image.setPadding(10, 10, 10, 10);
		holder.title.setPadding(layout_width / 26, layout_height / 60, 0, 0);
		holder.date.setPadding(layout_width / 26, 0, 0, 0);
		// Integer division makes text grow in steps per full 800 of height: below 800 the title is
		// 16, from 800 to 1599 it is 23, and from 1600 it is 30.
		holder.title.setTextSize(16 + layout_height / 800 * 7);
		holder.date.setTextSize(12 + layout_height / 800 * 4);
		holder.sum.setTextSize(11 + layout_height / 800 * 4);
		holder.sum.setPadding(0, 0, 0, layout_height / 100);
		long endTime = System.nanoTime();
		Log.v("setParam_AGLA", String.valueOf(endTime - startTime));
	}

	// ViewHolderの中身を設定
	public void setPref(ViewHolder holder, View v) {
		long startTime = System.nanoTime();
		holder.date = (TextView) v.findViewById(R.id.album_date);
		holder.title = (TextView) v.findViewById(R.id.album_name);
		holder.sum = (TextView) v.findViewById(R.id.album_sum);
		holder.image = (ImageView) v.findViewById(R.id.gallery_image);
		holder.bg_image = (ImageView) v.findViewById(R.id.imageView1);
		holder.shadow_image = (ImageView) v.findViewById(R.id.imageView2);

		long endTime = System.nanoTime();
		Log.v("setPref_AGLA", String.valueOf(endTime - startTime));
	}

	// 行のViewを生成
	public View setView() {
		long startTime = System.nanoTime();
		View v = inflater.inflate(viewgroup, null);
		long endTime = System.nanoTime();
		Log.v("setView_AGLA", String.valueOf(endTime - startTime));
		return v;
	}

}
