package us.melsavel;

import android.content.DialogInterface;

/**
 * Completion dialog OK: it only records the event. The AlertDialog dismisses itself.
 */
final class PreferenceActivity$7 implements DialogInterface.OnClickListener {
	final PreferenceActivity activity;

	PreferenceActivity$7(final PreferenceActivity val$activity) {
		activity = val$activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
        activity.tracker.trackEvent("PreferenceActivity",
				" DisConnect_Complete", null,
				2);
	}
}
