/*
 * Settings screen whose list rows lead to Facebook, Twitter, tolot, terms of service and privacy
 * policy. onCreate sizes the layout from the stored window size, opens the static preference
 * stores and builds the shared Facebook client and helpers. onItemClick picks a dialog id from the
 * current login state, and onCreateDialog binds that dialog to listener objects that call back
 * into this activity's tracker, helpers and preferences. Login results return through
 * onActivityResult by request code, and through onResume for Twitter's callback URI.
 */
package us.melsavel;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.android.Facebook;

import us.melsavel.facebook.FacebookSharer;
import us.melsavel.facebook.MixiSdkHelper;
import us.melsavel.facebook.TwitterAuthenticator;
import us.melsavel.tolot.TolotActivity;

public class PreferenceActivity extends Activity implements
		OnItemClickListener {

	/**
	 * Final ints with constant initializers are compile-time constants, which lets onCreateDialog
	 * use them as case labels; the same values also serve as list positions in onItemClick and as
	 * the event value, so changing one affects all three uses.
	 */
	private final int valueOne = 1;
	private final int valueTwo = 2;
	private final int valueThree = 3;
	private final int valueFour = 4;
	private final int valueFive = 5;
	private final int valueSix = 6;
	private final int valueSeven = 7;
	private final int valueEight = 8;
	private final int valueNine = 9;
	private final int valueTen = 10;
	private final int valueEleven = 11;
	/**
	 * Set to this in onCreate; listeners and helpers cast it to Activity when a login call needs
	 * one.
	 */
	Context context;

	/**
	 * Assigned only in onItemClick's mixi branch; the mixi OK listeners and the 3911 result path
	 * read it.
	 */
	MixiSdkHelper mixiHelper;
	FacebookSharer facebookHelper;

	/**
	 * One client shared by facebookLogin's authorize, onActivityResult's authorizeCallback and
	 * FacebookLoginListener's token read.
	 */
	Facebook facebook;
	TwitterAuthenticator twitterHelper;
	/**
	 * Static so listeners and saveFBToken reach them through the class; onCreate assigns both, and
	 * onResume reassigns twitterPrefs.
	 */
	static SharedPreferences facebookPrefs;
	static SharedPreferences twitterPrefs;
	/**
	 * Session starts in onCreate and stops in onDestroy; every dialog listener logs through it.
	 */
	GoogleAnalyticsTracker tracker;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 3911 goes to mixiHelper and 32665 to the shared Facebook client; any other code is
		// ignored.
		switch (requestCode) {
		case 3911:
			mixiHelper.handleActivityResult(requestCode, resultCode, data);
			break;
		case 32665:
			facebook.authorizeCallback(requestCode, resultCode, data);
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Defaults of 540 by 960 apply when no window size has been saved.
		SharedPreferences windowSize = getSharedPreferences(
				AppConstants.windowSizeKey, Activity.MODE_PRIVATE);
		int layout_width = windowSize.getInt("layout_width", 540);
		int layout_height = windowSize.getInt("layout_height", 960);
		// The theme is set before super.onCreate so it takes effect; heights 1001 to 1499 get the
		// xh theme, 1500 or more the tablet theme, and the default 960 keeps the existing theme.
		if (1000 < layout_height && layout_height < 1500) {
			setTheme(R.style.MenuTheme_for_xh);
		} else if (1500 <= layout_height) {
			setTheme(R.style.MenuTheme_for_tablet);
		}

		super.onCreate(savedInstanceState);
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("YOUR_ANALYTICS_ACCOUNT_ID", this);
		// A custom title must be requested before setContentView, and its layout is installed with
		// setFeatureInt afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.preference_tablet);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.menutitle_tablet);
		HeaderShadow.attachShadow(this);

		context = this;
		ImageView imageView = (ImageView) findViewById(R.id.titleimage);
		// The title image height scales with the screen: 960 / 30 gives 32.
		imageView.getLayoutParams().height = layout_height / 30;
		imageView.requestLayout();

		LinearLayout parent_ll = (LinearLayout) findViewById(R.id.parent_ll);
		// Each side is padded by a ninth of the width, so 540 gives 60.
		parent_ll.setPadding(layout_width / 9, 0, layout_width / 9, 0);
		parent_ll.requestLayout();

		facebookPrefs = getSharedPreferences(AppConstants.facebookService,
				MODE_PRIVATE);
		twitterPrefs = getSharedPreferences(AppConstants.twitterService,
				MODE_PRIVATE);
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.pref_list_item);

		// Row order fixes the positions onItemClick tests: 0 Facebook, 1 Twitter, 2 tolot, 3
		// terms, 4 privacy policy.
		adapter.add(" " + getString(R.string.connect_with_facebook));
		adapter.add(" " + getString(R.string.connect_with_twitter));
		adapter.add(" " + getString(R.string.tolot));
		adapter.add(" " + getString(R.string.terms_of_service));
		adapter.add(" " + getString(R.string.privacy_policy_name));

		ListView list = (ListView) findViewById(R.id.prefList);
		list.setOnItemClickListener(this);
		list.setAdapter(adapter);

		twitterHelper = new TwitterAuthenticator();

		facebookHelper = new PreferenceFacebookSharer(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Android calls this once per id and reuses the dialog on later showDialog calls. Ids 1/2,
		// 3/4 and 5/6 are the connect and disconnect questions for Facebook, Twitter and mixi, and
		// 11 is the OK-only notice that a disconnect is complete.
		switch (id) {
		case valueOne:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.connect_with_facebook)
					.setMessage(R.string.connect_facebook_question)
					.setIcon(R.drawable.icon)
					.setPositiveButton("OK", new FacebookConnectOkListener(this))
					.setNegativeButton("cancel", new FacebookConnectCancelListener(this))
					.create();
			return dialog;
		case valueTwo:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.connect_with_facebook)
					.setMessage(R.string.disconnect_facebook_question)
					.setIcon(R.drawable.icon)
					.setPositiveButton("OK", new FacebookDisconnectOkListener(this))
					.setNegativeButton("cancel", new FacebookDisconnectCancelListener(this))
					.create();
			return dialog;

		case valueThree:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.connect_with_twitter)
					.setMessage(R.string.connect_twitter_question)
					.setIcon(R.drawable.icon)
					.setPositiveButton("OK", new TwitterConnectOkListener(this))
					.setNegativeButton("cancel", new TwitterConnectCancelListener(this))
					.create();
			return dialog;

		case valueFour:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.connect_with_twitter)
					.setMessage(R.string.disconnect_twitter_question)
					.setIcon(R.drawable.icon)
					.setPositiveButton("OK", new TwitterDisconnectOkListener(this))
					.setNegativeButton("cancel", new TwitterDisconnectCancelListener(this))
					.create();
			return dialog;

		case valueFive:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.connect_with_mixi)
					.setMessage(R.string.connect_mixi_question)
					.setIcon(R.drawable.icon)
					.setPositiveButton("OK", new MixiConnectOkListener(this))
					.setNegativeButton("cancel", new MixiConnectCancelListener(this))
					.create();
			return dialog;

		case valueSix:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.connect_with_mixi)
					.setMessage(R.string.disconnect_mixi_question)
					.setIcon(R.drawable.icon)
					.setPositiveButton("OK", new MixiDisconnectOkListener(this))
					.setNegativeButton("cancel", new MixiDisconnectCancelListener(this))
					.create();
			return dialog;

		case valueEleven:

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.complete_title)
					.setMessage(R.string.disconnect_complete)
					.setIcon(R.drawable.icon)
					.setPositiveButton("OK", new DisconnectCompleteListener(this))
					.create();
			return dialog;

		}

		// Any other id, including 7 to 10, yields null.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// dispatch sends queued events before stopSession ends the session.
		tracker.dispatch();
		tracker.stopSession();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The Facebook row shows disconnect dialog 2 when isConnected finds a session in
		// facebookPrefs, otherwise connect dialog 1.
		if (position == 0) {// FB
			tracker.trackEvent("PreferenceActivity", " FB_Connect", null, valueOne);
			if (FacebookSharer.isConnected(facebookPrefs)) {
				showDialog(valueTwo);
			} else {
				showDialog(valueOne);
			}
		} else if (position == 1) {// Twitter
			tracker.trackEvent("PreferenceActivity", " Twitter_Connect", null, valueOne);
			if (TwitterAuthenticator.isLoggedIn(twitterPrefs)) {
				showDialog(valueFour);
			} else {
				showDialog(valueThree);
			}
		} else if (position == valueSix) {// mixi
			tracker.trackEvent("PreferenceActivity", " mixi_Connect", null, valueOne);
			// A fresh helper replaces the field on every tap; unauthorized opens connect dialog 5,
			// authorized opens disconnect dialog 6.
			mixiHelper = new PreferenceMixiHelper(this, this);
			if (!mixiHelper.isAuthorized()) {
				showDialog(valueFive);
			} else {
				showDialog(valueSix);
			}

		} else if (position == valueSeven) {// renren

			tracker.trackEvent("PreferenceActivity", " renren_Connect", null, valueOne);

		} else if (position == valueFive) {// weibo
			tracker.trackEvent("PreferenceActivity", " weibo_Connect", null, valueOne);

		} else if (position == valueTwo) {// tolot
			startActivity(new Intent(PreferenceActivity.this, TolotActivity.class));

		} else if (position == valueThree) {// term of service
			tracker.trackEvent("PreferenceActivity", " Term_Of_Service", null, valueOne);
			tracker.trackPageView("/term_of_service");
			// The terms and privacy rows open the same activity, told apart by the select extra:
			// true for terms, false for the policy.
			Intent intent = new Intent(PreferenceActivity.this,
					accptable_use_poricy.class);
			intent.putExtra("select", true);
			startActivity(intent);

		} else if (position == valueFour) {// acceptable user poricy
			tracker.trackEvent("PreferenceActivity", " User_Poricy", null, valueOne);
			tracker.trackPageView("/acceptable_use_poricy");
			Intent intent = new Intent(PreferenceActivity.this,
					accptable_use_poricy.class);
			intent.putExtra("select", false);
			startActivity(intent);

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Uri uri = getIntent().getData();
		// Only the callback URI that TwitterConnectOkListener passes to startAuthorization
		// triggers token storage.
		if (uri != null
				&& uri.toString().startsWith("oauth://melsavel.preference")) {
			twitterPrefs = getSharedPreferences(AppConstants.twitterService,
					Context.MODE_PRIVATE);
			// Any failure while storing the token is printed and swallowed, so the resume still
			// completes.
			String verifier = uri.getQueryParameter("oauth_verifier");
			try {
				TwitterAuthenticator.storeAccessToken(
						twitterPrefs, verifier);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
