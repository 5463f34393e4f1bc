package jp.telteza.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 広告レイアウトの基底クラス。BeadDialog が bind する ID でビューを作る:
 * 1 リンクボタン, 2 終了ボタン, 3 閉じる・キャンセルボタン, 5 広告の WebView, 7 ロゴ, 8 タイトル。
 */
abstract class ItemViewBuilder {

	/** The light look of the quit and cancel buttons, whose text the layouts set black. */
	static final class Styler {

		Drawable getButtonBackground(final Context context) {
			return buttonBackground(context, 0xFFE0E0E0, 0xFFB0B0B0);
		}
	}

	private static final Styler STYLER = new Styler();

	abstract View createItemView(Context context, Bitmap image, String html, String title, String subtitle,
			String buttonText);

	/** The share of the screen height the ad area may take. */
	protected abstract float getHeightRatio(Context context);

	/** The background of styled buttons; null keeps the platform's. */
	protected Drawable getButtonBackground(final Context context) {
		return null;
	}

	final Styler getStyler() {
		return STYLER;
	}

	static Drawable buttonBackground(final Context context, final int color, final int pressedColor) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, shape(context, pressedColor));
		states.addState(new int[0], shape(context, color));
		return states;
	}

	private static GradientDrawable shape(final Context context, final int color) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		shape.setCornerRadius(Dimens.toPixels(context, 4));
		return shape;
	}

	final LinearLayout createVerticalPanel(final Context context) {
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.BLACK);
		return panel;
	}

	/** width x height scaled to fit the screen's width and this layout's share of its height. */
	final Rect computeImageRect(final Context context, final int width, final int height) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float scale = Math.min((metrics.widthPixels - 4 * getMargin(context)) / (float) width,
				metrics.heightPixels * getHeightRatio(context) / height);
		return new Rect(0, 0, Math.round(width * scale), Math.round(height * scale));
	}

	/** The row above the ad, with the network's mark (ID 7) on the right. */
	final void addLinearImageRow(final LinearLayout layout, final Context context) {
		GradientDrawable mark = shape(context, 0xFFFF8800);
		mark.setSize(Dimens.toPixels(context, 48), Dimens.toPixels(context, 16));
		ImageView logo = new ImageView(context);
		logo.setId(7);
		logo.setImageDrawable(mark);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT;
		int margin = getMargin(context);
		params.setMargins(margin, margin, margin, margin);
		layout.addView(logo, params);
	}

	/** The ad's html in a web view (ID 5) of the rect's size; the html may name files of the app. */
	final void addFrameWebImage(final FrameLayout frameLayout, final Context context, final String html,
			final Rect rect) {
		WebView webView = new WebView(context);
		webView.setId(5);
		webView.getSettings().setAllowFileAccess(true);
		webView.loadDataWithBaseURL(Uri.fromFile(context.getFilesDir()) + "/", html, "text/html", "utf-8", null);
		frameLayout.addView(webView, new FrameLayout.LayoutParams(rect.width(), rect.height()));
	}

	/** The wide ad: the mark, the title (ID 8) and subtitle, then the ad. */
	final void addBeadRow(final LinearLayout layout, final Context context, final String html, final String title,
			final String subtitle, final Rect rect) {
		addLinearImageRow(layout, context);
		int margin = getMargin(context);
		TextView titleView = new TextView(context);
		titleView.setId(8);
		titleView.setText(title);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		titleView.setPadding(margin, 0, margin, 0);
		layout.addView(titleView);
		TextView subtitleView = new TextView(context);
		subtitleView.setText(subtitle);
		subtitleView.setTextColor(Color.LTGRAY);
		subtitleView.setPadding(margin, 0, margin, margin);
		layout.addView(subtitleView);
		FrameLayout frameLayout = new FrameLayout(context);
		addFrameWebImage(frameLayout, context, html, rect);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, 0, margin, 0);
		layout.addView(frameLayout, params);
	}

	final int getMargin(final Context context) {
		return Dimens.toPixels(context, 5);
	}

	/** The call-to-action (ID 1): white text on orange. */
	final Button createActionButton(final Context context, final String text) {
		Button button = new Button(context);
		button.setId(1);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setBackgroundDrawable(buttonBackground(context, 0xFFE06000, 0xFF9C4300));
		return button;
	}

	/** Exit (ID 2), which BeadDialog binds to its secondary click. */
	final Button createQuitButton(final Context context, final boolean styled) {
		return createButton(context, 2, StringKey.QuitButton, styled);
	}

	/** Cancel (ID 3), which closes the dialog like a close button. */
	final Button createCancelButton(final Context context, final boolean styled) {
		return createButton(context, 3, StringKey.CancelButton, styled);
	}

	private Button createButton(final Context context, final int id, final StringKey key, final boolean styled) {
		Button button = new Button(context);
		button.setId(id);
		button.setText(Strings.getLocalized(key));
		Drawable background = getButtonBackground(context);
		if (styled && background != null) {
			button.setBackgroundDrawable(background);
		}
		return button;
	}

	final void styleButton(final Button button) {
		button.setTypeface(Typeface.DEFAULT_BOLD);
	}
}
