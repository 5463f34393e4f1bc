package us.melsavel;

import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Result listener for the Facebook login dialog, bound to the same Facebook instance that ran
 * authorize.
 */
final class PreferenceActivity$1$1 implements
		Facebook.DialogListener {

	private final Facebook facebook;

	final PreferenceActivity$1 sharer;

	PreferenceActivity$1$1(final PreferenceActivity$1 this$1, final Facebook val$facebook) {
		sharer = this$1;
		facebook = val$facebook;
	}

	@Override
	public final void onCancel() {
		Toast.makeText(sharer.activity.context, "Cancel!",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onComplete(Bundle values) {
		// Token and expiry are saved only when a token exists. Otherwise completion is silent,
		// with no toast.
		if (this.facebook.getAccessToken() != null) {
			// Writes through the static prefs, so PreferenceActivity.onCreate must already have
			// set them.
			PreferenceActivity$1.saveFBToken(PreferenceActivity.facebookPrefs,
					this.facebook.getAccessToken(),
					this.facebook.getAccessExpires());
			Toast.makeText(sharer.activity.context, "Complete!",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onError(DialogError e) {
		Toast.makeText(sharer.activity.context, "Error!",
				Toast.LENGTH_SHORT).show();
		e.printStackTrace();
	}

	@Override
	public final void onFacebookError(FacebookError e) {
		Toast.makeText(sharer.activity.context, "FacebookError!",
				Toast.LENGTH_SHORT).show();
		e.printStackTrace();
	}

}
