/*
 * OK handler of dialog 1: records FB_Connect_GO, then calls facebookHelper.facebookLogin, which
 * authorizes the activity's shared Facebook client.
 */
package us.melsavel;

import android.content.DialogInterface;

final class FacebookConnectOkListener implements DialogInterface.OnClickListener {
	final PreferenceActivity activity;

	FacebookConnectOkListener(final PreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
        activity.tracker.trackEvent("PreferenceActivity",
				" FB_Connect_GO", null,
				2);
		activity.facebookHelper.facebookLogin();
	}
}
