/*
 * Records the display size once, prepares the exit ad and registers for push, then routes button
 * taps to the other screens. Deco and collage share one flow: the button sets decoPage and opens
 * the source popup, the popup's camera or gallery choice starts a request for a result, and
 * onActivityResult turns that result into a file path. It then starts DrawPageActivity with the
 * path and decoPage. The camera route also keeps its file Uri in imageUri between launch and
 * result.
 */
package us.melsavel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.telteza.sdk.AdDisplayType;
import jp.telteza.sdk.AdOrientation;
import jp.telteza.sdk.Bead;

import java.io.File;
import java.io.IOException;

import us.melsavel.draw.DrawPageActivity;
import us.melsavel.gallery.AlbumGallery;
import us.melsavel.share.AddFriends;
import us.melsavel.share.Register;
import us.melsavel.task.PushSettingService;

/**
 * The home screen. It stores the window size the other screens read, registers for push, and
 * leads to each screen: decorating a photo (deco or collage, from the camera or the gallery),
 * albums, settings, the shop, sign-in and friends. Back asks whether to leave, under a preloaded ad.
 */
public class MenuActivity extends SherlockFragmentActivity {

	/**
	 * Any RESULT_OK result whose code is not the gallery code or 32665 is read as a camera result.
	 */
	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_GALLERY = 2;
	private static final String AD_SITE_ID = "melsavel";

	private SettingsActionProvider settingsProvider;
	private StampActionPopup decoStarter;
	private boolean decoPage;
	/**
	 * Set only when the camera is launched; onActivityResult reads its path for camera results.
	 */
	private Uri imageUri;
	private Bead bead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.ActionBarTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_top);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// commit() writes synchronously, so the values are stored before any screen opened from
		// here reads them.
		getSharedPreferences(AppConstants.windowSizeKey, MODE_PRIVATE).edit()
				.putInt("layout_width", metrics.widthPixels)
				.putInt("layout_height", metrics.heightPixels)
				.putInt("densityDpi", metrics.densityDpi)
				.putString(AppConstants.windowSizeConstant,
						DrawPageActivity.screenClassOf(metrics.densityDpi, metrics.widthPixels, metrics.heightPixels))
				.commit();

		bead = new Bead(this, AD_SITE_ID, AdDisplayType.Image, AdOrientation.Auto);
		// Requested at creation so the quit ad is loaded by the time Back is pressed; onDestroy
		// ends it.
		bead.requestAd();

		// register blocks on network I/O, so it runs off the main thread. A failure is only
		// logged, and the service is never started.
		new Thread("PushRegistration") {
			@Override
			public void run() {
				try {
					String registrationId = GoogleCloudMessaging.getInstance(MenuActivity.this).register("YOUR_GCM_SENDER_ID");
					startService(new Intent(MenuActivity.this, PushSettingService.class).putExtra("device_token", registrationId));
				} catch (IOException e) {
					Log.d("MenuActivity", "push registration failed: " + e.getMessage());
				}
			}
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.settingmenu, menu);
		// settingsProvider stays null until the menu is created, which is why onKeyDown checks it.
		settingsProvider = new SettingsActionProvider(this);
		menu.findItem(R.id.menu_setting).setActionProvider(settingsProvider);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the settings popup.
		if (keyCode == KeyEvent.KEYCODE_BACK && settingsProvider != null && settingsProvider.isMenuVisible()) {
			settingsProvider.hideMenu();
			return true;
		}
		// Every Back that the popup does not take is consumed here, so super never handles Back
		// and the activity is not finished by this method.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			bead.showQuitAd();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		bead.endAd();
		super.onDestroy();
	}

	public void decoBtn(View v) {
		openDecoStarter(v, true);
	}

	public void collageBtn(View v) {
		openDecoStarter(v, false);
	}

	private void openDecoStarter(View anchor, boolean deco) {
		// Read later in onActivityResult: true opens the page in deco mode, false in collage mode.
		decoPage = deco;
		decoStarter = new StampActionPopup(anchor);
		decoStarter.showPopup();
	}

	public void DecoStarterCamera(View v) {
		quitDecoStarter(v);
		File dir = new File(getExternalFilesDir(null), "DCIM/MelsaVel");
		dir.mkdirs();
		// The timestamped name gives each capture its own file. The camera writes to this Uri
		// through EXTRA_OUTPUT.
		imageUri = Uri.fromFile(new File(dir, "pic_" + System.currentTimeMillis() + ".jpg"));
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, imageUri),
				REQUEST_CODE_CAMERA);
	}

	public void DecoStarterGallery(View v) {
		quitDecoStarter(v);
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CODE_GALLERY);
	}

	public void quitDecoStarter(View v) {
		// With no popup open this does nothing, so a second call is harmless.
		if (decoStarter != null) {
			decoStarter.dismiss();
			decoStarter = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 32665) {
			// Facebook's single sign-on result, for the login the settings popup started.
			settingsProvider.facebookSession.facebook.authorizeCallback(requestCode, resultCode, data);
		} else if (resultCode == RESULT_OK) {
			String path = requestCode == REQUEST_CODE_GALLERY ? DecoHelper.getImagePath(this, data) : imageUri.getPath();
			startActivity(new Intent(this, DrawPageActivity.class).putExtra("path", path).putExtra("decoPage", decoPage));
		}
	}

	public void albumBtn(View v) {
		startActivity(new Intent(this, AlbumGallery.class));
	}

	public void settingsBtn(View v) {
		startActivity(new Intent(this, PreferenceActivity.class));
	}

	public void shopBtn(View v) {
		startActivity(new Intent(this, DecoShop.class));
	}

	public void signInBtn(View v) {
		startActivity(new Intent(this, Register.class));
	}

	public void friendsBtn(View v) {
		startActivity(new Intent(this, AddFriends.class));
	}
}
