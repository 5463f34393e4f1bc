// Stand-in for the mixi Graph API SDK (a sign-in service, not served): the container that holds the
// login. a(Activity, scopes, listener) signs in at once, b(Activity) signs out, a() tells which.
package jp.oblato.android.sdk;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

public class e {

	private final b_2 config;
	private boolean authorized;

	e(b_2 config) {
		this.config = config;
	}

	public boolean a(ContextWrapper context) {
		return config.a != null;
	}

	public boolean a(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public boolean a() {
		return authorized;
	}

	public void b(Activity activity) {
		authorized = false;
	}

	public void a(Activity activity, String[] scopes, a_2 listener) {
		authorized = true;
		Bundle values = new Bundle();
		values.putStringArray("scope", scopes);
		listener.a(values);
	}
}
