/*
 * OK handler of dialog 11, shown after a Facebook or Twitter disconnect; it only records the
 * DisConnect_Complete analytics event with value 2.
 */
package us.melsavel;

import android.content.DialogInterface;

final class DisconnectCompleteListener implements DialogInterface.OnClickListener {
	final PreferenceActivity activity;

	DisconnectCompleteListener(final PreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
        activity.tracker.trackEvent("PreferenceActivity",
				" DisConnect_Complete", null,
				2);
	}
}
