/*
 * Keeps thumbnails in memory keyed by list position, in an LruCache whose limit and entry sizes
 * are counted in bytes, next to a SparseIntArray holding a size number shown beside each
 * thumbnail. The static block gives a 2 MB cache; memSet replaces it, dropping its contents, with
 * one sized from the device memory class.
 */
package us.melsavel.gallery;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.SparseIntArray;

/**
 * メモリ上にキャッシュするデータを管理するクラス.
 */
public class GalleryDataCache {

	/** メモリに保持するキャッシュサイズ */
	private static final int MEM_CACHE_SIZE = (1024 * 1024 * 2);
	private static int memClass;
	private static SparseIntArray sizeCache = new SparseIntArray();

	static {
		/*
		 * キャッシュサイズを設定 key:リスト位置 value:bitmapオブジェクト
		 */
		sLruCache = new LruCache<Integer, Bitmap>(MEM_CACHE_SIZE) {
			/**
			 * キャッシュサイズを計算・設定。
			 */
			@Override
			protected int sizeOf(final Integer key, final Bitmap value) {
				// Bytes per row times rows, e.g. a 200x200 ARGB_8888 bitmap is 800 times 200,
				// 160,000 bytes.
				Bitmap bitmap = value;
				// byte単位でサイズを計算
				return (bitmap.getRowBytes() * bitmap.getHeight());
			}
		};
	}

	/** メモリキャッシュデータを管理するオブジェクト */
	private static LruCache<Integer, Bitmap> sLruCache;

	/** メモリキャッシュデータを破棄する */
	public static void clearCache() {
		// Evicts bitmaps only; sizeCache keeps its entries.
		sLruCache.evictAll();
	}

	/**
	 * キャッシュからビットマップを取得する.
	 *
	 * @param key
	 *            キー
	 * @return ビットマップ
	 */
	public static Bitmap get(final int key) {
		return sLruCache.get(key);
	}

	public static int getSize(final int key) {
		// SparseIntArray returns 0 for a position never set.
		return sizeCache.get(key);
	}

	/**
	 * キャッシュが存在するかを取得する。
	 *
	 * @param key
	 * @return true：存在する / false：存在しない
	 */
	public static boolean isCached(final int key) {

		Object obj = sLruCache.get(key);

		if (obj != null) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * メモリキャッシュ枠の拡張
	 * @param context
	 */
	public static void memSet(Context context){

		// memClass制限はMBで返される。端末依存であるため
		// 8で割ることにより、メモリに余裕のある端末で行えるように
		memClass = ((ActivityManager)context.getSystemService(
				Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 8;

		// One eighth of the memory class in bytes, e.g. 64 MB gives 8,388,608.
		sLruCache = new LruCache<Integer, Bitmap>(memClass) {
			/**
			 * キャッシュサイズを計算・設定。
			 */
			@Override
			protected int sizeOf(final Integer key, final Bitmap value) {
				Bitmap bitmap = value;
				// byte単位でサイズを計算
				return (bitmap.getRowBytes() * bitmap.getHeight());
			}
		};
	}
	/**
	 * ビットマップをキャッシュに設定する.
	 *
	 * @param key
	 *            キー
	 * @param bitmap
	 *            ビットマップ
	 */
	public static void set(final int key, final Bitmap bitmap) {
		sLruCache.put(key, bitmap);
	}

	public static void setSize(final int key, final int size) {
		// append is fastest for rising keys and replaces the value of a key already present.
		sizeCache.append(key, size);
	}

	/**
	 * キャッシュのサイズを取得する。
	 *
	 * @return キャッシュサイズ
	 */
	public static int size() {
		return sLruCache.size();
	}
}
