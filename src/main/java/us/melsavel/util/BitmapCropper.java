/*
 * Crops a horizontal band from the vertical middle of a source bitmap and scales it into a new
 * ARGB_8888 bitmap of the requested size, with bitmap filtering on so the scaled result is
 * smoothed. The two methods differ only in how the band height is chosen: cropCoverBand uses a
 * fixed 8:23 height-to-width ratio of the source, and cropToAspect matches the destination's
 * aspect ratio. A null source is caught and logged, and the blank destination bitmap is returned.
 */
package us.melsavel.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

public final class BitmapCropper {
	
	public static Bitmap cropCoverBand(Bitmap src,int dstWidth,int dstHeight) {
		//キャンバスの準備
		android.graphics.Canvas can = new android.graphics.Canvas();
		Bitmap dst = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		can.setBitmap(dst);
		
		//ブロック化されないようにフラグを有効化。
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		
		//比率を保ちつつ、なおかつ切り抜きたいサイズから高さを規定
		try {
			int height, srcWidth, srcHeight;
			srcWidth = src.getWidth();
			srcHeight = src.getHeight();
			// Band height is 8/23 of the source width, e.g. a 1150 px wide source gives 400; the
			// multiplication runs before the integer division, so truncation happens once.
			height = 1*srcWidth*8/23;
			int sx, sy;
			sx = 0;
			sy = 0;
			// The band is centered only when the source is taller than the band; otherwise sy
			// stays 0 and the band starts at the top.
			if ( (srcHeight-height)/2>0 ) { sy = (srcHeight-height)/2; }
			can.drawBitmap(src, new Rect(sx, sy, srcWidth, height+sy),
					new Rect(0, 0, dstWidth, dstHeight), paint);
		} catch ( NullPointerException e ) {
			Log.d("BitmapController", "cover NullpointerException");
			e.printStackTrace();
		}

		return dst;
	}

	public static Bitmap cropToAspect(Bitmap src,int dstWidth,int dstHeight) {
		//キャンバスの準備
		Canvas can = new Canvas();
		Bitmap dst = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		can.setBitmap(dst);
		
		//ブロック化されないようにフラグを有効化。
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		try {
			int sy, sw, sh, dw, dh;
			sw = src.getWidth();
			sh = src.getHeight();
			dw = dstWidth;
			dh = dstHeight;
			// The band keeps the full source width and takes the destination aspect, e.g. a
			// 200x100 destination and an 800 px wide source give a 400 px band.
			int height = dh*sw/dw;
			sy = (sh - height)/2;
			can.drawBitmap(src, new Rect(0, sy, sw, sy+height),
					new Rect(0, 0, dw, dh), paint);
		} catch ( NullPointerException e ) {
			Log.d("BitmapController", "cover NullpointerException");
			e.printStackTrace();
		}

		return dst;
	}

}
