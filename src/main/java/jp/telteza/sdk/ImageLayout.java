/*
 * Builds an image-type ad panel sized to the actual bitmap: an image row, then a frame with the
 * html content and a close button pinned to its top-right, then one action button. The image must
 * not be null, because its width and height size the content rect. The close button gets id 3, the
 * id BeadDialog binds to dismissal.
 */
package jp.telteza.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 画像タイプのレイアウトクラス。
 */
final class ImageLayout extends ItemViewBuilder {

	@Override
	protected final float getHeightRatio(final Context context) {
		float ratio;
		int orientation = context.getResources().getConfiguration().orientation;
		if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			ratio = 0.65f;
		} else {
			ratio = 0.60f;
		}
		return ratio;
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
		LinearLayout layout = createVerticalPanel(context);
		// バナー基準のピッタリイメージサイズ設定
		Rect rect = computeImageRect(context, image.getWidth(), image.getHeight());
		addLinearImageRow(layout, context);
		// image と txt の area を配置
		FrameLayout frameLayout = new FrameLayout(context);
		addFrameWebImage(frameLayout, context, html, rect);
		// 画像幅の 1/8 (最小 40) の大きさで close を右上に入れる
		Button btn = null;
		btn = new CloseButton(context);
		btn.setId(3);
		// Example: a rect right edge of 600 px gives a 75 px square button; 240 px gives 30, which
		// is raised to the 40 px floor.
		int w = rect.right;
		int m = 8;
		int s = w / m;
		if (s < 40) {
			s = 40;
		}
		FrameLayout.LayoutParams p1 =
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		p1.width = s;
		p1.height = s;
		// Gravity RIGHT, with the frame's default top, places the button in the top-right corner
		// over the content.
		p1.gravity = Gravity.RIGHT;
		frameLayout.addView(btn, p1);
		LinearLayout.LayoutParams p =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin = getMargin(context);
		p.setMargins(margin, 0, margin, 0);
		layout.addView(frameLayout, p);
		layout.setBackgroundColor(Color.BLACK);
		// button
		final Button linkButton = createActionButton(context, buttonText);
		// Only portrait applies the extra button style. Landscape instead fixes the height at 30
		// dp, while portrait wraps the content.
		if (Configuration.ORIENTATION_PORTRAIT == context.getResources().getConfiguration().orientation) {
			styleButton(linkButton);
		}
		int height = 0;
		if (Configuration.ORIENTATION_LANDSCAPE == context.getResources()
				.getConfiguration().orientation) {
			height = Dimens.toPixels(context, 30);
		} else {
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		LinearLayout.LayoutParams p5 =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						height);
		int margin1 = getMargin(context);
		p5.setMargins(margin1, margin1, margin1, margin1);
		layout.addView(linkButton, p5);

		return layout;
	}
}
