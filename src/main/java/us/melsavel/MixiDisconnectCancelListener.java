/*
 * Cancel handler of dialog 6, the mixi disconnect question; it only records mixi_DisConnect_Cancel
 * with value 2 and changes nothing else.
 */
package us.melsavel;

import android.content.DialogInterface;

final class MixiDisconnectCancelListener implements DialogInterface.OnClickListener {
	final PreferenceActivity activity;

	MixiDisconnectCancelListener(final PreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
        activity.tracker.trackEvent("PreferenceActivity",
				" mixi_DisConnect_Cancel", null,
				2);
	}
}
