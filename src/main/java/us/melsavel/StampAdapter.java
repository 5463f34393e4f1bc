/*
 * Shows stamp thumbnails in an adapter view. Each row's image path is read from the "viewImage"
 * value of the map at its position in the list given to setData, stored as the image view's tag,
 * and loaded by an ImageViewLoadTask. Thumbnails dim while touched through PressHighlightListener.
 */
package us.melsavel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import us.melsavel.image.ImageViewLoadTask;

public final class StampAdapter extends SimpleAdapter {

	private ArrayList<Map<String, Object>> data;
	
	// コンテキスト
	Context context;
	// LayoutInflater
	LayoutInflater inflater;
	
	private int itemLayout;
	
	public StampAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
		inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		itemLayout = resource;
    }
	
	/**
	 * Must be called before any row is drawn, because getView reads this list rather than the one
	 * passed to the constructor.
	 */
	final void setData(ArrayList<Map<String, Object>> data) {
		this.data = data;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		Map<String, Object> entry = data.get(position);
		StampHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(itemLayout, null);
			ImageView stampThumnailView = (ImageView) convertView.findViewById(R.id.stampthumnail);
			stampThumnailView.setOnTouchListener(new PressHighlightListener());
			holder = new StampHolder();
			holder.imageView = stampThumnailView;
			convertView.setTag(holder);
			
		} else {
		    holder = (StampHolder) convertView.getTag();
		}
		
		// Every map needs a non-null "viewImage" value, since toString is called on it.
		String imagePath = entry.get("viewImage").toString();
		holder.imageView.setTag(imagePath);
		// A new load task starts on every call, recycled rows included.
		new ImageViewLoadTask(holder.imageView, context).execute(new String[] { imagePath });
		return convertView;
	}
}
