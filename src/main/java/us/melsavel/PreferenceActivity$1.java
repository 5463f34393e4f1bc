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
		// A new instance is made per login and handed to the listener so it reads the token from
		// that same object.
		Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		facebook.authorize((Activity) activity.context,
				new String[] { "offline_access", "publish_actions",
						"user_photos" }, new PreferenceActivity$1$1(this,
						facebook));
	}
}
