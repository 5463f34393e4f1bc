/*
 * Mutable record for one load request passed from LoadBitmapManager to the DownloadWorker threads
 * and back to the UI handler: the target view, the list position that is checked against the
 * view's tag, the image id string kept in url, and the loaded bitmap.
 */
package us.melsavel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class LoadBitmapItem {
	Context context;
	ImageView img;
	int position;
	String url;
	/**
	 * Written on a worker thread and read on the handler's thread after the item is posted.
	 */
	Bitmap bmp;

	public Context getContext(){
			
		return this.context;
	}
	
	public ImageView getImgView(){
		
		return this.img;
	}
	
	public int getPosition(){
		
		return this.position;
	}
	
	public String getUrl(){
		
		return this.url;
	}
	
	public Bitmap getBitmap(){
		
		return this.bmp;
	}
	
	public void setContext(Context context){
		this.context = context;
	}
	
	public void setImgView(ImageView imgview){
		img = imgview;
	}
	
	public void setPosition(int position){
		this.position = position;
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	
	public void setBitmap(Bitmap bmp){
		this.bmp = bmp;
	}

}
