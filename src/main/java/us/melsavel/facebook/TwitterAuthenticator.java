/*
 * Runs Twitter's OAuth sign-in and keeps the resulting token in SharedPreferences. All state is
 * static: the constructor builds the shared client, startAuthorization gets a request token and
 * opens the authorization page in a browser, and storeAccessToken exchanges that token and the
 * returned verifier for an access token. The calls must therefore come in that order, and only one
 * sign-in can be pending at a time.
 */
package us.melsavel.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

import us.melsavel.AppConstants;

public final class TwitterAuthenticator
{
    /**
     * Static and assigned in the constructor, so building a second instance replaces the client
     * that all the static methods use.
     */
    private static ConfigurationBuilder configBuilder;
    private static Configuration configuration;
    private static Twitter twitter;
    /**
     * Kept from startAuthorization until storeAccessToken runs, and overwritten if sign-in is
     * started again.
     */
    private static RequestToken requestToken;
    
    public TwitterAuthenticator()
    {
        configBuilder = new ConfigurationBuilder();
        configBuilder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
        configBuilder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
        configBuilder.setOAuthRequestTokenURL(AppConstants.address("https://api.twitter.com/oauth/request_token"));
        configBuilder.setOAuthAuthenticationURL(AppConstants.address("https://api.twitter.com/oauth/authenticate"));
        configBuilder.setOAuthAccessTokenURL(AppConstants.address("https://api.twitter.com/oauth/access_token"));
        configuration = configBuilder.build();
        twitter = new TwitterFactory(configuration).getInstance();
    }
    /**
     * Throws NullPointerException if no instance has been constructed, because twitter is still
     * null.
     */
    public static void startAuthorization(Activity act, String callbackURL) throws TwitterException
    {
        requestToken = twitter.getOAuthRequestToken(callbackURL);
        // The browser shows the authorization page, and callbackURL later receives the verifier.
        // The page is the configured one: RequestToken's own URL ignores this configuration.
        Intent browserIntent = new Intent("android.intent.action.VIEW",
                Uri.parse(configuration.getOAuthAuthenticationURL() + "?oauth_token=" + requestToken.getToken()));
        act.startActivity(browserIntent);
    }
   
    /**
     * Needs the request token from the same startAuthorization run. Any failure is printed and
     * leaves the stored preferences unchanged, and nothing happens if no instance was constructed.
     */
    public static void storeAccessToken(SharedPreferences prefs, String verifier)
    {
        try
        {
            if (twitter != null)
            {
            	    // Retrieve the access token
                AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                
                // Add the token to Shared Preferences
                SharedPreferences.Editor edit = prefs.edit();

			    edit.putString("twitter_oauth_token", accessToken.getToken());
			    // Both the token and its secret are stored, and clearAccessToken removes the same
			    // two keys.
			    edit.putString("twitter_oauth_token_secret", accessToken.getTokenSecret());

			    edit.commit();
            }
        }
            
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Only checks that the token key exists; the token is not checked against Twitter.
     */
    public static boolean isLoggedIn (SharedPreferences prefs)
    {
    		// Return if the twitter token exists or not
    		 String oauth_token = prefs.getString("twitter_oauth_token", null);
    		 return (oauth_token != null) ? true :false;
    }
    
    public static void clearAccessToken (SharedPreferences prefs)
    {

	    	SharedPreferences.Editor edit = prefs.edit();

			edit.remove("twitter_oauth_token");
			edit.remove("twitter_oauth_token_secret");

		    edit.commit();
    }
}
