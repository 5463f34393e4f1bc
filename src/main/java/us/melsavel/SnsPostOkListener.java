/*
 * Handles OK on SnsPostTask's post-finished alert: it dismisses the dialog, then opens the
 * activity's complete screen.
 */
package us.melsavel;

import android.content.DialogInterface;

final class SnsPostOkListener implements DialogInterface.OnClickListener {
	final SnsPostTask task;

	SnsPostOkListener(final SnsPostTask task) {
		super();
		this.task = task;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		task.activity.openCompleteScreen();
	}
}
