/*
 * Handles the outcome of the authorize call made in PreferenceFacebookSharer.facebookLogin,
 * showing a short toast on the activity's context for each result. Cancel and the two error
 * callbacks only toast, the errors also printing their stack trace. Completion saves the shared
 * client's access token and expiry into facebookPrefs through saveFBToken.
 */
package us.melsavel;

import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

final class FacebookLoginListener implements
		Facebook.DialogListener {

	private final Facebook facebook;

	final PreferenceFacebookSharer sharer;

	FacebookLoginListener(final PreferenceFacebookSharer sharer, final Facebook facebook) {
		this.sharer = sharer;
		this.facebook = facebook;
	}

	@Override
	public final void onCancel() {
		Toast.makeText(sharer.activity.context, "Cancel!",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onComplete(Bundle values) {
		// A completion with no token saves nothing and shows no toast.
		if (this.facebook.getAccessToken() != null) {
			PreferenceFacebookSharer.saveFBToken(PreferenceActivity.facebookPrefs,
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
