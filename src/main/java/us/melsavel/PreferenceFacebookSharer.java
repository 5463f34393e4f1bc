package us.melsavel;

import android.app.Activity;

import com.facebook.android.Facebook;

import us.melsavel.facebook.FacebookSharer;

/**
 * Sharer whose login runs from the activity's context.
 */
final class PreferenceFacebookSharer extends FacebookSharer {
	final PreferenceActivity activity;

	PreferenceFacebookSharer(final PreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void facebookLogin() {
		// The activity's own instance logs in, so onActivityResult hands the single sign-on result
		// to the object that asked, and the listener reads the token from it.
		Facebook facebook = activity.facebook;
		facebook.authorize((Activity) activity.context,
				new String[] { "offline_access", "publish_actions",
						"user_photos" }, new FacebookLoginListener(this,
						facebook));
	}
}
