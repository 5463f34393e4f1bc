/*
 * Cancel handler of dialog 4, the Twitter disconnect question; it only records
 * Twitter_DisConnect_Cancel with value 2, leaving the stored token in twitterPrefs.
 */
package us.melsavel;

import android.content.DialogInterface;

final class TwitterDisconnectCancelListener implements DialogInterface.OnClickListener {
	final PreferenceActivity activity;

	TwitterDisconnectCancelListener(final PreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
        activity.tracker.trackEvent("PreferenceActivity",
				" Twitter_DisConnect_Cancel", null,
				2);
	}
}
