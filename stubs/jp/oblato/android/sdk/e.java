// Stand-in for the mixi Graph API SDK (a sign-in service, not served): the container that holds the
// login, kept in the app's preferences as the SDK keeps its token. a(Activity, scopes, listener)
// signs in at once, b(Activity) signs out, a() tells which.
package jp.oblato.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class e {

	private final b_2 config;
	private SharedPreferences login;

	e(b_2 config) {
		this.config = config;
	}

	public boolean a(ContextWrapper context) {
		login = context.getSharedPreferences("mixi_" + config.a, Context.MODE_PRIVATE);
		return config.a != null;
	}

	public boolean a(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public boolean a() {
		return login != null && login.getBoolean("authorized", false);
	}

	public void b(Activity activity) {
		login.edit().putBoolean("authorized", false).commit();
	}

	public void a(Activity activity, String[] scopes, a_2 listener) {
		login.edit().putBoolean("authorized", true).commit();
		Bundle values = new Bundle();
		values.putStringArray("scope", scopes);
		listener.a(values);
	}
}
