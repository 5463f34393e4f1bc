package us.melsavel;

import android.content.DialogInterface;

/**
 * Connect confirm for mixi.
 */
final class PreferenceActivity$3 implements DialogInterface.OnClickListener {
	final PreferenceActivity activity;

	PreferenceActivity$3(final PreferenceActivity val$activity) {
		activity = val$activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
        activity.tracker.trackEvent("PreferenceActivity",
				" mixi_Connect_GO", null,
				2);
		// mixiHelper is non-null here because onItemClick sets it before showing this dialog.
		activity.mixiHelper.login();
	}

}
