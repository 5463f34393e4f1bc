/*
 * OK handler of dialog 2: records FB_DisConnect_GO, has FacebookSharer.disconnect act on the
 * static facebookPrefs, then shows dialog 11 to report the disconnect as complete.
 */
package us.melsavel;

import android.content.DialogInterface;

import us.melsavel.facebook.FacebookSharer;

final class FacebookDisconnectOkListener implements DialogInterface.OnClickListener {
	final PreferenceActivity activity;

	FacebookDisconnectOkListener(final PreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
        activity.tracker.trackEvent("PreferenceActivity",
				" FB_DisConnect_GO", null,
				2);
		FacebookSharer
				.disconnect(PreferenceActivity.facebookPrefs);
		activity.showDialog(11);
	}

}
