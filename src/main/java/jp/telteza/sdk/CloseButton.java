/*
 * Draws the close button of an image ad without resources: a dark circle with a white cross,
 * scaled to the view's size.
 */
package jp.telteza.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.Button;

/**
 * 画像広告の「閉じる」ボタン。リソースを使わず、暗い円に白い × を描く。
 */
final class CloseButton extends Button {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	CloseButton(Context context) {
		super(context);
		// A transparent background leaves only what onDraw paints.
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x = getWidth() / 2f;
		float y = getHeight() / 2f;
		// Example: a 40x30 view gives r 15, a circle radius of 13.5, a stroke of 3 and a 15x15
		// cross.
		float r = Math.min(x, y);
		paint.setColor(Color.DKGRAY);
		canvas.drawCircle(x, y, r * 0.9f, paint);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(r / 5);
		canvas.drawLine(x - r / 2, y - r / 2, x + r / 2, y + r / 2, paint);
		canvas.drawLine(x + r / 2, y - r / 2, x - r / 2, y + r / 2, paint);
	}
}
