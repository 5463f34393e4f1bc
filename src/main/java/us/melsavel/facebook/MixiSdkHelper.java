/*
 * Keeps one static SDK handle that the constructor builds from a client id and a setting and binds
 * to the given context. The static methods all use that handle, so an instance must be constructed
 * before any of them is called, and each new instance replaces the handle.
 */
package us.melsavel.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import jp.oblato.android.sdk.e;
import jp.oblato.android.sdk.f;

public abstract class MixiSdkHelper {
	
	protected static e mixiSdk = null;

	public MixiSdkHelper(Context context) {
		jp.oblato.android.sdk.b_2 config = new jp.oblato.android.sdk.b_2();
		config.a = "YOUR_MIXI_CLIENT_ID";
		config.b = 2;
		mixiSdk = f.a(config);
		// The cast throws ClassCastException if the context passed in is not a ContextWrapper.
		mixiSdk.a((ContextWrapper) context);
	}

	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
		  mixiSdk.a(requestCode, resultCode, data);
	}
	
	public static void authorize(Activity act) {
		mixiSdk.b(act);
	}
	
	public static boolean isAuthorized() {
		return mixiSdk.a();
	}
	
	public abstract void login();
	
}
