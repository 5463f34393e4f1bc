/*
 * Static helpers for image work: decoding asset images at full size, scaled to a width, or
 * subsampled toward a target size, and freeing the bitmap behind an ImageView. Other helpers set a
 * background image, tiling it when its entry in DrawPageActivity.menuData says so, and search a
 * FrameLayout's direct children by id. The methods keep no state of their own; callers pass in
 * every Context and view they work on.
 */
package us.melsavel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import us.melsavel.draw.DrawPageActivity;

public final class PageHelper {
	public static Bitmap loadBitmap(Context context, String img) {
		Bitmap bmp = null;
		InputStream in = null;
		try {
			// Only plain asset names are opened; a name containing '/' leaves the stream null.
			if (!img.contains("/")) {
				in = context.getResources().getAssets().open(img);
			}
		} catch (IOException e) {
			// An IOException while opening returns null.
			return bmp;
		}
		bmp = BitmapFactory.decodeStream(in);
		return bmp;
	}

	public static  Bitmap loadScaledBitmap(Context context, String img, int targetWidth) {
		Bitmap bmp = null;
		InputStream in = null;
		try {
			Log.d("DecoPageHelper",img);
			in = context.getResources().getAssets().open(img);
			if (in.markSupported()) {
				in.mark(1024);
			}
		} catch (IOException e) {
			Log.d("DecoMenuActivity", e.getMessage());
		} catch (OutOfMemoryError e) {
			Log.d("DecoPageHelper",e.toString());
		}
		// An asset that cannot be opened gives no bitmap.
		if (in == null) {
			return null;
		}
		bmp = BitmapFactory.decodeStream(in);
		// This keeps the aspect ratio: a 1000x800 asset at targetWidth 500 gives 500/1000*800 =
		// 400 rows, truncated to an int.
		int calcHeight = (int) ((float) targetWidth / (float) bmp.getWidth() * (float) bmp
				.getHeight());
		bmp = Bitmap.createScaledBitmap(bmp, targetWidth, calcHeight, true);
		try {
			in.close();
		} catch (IOException e) {
			Log.d("DecoPageHelper",e.toString());
		}
		return bmp;

	}

	/**
	 * Decodes in two passes. The first reads only the bounds and allocates no pixels. The second
	 * decodes the pixels with the chosen inSampleSize. Returns null on IOException or a missing
	 * asset.
	 */
	public static Bitmap loadSampledBitmap(Context context, String img,
			int desiredWidth, int desiredHeight) {
		Bitmap bmp = null;
		try {
			InputStream in = openAsset(context, img);
			// A missing asset gives no bitmap.
			if (in == null) {
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in,null,options);
			in.close();
			
			options.inSampleSize = 1;
			int width = options.outWidth;
			int height = options.outHeight;

			// Within both bounds the sample stays 1. Otherwise the shorter side's ratio is
			// rounded: 2000x1000 against 500x400 gives round(1000/400 = 2.5) = 3, and 600x1200
			// against 500x800 gives round(1.2) = 1.
			if (height > desiredHeight || width > desiredWidth) {
				if (width > height) {
					options.inSampleSize = Math.round((float) height
							/ (float) desiredHeight);
				} else {
					options.inSampleSize = Math.round((float) width
							/ (float) desiredWidth);
				}
			}
			options.inJustDecodeBounds = false;
			Log.d("DecoHistoryManager","inSampleSize"+Integer.toString(options.inSampleSize));
			// The bounds pass used up and closed the first stream, so the asset is opened again.
			InputStream in2 = openAsset(context, img);
			bmp = BitmapFactory.decodeStream(in2,null,options);
			in2.close();
		} catch (IOException e) {
			Log.d("DecoPageHelper", e.toString());
		}
		return bmp;
	}

