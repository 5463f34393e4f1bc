/*
 * Fetches data over HTTP and reads cookies of a fixed domain. fetchJson checks the URL and the
 * active network, then builds one client with an optional caller hook and the shared user agent.
 * It repeats the GET while the retry policy allows, whereas downloadText and downloadBitmap each
 * make one attempt. readCookieMap turns the cookie string into a map, and parseExpiry pulls the
 * expiry entry out of such a map. The only shared state is the static user agent, which every
 * later fetchJson reads.
 */
package jp.telteza.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

final class WebFetcher {

    /**
     * Reads and removes the "expiry" entry of the given map.
     *
     * @param str map holding the "expiry" entry
     * @return the parsed expiry, or 0 if it is missing or not a number
     */
    public static long parseExpiry(Map<String, String> str) {
        // Stays 0 when the entry is missing or empty, and when parsing fails.
        long msec = 0;
        String mstr = str.get("expiry");
        // An empty value is left in the map, while any other value is removed whether it parses or
        // not; "3600" returns 3600, "abc" returns 0, and both drop the entry.
        if (mstr != null && !"".equals(mstr)) {
            try {
                msec = Long.parseLong(mstr);
            } catch (NumberFormatException e) {
                Log.i(Bead.LOG_TAG, "parse error");
            } finally {
                str.remove("expiry");
            }
        }
        return msec;
    }

    /**
     * Cookie
     *
     * @return the cookies of the ad domain as name/value pairs, or null if none could be read
     */
    public static Map<String, String> readCookieMap() {
        String cookie = null;
        try {
            // Any exception here leaves cookie null, so the method returns null rather than an
            // empty map.
            CookieManager cookieManager = CookieManager.getInstance();
            cookie = cookieManager.getCookie(".banner-host.example");
        } catch (Exception e) {
            Log.i(Bead.LOG_TAG, "cookie error");
        }

        Map<String, String> map = null;
        if (cookie != null) {
            // Pairs are split on both semicolons and commas, so "a=1; b=2" yields "a=1" and "
            // b=2".
            String[] elements = cookie.split("[;,]");
            map = new HashMap<String, String>();
            for (String elem : elements) {
                // Trimming removes the space left after each separator. Pieces without '=' and
                // pieces like "k=" are skipped. For "k=x=y" only x is kept, and a repeated name
                // keeps its last value.
                String[] keyAndValue = elem.trim().split("=");
                if (keyAndValue.length >= 2) {
                    map.put(keyAndValue[0], keyAndValue[1]);
                }
            }
        }
        return map;
    }

    /**
     * Affects fetchJson calls made after this one. downloadText and downloadBitmap do not use it.
     */
    static void setUserAgent(String userAgent) {
        WebFetcher.userAgent = userAgent;
    }

    /**
     * Downloads the body of the given URL as one string without line breaks.
     */
    public static String downloadText(String url) throws HttpHostConnectException {
        StringBuilder sBuilder = new StringBuilder();
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet req = new HttpGet(url);
        try {
            HttpResponse httpResponse = httpClient.execute(req);
            // Any status other than 200, or an IO error, leaves the builder empty, so the caller
            // gets an empty string, not null.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream content = httpResponse.getEntity().getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(content));
                String line;
                // readLine drops line ends, so the lines "a" and "b" come back as "ab".
                while ((line = reader.readLine()) != null) {
                    sBuilder.append(line);
                }
            } else {
                Log.e("Bead Read JSON", "Failed to download file");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Releases the client's connections whether or not the request succeeded.
        httpClient.getConnectionManager().shutdown();
        return sBuilder.toString();
    }

    /**
     * Downloads the body of the given URL, retrying as the retry policy allows.
     * Returns null if the URL is empty or there is no connection.
     */
    public final String fetchJson(Context context, String url, HttpClientAware client) {
        // A new policy per call, so retry counting starts over on each fetch.
        RetryPolicy retry = new LimitedRetryPolicy(this);
        String json = null;
        if (url != null && !"".equals(url)) {

            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Without a connected active network no request is made and null is returned.
            if (info != null && info.isConnected()) {
                int count = 0;
                boolean retryFlag = true;

                StringBuilder sBuilder = new StringBuilder();

                HttpClient httpClient = new DefaultHttpClient();
                HttpGet req = new HttpGet(url);

                if (client != null) {
                    client.setHttpClient(httpClient);
                }
                if (userAgent != null) {
                    httpClient.getParams().setParameter(
                            CoreProtocolPNames.USER_AGENT, userAgent);
                }
                // timeout
                HttpParams params = req.getParams();
                // Both timeouts are in milliseconds, so each is 100 seconds, set on this request's
                // parameters.
                HttpConnectionParams.setConnectionTimeout(params, 100000);
                HttpConnectionParams.setSoTimeout(params, 100000);

                while (retryFlag) {
                    // Incremented before each attempt, so the policy sees 1 after the first
                    // failure, 2 after the second, and so on.
                    count++;
                    try {
                        HttpResponse httpResponse = httpClient.execute(req);

                        // A non-200 status is not retried; the loop ends with an empty result.
                        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            InputStream content = httpResponse.getEntity()
                                    .getContent();
                            BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(content));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                sBuilder.append(line);
                            }
                            if (client != null) {
                                // Called only after a 200 body has been read; the cast holds
                                // because the client was created as a DefaultHttpClient above.
                                client
                                        .onRequestCompleted((DefaultHttpClient) httpClient);
                            }
                        } else {
                            Log.e(Bead.LOG_TAG, "Failed to download JSON file");
                        }
                        retryFlag = false;
                    } catch (Throwable t) {
                        // A body cut off midway is dropped, so a retry does not append to it.
                        sBuilder.setLength(0);
                        // Catching Throwable offers every failure, errors included, to the policy;
                        // once it declines, the last cause is logged.
                        retryFlag = retry.shouldRetry(count);
                        if (!retryFlag) {
                            Log.i(Bead.LOG_TAG, "request error :" + t);
                        }
                    }
                }
                httpClient.getConnectionManager().shutdown();
                // The builder is cleared after each failure, so exhausted retries return an empty
                // string, not null.
                json = sBuilder.toString();
            }
        }
        return json;
    }

    /**
     * Downloads and decodes an image; returns null on an empty URL or a failed download.
     */
    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        if (url != null && !"".equals(url)) {
            HttpURLConnection urlConnection = null;

            try {
                URL aURL = new URL(url);
                urlConnection = (HttpURLConnection) aURL.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.connect();
                InputStream is = urlConnection.getInputStream();
                if (is != null) {
                    // decodeStream returns null for data it cannot decode, so a non-image body
                    // also yields null.
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                }
            } catch (MalformedURLException e) {
                bitmap = null;
            } catch (IOException e) {
                bitmap = null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return bitmap;
    }

    /**
     * Shared by all instances; while null, fetchJson leaves the client's default user agent in
     * place.
     */
    private static String userAgent = null;

}
