/*
 * Feeds a pager with one page per stored image id. Each page loads its record from
 * MelsavelDatabaseHelper, then sizes its image, date ribbon and text from the window width and
 * height saved in preferences. Each position also owns a Bundle. It starts with only the id and
 * gains the title, raw date and image height once the page is built. The page view is tagged with
 * that same Bundle, so a caller holding getPageArgs(position) can find the page again with
 * findViewWithTag.
 */
package us.melsavel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import us.melsavel.util.ImageHeightAdjuster;
import us.melsavel.util.dataObject;

public final class DecoPageAdapter extends PagerAdapter {

	LayoutInflater inflater;
	ArrayList<Bundle> pageArgs;
	MelsavelDatabaseHelper pageStore;
	private Context context;
	private ArrayList<Integer> pageIds;
	private int layoutHeight;
	private int layoutWidth;

	public DecoPageAdapter(Context context, ArrayList<Integer> ids) {
		this.context = context;
		this.pageIds = new ArrayList<Integer>();

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pageStore = MelsavelDatabaseHelper.getInstance(this.context);

		// The caller's list itself is kept, so getCount follows it; pageArgs is built once here,
		// one Bundle per id, in the same order.
		this.pageIds = ids;
		this.pageArgs = new ArrayList<Bundle>();
		for (int i = 0, size = this.pageIds.size(); i < size; i++) {
			Bundle base = new Bundle();
			base.putInt("id", this.pageIds.get(i));
			pageArgs.add(base);
		}
		SharedPreferences prefs = this.context.getSharedPreferences(
				AppConstants.windowSizeKey, 0);
		// When nothing was saved under windowSizeKey, the sizes default to 540 by 960.
		layoutWidth = prefs.getInt("layout_width", 540);
		layoutHeight = prefs.getInt("layout_height", 960);
	}

	public final Bundle getPageArgs(int position) {
		return pageArgs.get(position);
	}

	@Override
	public final void destroyItem(ViewGroup collection, int index, Object view) {
		Log.v("destroyItem", String.valueOf(index));
		collection.removeView((View) view);
	}

	@Override
	public final int getCount() {
		return pageIds.size();
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {

		int[] target = new int[] { pageIds.get(position) };

		View view = inflater.inflate(R.layout.decoviewpager_item_tablet, null);

		dataObject data = pageStore.getImagesByIds(context, target, 0)[0];

		// With no record for the id (the empty record, id -1), nothing is added and null is
		// returned.
		if (data.getId() == -1) {
			view=null;
		} else {

			TextView title = (TextView) view.findViewById(R.id.phototext);
			TextView date = (TextView) view.findViewById(R.id.datetext);

			ImageView image = (ImageView) view.findViewById(R.id.mainimage);
			ImageView ribbon = (ImageView) view.findViewById(R.id.dateribbon);
			// With 540 by 960, the padding is 13, the right padding is 19, the bottom padding is
			// 960/16+13 = 73, and the image width is 540*49/50 = 529.
			int padding = layoutWidth / 40;
			image.setPadding(padding, 0, padding + padding / 2, layoutHeight / 16 + padding);

			image.getLayoutParams().width = layoutWidth * 49 / 50;
			ImageHeightAdjuster.adjustHeight(image, data.getBitmap());

			ribbon.getLayoutParams().height = layoutHeight / 15;
			ribbon.requestLayout();
			date.setPadding(layoutWidth / 20, 0, 0, 0);
			// Integer division steps the size: 12 below a width of 540, 15 from 540 to 1079, and
			// 18 from 1080.
			date.setTextSize(12 + layoutWidth / 540 * 3);

			date.requestLayout();
			// For a height of 960 this gives 30 - 10 = 20 pixels of bottom padding.
			title.setPadding(0, 0, 0, layoutHeight / 16 / 2
					- layoutHeight / 16 / 3 / 2);

			title.requestLayout();
			image.setImageBitmap(data.getBitmap());

			title.setText(data.getText());
			date.setText(new StringBuilder().append(data.getYear()).append(".")
					.append(data.getMonth()).append(".")
					.append(data.getdate()).toString());

			image.setTag("img");
			title.setTag("title");
			date.setTag("date");

			// The context must be a DecoViewPager or these casts throw; the tags set above let its
			// handler tell the image, title and date apart.
			image.setOnClickListener((DecoViewPager) context);
			title.setOnClickListener((DecoViewPager) context);
			date.setOnClickListener((DecoViewPager) context);

			Bundle page = pageArgs.get(position);

			// Only the first build of a position fills the Bundle; later rebuilds reuse it and
			// keep the first recorded height.
			if (page.getString("date") == null) {
				page.putString("title", data.getText());
				page.putString("date", data.getRawDate());
				page.putInt("height", image.getLayoutParams().height);
				pageArgs.set(position, page);
			}

			// Tagging the view with the position's own Bundle is what lets
			// findViewWithTag(getPageArgs(position)) reach this page.
			view.setTag(page);
			((MyViewPager) container).addView(view);
		}
		return (view);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}
}
