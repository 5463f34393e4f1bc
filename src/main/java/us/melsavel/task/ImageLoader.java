/*
 * Loads a Bitmap on a loader thread from one of three sources, checked in order: a scaled asset, a
 * MediaStore image by mediaId, or a file path. For a file path, the ThumbnailSize mode sets the
 * target size used to compute a sample size. The file is read twice, first for its bounds only and
 * then for its pixels. OutOfMemoryError is caught and turned into a null result. Each start of the
 * loader forces a fresh load.
 */
package us.melsavel.task;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.FileNotFoundException;
import java.io.IOException;

import us.melsavel.PageHelper;
import us.melsavel.R;

public final class ImageLoader extends AsyncTaskLoader 
{
	private String path;
	private Long mediaId;
	private boolean fromAssets = false;
	private Context context;
	private int mode;
	private boolean forceReload = false;
	/**
	 * Cached in static fields and shared by all instances; looked up on the first WINDOW_SIZE
	 * decode.
	 */
	private static WindowManager windowManager;
	private static Display display;
	private int maxWidth, maxHeight;

	public ImageLoader(Context context, String path, int mode, boolean forceReload)
	{
		super(context);
		this.context = context;
		this.path = path;
		this.mode = mode;
		this.forceReload = forceReload;
	}

	/**
	 * This constructor fixes the mode at MINI_KIND; the mode has no effect on the asset branch.
	 */
	public ImageLoader(Context context, String path, boolean fromAssets, boolean forceReload)
	{
		super(context);
		this.context = context;
		this.path = path;
		this.mode = ThumbnailSize.MINI_KIND.value;
		this.fromAssets = fromAssets;
		this.forceReload = forceReload;
	}

	private Bitmap getBitmap()
	{
		Log.d("ImageLoader", "getBitmap");
		Bitmap bitmap = null;
		// fromAssets takes priority over mediaId, and mediaId over path. When none applies,
		// including a null or empty path, the result is null.
		if(fromAssets)
		{
			Log.d("ImageLoader", "assets");
			final int size = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
			bitmap = PageHelper.loadScaledBitmap(context, path, size);
		}
		else if(mediaId != null)
		{
			// MICRO_KIND and MINI_KIND use MediaStore's stored thumbnails; any other mode loads
			// the full image through its content URI. On an I/O failure the trace is printed and
			// the bitmap stays null.
			if (this.mode == ThumbnailSize.MICRO_KIND.value)
			{
				Log.d("ImageLoader", "0");
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(
						context.getContentResolver(), mediaId,
						MediaStore.Images.Thumbnails.MICRO_KIND, null);
			}
			else if (this.mode == ThumbnailSize.MINI_KIND.value)
			{
				Log.d("ImageLoader", "1");
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(
						context.getContentResolver(), mediaId,
						MediaStore.Images.Thumbnails.MINI_KIND, null);
			}
			else
			{
				Log.d("ImageLoader", "else");
				Uri uri = ContentUris
						.withAppendedId(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								mediaId);
				try {
					bitmap = MediaStore.Images.Media.getBitmap(
							context.getContentResolver(), uri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		else if(!TextUtils.isEmpty(path))
		{
			Log.d("ImageLoader", "BitmapFactory");
			BitmapFactory.Options options = new BitmapFactory.Options();
			
			// For modes 0 to 3, this pass only fills outWidth and outHeight without allocating
			// pixels, so its returned bitmap is null. FULL_SIZE (4) skips it, leaving inSampleSize
			// at 1 for a full-size decode.
			if(this.mode <= ThumbnailSize.MANAGE.value){
				options.inJustDecodeBounds = true;
				bitmap = BitmapFactory.decodeFile(path, options);
				Log.d("ImageLoader", "BitmapFactory");
			}
			
			// Target sizes are 100x100 for MICRO_KIND, 512x384 for MINI_KIND, the screen's pixel
			// size for WINDOW_SIZE, and maxWidth by maxHeight for MANAGE.
			if (this.mode == ThumbnailSize.MICRO_KIND.value) {
				options.inSampleSize = ImageLoader.calculateInSampleSize(
						options, 100, 100);
			} else if (this.mode == ThumbnailSize.MINI_KIND.value) {
				options.inSampleSize = ImageLoader.calculateInSampleSize(
						options, 512, 384);

			} else if (this.mode == ThumbnailSize.WINDOW_SIZE.value) {
				Log.d("ImageLoader", "2");
				Log.d("ImageLoader", "getSampleSizeWithWindow");
				if (ImageLoader.windowManager == null) {
					ImageLoader.windowManager = (WindowManager) context
							.getSystemService(Context.WINDOW_SERVICE);
				}
				if (ImageLoader.display == null) {
					ImageLoader.display = ImageLoader.windowManager
							.getDefaultDisplay();
				}

				final DisplayMetrics dm = new DisplayMetrics();
				ImageLoader.display.getMetrics(dm);
				final int width = dm.widthPixels;
				final int height = dm.heightPixels;
				options.inSampleSize = ImageLoader.calculateInSampleSize(
						options, width, height);
			} else if (mode == ThumbnailSize.MANAGE.value) {
				options.inSampleSize = ImageLoader.calculateInSampleSize(
						options, maxWidth, maxHeight);
			}
			
			
			// The bounds-only flag must be cleared before the real decode; otherwise that decode
			// would also return no pixels.
			if(this.mode <= ThumbnailSize.MANAGE.value)
				options.inJustDecodeBounds = false;
			
			bitmap = BitmapFactory.decodeFile(path, options);
		}

		return bitmap;
	}

	/**
	 * Returns 1 unless one side is larger than its target. Otherwise it divides the longer side by
	 * its matching target and rounds. For example, 3000x2000 with a 512x384 target gives
	 * round(3000/512) = 6. A 400x1200 image gives round(1200/384) = 3, and 300x200 stays 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		Log.d("ImageLoader", "calculateInSampleSize");
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int sampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width < height) {
				sampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				sampleSize = Math.round((float) width / (float) reqWidth);
			}
		}

		return sampleSize;
	}
	/**
	 * Only OutOfMemoryError is caught; other throwables from getBitmap propagate.
	 */
	private Bitmap loadBitmapSafely()
	{
		Log.d("ImageLoader", "loadInBackground");
		Bitmap bitmap = null;
		try
		{
			bitmap = getBitmap();				
		}
		catch(OutOfMemoryError e) 
		{
			// out of memory: return null
        }

        return bitmap;
	}
	@Override 
	public final Object loadInBackground() 
	{
		return loadBitmapSafely();
	}
	    
	@Override 
	protected final void onStartLoading() 
	{
        // Forces a new load on every start, so no earlier bitmap is reused.
        forceLoad();
        Log.d("ImageLoader", "onStartLoading");
	}
}
