/*
 * Loads one gallery thumbnail off the UI thread and shows it in its grid cell. The background step
 * returns cached data for the position, or looks up the image by the id on the holder's check view
 * and caches the result. The UI step then finds the cell by its position tag and shows the bitmap.
 */
package us.melsavel;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import us.melsavel.util.dataObject;

public final class ThumbnailLoadTask extends AsyncTask {
    private Context context;
    int position;
    GalleryItemHolder holder;
    GridView gridView;
    private MelsavelDatabaseHelper loader;

    public ThumbnailLoadTask(Context context,
            GalleryItemHolder holder,
            ViewGroup group,
            int position) {
        this.context = context;
        this.position = position;
        this.holder = holder;
        loader = MelsavelDatabaseHelper.getInstance(context);
        // The parent passed in by GalleryGridAdapter must be a GridView; it is used later to find
        // the cell by tag.
        gridView = (GridView) group;
    }

    private dataObject loadThumbnail() {
        dataObject thumbnail = null;
        // Locking on the activity makes tasks check and fill the cache one at a time, so a
        // position is loaded at most once. The context must be an Activity.
        synchronized (((Activity) context)) {
            if (ThumbnailCache.contains(position)) {
                thumbnail = ThumbnailCache.get(position);
            } else {
                // IDから画像を取得
                int imageId = (Integer) holder.checkView.getTag();
                int[] ids = {
                        imageId
                };
                // Queries a single id. The first element is cached even if it is null, which
                // contains then treats as absent.
                dataObject[] dataObjects = loader.getImagesByIds(context, ids, 0);
                ThumbnailCache.put(position, dataObjects[0]);
                thumbnail = dataObjects[0];
            }
        }

        return thumbnail;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadThumbnail();
    }

    @Override
    protected void onPostExecute(Object result) {
        dataObject bitmap = (dataObject) result;

        if (bitmap != null) {
            // The cell is found by tag rather than through the holder, so a cell reused for
            // another position in the meantime is skipped.
            ImageView thumbnailView =
                    (ImageView) gridView.findViewWithTag(new StringBuilder()
                            .append(position)
                            .append("00")
                            .toString());
            // No cell carries the tag once it has scrolled away or been rebound.
            if (thumbnailView != null) {
                thumbnailView.setImageBitmap(bitmap.getBitmap());
                thumbnailView.setVisibility(View.VISIBLE);
            }
        }
    }

}
