package us.melsavel;

import android.content.DialogInterface;

/**
 * Cancel button: it only records the event. The AlertDialog dismisses itself.
 */
final class PreferenceActivity$4 implements DialogInterface.OnClickListener {
	final PreferenceActivity activity;

	PreferenceActivity$4(final PreferenceActivity val$activity) {
		activity = val$activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
        activity.tracker.trackEvent("PreferenceActivity",
				" mixi_Connect_Cancel", null,
				2);
	}
}
