package jp.telteza.sdk;

/**
 * 文字アイテムのキータイプ。 文字列を取得するときのキーを表す。
 */
public enum StringKey {
	/** 終了ボタンの文言。 */
	QuitButton,
	/** キャンセルボタン。 */
	CancelButton,
	/** アプリ広告のボタン文言。 */
	ClickAppButton,
	/** ウェブ広告のボタン文言。 */
	ClickWebButton,
	/** 終了確認の文言。 */
	QuitText
}
