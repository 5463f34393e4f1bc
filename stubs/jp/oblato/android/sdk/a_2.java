// Stand-in for the mixi Graph API SDK (a sign-in service, not served): the login callback,
// a() cancelled, a(Bundle) completed, a(d) error, b(d) fatal.
package jp.oblato.android.sdk;

import android.os.Bundle;

public interface a_2 {
	void a();

	void a(Bundle values);

	void a(d error);

	void b(d error);
}
