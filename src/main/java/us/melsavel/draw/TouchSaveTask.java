/*
 * Records a TOUCH history entry for the selected view after a finger lifts, then saves the edit
 * state. Construction raises the static touchCount, and onPostExecute or onCancel lowers it. The
 * activity's shared progress dialog closes only when the count returns to zero, so it stays up
 * while overlapping tasks are still running. doInBackground compares the view's current image
 * matrix with the matrix stored in its last TOUCH entry and adds an entry only when they differ or
 * when no earlier entry exists.
 */
package us.melsavel.draw;

import android.content.DialogInterface;
import android.graphics.Matrix;
import android.os.AsyncTask;

import us.melsavel.ActionInfo;
import us.melsavel.ActionType;

final class TouchSaveTask extends AsyncTask<Object, Object, Object> implements DialogInterface.OnCancelListener {
    final DrawPageActivity activity;

    public TouchSaveTask(DrawPageActivity activity) {
        super();
        this.activity = activity;
        DrawPageActivity.touchCount++;
    }
    
    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // A finger lifted with nothing selected has no matrix to record.
        if (activity.selectedView == null) {
            return true;
        }
        // Searches back from the current action index for the latest TOUCH entry carrying this
        // view's id.
        ActionInfo oldItem = activity.editHistory.findPreviousEntry(activity.historyManager.actionIndex, activity.selectedView.getId(), ActionType.TOUCH.toString(), false);
        PageTarget target = DrawPageActivity.itemOf(activity, activity.selectedView);
        if ( activity.selectedView != null && oldItem != null ) {
            float[] oldValues = new float[9];
            float[] newValues = new float[9];
            // With an earlier entry whose tag holds no matrix, nothing is recorded.
            if ( oldItem.tag != null ) {
                ((Matrix)oldItem.tag).getValues(oldValues);
                activity.selectedView.getImageMatrix().getValues(newValues);
                // A change in any one of the nine values, such as the x translation alone, adds
                // exactly one entry; identical matrices add nothing.
                for ( int i=0; i<9; i++ ) {
                    if ( oldValues[i] != newValues[i] ) {
                        activity.historyManager.addAction(target.page, target.filter, target.view, activity.items.indexOf(target), ActionType.TOUCH, (target.view).getImageMatrix());
                        break;
                    }
                }
            }
        } else {
            // With no earlier TOUCH entry for this view, the touch is always recorded.
            activity.historyManager.addAction(target.page, target.filter, target.view, activity.items.indexOf(target), ActionType.TOUCH, (target.view).getImageMatrix());
        }
        
        return true;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        DrawPageActivity.touchCount--;
        DrawPageActivity.touchReleased = false;
        if (activity.progressDialog != null) {
            if (DrawPageActivity.touchCount == 0) {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            }
        }
    }

    @Override
    protected final void onPostExecute(Object background) {
        super.onPostExecute((Boolean)background);
        // The state is saved whether or not a new entry was added.
        activity.saveEditState();
        DrawPageActivity.touchCount--;
        DrawPageActivity.touchReleased = false;
        // プログレスダイアログを消します。
        if (activity.progressDialog != null) {
            if (DrawPageActivity.touchCount == 0) {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            }
        }
    }
}
