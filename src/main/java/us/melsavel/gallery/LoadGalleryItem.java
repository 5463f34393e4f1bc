/*
 * Carries one cover-loading job through three stages. GalleryLoadManager.doDownloadBitmap fills in
 * the views, context, album and position; a GalleryImageWorker adds the image count and cropped
 * bitmap; the handler then draws them. The fields have no locking, and each job passes between
 * threads only through the blocking queue and a Message.
 */
package us.melsavel.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 画像をロードするViewにも情報を
 */
public class LoadGalleryItem {
	ImageView img = null;
	TextView sum = null;
	Context context = null;
	String albumname = null;
	Bitmap bmp = null;
	int position = 0;
	int size = 0;

	public String getAlbumname() {
		return albumname;
	}
	
	public Bitmap getBitmap() {
		return bmp;
	}
	
	public Context getContext() {
		return context;
	}

	public ImageView getImgView() {
		return img;
	}

	public int getPosition() {
		return position;
	}
	
	public int getSize() {
		return size;
	}

	public TextView getSum() {
		return sum;
	}
	
	public void setAlbumname(String albumname) {
		this.albumname = albumname;
	}

	public void setBitmap(Bitmap bmp) {
		this.bmp = bmp;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}

	public void setImgView(ImageView img) {
		this.img = img;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	public void setSize(int size) {
		this.size = size;
	}

	public void setSum(TextView sum) {
		this.sum = sum;
	}
}
