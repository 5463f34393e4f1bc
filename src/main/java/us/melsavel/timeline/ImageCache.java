/*
 * Holds decoded bitmaps in one static LRU cache keyed by int and sized in bytes, shared by every
 * caller in the process. The default limit is 2 MB; memSet swaps in a cache sized to an eighth of
 * the device's memory class, and clearCache swaps back to a fresh 2 MB cache, both discarding
 * every cached bitmap.
 */
package us.melsavel.timeline;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageCache {
    private final static int MEM_CACHE_SIZE = 1024 * 1024 * 2;
    // サイズはビットマップのバイト数で数える
    private static LruCache<Integer, Bitmap> sLruCache = new LruCache<Integer, Bitmap>(MEM_CACHE_SIZE) {
        @Override
        protected final int sizeOf(Integer key, Bitmap value) {
            // Bytes per row times rows gives the bitmap's pixel memory, so the limit counts bytes
            // rather than entries.
            return value.getRowBytes() * value.getHeight();
        }
    };
    static int memClass;

    /**
     * Example: a memory class of 64 gives 64 * 1024 * 1024 = 67108864 bytes, divided by 8 is
     * 8388608 bytes, an 8 MB limit.
     */
    public static void memSet(Context context){
    	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // 端末のメモリクラスを取得する (MB単位)
    	memClass = am.getMemoryClass();
        // MB単位をByteに変換
        memClass = memClass * 1024 * 1024;
        //現在の1/8をメモリとする
        memClass = memClass / 8;
        sLruCache = new LruCache<Integer, Bitmap>(memClass) {
            @Override
            protected final int sizeOf(Integer key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }
	
	public static void clearCache(){
	    sLruCache = new LruCache<Integer, Bitmap>(MEM_CACHE_SIZE) {
	        @Override
	        protected final int sizeOf(Integer key, Bitmap value) {
	            return value.getRowBytes() * value.getHeight();
	        }
	    };
	}
	
	public static int size(){
	    return sLruCache.size();
	}

	/**
	 * An existing entry is never replaced; the get call also marks that entry as recently used.
	 */
	public static void set(int key, Bitmap image) {
	    if (get(key) == null) {
	        sLruCache.put(key, image);
	    }
	}

	public static Bitmap get(int key) {
	    return sLruCache.get(key);
	}

	/**
	 * Uses get, so checking a key also refreshes its position in the LRU order.
	 */
	public static boolean isCached(int key) {
	    Bitmap cache = sLruCache.get(key);
	    if (cache != null) return true;
	    return false;
	}
}
