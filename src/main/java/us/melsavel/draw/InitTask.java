/*
 * Restores a saved editing session; the background step only calls the activity's waitBriefly, and
 * the rest runs afterwards on the UI thread. onPostExecute resets photoPath from the first history
 * entry, replays redo, hides every selection border and closes the activity's progress dialog,
 * which onCancel also closes.
 */
package us.melsavel.draw;

import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * プログレスダイアログを出したあとに順番に編集を復元します
 */
final class InitTask extends AsyncTask<Object, Object, Object> implements DialogInterface.OnCancelListener {
    final DrawPageActivity activity;
    private int pageCount;

    public InitTask(DrawPageActivity activity, int pageCount) {
        super();
        this.activity = activity;
        this.pageCount = pageCount;
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        activity.waitBriefly();
        return true;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }

    @Override
    protected final void onPostExecute(Object e) {
        super.onPostExecute((Boolean)e);

        activity.photoPath = activity.editHistory.getEntry(0).path;

        // 順番にページを組み立てます
        for (int i = activity.historyManager.actionIndex; i < pageCount; i++) {
            // The loop starts from actionIndex as read once, so redo runs pageCount minus that
            // index times, and not at all if the index already reaches pageCount.
            activity.redo();
        }
        
        // 最初は未選択モードです
        for (int i = 0; i < activity.drawLayer.getChildCount(); i++) {
            ((MaterialView) activity.drawLayer.getChildAt(i)).showBorder = false;
            // Each child of drawLayer is cast to MaterialView just above, so the layer must hold
            // only such views.
            activity.drawLayer.getChildAt(i).invalidate();
        }

        // プログレスダイアログを消します。
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }
}
