/*
 * Runs forever as one of the background consumers of LoadBitmapManager's shared queue. For each
 * item it reads a bitmap for the id in the item's url field, scaled to the target ImageView's
 * current width and height, caches it by list position, stores it on the item and posts the item
 * to LoadBitmapManager's handler so the view is updated on that handler's thread.
 */
package us.melsavel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import us.melsavel.MelsavelDatabaseHelper;
import us.melsavel.timeline.ImageCache;

final class DownloadWorker implements Runnable {
	DownloadWorker() {
	}

	
	
	@Override
	public final void run() {
		while (true) {
			LoadBitmapItem item;
			try{
				// take blocks until an item is queued; an interruption or other failure is logged
				// and the loop waits again.
				item = LoadBitmapManager.downloadQueue.take();
			}catch (Exception e) {
				Log.e("ERROR", "", e);
				continue;
			}
			
            Context context = item.getContext();
            MelsavelDatabaseHelper database = MelsavelDatabaseHelper.getInstance(context);
            // The url string is parsed as a decimal integer image id.
            int strid[] = {Integer.valueOf(item.getUrl())};
            try{
	            Bitmap bmp = database.getScaledImagesByIds(context,strid,item.getImgView().getWidth(),item.getImgView().getHeight())[0].getBitmap();
	            ImageCache.set(item.getPosition(),bmp);
	
	            // ビットマップ内容書き込み
	            item.setBitmap(bmp);
	            Log.v("LoadBitmapManager", "LoadComplete");
	            
	            // 完了通知生成
	            Message msg = new Message();
	            msg.obj = item;
	
	            // Handler経由で完了通知
	            LoadBitmapManager.handler.sendMessage(msg);
            }
            catch (NullPointerException e) {
				Log.v("LoadBitmapManager", "DownloadWorker NullPointerException");
			}
		}
	}
}
