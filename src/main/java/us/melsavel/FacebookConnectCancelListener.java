/*
 * Cancel handler of dialog 1, the Facebook connect question; it only records FB_Connect_Cancel
 * with value 2 and starts no login.
 */
package us.melsavel;

import android.content.DialogInterface;

final class FacebookConnectCancelListener implements DialogInterface.OnClickListener {
	final PreferenceActivity activity;

	FacebookConnectCancelListener(final PreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
        activity.tracker.trackEvent("PreferenceActivity",
				" FB_Connect_Cancel", null,
				2);
	}
}
