/*
 * Runs a fixed pool of five worker threads that take LoadGalleryItem jobs from one shared
 * unbounded queue, plus a Handler that shows their results. doDownloadBitmap packs a row's views,
 * album and position into a job and queues it; the workers post finished jobs back through
 * handler.
 */
package us.melsavel.gallery;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 画像ロード
 */ 
public class GalleryLoadManager {
	// スレッド数
	private static final int THREAD_MAX_NUM = 5;

	// ダウンロードキュー
	static BlockingQueue<LoadGalleryItem> downloadQueue = new LinkedBlockingQueue<LoadGalleryItem>();

	// ハンドラ
	static Handler handler;

	/*
	 * スレッド・プールの作成
	 */
	static {
		// スレッドを初期化（スレッド起動）
		for (int i = 0; i < GalleryLoadManager.THREAD_MAX_NUM; i++) {
			GalleryImageWorker worker = new GalleryImageWorker();
			Thread thread = new Thread(worker);
			thread.start();
		}

		// ハンドラー生成
		GalleryLoadManager.handler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				LoadGalleryItem item = (LoadGalleryItem) msg.obj;
				if (((Integer) item.getImgView().getTag()).intValue() == item
						.getPosition() && item.getBitmap() != null) {
					item.getImgView().setImageBitmap(item.getBitmap());
					item.getImgView().setVisibility(View.VISIBLE);
					item.getSum().setText(String.valueOf(item.getSize()));
					Log.v("LoadBitmapManager", "setImageBitmap");
				} 
			}
		};
	}

	/**
	 * 画像をスレッド・プールを使って描画準備
	 */
	public static void doDownloadBitmap(Context context, ImageView img,
			TextView sum, String album, int position) {
		// キューに投入
		LoadGalleryItem item = new LoadGalleryItem();
		item.setContext(context);
		item.setImgView(img);
		item.setPosition(position);
		item.setSum(sum);
		item.setAlbumname(album);
		GalleryLoadManager.downloadQueue.offer(item);
	}
}
