/*
 * OK handler of dialog 6: records the mixi_DisConnect event, then calls mixiHelper.authorize with
 * the activity's context cast to Activity; mixiHelper comes from onItemClick.
 */
package us.melsavel;

import android.app.Activity;
import android.content.DialogInterface;

final class MixiDisconnectOkListener implements DialogInterface.OnClickListener {
	final PreferenceActivity activity;

	MixiDisconnectOkListener(final PreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
        activity.tracker.trackEvent("PreferenceActivity",
				" mixi_DisConnect", null,
				2);
		activity.mixiHelper
				.authorize((Activity) activity.context);
	}
}
