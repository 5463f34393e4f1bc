/*
 * Process-wide static map from string keys to bitmaps; lookups return null for absent keys, and
 * clear replaces the map with a fresh empty one.
 */
package us.melsavel;

import android.graphics.Bitmap;

import java.util.HashMap;

public final class BitmapCache {

	private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public static Bitmap getBitmap(String key) {

		if (cache.containsKey(key)) {
			return cache.get(key);
		}
		else {
			return null;
		}
	}

	public static void clear() {

		cache = null;

		cache = new HashMap<String, Bitmap>();

	}

	public static void putBitmap(String key, Bitmap bitmap) {

		cache.put(key, bitmap);

	}

}
