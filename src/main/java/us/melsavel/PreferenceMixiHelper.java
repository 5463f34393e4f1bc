/*
 * Binds MixiSdkHelper to PreferenceActivity; login passes the activity, the strings r_profile and
 * w_voice, and a new MixiLoginListener to mixiSdk.a.
 */
package us.melsavel;

import android.app.Activity;
import android.content.Context;

import us.melsavel.facebook.MixiSdkHelper;

final class PreferenceMixiHelper extends MixiSdkHelper {
	final PreferenceActivity activity;

	PreferenceMixiHelper(final PreferenceActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final void login() {
		mixiSdk.a((Activity) activity.context, new String[] {
				"r_profile", "w_voice" },
				new MixiLoginListener(this));
	}
}
