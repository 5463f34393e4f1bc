/*
 * Saves the decorated page. onCreateLoader hides item borders, the movable menu, draw_mode and the
 * chrome, refreshes the layers and returns a BusyWaitLoader. onLoadFinished then calls
 * DecoHelper.saveDecoratedImage on the background and allLayer. A result of -1 shows the
 * cannot-save dialog; any other id clears the drawing and edit history, removes the stored "deco"
 * state, finishes this activity and opens DecoPagePrevActivity with that id. The progress dialog
 * is dismissed when loading finishes or resets.
 */
package us.melsavel.draw;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;

import us.melsavel.DecoHelper;
import us.melsavel.DecoPagePrevActivity;
import us.melsavel.task.BusyWaitLoader;

final class SaveLoaderCallbacks implements LoaderManager.LoaderCallbacks<Integer> {
    final DrawPageActivity activity;

    /**
     * Id returned by saveDecoratedImage; it stays -1 until a save succeeds, and -1 is also the
     * failure value checked below.
     */
    private int savedId;

    SaveLoaderCallbacks(DrawPageActivity activityRef) {
        activity = activityRef;
        savedId = -1;
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        DrawPageActivity.tracker.trackEvent(activity.logTag,  // Category
                "SAVE_OK",  // Action
                null,  // Label
                1);  // Value
        // Every child of drawLayer is cast to MaterialView; borders are turned off so they are not
        // drawn when the layers are saved.
        for (int i=0; i<activity.drawLayer.getChildCount();i++) {
            ((MaterialView) activity.drawLayer.getChildAt(i)).showBorder = false;
            activity.drawLayer.getChildAt(i).invalidate();
        }
        DrawPageActivity.updateMovableMenu(activity, null, false);
        if(activity.draw_mode!=null) activity.draw_mode.setVisibility(View.GONE);
        activity.hideChrome();

        activity.drawSpace.invalidate();
        DrawPageActivity.backgroundView.invalidate();
        // The drawing cache is dropped and the views invalidated, so the next render reflects the
        // hidden borders and chrome.
        activity.allLayer.destroyDrawingCache();
        activity.allLayer.invalidate();
        Log.d("DecoPage.java", "saveLoader onCreateLoader()");
        return new BusyWaitLoader(activity.getApplicationContext(), DrawPageActivity.backgroundView,               //背景画像
                DrawPageActivity.canvasWidth, DrawPageActivity.canvasHeight, activity.allLayer);
    }

    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer data) {
        // Destroying the loader lets a later save start a new loader with the same id.
        activity.getSupportLoaderManager().destroyLoader(loader.getId());
        savedId = DecoHelper.saveDecoratedImage(activity.getApplicationContext(),
                DrawPageActivity.backgroundView,               //背景画像
                DrawPageActivity.canvasWidth, DrawPageActivity.canvasHeight, activity.allLayer);
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        if(savedId==-1) {
            DrawPageActivity.showCannotSaveDialog(activity);
        } else {
            activity.clearDrawing();

            if(activity.editHistory!=null) {
                activity.editHistory.clearHistory();
            }

            // commit writes the removal synchronously, before the activity finishes.
            SharedPreferences.Editor editor = activity.historyPrefs.edit();
            editor.remove("deco");
            editor.commit();
            activity.finish();
            Intent intent = new Intent();
            Log.v("setBitmap_id", String.valueOf(data));
            intent.putExtra("id", savedId);
            intent.putExtra("stack", "DecoPage");
            // The preview is started with NEW_TASK and CLEAR_TOP; the intent carries the saved id
            // under "id" and "DecoPage" under "stack".
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(activity, DecoPagePrevActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * A reset only dismisses the progress dialog; nothing is saved.
     */
    @Override
    public void onLoaderReset(Loader<Integer> loader) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }
}
