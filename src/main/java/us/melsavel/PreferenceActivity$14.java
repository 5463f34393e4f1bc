package us.melsavel;

import android.content.DialogInterface;

/**
 * Cancel button: it only records the event. The AlertDialog dismisses itself.
 */
final class PreferenceActivity$14 implements DialogInterface.OnClickListener {
	final PreferenceActivity activity;

	PreferenceActivity$14(final PreferenceActivity val$activity) {
		activity = val$activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
        activity.tracker.trackEvent("PreferenceActivity",
				" Twitter_Connect_Cancel", null,
				2);
	}
}
