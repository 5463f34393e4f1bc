/*
 * Drives the settings list in PreferenceActivity and the settings popup on MenuActivity. A row or
 * popup entry is clicked, settle() lets the work finish, and ok() confirms the dialog that opens.
 * The tests then check the Facebook and Twitter SharedPreferences, the intents that were started,
 * or MixiSdkHelper's state. Twitter sign-in opens the server's authenticate page; browse() turns
 * that page into the oauth callback intent, which is launched back into PreferenceActivity. The
 * last test passes a Bundle through RemoteAuthenticatorStub both directly and over a Binder.
 */
package us.melsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.ListView;
import android.widget.TextView;

import jp.oblato.android.RemoteAuthenticator;
import jp.oblato.android.RemoteAuthenticatorStub;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import us.melsavel.facebook.MixiSdkHelper;
import us.melsavel.tolot.TolotActivity;

/** The settings list and popup: Facebook, Twitter, mixi, the policy texts, the photo book. */
public class SettingsTest extends Host {

	/**
	 * Confirms the most recently shown AlertDialog, so it must follow a click that opened one;
	 * otherwise it presses an older dialog's button or fails on null.
	 */
	private static void ok() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/**
	 * Clicks the laid-out row at that position, with the position also as the id. Rows used here:
	 * 0 Facebook, 1 Twitter, 2 photo book, 3 terms, 4 privacy policy.
	 */
	private static void row(PreferenceActivity settings, int position) throws Exception {
		ListView list = (ListView) settings.findViewById(R.id.prefList);
		list.performItemClick(list.getChildAt(position), position, position);
		settle();
	}

	/**
	 * Mode 0 is private mode. These are the same preference files the app's services write to.
	 */
	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	@Test
	public void facebookConnectsAndDisconnectsFromTheList() throws Exception {
		PreferenceActivity settings = launch(PreferenceActivity.class);
		row(settings, 0);
		ok();
		assertNotNull(prefs(AppConstants.facebookService).getString("access_token", null));

		// The same row toggles: once connected, it asks the disconnect question instead of
		// connecting again.
		row(settings, 0);
		assertEquals(settings.getString(R.string.disconnect_facebook_question),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ok();
		assertNull(prefs(AppConstants.facebookService).getString("access_token", null));
		assertEquals(settings.getString(R.string.disconnect_complete),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void twitterSignsInThroughTheBrowserAndSignsOut() throws Exception {
		PreferenceActivity settings = launch(PreferenceActivity.class);
		row(settings, 1);
		ok();
		Intent page = shadowOf(settings).getNextStartedActivity();
		// The sign-in page is on the test server's address; browse then plays the browser and
		// returns the redirect it ends with.
		assertTrue(page.getDataString().startsWith(AppConstants.serverAddress + "/oauth/authenticate"));
		Intent callback = browse(page);
		assertEquals(PreferenceActivity.class.getName(), callback.getComponent().getClassName());
		assertTrue(callback.getDataString().startsWith("oauth://melsavel.preference"));
		launch(callback);
		String token = prefs(AppConstants.twitterService).getString("twitter_oauth_token", null);
		// The stored token is the one the server issued at the callback.
		assertTrue(token.startsWith("1-"));

		PreferenceActivity again = launch(PreferenceActivity.class);
		row(again, 1);
		ok();
		assertNull(prefs(AppConstants.twitterService).getString("twitter_oauth_token", null));
	}

	@Test
	public void aRefusedVerifierStoresNoToken() throws Exception {
		PreferenceActivity settings = launch(PreferenceActivity.class);
		row(settings, 1);
		ok();
		Intent callback = browse(shadowOf(settings).getNextStartedActivity());
		// Only the oauth_verifier value is replaced by "guess", and the rest of the callback is
		// kept; when it is relaunched, no token may be stored.
		Uri forged = Uri.parse(callback.getDataString().replaceAll("oauth_verifier=[^&]*", "oauth_verifier=guess"));
		launch(new Intent(callback).setData(forged));
		assertNull(prefs(AppConstants.twitterService).getString("twitter_oauth_token", null));
	}

	@Test
	public void rowsOpenThePhotoBookAndThePolicyTexts() throws Exception {
		PreferenceActivity settings = launch(PreferenceActivity.class);
		row(settings, 2);
		assertEquals(TolotActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		row(settings, 3);
		Intent terms = shadowOf(settings).getNextStartedActivity();
		row(settings, 4);
		Intent privacy = shadowOf(settings).getNextStartedActivity();

		// Terms and privacy open the same text activity; only the string shown in R.id.accept
		// differs.
		accptable_use_poricy text = launch(terms);
		assertEquals(text.getString(R.string.user_poricy), ((TextView) text.findViewById(R.id.accept)).getText().toString());
		text = launch(privacy);
		assertEquals(text.getString(R.string.privacy_policy), ((TextView) text.findViewById(R.id.accept)).getText().toString());
	}

	@Test
	public void thePopupConnectsFacebookAndOpensTheTexts() throws Exception {
		MenuActivity home = launch(MenuActivity.class);
		find("menu_setting").performClick();
		tap(find("preference_facebook"));
		ok();
		assertNotNull(prefs(AppConstants.facebookService).getString("access_token", null));

		find("menu_setting").performClick();
		tap(find("preference_facebook"));
		ok();
		assertNull(prefs(AppConstants.facebookService).getString("access_token", null));

		find("menu_setting").performClick();
		tap(find("preference_user_policy"));
		Intent policy = shadowOf(home).getNextStartedActivity();
		// The default is true, so this passes only if the extra is present and set to false; the
		// terms entry below sends true.
		assertFalse(policy.getBooleanExtra("select", true));
		find("menu_setting").performClick();
		tap(find("preference_terms"));
		assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra("select", false));
	}

	@Test
	public void mixiSignsInAndOutWithItsOwnQuestions() throws Exception {
		PreferenceActivity settings = launch(PreferenceActivity.class);
		// Calls the handler directly with null parent and view and with position and id 6, so the
		// mixi branch must need neither view.
		settings.onItemClick(null, null, 6, 6);
		assertEquals(settings.getString(R.string.connect_mixi_question),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ok();
		assertTrue(MixiSdkHelper.isAuthorized());

		settings.onItemClick(null, null, 6, 6);
		assertEquals(settings.getString(R.string.disconnect_mixi_question),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ok();
		assertFalse(MixiSdkHelper.isAuthorized());
	}

	@Test
	public void remoteAuthenticatorRoundTripsThroughTheBinder() throws Exception {
		// The service answers with a token built from the request's user, so the reply shows which
		// request reached it.
		RemoteAuthenticatorStub service = new RemoteAuthenticatorStub() {
			@Override
			public Bundle authenticate(Bundle bundle) throws RemoteException {
				Bundle answer = new Bundle();
				answer.putString("token", "for " + bundle.getString("user"));
				return answer;
			}
		};
		// For a binder in the same process, asInterface hands back the stub itself.
		assertSame(service, RemoteAuthenticatorStub.asInterface(service));

		// a binder from another process: calls go through transact to onTransact
		RemoteAuthenticator remote = RemoteAuthenticatorStub.asInterface(new android.os.Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				// Forwards to the stub's transact, so the request is written into a Parcel by the
				// proxy and read back by the stub's onTransact, as across processes.
				return service.transact(code, data, reply, flags);
			}
		});
		Bundle request = new Bundle();
		request.putString("user", "ann");
		// "ann" goes in and "for ann" comes back, so both marshalling directions work.
		assertEquals("for ann", remote.authenticate(request).getString("token"));
	}
}
