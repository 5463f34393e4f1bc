// Stand-in for the mixi Graph API SDK (a sign-in service, not served): the container factory.
package jp.oblato.android.sdk;

public class f {
	public static e a(b_2 config) {
		return new e(config);
	}
}
