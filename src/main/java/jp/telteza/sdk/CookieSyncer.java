/*
 * Carries cookies between a stored cookie map, the Apache HTTP client used for ad requests, and
 * the WebView CookieManager. Before a request, setHttpClient copies each entry from
 * WebFetcher.readCookieMap into the client's cookie store, scoped to the ad host with path "/" and
 * one shared expiry. After a request, onRequestCompleted writes each client cookie, and its expiry
 * as a separate cookie, into CookieManager and syncs. AdLoader.fetchAd passes a new instance to
 * WebFetcher.fetchJson.
 */
package jp.telteza.sdk;

import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

import us.melsavel.AppConstants;

// クッキーを共有化する
final class CookieSyncer  implements HttpClientAware
{

    @Override
    public final void setHttpClient(HttpClient client) 
    {
        Map<String, String> cmap = WebFetcher.readCookieMap();
        if (cmap != null)
        {
            long expiry = WebFetcher.parseExpiry(cmap);
            // An expiry of zero or less leaves the cookies without an expiry date.
            final Date expires = (expiry > 0) ? new Date(expiry) : null;
            
            Set<Entry<String,String>> set = cmap.entrySet();

            for(Entry<String,String> entry :  set)
            {
                final BasicClientCookie cookie = new BasicClientCookie(entry.getKey() , entry.getValue());
                // The domain of the host the ad requests go to, so the client sends it there.
                cookie.setDomain(Uri.parse(AppConstants.address("http://d.banner-host.example/")).getHost());

                cookie.setPath("/");
                if (expires != null) {
                    cookie.setExpiryDate(expires);
                }

                // The client must be an AbstractHttpClient; any other HttpClient makes this cast
                // throw ClassCastException.
                AbstractHttpClient ahct = (AbstractHttpClient)client;
                ahct.getCookieStore().addCookie(cookie);
            }
        }
    }

    @Override
    public final void onRequestCompleted(DefaultHttpClient client) 
    {
        CookieStore cookieStore = client.getCookieStore();
        if (cookieStore != null)
        {
            List<Cookie> cookies = cookieStore.getCookies();

            for (Cookie cookie : cookies)
            {
                try
                {
                    // Only name and value are kept; domain, path and other cookie attributes are
                    // dropped.
                    String cookieString = cookie.getName() + "=" + cookie.getValue();
                    
                    
                    CookieManager.getInstance().setCookie(".banner-host.example", cookieString);                    
                    if (cookie.getExpiryDate() != null)
                    {
                        // The expiry is stored as its own cookie whose value is the date in epoch
                        // milliseconds.
                        String expire =  "expiry=" + String.valueOf(cookie.getExpiryDate().getTime()); 
                        CookieManager.getInstance().setCookie(".banner-host.example", expire);                    
                    }
                    // Synced once per cookie; an exception from any step is logged and the loop
                    // goes on to the next cookie.
                    CookieSyncManager.getInstance().sync();

                } catch (Exception ex) {
 
                    Log.i(Bead.TAG,"cookie error");
                }
            }
        }
    }
}
