package us.melsavel;

import android.app.Activity;
import android.content.Context;

import us.melsavel.facebook.MixiSdkHelper;

/**
 * Helper whose login uses the activity's context and requests the scopes below.
 */
final class PreferenceActivity$8 extends MixiSdkHelper {
	final PreferenceActivity activity;

	PreferenceActivity$8(final PreferenceActivity val$activity, Context context) {
		super(context);
		activity = val$activity;
	}

	@Override
	public final void login() {
		// mixiSdk is inherited from MixiSdkHelper. The cast holds because context is the activity
		// itself.
		mixiSdk.a((Activity) activity.context, new String[] {
				"r_profile", "w_voice" },
				new PreferenceActivity$8$1(this));
	}
}
