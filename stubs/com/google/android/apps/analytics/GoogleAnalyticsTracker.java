// Stand-in for the Google Analytics v1 tracker (a retired outside service): it logs each hit and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, Context context) {
		Log.d("GoogleAnalyticsTracker", "session " + accountId);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.d("GoogleAnalyticsTracker", "event " + category + "/" + action + "/" + label + "/" + value);
	}

	public void trackPageView(String page) {
		Log.d("GoogleAnalyticsTracker", "page " + page);
	}

	public boolean dispatch() {
		return true;
	}

	public void stopSession() {
	}
}
