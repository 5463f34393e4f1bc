/*
 * Holds a bitmap wrapped as a drawable plus a stored x/y position, and draws it at its intrinsic
 * size with the top-left corner at either the stored position or one passed in. resize replaces
 * only the drawable and keeps the bitmap field, so each resize scales from the original bitmap,
 * not from the previous result.
 */
package us.melsavel.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

public class BitmapResizable {
	/* X位置 */
	private int x;
	/* Y位置 */
	private int y;
	private Bitmap bitmap;
	private BitmapDrawable bitmapDrawAbel;

	/* 描画範囲 */
	private Rect rect;

	public BitmapResizable(Bitmap b) {
		bitmap = b;
		bitmapDrawAbel = new BitmapDrawable(bitmap);
	}

	public int getX() {
		return this.x;
	}

	public int getY() {
		return this.y;
	}

	/**
	 * px and py are target pixel sizes, so the scale factors are target over original, e.g. 200 px
	 * wide to 50 gives 0.25; the final true turns on filtering.
	 */
	public void resize(float px, float py) {
		Matrix matrix = new Matrix();
		matrix.postScale(px / this.bitmap.getWidth(),
				py / this.bitmap.getHeight());

		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		bitmapDrawAbel = new BitmapDrawable(resizedBitmap);
	}

	public void setX(int newx) {
		this.x = newx;
	}

	public void setY(int newy) {
		this.y = newy;
	}

	/**
	 * The passed coordinates apply to this call only and leave the stored x and y unchanged; rect
	 * is rebuilt on every draw.
	 */
	public void draw(int x, int y, Canvas c) {
		rect = new Rect(x, y, x + bitmapDrawAbel.getIntrinsicWidth(), y
				+ bitmapDrawAbel.getIntrinsicHeight());
		bitmapDrawAbel.setBounds(rect);
		bitmapDrawAbel.draw(c);
	}

	public void draw(Canvas c) {
		rect = new Rect(x, y, x + bitmapDrawAbel.getIntrinsicWidth(), y
				+ bitmapDrawAbel.getIntrinsicHeight());
		bitmapDrawAbel.setBounds(rect);
		bitmapDrawAbel.draw(c);
	}

}
