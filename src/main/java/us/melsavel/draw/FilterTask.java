/*
 * Runs one image filter off the UI thread while a spinner dialog is shown, then swaps the result
 * into the target ImageView. onPreExecute builds and shows the dialog, doInBackground calls
 * applyFilter, and onPostExecute closes the activity's filter menu and the dialog. applyFilter
 * leaves its output in the bitmap field, which the background thread writes and onPostExecute
 * reads afterwards. It reports an out-of-memory failure as false, so the UI side shows the
 * activity's warning instead of swapping images.
 */
package us.melsavel.draw;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

/**
 * 画像にフィルターを適用するタスク
 */
public final class FilterTask extends AsyncTask<Object, Object, Object> {
    final DrawPageActivity activity;
    private Context context = null;
    private ProgressDialog progressDialog = null;
    private Bitmap bitmap;
    private String title;
    private String message;
    private String filter;
    private ImageView iv;

    /**
     * @param context コンテキスト
     * @param title タイトル
     * @param message メッセージ
     * @param filter フィルター
     * @param iv イメージビュー
     */
    public FilterTask(DrawPageActivity activity, Context context, String title, String message, String filter, ImageView iv) {
        super();
        this.activity = activity;
        this.context = context;
        this.title = title;
        this.message = message;
        this.filter = filter;
        this.iv = iv;
        Log.d("FilterTask", "filter start ivID" + iv.getId());
    }

    /**
     * 色調整を実行します
     */
    private Boolean applyFilter()
    {
        Boolean result = true;
        try {
            // The source comes through loadBitmap from the filter value of the view's PageTarget,
            // not from the bitmap currently on screen.
            Bitmap rawBitmap = DrawPageActivity.loadBitmap(DrawPageActivity.itemOf(activity, iv).filter);
            // Strings are matched exactly; "nothing" and any other unmatched value fall to the
            // last branch and keep the loaded image unchanged.
            if ( filter.equals("sepia") ) {
                bitmap = DrawPageActivity.applySepia(rawBitmap);
            } else if ( filter.equals("poster") ) {
                bitmap = DrawPageActivity.adjustColorBalance(rawBitmap);
            } else if ( filter.equals("grayup") ) {
                bitmap = DrawPageActivity.grayContrast(rawBitmap);
            } else if ( filter.equals("contrast") ) {
                bitmap = DrawPageActivity.toneBoost(rawBitmap);
            } else if ( filter.equals("gamma") ) {
                bitmap = DrawPageActivity.applyGamma(rawBitmap);
            } else {// nothing
                bitmap = rawBitmap;
            }
            // For "nothing" the result is the loaded bitmap itself, so recycling happens only when
            // a filter returned a different object.
            if ( bitmap != rawBitmap ) {// 新しい写真が作られたので元の写真は消します
            	rawBitmap.recycle();
            }
            System.gc();
        } catch (java.lang.OutOfMemoryError e) {
        	// Only OutOfMemoryError is caught; false makes onPostExecute show the activity's
        	// out-of-memory message.
        	result = false;
        }

        return result;
    }

    @Override
    protected final void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.show();
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return applyFilter();
    }

    @Override
    protected final void onPostExecute(Object b) {
		// The filter menu is closed and cleared whether or not the filter succeeded.
		if ( activity.filterMenu != null ) {
            // メニューを終わらせます
            activity.filterMenu.dismiss();
            DrawPageActivity.clearFilterMenu(activity);
        }
    	if ( (Boolean)b ) {
            // フィルター用の画像を差し替えします
            if ( iv.getDrawable() != null ) {
                Bitmap unnecessaryBitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
                // The old bitmap is recycled only if it is a different object from the new result
                // and not already recycled; recycling the result itself would leave the view
                // drawing a dead bitmap.
                if (unnecessaryBitmap != null && bitmap != unnecessaryBitmap && !unnecessaryBitmap.isRecycled()) {
                	unnecessaryBitmap.recycle();
                }
            }
			iv.setImageBitmap(bitmap);
			iv.invalidate();
			progressDialog.dismiss();// ダイアログは自動で止まらないので
    	} else {
			progressDialog.dismiss();// ダイアログは自動で止まらないので
    		activity.showOutOfMemory();
    	}
    }
}
