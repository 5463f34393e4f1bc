/*
 * Sets an ImageView's layout height from its layout width and the bitmap's aspect ratio, padded by
 * a factor that depends on shape (1.05 portrait, 1.22 landscape, 1.1 square), then asks for a new
 * layout pass.
 */
package us.melsavel.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class ImageHeightAdjuster {

	public static void adjustHeight(ImageView imageView,Bitmap bmp){
	int baseWidth = imageView.getLayoutParams().width;
	int bmpHeight = bmp.getHeight();
	int bmpWidth = bmp.getWidth();
	// The integer division truncates before padding: width 300 and a 400x300 bitmap give
	// 300*300/400=225, times 1.22 is 274.5, cast to 274.
	if (bmpHeight > bmpWidth) {
		imageView.getLayoutParams().height = 
				(int) (baseWidth*bmpHeight/bmpWidth*1.05);
	} else if (bmpHeight < bmpWidth) {
		imageView.getLayoutParams().height = 
				(int) (baseWidth*bmpHeight/bmpWidth*1.22);

	} else {
		imageView.getLayoutParams().height = 
				(int) (baseWidth*bmpHeight/bmpWidth*1.1);
	}
	imageView.requestLayout();
	}
}
