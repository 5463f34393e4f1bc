/*
 * Shows an ad in a title-less dialog whose content view comes from an ItemViewBuilder, then wires
 * the views that builder created, found by fixed ids, to the ActionListener. The show methods call
 * setContentView first and only then look up ids 1, 2, 3, 5, 7 and 8, so a lookup made earlier
 * would find nothing; a missing view is simply skipped. The close and secondary buttons dismiss
 * the dialog before notifying the listener, the link button passes the ad's title, and cancelling
 * reports through onCancel. showIconAd also animates the logo, and showWebAd shakes the link
 * button when the web content is touched.
 */
package jp.telteza.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class BeadDialog extends Dialog {

	/** このアドバイスのイベントリスナー。 */
	ActionListener listener = null;

	private final String adType = null;

	/**
	 * コンストラクタ。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param eventListener
	 *            イベントリスナー
	 */
	public BeadDialog(
			final Context context,
			final ActionListener eventListener) {
		// Window features must be requested before any content view is set, so this runs in the
		// constructor instead of in the show methods.
		super(context);
		// 値の初期化
		listener = eventListener;
		// タイトルの無効化
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * キャンセルイベントのハンドアーを登録する。
	 */
	private void bindCancelHandler() {
		// listener がイベントの責務を持つ
		// dialog には、セットするだけ
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			// This fires for cancellation such as the back key, but not for the dismiss() calls
			// made by the buttons. So onCancel and a click callback do not both arrive for one
			// close.
			public final void onCancel(final DialogInterface dialog) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
	}

	/**
	 * リンクボタンのクリックイベントをリスナーに割り当てる。
	 * @param url
	 *            リンク先 URL
	 */
	private void bindLinkButton(final String url) {
		// web 起動リンク (ID 1)
		final Button linkButton = (Button) findViewById(1);
		if (linkButton != null) {
			linkButton.setOnClickListener(new View.OnClickListener() {

				public final void onClick(final View v) {
					if (listener != null) {
						listener.onLinkClick(url);
					}
				}
			});
		}
	}

	/**
	 * 閉じるボタンをハンドラに bind する。
	 */
	private void bindDismissButton() {
		// 閉じるボタン (ID 3)
		final Button dismissButton = (Button) findViewById(3);
		if (dismissButton != null) {
			dismissButton.setOnClickListener(new View.OnClickListener() {
				public final void onClick(final View v) {
					// The dialog is dismissed before the callback, so the listener is told after
					// the close request and receives the clicked button.
					dismiss();
					if (listener != null) {
						listener.onPrimaryClick(v);
					}
				}
			});
		}
	}

	/**
	 * 2 番目のボタンをハンドラに bind する。
	 */
	private void bindSecondaryButton() {
		// 2 番目のボタン (ID 2)
		final Button secondaryButton = (Button) findViewById(2);
		if (secondaryButton != null) {
			secondaryButton.setOnClickListener(new View.OnClickListener() {
				public final void onClick(final View v) {
					dismiss();
					if (listener != null) {
						listener.onSecondaryClick(v);
					}
				}
			});
		}
	}

	/**
	 * アイコン広告を表示する。広告データが無い場合はエラーを記録するだけ。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param ad
	 *            広告データ
	 * @param image
	 *            イメージ
	 * @param html
	 *            WEB の HTML
	 * @param builder
	 *            レイアウトビルダ
	 */
	public final void showIconAd(
			final Context context,
			final AdData ad,
			final Bitmap image,
			final String html,
			final ItemViewBuilder builder) {

		// Without ad data, nothing is built or bound; only an error is logged.
		if (ad == null) {
			Log.e("Bead", "ICON NO DATA");
		} else {

			// Button text is the label when it is set, else alt. The localized app or web text is used
			// only when both label and alt are empty.
			String ctatext = "";
			if (ad != null) {
				String trackUrl = ad.getTrackUrl();
				boolean isApp = "APP".equals(trackUrl);

				String label = ad.getLabel();
				String alt = ad.getAlt();
				boolean hasLabel = (label != null && !label.equals(""));
				// Example: label "" and alt "Try it" give "Try it". If both are empty, trackUrl
				// "APP" gives the ClickAppButton text and any other trackUrl gives ClickWebButton.
				ctatext = hasLabel ? label : alt;
				boolean hasAlt = (alt != null && !alt.equals(""));
				if (!(hasLabel || hasAlt)) {
					if (isApp) {
						ctatext = Strings.getLocalized(StringKey.ClickAppButton);
					} else {
						// webボタン
						ctatext = Strings.getLocalized(StringKey.ClickWebButton);
					}
				}
			}
			// 呼び出し側が内容を渡してくるので
			// それを利用して描画する
			setContentView(builder.createItemView(context, image, html, ad.getClickUrl(), ad.getLinkUrl(), ctatext));
			// 閉じるボタンイベント
			bindDismissButton();
			if (ad != null) {
				// リンクボタンイベント
				bindLinkButton(ad.getTitle());
			}
			bindSecondaryButton();

			final TextView textView = (TextView) findViewById(8);
			if (textView != null) {
				textView.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						// アクションは参照するだけで何もしない
						event.getAction();
						return false;
					}
				});
			}
			// ロゴのタッチイベント
			final ImageView logoView = (ImageView) findViewById(7);
			if (logoView != null) {
				// ロゴを初期位置へずらしておく
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// Width is read inside the delayed runnable because getWidth returns 0
						// until the view has been laid out. Example: a 100 px logo is pushed 80 px
						// right (width minus 20%) and held there by setFillAfter.
						final ImageView view = (ImageView) findViewById(7);
						if (view != null) {
							float width = view.getWidth();
							TranslateAnimation translate = new TranslateAnimation(0,
									(float) (width - 0.2 * width), 0, 0);
							translate.setDuration(10);
							translate.setFillAfter(true);
							view.startAnimation(translate);
						}
					}
				}, 10);

				logoView.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						// On release, the logo slides from its offset back to 0 over 1000 ms. When
						// that ends, it waits 1500 ms and slides out again over 300 ms. Returning
						// false leaves the touch unconsumed.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							final ImageView view = (ImageView) findViewById(7);
							if (view != null) {
								float width = view.getWidth();
								TranslateAnimation translate = new TranslateAnimation((float) (width
										- 0.2 * width), 0, 0, 0);
								translate.setDuration(1000);
								translate.setFillAfter(true);
								translate.setAnimationListener(new Animation.AnimationListener() {
									public void onAnimationStart(Animation animation) {
									}

									public void onAnimationRepeat(Animation animation) {
									}

									public void onAnimationEnd(Animation animation) {
										// 少し待ってからロゴを戻す
										new Handler().postDelayed(new Runnable() {
											public void run() {
												final ImageView view = (ImageView) findViewById(7);
												if (view != null) {
													float width = view.getWidth();
													TranslateAnimation translate = new TranslateAnimation(
															0, (float) (width - 0.2 * width), 0, 0);
													translate.setDuration(300);
													translate.setFillAfter(true);
													view.startAnimation(translate);
												}
											}
										}, 1500);
									}

								});
								view.startAnimation(translate);
							}
							Log.i("Clicked", "logo Clicked");
						}
						return false;
					}
				});
			}
			// 開くキャンセルイベント
			bindCancelHandler();
		}
	}

	/**
	 * WEB 広告を表示する。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param ad
	 *            広告データ
	 * @param image
	 *            イメージ
	 * @param html
	 *            WEB の HTML
	 * @param builder
	 *            レイアウトビルダ
	 */
	public final void showWebAd(
			final Context context,
			final AdData ad,
			final Bitmap image,
			final String html,
			final ItemViewBuilder builder) {

		// With a null ad, the button text stays empty and no link handler is bound below.
		String ctatext = "";
		if (ad != null) {
			String trackUrl = ad.getTrackUrl();
			boolean isApp = ("APP".equals(trackUrl));

			String label = ad.getLabel();
			String alt = ad.getAlt();
			boolean hasLabel = (label != null && !label.equals(""));
			ctatext = hasLabel ? label : alt;
			boolean hasAlt = (alt != null && !alt.equals(""));
			if (!(hasLabel || hasAlt)) {
				if (isApp) {
					ctatext = Strings.getLocalized(StringKey.ClickAppButton);
				} else {
					// webボタン
					ctatext = Strings.getLocalized(StringKey.ClickWebButton);
				}
			}
		}
		// 呼び出し側が渡してくるレイアウトを利用する。
		// 描画対象への bind は別に行う。
		setContentView(builder.createItemView(context, image, html, "", "", ctatext));

		// 広告クリックイベント
		final WebView webView = (WebView) findViewById(5);
		// The title and subtitle slots were passed empty above. Touching the web content wobbles
		// button 1 between -2 and 2 degrees about its bottom centre, 10 ms per swing, reversing
		// for 15 repeats: 16 swings, or about 160 ms.
		if (webView != null) {
			webView.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						final Button button = (Button) findViewById(1);
						if (button != null) {
							// rotate
							final RotateAnimation rotate = new RotateAnimation(-2, 2,
									button.getWidth() / 2, button.getHeight());
							rotate.setDuration(10);
							rotate.setRepeatMode(Animation.REVERSE);
							rotate.setRepeatCount(15);
							button.startAnimation(rotate);
						}
					}
					// Returning false means the WebView still receives the event for its own
					// handling.
					return false;
				}
			});
		}
		// 閉じるボタンイベント
		bindDismissButton();
		if (ad != null) {
			// リンクボタンイベント
			bindLinkButton(ad.getTitle());
		}
		bindSecondaryButton();
		// 開くキャンセルイベント
		bindCancelHandler();
	}
}
