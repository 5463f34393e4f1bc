/*
 * Dialog button listener that only dismisses the dialog; neither the stored activity nor the
 * clicked button index is used.
 */
package us.melsavel.draw;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final DrawPageActivity activity;

    DismissDialogListener(DrawPageActivity activityRef) {
        activity = activityRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
