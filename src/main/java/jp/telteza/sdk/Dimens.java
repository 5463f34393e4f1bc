/*
 * Converts dp to pixels, rounding: 10 dp at density 1.5 gives 15.
 */
package jp.telteza.sdk;

import android.content.Context;

/**
 * dp から px への変換。
 */
final class Dimens {

	static int toPixels(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
