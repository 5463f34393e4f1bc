/*
 * Supplies an action bar view whose settings icon toggles a drop-down popup with three entries:
 * Facebook connect, terms of service, and acceptable use policy. Tapping an entry logs an
 * analytics event. The Facebook entry then offers to connect or disconnect, depending on whether a
 * token is stored in the Facebook preferences, while the other two open the policy screen with a
 * select flag choosing the page. The popup and menuVisible are shared by the icon toggle, hideMenu
 * and the entry handler, and each of them updates the flag whenever it shows or dismisses the
 * popup.
 */
package us.melsavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionProvider;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import us.melsavel.facebook.FacebookSharer;
import us.melsavel.facebook.TwitterAuthenticator;

public final class SettingsActionProvider extends ActionProvider implements View.OnClickListener {
	
	/**
	 * Set true only when the icon shows the popup, and false whenever this class dismisses it.
	 */
	public boolean menuVisible;
	
    // メニューの実体
    PopupWindow popup;

	// コンテキスト
	Context context;
	
	// 共有設定情報
	private SharedPreferences otherPrefs;
	
	// プリファレンス
	SharedPreferences prefs;

    LayoutInflater inflater;
    
    private TwitterAuthenticator facebookStore;
    /**
     * Its facebookLogin is overridden in the constructor to authorize and save the resulting token
     * into prefs.
     */
    FacebookSharer facebookSession;

	// Gogle Analytics
	GoogleAnalyticsTracker analytics;

