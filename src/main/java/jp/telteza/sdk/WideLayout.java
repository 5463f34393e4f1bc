/*
 * Builds the wide ad layout: a bead row carrying the html, title and subtitle in a rect computed
 * from a 300 by 250 base, then one row with a cancel button and the action button side by side on
 * a black panel. Both buttons use the 45 dp height from getTextSize and equal weight, so they
 * split the row.
 */
package jp.telteza.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 横長のレイアウトクラス。
 */
final class WideLayout extends ItemViewBuilder {

	/**
	 * ボタンの高さを返す。 デバイスの回転を考慮して高さを計算する
	 * 
	 * @param context
	 *            コンテキスト
	 * @return ボタンの高さ (px)
	 */
	static private int getTextSize(final Context context) {
		// Both orientations yield 45 dp, so the result is 45 dp in pixels whatever the rotation.
		int dp = 0;
		int orientation = context.getResources().getConfiguration().orientation;
		if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			dp = 45;
		} else {
			dp = 45;
		}
		return Dimens.toPixels(context, dp);
	}

	@Override
	protected final float getHeightRatio(final Context context) {
		// The ratio is 0.8 in every orientation.
		float ratio;
		int orientation = context.getResources().getConfiguration().orientation;
		if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			ratio = 0.8f;
		} else {
			ratio = 0.8f;
		}
		return ratio;
	}

	@SuppressWarnings("deprecation")
	@Override
	final View createItemView(
			final Context context,
			final Bitmap image,
			final String html,
			final String title,
			final String subtitle,
			final String buttonText) {

		// ここで レイアウトを作る
		// 基本の layout
		LinearLayout layout = createVerticalPanel(context);
		Rect rect = computeImageRect(context, 300, 250);
		// The title and subtitle reach the panel only through this row. For icon ads they are the
		// ad's click and link URLs, passed by BeadDialog.
		addBeadRow(layout, context, html, title, subtitle, rect);

		final LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams p;
		int margin = getMargin(context);
		int margin2 = Dimens.toPixels(context, 2);
		// Cancel is added first, so it sits on the left. Its text is black, while the action
		// button's text is white.
		final Button cancelButton = createCancelButton(context, true);
		cancelButton.setTextColor(Color.BLACK);
		p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				getTextSize(context), 1.0f);
		p.setMargins(margin, margin, margin, margin);
		row.addView(cancelButton, p);
		final Button quitButton = createActionButton(context, buttonText);
		quitButton.setTextColor(Color.WHITE);
		p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				getTextSize(context), 1.0f);
		p.setMargins(margin, margin, margin, margin);
		row.addView(quitButton, p);
		layout.addView(row);
		layout.setBackgroundColor(Color.BLACK);
		return layout;
	}

	@Override
	protected final Drawable getButtonBackground(final Context context) {
		return getStyler().getButtonBackground(context);
	}
}
