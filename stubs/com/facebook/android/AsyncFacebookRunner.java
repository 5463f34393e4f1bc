// Stand-in for the legacy Facebook Android SDK (a sign-in service): Graph requests are answered by
// Graph, an in-memory store, on a background thread as the real runner does. RequestListener has the
// one-argument methods the app implements.
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void a(String response);

		void a(IOException e);

		void a(FileNotFoundException e);

		void a(MalformedURLException e);

		void a(FacebookError e);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	public void request(final String graphPath, final Bundle params, final String httpMethod,
			final RequestListener listener, Object state) {
		new Thread("AsyncFacebookRunner") {
			@Override
			public void run() {
				String response;
				try {
					response = Graph.answer(facebook.getAccessToken(), graphPath, params, httpMethod);
				} catch (FacebookError e) {
					listener.a(e);
					return;
				}
				listener.a(response);
			}
		}.start();
	}
}