	public SettingsActionProvider(Context context) {
		super(context);
		this.context = context;
		
		analytics = GoogleAnalyticsTracker.getInstance();
		// The shared tracker instance starts a new session each time a provider is constructed.
		analytics.startNewSession("UA-00000000-0", this.context);

		inflater = LayoutInflater.from(this.context);

		// Inflated without a parent because the view becomes the popup's content rather than part
		// of a layout.
		View mContentView = inflater.inflate(R.layout.preference_menu, null, false);

		TextView preference_facebook = ((TextView) mContentView.findViewById(R.id.preference_facebook)); 
		TextView preference_terms = ((TextView) mContentView.findViewById(R.id.preference_terms));
		TextView preference_user_policy = ((TextView) mContentView.findViewById(R.id.preference_user_policy));

		preference_facebook.setOnClickListener(this);
		preference_terms.setOnClickListener(this);
		preference_user_policy.setOnClickListener(this);

		// One popup is built per provider and reused for every show. WRAP_CONTENT sizes it to the
		// menu layout.
		popup = new PopupWindow(mContentView);
		popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setOutsideTouchable(true);

		// prefs holds the Facebook token that isConnected, saveFBToken and disconnect work on.
		prefs = this.context.getSharedPreferences(AppConstants.facebookService, Context.MODE_PRIVATE);
		otherPrefs = this.context.getSharedPreferences(AppConstants.twitterService, Context.MODE_PRIVATE);

		facebookStore = new TwitterAuthenticator();

		// The anonymous subclass lets login use this provider's context as the Activity for
		// authorize and report each outcome with a toast. The context must be an Activity, or the
		// cast fails.
		facebookSession = new FacebookSharer() {

			@Override
			public void facebookLogin() {
				// The sharer's own instance logs in, so its host can hand it the single sign-on
				// result.
				facebook.authorize((Activity)context, new String[] {"offline_access", "publish_actions", "user_photos"}, new Facebook.DialogListener() {

					@Override
					public void onFacebookError(FacebookError e) {
						Toast.makeText(context, "FacebookError!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}

					@Override
					public void onError(DialogError e) {
						Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();

					}

					@Override
					public void onComplete(Bundle values) {
						// The token and its expiry are saved only when authorize produced a token.
						// Otherwise the completion shows nothing.
						if (facebook.getAccessToken() != null) {
							FacebookSharer.saveFBToken(prefs, facebook.getAccessToken(), facebook.getAccessExpires());
							Toast.makeText(context, "Complete!", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onCancel() {
						Toast.makeText(context, "Cancel!", Toast.LENGTH_SHORT).show();
					}
				});		
			}
		};
	}

	@Override
	public View onCreateActionView() {
		// A new action view is inflated on each call, while its click listener always works on the
		// single shared popup and anchors it below this view.
		View actionView = LayoutInflater.from(context).inflate(R.layout.menu_action_provider, null);
		ImageView menu_setting = (ImageView) actionView.findViewById(R.id.menu_setting);
		
		menu_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // The decision rests on isShowing rather than menuVisible, so a popup that was
		        // closed some other way opens again on the next tap.
		        if (!popup.isShowing()) {
		        	popup.showAsDropDown(actionView);
		        	menuVisible = true;
		        }
		        else {
		        	popup.dismiss();
		        	menuVisible = false;
		        }
			}
		});
		return actionView;
	}
	
    public boolean isMenuVisible()
    {
    	return menuVisible;
    }
	
	/**
	 * Relies on menuVisible rather than isShowing, and clears the flag after dismissing.
	 */
	public void hideMenu() {
		if (menuVisible) {
			popup.dismiss();
			menuVisible = false;
		}
	}
	
	@Override
	public boolean onPerformDefaultAction()
	{
		return super.onPerformDefaultAction();
	}
	
	@Override
	public void onClick(final View view) {
		// Each entry logs its event with value 1 before acting. Buttons in the follow-up dialogs
		// log their events with value 2.
		switch (view.getId()) {
		case R.id.preference_facebook:
			analytics.trackEvent("PreferenceActivity", " FB_Connect", null, 1);
			// A stored token selects the disconnect question; otherwise the connect question is
			// shown. Both dialogs share the same title and icon.
			if (FacebookSharer.isConnected(prefs))
			{
				new AlertDialog.Builder(context).setTitle(R.string.connect_with_facebook)
				.setMessage(R.string.disconnect_facebook_question)
				.setIcon(R.drawable.icon)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						analytics.trackEvent("PreferenceActivity", " FB_DisConnect_GO", null, 2);

						// The stored token is cleared before a second dialog confirms the
						// disconnect.
						FacebookSharer.disconnect(prefs);
						showDisconnectedDialog();
					}
				})
				.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						analytics.trackEvent("PreferenceActivity", " FB_DisConnect_Cancel", null, 2);
					}
				})
				.create().show();
			}
			else
			{
				new AlertDialog.Builder(context).setTitle(R.string.connect_with_facebook)
				.setMessage(R.string.connect_facebook_question)
				.setIcon(R.drawable.icon)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						analytics.trackEvent("PreferenceActivity", " FB_Connect_GO", null, 2);
						// Starts authorization through the overridden login; the outcome arrives
						// later in its DialogListener.
						facebookSession.facebookLogin();
					}
				})
				.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						analytics.trackEvent("PreferenceActivity", " FB_Connect_Cancel", null, 2);
					}
				})
				.create().show();
			}
			break;
		case R.id.preference_terms:
			analytics.trackEvent("PreferenceActivity", " Term_Of_Service", null, 1);
			analytics.trackPageView("/term_of_service");
			// Both policy entries open the same activity. The select extra is true for terms of
			// service and false for the use policy.
			Intent intent = new Intent(context, accptable_use_poricy.class);
			intent.putExtra("select", true);
			context.startActivity(intent);
			break;
		case R.id.preference_user_policy:
			analytics.trackEvent("PreferenceActivity", " User_Poricy", null, 1);
			analytics.trackPageView("/acceptable_use_poricy");
			Intent use_poricy_intent = new Intent(context, accptable_use_poricy.class);
			use_poricy_intent.putExtra("select", false);
			context.startActivity(use_poricy_intent);
			break;
		default:
			break;
		}

		// Runs after every entry, including the default case, so the menu closes while a dialog or
		// the policy screen opens.
		popup.dismiss();
		menuVisible = false;
	}
	
	/**
	 * Tells the user the disconnect has finished; its OK button only logs an event.
	 */
	public void showDisconnectedDialog() {
		new AlertDialog.Builder(context).setTitle(R.string.complete_title)
		.setMessage(R.string.disconnect_complete)
		.setIcon(R.drawable.icon)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				analytics.trackEvent("PreferenceActivity", " DisConnect_Complete", null, 2);
			}
		})
		.create().show();
	}
}
