package jp.telteza.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences への int 値の読み書きを行うクラス。
 */
final class Prefs {

	/**
	 * 指定のキーの int 値を返す。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param key
	 *            要求値キー
	 * @return int 値
	 */
	static int getInt(final Context context, final String key) {
		// Both methods must use this same file name, or written values would not be read back.
		String s = "jp.telteza.bead";
		SharedPreferences pref = context.getSharedPreferences(s, Context.MODE_PRIVATE);
		// A key that was never written reads as 0.
		return pref.getInt(key, 0);
	}

	/**
	 * 指定のキーの int 値をセットする。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param key
	 *            キー
	 * @param value
	 *            int 型の値
	 */
	static void putInt(final Context context, final String key, final int value) {
		String s = "jp.telteza.bead";
		SharedPreferences prefs = context.getSharedPreferences(s, Context.MODE_PRIVATE);
		// commit writes to storage before returning, on the calling thread. Its result is not
		// checked.
		prefs.edit().putInt(key, value).commit();
	}
}
