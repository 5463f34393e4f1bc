/*
 * Loads one timeline image off the UI thread, scaled from the database to the current size of the
 * row's image view. It stores the image in ImageCache under the row position, then sets it on
 * whichever view in the list is tagged with that position.
 */
package us.melsavel.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import us.melsavel.MelsavelDatabaseHelper;

//画像のロードタスク
public class TimelineLoadTask extends AsyncTask<String, Void, Bitmap> {

	private int position;
	private int id;

	private Context context;
	ListView list;
	TimelineViewHolder holder;
	
	long startTime;

	public TimelineLoadTask(Context context, ViewGroup parent, TimelineViewHolder holder, int id, int position) {
		super();
		this.context = context;
		this.position = position;
		this.id = id;
		this.holder = holder;
		this.list = (ListView)parent;
	}

	@Override
	protected Bitmap doInBackground(String... url) {
		MelsavelDatabaseHelper db = MelsavelDatabaseHelper.getInstance(this.context);

		int[] list = {id};
		Bitmap bmp = db.getScaledImagesByIds(context, list, holder.image.getWidth(),
				holder.image.getHeight()) [0].getBitmap();
		
		ImageCache.set(position, bmp);

		return bmp;
	}

	@Override
	protected void onPostExecute(final Bitmap result) {
		// When no view in the list carries the position tag any more, for example after the row
		// was rebound to another position, the bitmap is not shown.
		ImageView imageView = (ImageView) list.findViewWithTag(position);
		if (imageView == null) {
			return;
		}

		imageView.setImageBitmap(result);
	}
}
