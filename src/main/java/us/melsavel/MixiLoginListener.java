/*
 * Passed into mixiSdk.a by PreferenceMixiHelper.login with that helper as owner; all four
 * overrides have empty bodies, so none of them acts.
 */
package us.melsavel;

import android.os.Bundle;

final class MixiLoginListener implements jp.oblato.android.sdk.a_2 {

	final PreferenceMixiHelper owner;

	MixiLoginListener(final PreferenceMixiHelper owner) {
		this.owner = owner;
	}

	@Override
	public final void a() {

	}

	@Override
	public final void a(Bundle bundle) {

	}

	@Override
	public final void a(jp.oblato.android.sdk.d info) {

	}

	@Override
	public final void b(jp.oblato.android.sdk.d info) {

	}
}