	/**
	 * Only direct children are checked, and the first match is cast to ImageView; null means no
	 * child has the id.
	 */
	public static ImageView findImageViewById(FrameLayout rootView, int id) {
		for (int i = 0; i < rootView.getChildCount(); i++) {
			View v = rootView.getChildAt(i);
			if (v.getId() == id) {
				return (ImageView) v;
			}
		}

		return null;
	}

	public static void removeAndRecycle(FrameLayout rootView, ImageView target) {
		// The view leaves the layout before its bitmap is recycled; its drawable must be a
		// BitmapDrawable for the cast.
		rootView.removeView(target);
		if (target != null && target.getDrawable() != null) {
			BitmapDrawable drawable = (BitmapDrawable) target.getDrawable();
			Bitmap bmp = drawable.getBitmap();
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
				Log.d("DecoPageHelper", "bitmap is recycle()");
			}
			// Clearing the image afterwards stops the view from holding or drawing the recycled
			// bitmap.
			target.setImageBitmap(null);
			target.setImageDrawable(null);
			System.gc();
		}
		System.gc();
	}

	public static void recycleImage(ImageView target) {
		if (target != null && target.getDrawable() != null) {
			BitmapDrawable drawable = (BitmapDrawable) target.getDrawable();
			if (drawable != null) {
				Bitmap bmp = drawable.getBitmap();
				if (bmp != null && !bmp.isRecycled())
					bmp.recycle();
			}
			target.setImageBitmap(null);
			target.setImageDrawable(null);
		}

	}

	public static boolean setBackgroundImage(Context context, ImageView image,
			String fileName) {
		boolean isOk = true;
		// An empty name or bg000_th.png clears the image and still returns true.
		if (!TextUtils.isEmpty(fileName)
				&& !fileName.equals("bg000_th.png")) {
			Log.d("DecoPageHelper", "setBackground");
			HashMap<String, String> targetItem = null;

			if (DrawPageActivity.menuData != null) {
				List<HashMap<String, String>> bgItem = DrawPageActivity.menuData.sozaiItems
						.get("menu_background");
				// The first background entry that holds fileName among its values decides, and the
				// search stops there either way. Only a repeat value of true marks the image for
				// tiling.
				Iterator<HashMap<String, String>> bgItems = bgItem.iterator();
				while (bgItems.hasNext()) {
					HashMap<String, String> item = bgItems.next();
					if (item.containsValue(fileName)) {
						if (item.containsKey("repeat")
								&& item.get("repeat").equals("true")) {
							targetItem = item;
						}
						break;
					}

				}
			}
			try {
				Bitmap bmp = loadBitmap(context, fileName);
				if (targetItem != null && targetItem.containsKey("repeat")
						&& (targetItem.get("repeat").equals("true"))) {
					BitmapDrawable drawable = new BitmapDrawable(context
							.getResources(), bmp);
					drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
					image.setImageDrawable(drawable);
				} else {
					image.setImageBitmap(bmp);
				}

			} catch (OutOfMemoryError e){
				isOk = false;
				image.setImageBitmap(null);
			}
		} else {
			image.setImageBitmap(null);

		}
		return isOk;
	}
	
	public static boolean isImageStampType(ItemType type) {
		return type == ItemType.PHOTO || type == ItemType.STAMP
				|| type == ItemType.TEXT_STAMP;
	}
	
	/**
	 * Returns null for a name containing '/' or when the asset cannot be opened; the IOException
	 * is swallowed.
	 */
	private static InputStream openAsset(Context context,String img) {
		InputStream in = null;
		try {
			if (!img.contains("/")) {
				in = context.getResources().getAssets().open(img);
			}
		} catch (IOException e) {
		}
		return in;

	}
	/**
	 * Looks only at direct children and stops at the first match.
	 */
	public static boolean hasChildWithId(FrameLayout layout,int id) {
		boolean hasChild =false;
		
		for (int i = 0; i < layout.getChildCount(); i++) {
			if(layout.getChildAt(i).getId()==id) {
				hasChild=true;
				break;
			}
		}
		return hasChild;
	}
}
