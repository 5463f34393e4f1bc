/*
 * Loads list-row images asynchronously: doDownloadBitmap queues a request, five DownloadWorker
 * threads started when the class first loads consume the queue, and the handler applies results.
 * The handler is built in the static initializer, so it binds to the looper of the thread that
 * first touches this class.
 */
package us.melsavel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LoadBitmapManager {
	
    private final static int THREAD_MAX_NUM = 5;
    
    /**
     * Unbounded, so offer never rejects an item and queued requests are not dropped.
     */
    static BlockingQueue<LoadBitmapItem> downloadQueue = new LinkedBlockingQueue<LoadBitmapItem>();
    
    static Handler handler;
    
    
    static {
        for(int i = 0; i < THREAD_MAX_NUM; i++)
            new Thread(new DownloadWorker()).start();
        
        handler = new Handler()
        {
            public final void handleMessage(Message message)
            {
            	LoadBitmapItem item = (LoadBitmapItem) message.obj;
            	// A result is applied only while the view's tag still equals the requested
            	// position, so a recycled view now showing another row ignores the stale bitmap;
            	// the tag must be an Integer.
            	if( (Integer)item.getImgView().getTag() == item.getPosition() && item.getBitmap() != null)
            	{
            		ImageHeightAdjuster.adjustHeight(item.getImgView(), item.getBitmap());
            		item.getImgView().setImageBitmap(item.getBitmap());
            		item.getImgView().setScaleType(ImageView.ScaleType.FIT_CENTER);
                    Log.v("LoadBitmapManager", "setImageBitmap");
            	}
            }
        };
    }
    public static void doDownloadBitmap(Context context,ImageView img,int pos,String url) {
    	LoadBitmapItem item = new LoadBitmapItem();
    	item.setContext(context);
    	item.setImgView(img);
    	item.setPosition(pos);
    	item.setUrl(url);
        downloadQueue.offer(item);
    }
    
}
