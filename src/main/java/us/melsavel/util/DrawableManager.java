/*
 * Scales a BitmapDrawable to a target height times a scale factor, keeping its aspect ratio, and
 * returns a new BitmapDrawable around a scaled copy made without filtering. resizeDrawable and
 * resizeDrawablew also multiply both sides by the display's scaledDensity, read from the Activity
 * passed as context into the shared metrics field; resizeDrawableWithoutDensity works in raw
 * pixels. Each method casts its drawable to BitmapDrawable, so other drawable types throw
 * ClassCastException.
 */
package us.melsavel.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

public class DrawableManager extends Activity{
	
	/**
	 * Shared by the methods below and overwritten by getMetrics before each read.
	 */
	DisplayMetrics metrics  = new DisplayMetrics();
	
	
	/**
	 * Example: a 100 px high image, height 50, scale 2 and density 1.5 give ratio 1.0 and a target
	 * height of ceil(1.0*100*1.5)=150, with the width scaled the same way; the context must be an
	 * Activity.
	 */
	public Drawable resizeDrawable(Context con,Drawable d, float height,double scale) {
		// Get current image's height and width
		BitmapDrawable b = (BitmapDrawable) d;
		Bitmap bitmap = b.getBitmap();
		float currentImageHeight = b.getIntrinsicHeight();
		float currentImageWidth = b.getIntrinsicWidth();
		
		// (This only works if the drawable has an instrinsic size)
		if (currentImageWidth <= 0 || currentImageHeight <= 0) {
			currentImageWidth = bitmap.getWidth();
			currentImageHeight = bitmap.getHeight();
		}
		
        ((Activity) con).getWindowManager()
        				.getDefaultDisplay()
        				.getMetrics(metrics);
    	// ディスプレイの解像度を取得
		float ScaledDensity = metrics.scaledDensity;
		 
		// Scale the height, preserving proportionality
		double ratio = height * scale / currentImageHeight;
		int width = (int) Math.ceil(currentImageWidth*ratio*ScaledDensity);
		int targetHeight = (int) Math.ceil(ratio*currentImageHeight*ScaledDensity);
		Log.v("DrawableManager", "targetH = " + targetHeight);
		Log.v("DrawableManager", "targetW = " + width);
		bitmap = Bitmap.createScaledBitmap(bitmap, width, targetHeight,
				false);
		
		return new BitmapDrawable(bitmap);
	}

	public Drawable resizeDrawableWithoutDensity(Drawable d, float height,double scale) {
		// Get current image's height and width
		BitmapDrawable b = (BitmapDrawable) d;
		float currentImageHeight = b.getIntrinsicHeight();
		float currentImageWidth = b.getIntrinsicWidth();
		
		// Scale the height, preserving proportionality
		int targetHeight = (int) Math.ceil(height*scale);
		int width = (int) Math.ceil(currentImageWidth*targetHeight/currentImageHeight);
		
		Log.v("DrawableManager", "targetH = " + targetHeight);
		Log.v("DrawableManager", "targetW = " + width);
		Bitmap bitmap = Bitmap.createScaledBitmap(b.getBitmap(), width, targetHeight,
				false);
		return new BitmapDrawable(bitmap);
	}
	
	/**
	 * Same result as resizeDrawable but without the fallback to the bitmap's size when the
	 * intrinsic size is not positive.
	 */
	public Drawable resizeDrawablew(Context con,Drawable d, float height,double scale) {
		// Get current image's height and width
		BitmapDrawable b = (BitmapDrawable) d;
		float currentImageHeight = b.getIntrinsicHeight();
		float currentImageWidth = b.getIntrinsicWidth();
		
        ((Activity) con).getWindowManager()
				.getDefaultDisplay()
				.getMetrics(metrics);

		// ディスプレイの解像度を取得
		float ScaledDensity = metrics.scaledDensity;

		// Scale the height, preserving proportionality
		double ratio = height * scale / currentImageHeight;
		int width = (int) Math.ceil(currentImageWidth*ratio*ScaledDensity);
		// The product simplifies to ceil(height*scale*density), up to floating-point rounding.
		int targetHeight = (int) Math.ceil(ScaledDensity*(ratio*currentImageHeight));
		Log.v("DrawableManager", "w targetH = " + targetHeight);
		Log.v("DrawableManager", "w targetW = " + width);
		
		Bitmap bitmap = Bitmap.createScaledBitmap(b.getBitmap(), width, targetHeight,
				false);
		
		return new BitmapDrawable(bitmap);
	}

}
