package us.melsavel;

import android.content.DialogInterface;
import android.widget.Toast;

import twitter4j.TwitterException;

final class TwitterConnectOkListener implements DialogInterface.OnClickListener {
	final PreferenceActivity activity;

	TwitterConnectOkListener(final PreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
        activity.tracker.trackEvent("PreferenceActivity",
				" Twitter_Connect_GO", null,
				2);
		try {
			activity.twitterHelper
					.startAuthorization(activity,
							"oauth://melsavel.preference");

		} catch (TwitterException e) {
			// A TwitterException at startup becomes the twittertokenerror toast instead of
			// propagating out of the click handler.
			Toast.makeText(
					activity.getApplicationContext(),
					activity.getResources().getString(
							R.string.twittertokenerror),
					Toast.LENGTH_SHORT).show();
		}
	}
}
