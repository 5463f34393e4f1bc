/*
 * OK handler of dialog 4: records Twitter_DisConnect_GO, clears the access token held in the
 * static twitterPrefs through TwitterAuthenticator, then shows dialog 11 to report completion.
 */
package us.melsavel;

import android.content.DialogInterface;

import us.melsavel.facebook.TwitterAuthenticator;

final class TwitterDisconnectOkListener implements DialogInterface.OnClickListener {
	final PreferenceActivity activity;

	TwitterDisconnectOkListener(final PreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
        activity.tracker.trackEvent("PreferenceActivity",
				" Twitter_DisConnect_GO", null,
				2);
		TwitterAuthenticator
				.clearAccessToken(PreferenceActivity.twitterPrefs);
		activity.showDialog(11);
	}
}
