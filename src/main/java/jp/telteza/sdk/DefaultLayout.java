/*
 * Builds the default ad layout as one vertical panel: an image row, then a frame holding the html
 * content sized from a 300 by 250 base, then a full-width action button, then a row with quit and
 * cancel buttons. Button heights depend on orientation through getTextSize, and side margins come
 * from getMargin so the rows line up.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * デフォルトのレイアウトクラス。
 */
final class DefaultLayout extends ItemViewBuilder {

	/**
	 * ボタンの高さを返す。デバイスの回転を考慮して高さを計算する。
	 * 
	 * @param context
	 *            コンテキスト
	 * @return ボタンの高さ (px)
	 */
	@SuppressWarnings("deprecation")
	private static int getTextSize(final Context context) {
		// Example: landscape returns 30 dp converted to pixels; portrait or any other orientation
		// returns 45 dp.
		int dp = 0;
		int orientation = context.getResources().getConfiguration().orientation;
		if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			dp = 30;
		} else {
			dp = 45;
		}
		return Dimens.toPixels(context, dp);
	}

	@Override
	protected final float getHeightRatio(final Context context) {
		// Landscape gets 0.55; portrait and any other orientation value fall to 0.60.
		float ratio;
		int orientation = context.getResources().getConfiguration().orientation;
		if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			ratio = 0.55f;
		} else {
			ratio = 0.60f;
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
		// image と txt の area を配置
		FrameLayout frameLayout = new FrameLayout(context);
		// The image row is added to the panel before the frame, so it sits above the content.
		addLinearImageRow(layout, context);

		addFrameWebImage(frameLayout, context, html, rect);

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin = getMargin(context);
		p.setMargins(margin, 0, margin, 0);
		layout.addView(frameLayout, p);

		// button
		// 1行目

		final Button mainButton = createActionButton(context, buttonText);
		// Height is the orientation-dependent button height rather than wrap content. Equal
		// margins on all sides inset the button from the frame above.
		LinearLayout.LayoutParams p1 =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						getTextSize(context));
		int margin1 = getMargin(context);
		p1.setMargins(margin1, margin1, margin1, margin1);
		mainButton.setLayoutParams(p1);
		layout.addView(mainButton);

		// button
		// 2行目
		final LinearLayout row = new LinearLayout(context);

		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		int margin2 = getMargin(context);
		int top = Dimens.toPixels(context, 2);
		LinearLayout.LayoutParams p2;

		final Button quitButton = createQuitButton(context, true);
		quitButton.setTextColor(Color.BLACK);

		// Both row buttons take weight 1 with the same width spec, so they split the row evenly.
		// The quit button has no right margin, so only the cancel button's left margin separates
		// them.
		p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				getTextSize(context), 1.0f);
		p2.setMargins(margin2,
				top,
				0,
				margin2);
		row.addView(quitButton, p2);

		final Button cancelButton = createCancelButton(context, true);
		cancelButton.setTextColor(Color.BLACK);

		p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				getTextSize(context), 1.0f);
		p2.setMargins(margin2,
				top,
				margin2,
				margin2);
		row.addView(cancelButton, p2);

		layout.addView(row);
		layout.setBackgroundColor(Color.BLACK);

		return layout;
	}

	@Override
	protected final Drawable getButtonBackground(final Context context) {
		return getStyler().getButtonBackground(context);
	}
}
