/*
 * Drives the home screen under the shared host. Launching it records the window metrics, preloads
 * an ad and registers for push. Its buttons and menus start the other screens, which the tests
 * check through the next started activity. Back shows an exit prompt, and a delivered push message
 * becomes a notification that leads back home.
 */
package us.melsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import us.melsavel.draw.DrawPageActivity;
import us.melsavel.gallery.AlbumGallery;
import us.melsavel.share.AddFriends;
import us.melsavel.share.Register;

/** The home screen: window size, the way to every screen, push registration and messages. */
public class HomeTest extends Host {

	private static String opened(Activity from) {
		// Each call consumes one recorded start, so calls must follow the taps one for one.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void opensAndStoresTheWindowSize() throws Exception {
		launch(MenuActivity.class);
		SharedPreferences size = RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.windowSizeKey, 0);

		// These follow the host's qualifiers: 360x640dp at hdpi (scale 1.5) gives 540x960 pixels
		// at 240 dpi.
		assertEquals(540, size.getInt("layout_width", 0));
		assertEquals(960, size.getInt("layout_height", 0));
		assertEquals(240, size.getInt("densityDpi", 0));
		assertEquals("SHARP", size.getString(AppConstants.windowSizeConstant, null));
	}

	@Test
	public void reachesEveryScreen() throws Exception {
		MenuActivity home = launch(MenuActivity.class);
		tap(find("Decorate"));
		tap(find("Gallery"));
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		// A picked gallery file goes to the editor with its path and decoPage true.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(PHOTO))));
		Intent editor = shadowOf(home).getNextStartedActivity();
		assertEquals(DrawPageActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(PHOTO, editor.getStringExtra("path"));
		assertTrue(editor.getBooleanExtra("decoPage", false));

		tap(find("Collage"));
		tap(find("Camera"));
		Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
		// A camera result, even with an empty intent, starts the editor with decoPage set to
		// false.
		shadowOf(home).receiveResult(capture, Activity.RESULT_OK, new Intent());
		assertFalse(shadowOf(home).getNextStartedActivity().getBooleanExtra("decoPage", true));

		tap(find("Albums"));
		assertEquals(AlbumGallery.class.getName(), opened(home));
		tap(find("Settings"));
		assertEquals(PreferenceActivity.class.getName(), opened(home));
		tap(find("Shop"));
		assertEquals(DecoShop.class.getName(), opened(home));
		tap(find("Sign in"));
		assertEquals(Register.class.getName(), opened(home));
		tap(find("Add friends"));
		assertEquals(AddFriends.class.getName(), opened(home));

		// the settings popup in the action bar; Back closes it first
		find("menu_setting").performClick();
		assertNotNull(find("preference_terms"));
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
		assertEquals(null, find("preference_terms"));
	}

	@Test
	public void backAsksToLeaveUnderThePreloadedAd() throws Exception {
		MenuActivity home = launch(MenuActivity.class);
		// On launch, the ad request reaches the server and the ad's image is saved among the app's
		// files.
		assertTrue(server.requests.contains("GET /ad/json/?sid=melsavel&orientation=portrait&app=1&count=0"));
		assertTrue(home.getFileStreamPath("__bead_opt_image__melsavel_TEMP").exists());

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back shows Exit, Cancel and the preloaded ad together. Cancel keeps the screen open,
		// while Exit finishes it.
		assertTrue(find("Exit") != null && find("Cancel") != null && find("Get Ad 1 for melsavel") != null);
		tap(find("Cancel"));
		assertFalse(home.isFinishing());
		settle();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tap(find("Exit"));
		assertTrue(home.isFinishing());
	}

	@Test
	public void registersForPushWithTheServer() throws Exception {
		launch(MenuActivity.class);

		assertTrue(server.requests.contains("POST /melsavel/regist"));
		// Registration posts to the server and stores the device id that the host set.
		assertEquals("358240051111110",
				RuntimeEnvironment.getApplication().getSharedPreferences("push_setting", 0).getString("setting", null));
	}

	@Test
	public void aPushMessageBecomesANotificationThatOpensHome() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// an intent with no extras at all posts nothing
		app.startService(new Intent(app, GCMIntentService.class));
		settle();
		// as GCM delivers a message, to the app's receiver
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("us.melsavel")
				.putExtra("message", "New stamps are here"));
		settle();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only one notification exists, so the extras-free start posted nothing and the broadcast
		// message posted one.
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("New stamps are here", shadowOf(notification).getContentText().toString());
		// The notification's pending intent opens the home screen.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MenuActivity.class.getName(), open.getComponent().getClassName());
	}
}
