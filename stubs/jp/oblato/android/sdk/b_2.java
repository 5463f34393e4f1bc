// Stand-in for the mixi Graph API SDK (a sign-in service, not served), under the names the app
// calls: its configuration, a = client id, b = the API selector.
package jp.oblato.android.sdk;

public class b_2 {
	public String a;
	public int b;
}
