/*
 * Builds the exit-confirmation panel: a centered, localized question text with id 4 above a row
 * holding quit and cancel buttons.
 */
package jp.telteza.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 終了確認のレイアウトクラス。
 */
final class QuitLayout extends ItemViewBuilder {

	@Override
	protected final float getHeightRatio(Context context) {
		return 0;
	}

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
		final LinearLayout layout = createVerticalPanel(context);
		// The FILL_PARENT width is overridden below with 300 dp in pixels, so the text block has a
		// fixed width, while weight 1 lets it take spare vertical space.
		final LinearLayout.LayoutParams layoutParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT,
						1.0f);
		// 幅をデバイスで調整する
		layoutParams.width = Dimens.toPixels(context, 300);

		layout.setGravity(Gravity.CENTER);

		// txt
		final TextView text = new TextView(context);
		text.setId(4);
		text.setGravity(Gravity.CENTER);
		text.setText(Strings.getLocalized(StringKey.QuitText));
		text.setTextColor(Color.WHITE);
		text.setTextSize(16);
		// The 10 dp padding is converted to pixels so the spacing scales with screen density.
		int padding = Dimens.toPixels(context, 10);
		text.setPadding(padding, padding, padding, padding);
		layout.addView(text, layoutParams);

		// button
		final LinearLayout row = new LinearLayout(context);

		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// Zero width with weight 1 on both buttons makes them share the row width exactly in half,
		// whatever their text lengths.
		final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				1.0f);

		row.addView(createQuitButton(context, false), rowParams);
		final LinearLayout.LayoutParams rowParams2 = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				1.0f);

		row.addView(createCancelButton(context, false), rowParams2);
		layout.addView(row);

		return layout;
	}
}
