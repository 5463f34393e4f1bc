/*
 * Looks up UI text using the StringKey ordinal as the table row and the Language ordinal as the
 * column, so both enums' orders must match the table.
 */
package jp.telteza.sdk;

import java.util.Locale;

/**
 * 文字リテラルを保持するクラス。
 */
final class Strings {

	/** 多言語対応させるための日・英表 */
	private final static String table[][] = {
			{ "アプリ終了", "Exit" },
			{ "キャンセル", "Cancel" },
			{ "ダウンロード", "Download" },
			{ "もっと見る", "Check!" },
			{ "アプリを終了します。\nよろしいですか？", "Do you finish this application?" },
	};

	/**
	 * 文字キーからそれに対応する、現在のロケールに応じた文字列を取得する。
	 * 
	 * @param key
	 *            key
	 * @return 文字列
	 */
	public static String getLocalized(StringKey key) {
		String result = "";
		int index = key.ordinal();
		if (table.length >= index + 1) {
			Language language = Language.En;
			Locale current = Locale.getDefault();
			// Only an exact ja_JP default locale picks Japanese; plain ja and all other locales
			// get English.
			if (Locale.JAPAN.equals(current)) {
				language = Language.Ja;
			}
			result = table[index][language.ordinal()];
		}
		return result;
	}
}
