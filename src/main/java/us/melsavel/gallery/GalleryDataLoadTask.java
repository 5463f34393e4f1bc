/*
 * Loads the next page of recent albums into the shared AlbumGallery adapter. onPreExecute adds an
 * all-albums entry when fewer than two rows exist, doInBackground publishes one GalleryObject per
 * album, and onProgressUpdate appends each one on the UI thread. An empty page publishes no
 * arguments. That adds a noalbum row when the list has under two rows, or else calls onCallback
 * and sets full so onPostExecute skips notifyDataSetChanged.
 */
package us.melsavel.gallery;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import us.melsavel.MelsavelDatabaseHelper;
import us.melsavel.R;
import us.melsavel.util.dataObject;

public abstract class GalleryDataLoadTask extends
		AsyncTask<String, GalleryObject, ArrayList<GalleryObject>> {

	private Context context;

	public GalleryDataLoadTask(final Context context) {
		this.context = context;
	}

	@Override
	protected ArrayList<GalleryObject> doInBackground(final String... unused) {
		MelsavelDatabaseHelper.getInstance(context);
		final dataObject[] array = MelsavelDatabaseHelper.getRecentAlbums(AlbumGallery.offset);
		// The shared offset moves ahead by 5 on every run, before the page size is known.
		AlbumGallery.offset += 5;
		final int size = array.length;
		if (size == 0) {
			publishProgress();
		} else {
			for (int i = 0; i < size; ++i) {
				publishProgress(new GalleryObject[] {new GalleryObject(array[i].getAlbumName(), array[i].getRawDate())});
			}
		}
		return null;
	}

	public abstract void onCallback();
	
	boolean full;

	@Override
	protected void onPostExecute(final ArrayList<GalleryObject> result) {
		if (!full) {
			AlbumGallery.adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPreExecute() {
		full = false;
		if (AlbumGallery.adapter.getCount() < 2) {
			AlbumGallery.adapter.add(new GalleryObject(context.getResources().getString(R.string.allalbum), " "));
		}
	}

	@Override
	protected void onProgressUpdate(final GalleryObject... folder) {
		if(folder.length==0) {
			if(AlbumGallery.adapter.getCount() < 2) {
				AlbumGallery.adapter.add(new GalleryObject("noalbum", " "));
			} else {
				onCallback();
				full = true;
			}
		} else {
			AlbumGallery.adapter.add(folder[0]);
		}
	}
}
