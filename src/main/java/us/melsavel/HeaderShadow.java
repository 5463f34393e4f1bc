/*
 * Adds a stretched header shadow image as the first child of the activity's content view, and can
 * later raise it above its siblings.
 */
package us.melsavel;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * ヘッダーの下に表示されるシャドウを表すクラス
 *
 */
public final class HeaderShadow {
	/**
	 * Static, so only the most recently attached shadow is kept. bringShadowToFront must run after
	 * attachShadow.
	 */
	static ImageView shadowView;

	public static void bringShadowToFront() {
		shadowView.bringToFront();
	}

	public static void attachShadow(final Activity activity) {
		ViewGroup root = (ViewGroup)activity.findViewById(android.R.id.content);
		shadowView = new ImageView(activity);
		shadowView.setImageResource(R.drawable.header_shadow);
		shadowView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Index 0 places the shadow behind the content's other children until it is brought to
		// front.
		root.addView(shadowView, 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
