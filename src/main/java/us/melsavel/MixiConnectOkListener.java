/*
 * OK handler of dialog 5: records mixi_Connect_GO, then calls login on mixiHelper, which
 * onItemClick assigns just before showing this dialog.
 */
package us.melsavel;

import android.content.DialogInterface;

final class MixiConnectOkListener implements DialogInterface.OnClickListener {
	final PreferenceActivity activity;

	MixiConnectOkListener(final PreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
        activity.tracker.trackEvent("PreferenceActivity",
				" mixi_Connect_GO", null,
				2);
		activity.mixiHelper.login();
	}

}
