/*
 * Fills a grid with thumbnails for item maps that point at either a bundled asset or a file path.
 * getView reuses or inflates a cell, records it in holders, picks the item's source path and
 * starts a loader. onLoadFinished destroys that loader and puts the bitmap into every holder
 * showing the matching position. The Context must be a FragmentActivity, since both paths cast it
 * to reach the support LoaderManager.
 */
package us.melsavel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.melsavel.task.ImageLoader;

/**
 * Grid adapter over item maps. Each cell's thumbnail is loaded through the activity's
 * LoaderManager, using the cell's adapter position plus LOADER_ID_BASE as the loader id.
 */
public final class SozaiAdapter extends ArrayAdapter<HashMap<String, String>> {
	/**
	 * Keeps the cells' loader ids clear of the editor's own loaders (0 for images and the save, 1
	 * for the menu), which share the activity's LoaderManager.
	 */
	private static final int LOADER_ID_BASE = 100;
	Context context;
	/**
	 * Gains one holder per inflated cell and never drops any; it is how load results and
	 * downscaleBitmaps reach the cells.
	 */
	ArrayList<ThumbnailHolder> holders = new ArrayList<ThumbnailHolder>();
	private int thumbWidth;
	private int thumbHeight;
	private LayoutInflater inflater;
	private int layoutResId;
	
	/**
	 * thumbWidth and thumbHeight become the fixed layout size of every cell image.
	 */
	public SozaiAdapter(Context context, List<HashMap<String, String>> items, int thumbWidth, int thumbHeight) {
		super(context, 0, items);
		this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutResId = R.layout.sozai_grid_item;
		this.thumbWidth = thumbWidth;
		this.thumbHeight = thumbHeight;
		Log.d("SozaiAdapter", "SozaiAdapter");
	}


	public void downscaleBitmaps() {
		for (ThumbnailHolder holder : holders){
			if (holder.thumbnail != null && holder.thumbnail.getDrawable() != null) {
				Bitmap bitmap = ((BitmapDrawable)holder.thumbnail.getDrawable()).getBitmap();

				// Scales to 512 wide and keeps the aspect ratio: a 1024x768 bitmap gives 512x384.
				int newheight = (int) (bitmap.getHeight() * (512.0 / bitmap.getWidth()));
				int newwidth = 512;
				bitmap = Bitmap.createScaledBitmap(bitmap, newwidth, newheight, true);

				if (bitmap != null) {
					bitmap = null;
				}
				holder.thumbnail.setImageBitmap(bitmap);
			}
		}
	}
    /**
     * One callback object serves every cell. The loader id is LOADER_ID_BASE plus the adapter
     * position, and that id is how a result is matched to a cell.
     */
    private final LoaderManager.LoaderCallbacks<Bitmap> loaderCallbacks = new LoaderManager.LoaderCallbacks<Bitmap>() {
        // One field serves all loaders, so it holds only the most recently requested path.
        private String path;

		@Override
        public Loader<Bitmap> onCreateLoader(int id, Bundle bundle) {
            // getView never sets isCamera, and sets assets only for asset paths, so flags that are
            // absent read as false.
            path = bundle.getString("path");
            return new ImageLoader(context, path, bundle.getBoolean("assets"), bundle.getBoolean("isCamera"));
        }

        @Override
        public void onLoaderReset(final Loader<Bitmap> loader) {
        }

        // Destroying the finished loader lets a later initLoader for the same position start a new
        // load, instead of getting back the old loader and its earlier bitmap.
        @Override
        public void onLoadFinished(final Loader<Bitmap> loader, final Bitmap data) {
        	((FragmentActivity)context).getSupportLoaderManager().destroyLoader(loader.getId());

    		for (ThumbnailHolder holder : holders){
    			// A holder recycled to another position no longer matches, so a late result for
    			// its old position is ignored.
    			if (holder.position == loader.getId() - LOADER_ID_BASE) {
    				holder.thumbnail.setImageBitmap(data);
    			}
    		}

        }
    };

	@Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
		final ThumbnailHolder holder;

		if (convertView==null) {
			Log.d("SozaiAdapter", "holderlist");

			convertView = inflater.inflate(layoutResId, parent, false);
			holder = new ThumbnailHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            // The cell image gets the fixed size passed to the constructor.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(thumbWidth, thumbHeight);
            holder.thumbnail.setLayoutParams(params);
			convertView.setTag(holder);
			holders.add(holder);
		} else {
			Log.d("SozaiAdapter", "holder");

			holder = (ThumbnailHolder)convertView.getTag();

			// A recycled cell already bound to this position keeps its image and starts no new
			// load.
			if (holder.position == position) {
				return convertView;
			}
		}

		// Clearing first keeps a recycled cell from showing the previous item's picture while the
		// new load runs.
		holder.thumbnail.setImageBitmap(null);
		holder.thumbnail.setImageDrawable(null);

		// get file paths
		final HashMap<String, String> item = getItem(position);
		// Source order is a non-empty assets_thumbnail, then a non-empty assets_path, then path.
		// The other path field is cleared so the later branch sees only one source.
		if (item.containsKey("assets_thumbnail") && !TextUtils.isEmpty(item.get("assets_thumbnail"))) {
			holder.assetPath = item.get("assets_thumbnail");
			holder.filePath = null;
		} else if (item.containsKey("assets_path") && !TextUtils.isEmpty(item.get("assets_path"))) {
			holder.assetPath = item.get("assets_path");
			holder.filePath = null;
		} else if (item.containsKey("path")) {
			holder.filePath = item.get("path");
			holder.assetPath = null;
		}

		if (holder.assetPath != null && holder.assetPath.contains("korokira")) {
			if (holder.assetPath.contains("korokira_")) {
			}
		}
		holder.position = position;
		
		holder.thumbnail.setAdjustViewBounds(true);


		// An asset path loads with assets set to true; otherwise the file path loads without it.
		// Position 5 uses loader id 105.
		if (!TextUtils.isEmpty(holder.assetPath)) {
        	Bundle args = new Bundle();
        	args.putString("path", holder.assetPath);
        	args.putBoolean("assets", true);
        	((FragmentActivity)context).getSupportLoaderManager().initLoader(LOADER_ID_BASE + holder.position, args, loaderCallbacks);

		} else {

			Bundle args = new Bundle();
        	args.putString("path", holder.filePath);
        	((FragmentActivity)context).getSupportLoaderManager().initLoader(LOADER_ID_BASE + holder.position, args, loaderCallbacks);
        	
		}

        return convertView;
	}

}
