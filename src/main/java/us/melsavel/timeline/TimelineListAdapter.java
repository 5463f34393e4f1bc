/*
 * Binds timeline entries to rows built from a tablet layout, handing out three prebuilt rows in
 * turn whenever the list has no view to recycle. Each row's sizes come from a width and height
 * saved in shared preferences. createView reads them before setPrefHolder uses them. getView fills
 * a row through setParam, which shows the date block only when an entry's date differs from the
 * entry before it (a blank entry for the first row), and tags the image view with the row position
 * so a loader can find it later.
 */
package us.melsavel.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import us.melsavel.AppConstants;
import us.melsavel.R;
import us.melsavel.util.LoadBitmapManager;
import us.melsavel.util.dataObject;

public class TimelineListAdapter extends ArrayAdapter<dataObject> {
	/**
	 * The three prebuilt rows, indexed by point, which cycles 0, 1, 2, 0 as getView takes them.
	 */
	ArrayList<View> viewarray = new ArrayList<View>();
	int point = 0;

	private int layout_width;
	private int layout_height;

	Context context;
	static int selecter = 0;

	LayoutInflater inflater;

	public TimelineListAdapter(Activity context, int resourceId,
			List<dataObject> items) {
		super(context, resourceId, items);
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		AppConstants.debugEnabled = false;
		for (int i = 0; i < 3; i++) {
			viewarray.add(createColumn());
		}
	}

	public View createColumn() {
		// createView must run first: it loads layout_width and layout_height, which setPrefHolder
		// sizes the row from.
		View itemView = createView();

		TimelineViewHolder holder = new TimelineViewHolder();
		setPrefHolder(itemView, holder);
		itemView.setTag(holder);

		return itemView;
	}

	public View createView() {
		final SharedPreferences pref = context.getSharedPreferences(
				AppConstants.windowSizeKey, Context.MODE_PRIVATE);
		// Falls back to 540 by 960 when no size was saved.
		layout_width = pref.getInt("layout_width", 540);
		layout_height = pref.getInt("layout_height", 960);
		return inflater.inflate(R.layout.t_viewgroup_tablet, null);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.v("TimelineListAdapter", "position = " + position);

		long t1 = System.currentTimeMillis();

		dataObject d = getItem(position);
		dataObject d2;

		// 用意済みの3つのViewを順番に使い回す
		if (convertView == null) {
			convertView = viewarray.get(point);
			if (point < 2) {
				point++;
			} else {
				point = 0;
			}
		}
		// データがsetされたviewから順番にholderを取得

		TimelineViewHolder holder = (TimelineViewHolder) convertView.getTag();
		// DataObjectをset
		if (position > 2) {
			d2 = getItem(position - 1);
			setParam(holder, d, d2, position, parent);
		} else {
			// The first row always shows its date; the next two compare with the row above.
			d2 = position > 0 ? getItem(position - 1) : new dataObject();
			setParam(holder, d, d2, position, parent);

			LoadBitmapManager.doDownloadBitmap(context, holder.image, position,
					String.valueOf(d.getId()));
		}

		long t2 = System.currentTimeMillis();
		Log.v("getView()", String.valueOf(t2 - t1));
		convertView.setId(d.getId());
		return convertView;
	}

	public void setParam(final TimelineViewHolder holder, dataObject d,
			dataObject d2, int position, ViewGroup parent) {

		// set img
		holder.image.setImageResource(R.drawable.empty_d);
		holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		holder.image.setId(d.getId());
		// TimelineLoadTask.onPostExecute searches for this position tag, so a loaded bitmap lands
		// only on a view still bound to that position.
		holder.image.setTag(position);

		// dateTextをセット
		if (d.getdate() != d2.getdate()) {
			holder.date.setText(d.getdateText(context));
			holder.month.setText(d.getMonthText(context));

			holder.year.setText(d.getYearText());
			holder.ribon.setVisibility(View.VISIBLE);
		} else {
			holder.date.setText(null);
			holder.month.setText(null);
			holder.year.setText(null);
			holder.ribon.setVisibility(View.GONE);
		}

		holder.title.setText(d.getText());
	}


	public void setPrefHolder(final View itemView, TimelineViewHolder holder) {
		holder.image = (ImageView) itemView.findViewById(R.id.t_deco);
		holder.shadow = (ImageView) itemView.findViewById(R.id.t_shadow);
		// With the default 540 by 960: image width 540*6/7-5 = 457, free_height2 = 12, padding 6,
		// 12, 6 and 960/18+12 = 65.
		holder.image.getLayoutParams().width = (layout_width*6/7)-5;
		int free_height2 = layout_width/45;
		holder.image.setPadding(free_height2/2,free_height2,(free_height2)/2,layout_height/18 + free_height2);
		holder.image.requestLayout();

		holder.shadow.getLayoutParams().height = layout_height / 120;
		holder.shadow.requestLayout();

		holder.title = (TextView) itemView.findViewById(R.id.t_title);
		// The default size gives 26 - 8 - 8 = 10 px of bottom padding, with integer division
		// applied at each step.
		holder.title.setPadding(0,0,0,(layout_height/36) - (layout_height / 18)/3/2 - layout_height / 120);

		holder.year = (TextView) itemView.findViewById(R.id.t_year);
		holder.month = (TextView) itemView.findViewById(R.id.t_month);
		holder.date = (TextView) itemView.findViewById(R.id.t_date);

		holder.ribon = (ImageView) itemView.findViewById(R.id.t_ribon);

		// layout_width/540 is integer division, so sizes step only at each multiple of 540: 540
		// gives 13 and 15, 1080 gives 16 and 19.
		holder.year.setTextSize(10 + 3 * (layout_width / 540));
		holder.month.setTextSize(11 + 4 * (layout_width / 540));
		holder.ribon.getLayoutParams().height = layout_height / 19;
	}
}
