package jp.telteza.sdk;

import android.view.View;

/**
 * アクション時のイベントリスナーのためのインタフェース
 */
interface ActionListener {

	/**
	 * 広告に対する「閉じる」ボタンをクリックされたときに呼び出される。
	 * 
	 * @param v
	 *            クリックされた view
	 */
	public abstract void onPrimaryClick(View v);

	/**
	 * 広告に対する 2 番目のボタンをクリックされたときに呼び出される。
	 * 
	 * @param v
	 *            クリックされた view
	 */
	public abstract void onSecondaryClick(View v);
	
	/**
	 * ダイアログがキャンセルされたとき（Backキーなど）に呼び出される。
	 */
	public abstract void onCancel();
	/**
	 * リンクボタンがクリックされたときに呼び出される。
	 * 
	 * @param linkUrl
	 *            リンク先の URL
	 */
	public abstract void onLinkClick(String linkUrl);
}
