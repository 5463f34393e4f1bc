/*
 * Builds a pager of image ids, taken from one album or from all images, and opens it at the tapped
 * image. A page tap opens a two-item chooser. Picking Twitter without stored tokens shows error
 * dialog 18. Any other pick runs TwitterUploadTask with a flag that is true for Twitter.
 * postToFacebook reads its token from the Facebook prefs and stores the result in facebookStatus.
 */
package us.melsavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import us.melsavel.facebook.TwitterAuthenticator;
import us.melsavel.util.dataObject;

/**
 * Swipes through the saved images, or one album's ("stack" AlbumTimeline, "albumname"), opening at
 * the image whose "id" was tapped. A tap on a page offers to post it to Twitter or Facebook
 * through TwitterUploadTask; dialog 14 tells it was posted, 18 that it failed.
 */
public class DecoViewPager extends SherlockFragmentActivity implements View.OnClickListener {

	MyViewPager viewPager;
	DecoPageAdapter pageAdapter;
	Activity activity;
	/** The "twitter" prefs, where TwitterAuthenticator stores the tokens. */
	SharedPreferences albumPrefs;
	/** 0 while a Facebook post is pending, 1 when it succeeded, 2 when it failed. */
	volatile int facebookStatus = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the views inflated next.
		setTheme(R.style.ActionBarTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.decoviewpager);
		activity = this;
		albumPrefs = getSharedPreferences(AppConstants.twitterService, MODE_PRIVATE);

		// Called only for its side effect, so that the static helper calls below find an instance.
		MelsavelDatabaseHelper.getInstance(getApplicationContext());
		ArrayList<Integer> ids;
		if ("AlbumTimeline".equals(getIntent().getStringExtra("stack"))) {
			ids = new ArrayList<Integer>();
			for (dataObject image : MelsavelDatabaseHelper.getAlbumImages(getIntent().getStringExtra("albumname"), 0, 0)) {
				ids.add(image.getId());
			}
		} else {
			ids = MelsavelDatabaseHelper.getImageIds(0, 0);
		}
		pageAdapter = new DecoPageAdapter(this, ids);
		viewPager = (MyViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pageAdapter);
		// Example: ids [4, 7, 9] and extra id 7 open page 1. indexOf gives -1 when the id is not
		// in the list or the extra is absent.
		viewPager.setCurrentItem(ids.indexOf(getIntent().getIntExtra("id", -1)));
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(this)
				.setItems(new String[] { getString(R.string.post_to_twitter), getString(R.string.post_to_facebook) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Item 0 is Twitter and item 1 is Facebook, in the order of the
								// array above.
								boolean toTwitter = which == 0;
								if (toTwitter && !TwitterAuthenticator.isLoggedIn(albumPrefs)) {
									showDialog(18);
								} else {
									new TwitterUploadTask(DecoViewPager.this).execute(new Boolean[] { toTwitter });
								}
							}
						}).show();
	}

	/**
	 * Posts the current page to the user's Facebook photos; the answer sets facebookStatus.
	 */
	void postToFacebook() {
		SharedPreferences prefs = getSharedPreferences(AppConstants.facebookService, MODE_PRIVATE);
		Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		// With no stored token, null is set and the expiry defaults to 0.
		facebook.setAccessToken(prefs.getString("access_token", null));
		facebook.setAccessExpires(prefs.getLong("access_expires", 0));
		// The post uses the page shown when this runs, with its title as the message and its
		// stored image bytes as the picture.
		Bundle page = pageAdapter.getPageArgs(viewPager.getCurrentItem());
		Bundle params = new Bundle();
		params.putString("message", page.getString("title"));
		params.putByteArray("picture", MelsavelDatabaseHelper.getImageBitmap(page.getInt("id")));
		new AsyncFacebookRunner(facebook).request("me/photos", params, "POST", new FacebookRequestLogger() {
			@Override
			public void onResponse(String response) {
				facebookStatus = 1;
			}

			@Override
			public void onError(FacebookError e) {
				facebookStatus = 2;
			}

			@Override
			public void onFileNotFound(FileNotFoundException e) {
				facebookStatus = 2;
			}

			@Override
			public void onMalformedUrl(MalformedURLException e) {
				facebookStatus = 2;
			}

			@Override
			public void onIoError(IOException e) {
				facebookStatus = 2;
			}
		}, null);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The activity caches each created dialog by id, so this runs once per id. Ids other than
		// 14 and 18 get no dialog.
		switch (id) {
		case 14:
			return new AlertDialog.Builder(this).setTitle(R.string.post_to_sns_finished_title)
					.setMessage(R.string.post_to_sns_finished_message).setPositiveButton("OK", null).create();
		case 18:
			return new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(R.string.error_occurred)
					.setPositiveButton("OK", null).create();
		default:
			return null;
		}
	}
}
