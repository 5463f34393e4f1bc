/*
 * A login screen that sends the typed username and password as a POST form when the title-bar save
 * image is tapped. onCreate installs the custom title and binds the two text fields. It also
 * registers this activity as the click listener for both the save image and the login text.
 * onClick builds the form pairs and sends them through a new LoginApiClient, whose callback casts
 * the result to UserAccount and logs it. An analytics session starts in onCreate and is dispatched
 * and stopped in onDestroy. The other lifecycle overrides only call super.
 */
package us.melsavel.share;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import us.melsavel.AppConstants;
import us.melsavel.PressHighlightListener;
import us.melsavel.R;
import us.melsavel.auth.LoginApiClient;
import us.melsavel.network.HttpMethod;
import us.melsavel.network.RequestType;
import us.melsavel.network.ResultCallback;
import us.melsavel.user.UserAccount;

public class Register extends Activity implements View.OnClickListener
{
		@Override
		public void onClick(View v) {
			// A fresh client is made on each click, so each request has its own listener.
			LoginApiClient loginApiClient = new LoginApiClient();
			// Only the save image's id has a case here; a click on the login text reaches this
			// switch but matches no case.
			switch(v.getId()){
				case (R.id.menuimage):
					Log.v("menuimage","click");
					String username = usernameField.getText().toString();
					String password = passwordField.getText().toString();
					// The callback only logs. It casts the result to UserAccount and writes its
					// user id and the success flag to the log; nothing is stored or shown on
					// screen.
					loginApiClient.setListener(new ResultCallback(){
						
						@Override
						public void onResult(Object result, boolean isSucceeded) {
							
							final UserAccount user = (UserAccount) result;
							Log.v("user_id",user.getUserId());
							Log.v("result",isSucceeded ? "true" : "false");
						}
					});
					// These two pairs, named "username" and "password", form the whole request
					// body.
					final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					  	pairs.add(new BasicNameValuePair("username", username));
					    pairs.add(new BasicNameValuePair("password", password));
					    
					    final String url = AppConstants.address("https://203.0.113.10/api/tokens");
						try {
							// send declares UnsupportedEncodingException; if it is thrown, the
							// stack trace is printed and nothing else happens for this click.
							loginApiClient.createTask(RequestType.Common).send(url, pairs, HttpMethod.POST, loginApiClient);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					   
					break;
			}
				
		}
		
		/** Called when the activity is first created. */
		@Override
		public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession("UA-XXXXXXXX-X", this);
			prefs = getSharedPreferences(AppConstants.windowSizeKey, MODE_PRIVATE);
			density = prefs.getString(AppConstants.windowSizeConstant, null);
			// Must come before setContentView, or the custom title feature cannot be requested.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.register);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.menutitle);
			usernameField = (EditText)findViewById(R.id.edit_id);
			passwordField = (EditText)findViewById(R.id.edit_password);
			TextView login = (TextView)findViewById(R.id.login_fb_text);
			ImageView saveBtn = (ImageView)findViewById(R.id.menuimage);
			saveBtn.setOnTouchListener(new PressHighlightListener());
			saveBtn.setImageResource(R.drawable.save);
			saveBtn.setVisibility(View.VISIBLE);
			// Both views share this listener; onClick tells them apart by view id.
			saveBtn.setOnClickListener(this);
			login.setOnClickListener(this);
			
		}
		 
		    GoogleAnalyticsTracker tracker;
		    SharedPreferences prefs;
		    String density;
		    EditText usernameField;
		    EditText passwordField;
		    
		    @Override
		    public void onStart() 
		    {
		        super.onStart();
		    }
		 
		    @Override
		    public void onRestart() 
		    {
		        super.onRestart();
		    }
		    
		    @Override
		    public void onResume() 
		    {
		        super.onResume();
		    }
		    
		    @Override
		    public void onPause() 
		    {
		        super.onPause();
		    }
		    
		    @Override
		    public void onStop() 
		    {
		        super.onStop();
		    }
		    
		    @Override
		    public void onDestroy() 
		    {
		        super.onDestroy();
		        
		        // Queued tracking data is dispatched before stopping the session started in
		        // onCreate.
		        tracker.dispatch();
			    tracker.stopSession();
		    }

		
		
		
}
