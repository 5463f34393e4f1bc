/*
 * Runs forever as one of the GalleryLoadManager pool threads, turning each queued LoadGalleryItem
 * into a cover bitmap and an image count. Position 0 uses every image and other positions use the
 * named album, with the first image as the cover. A cover is cropped, cached with its count under
 * the position, and sent to GalleryLoadManager.handler; a row with no cover sends nothing.
 */
package us.melsavel.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import us.melsavel.MelsavelDatabaseHelper;
import us.melsavel.util.BitmapCropper;
import us.melsavel.util.dataObject;

/**
 * ワーカー・スレッド
 */

final class GalleryImageWorker implements Runnable {
	/*
	 * 画像のロード
	 */
	@Override
	public final void run() {
		while (true) {
			LoadGalleryItem item = null;
			try {
				// take blocks until a job arrives; a failed take is logged and the loop waits
				// again.
				item = GalleryLoadManager.downloadQueue.take();
			} catch (Exception e) {
				Log.e("ERROR", "", e);
				continue;
			}
			
			Context context = item.getContext();

			int position = item.getPosition();
			MelsavelDatabaseHelper dbHelper = MelsavelDatabaseHelper.getInstance(context);	
					
			// A cached position only takes its stored count and ends here.
			if (GalleryDataCache.isCached(position)) {
				GalleryDataCache.get(position);
				item.setSize(GalleryDataCache.getSize(position));
				continue;
			}
			
			Bitmap bmp = null;			
			
			if (position == 0) {
				ArrayList<Integer> list_ = MelsavelDatabaseHelper.getImageIds(0, 0);
				item.setSize(list_.size());
				if (list_.size() == 0) {
					AlbumGallery.isExists = false;
				} else {					
					int[] ids = {list_.get(0)};					
					try {
						bmp = dbHelper.getImagesByIds(context, ids, 0)[0].getBitmap();
					} catch (NullPointerException e) {
						Log.d("GalleryLoadManager", "DownloadWorker NullPointerException");
						bmp = null;
						e.printStackTrace();
					}
				}
			} else {
				ArrayList<dataObject> list = MelsavelDatabaseHelper.getAlbumImages(item.getAlbumname(), 
																					0,
																					0);
				item.setSize(list.size());
				// An album with no images has no cover, and bmp stays null.
				if (!list.isEmpty()) {
					int[] ids = {list.get(0).getId()};
					bmp = dbHelper.getImagesByIds(context, ids, 0)[0].getBitmap();
				}
			}

			if(bmp != null){
				new BitmapCropper();
				// The band is as wide as the image view and 8/23 of that tall, so a width of 460
				// gives 160.
				bmp = BitmapCropper.cropCoverBand(bmp,
						item.getImgView().getLayoutParams().width, item.getImgView()
								.getLayoutParams().width * 8 / 23);
				item.setBitmap(bmp);
				GalleryDataCache.setSize(position, item.getSize());
				GalleryDataCache.set(position, item.getBitmap());

				// メッセージを送信
				Log.v("LoadGalleyManager", "LoadComplete");
				Message msg = new Message();
				msg.obj = item;
				GalleryLoadManager.handler.sendMessage(msg);
			}
		}
	}
}
