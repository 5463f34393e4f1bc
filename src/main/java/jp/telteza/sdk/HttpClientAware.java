package jp.telteza.sdk;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Hooks WebFetcher calls around a fetch: before the request and after a 200 response.
 */
interface HttpClientAware {

	void setHttpClient(HttpClient client);

	void onRequestCompleted(DefaultHttpClient client);
}
