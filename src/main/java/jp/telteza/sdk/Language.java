package jp.telteza.sdk;

/**
 * 言語リテラル。 文字列表の列の指定に使う、日・英言語定数。
 */
enum Language {
	/** 日本語 */
	Ja,
	/** 英語 */
	En
}
