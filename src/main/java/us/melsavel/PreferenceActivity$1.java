package us.melsavel;

import android.app.Activity;

import com.facebook.android.Facebook;

import us.melsavel.facebook.FacebookSharer;

/**
 * Sharer whose login runs from the activity's context.
 */
final class PreferenceActivity$1 extends FacebookSharer {
	final PreferenceActivity activity;

	PreferenceActivity$1(final PreferenceActivity val$activity) {
		activity = val$activity;
	}

	@Override
	public final void facebookLogin() {
		// The activity's own instance logs in, so onActivityResult hands the single sign-on result
		// to the object that asked, and the listener reads the token from it.
		Facebook facebook = activity.facebook;
		facebook.authorize((Activity) activity.context,
				new String[] { "offline_access", "publish_actions",
						"user_photos" }, new PreferenceActivity$1$1(this,
						facebook));
	}
}
