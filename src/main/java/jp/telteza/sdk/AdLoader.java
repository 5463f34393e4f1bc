/*
 * Builds ad request URLs for one site id and starts AdDownloadTask to fetch them, holding the
 * fields that task reads and writes: state, receivedCount, shownIds, context and siteId. load()
 * joins shownIds with "|" and starts a new task, which calls back into getOrientationName,
 * buildAdUrl, fetchAd and the file-name getters. The cached ad data and image live in app-private
 * files named from siteId alone, so loaders with the same site id use the same files. cancel()
 * signals the running task through Cancelling and leaves the loader Failed.
 */
package jp.telteza.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.conn.HttpHostConnectException;

import us.melsavel.AppConstants;

// 広告のダウンロードを行う
final class AdLoader
{
	int receivedCount = 0;
	/**
	 * Ids of received ads in arrival order, kept free of duplicates by AdDownloadTask.
	 */
	List<Integer> shownIds = new ArrayList<Integer>();
	
	/**
	 * Static, so one flag is shared by every loader in the process.
	 */
	static boolean firstRun = true;
	
    private AdDownloadTask fetchTask;
    private AdOrientation orientation = AdOrientation.Auto;
    private AdDisplayType displayType = null;
    Context context = null;
    String siteId = "";
    private static String cachedValue = null;
    private CookieSyncer cookieSyncer = new CookieSyncer();

    WebFetcher network = new WebFetcher();
    
    AdState state = AdState.Waiting;

    public AdLoader(Context contextIn, String siteIdIn,  AdOrientation orientationIn, AdDisplayType displayTypeIn) {
        context = contextIn;
        siteId = siteIdIn;
        orientation = orientationIn;
        displayType = displayTypeIn;
    }
    
    AdData fetchAd(Context requestContext, final String url) 
    {
		AdData ad = null;
    	// Above Gingerbread the calling thread's StrictMode policy is replaced by a permit-all
    	// one, so network calls on that thread are not flagged by the policy.
    	if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
		{		
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		try	{
			
			String json = network.fetchJson(requestContext, url , new CookieSyncer());
			
			if (json == null)
			{
				Log.e(Bead.TAG, "fail receive ad");
			}
			else if ("".equals(json))
			{
				Log.e(Bead.TAG, "empty ad");
			}
			else
			{
				// For a "{}" body the same URL is requested again through downloadText and that
				// text is parsed instead.
				if ("{}".equals(json))
				{
					Log.e(Bead.TAG, "empty JSON ad " + displayType.toString());
					
					json = network.downloadText(url);
				}
			
				ad = AdParser.parseAd(json);
				
				if (ad == null)
					Log.i(Bead.TAG, "empty ad Parser ");
			}
		}
		catch (HttpHostConnectException conex) {
			conex.printStackTrace();
		}
		return ad;
    }
    
    public static void copyStream(InputStream in, OutputStream out) throws IOException 
    {
    	// Copies in 10000-byte chunks until read returns -1; neither stream is closed here, so
    	// callers close both.
    	final int aSize = 10000;
        byte[] buf = new byte[aSize];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    
    public final String getOrientationName(Context context) {
    	
    	AdOrientation rOrientation = orientation;
        // Auto is resolved from the current configuration at each call; any value other than
        // landscape, including undefined, gives "portrait".
        if (AdOrientation.Auto == rOrientation) 
        {
            if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) {
            	rOrientation = AdOrientation.Landscape;
            } else {
            	rOrientation = AdOrientation.Portrait;
            }
        }

        if (AdOrientation.Landscape == rOrientation) {
            return "landscape";
        }
        return "portrait";
    }

    public final String buildAdUrl(String aSiteId, String aOrientation, int count, String adIds) 
    {
        // A null or empty site id yields an empty URL rather than a request.
        if ((aSiteId== null) || ("".equals(aSiteId))) {
            return "";
        }

        Uri.Builder builder = new Uri.Builder();

        builder.scheme("https");
        builder.authority("d.banner-host.example");
        builder.path("/ad/json/");

        builder.appendQueryParameter("sid", aSiteId);

		// Icon display types add a fixed cparam value to the request.
		if ((displayType == AdDisplayType.Icon) || (displayType == AdDisplayType.IconText))
		{
			builder.appendQueryParameter("cparam", "alertad");
		}  

        
        // The orientation parameter is left out when null or empty.
        if ((aOrientation != null) && (!"".equals(aOrientation))) 
        {
            builder.appendQueryParameter("orientation", aOrientation);
        }

        
        builder.appendQueryParameter("app", Integer.toString(1));
	
        builder.appendQueryParameter("count", Integer.toString(count));
        
        // For shownIds [3,7] load passes "3|7", which the builder percent-encodes as the aid
        // value.
        if (!"".equals(adIds))
        	builder.appendQueryParameter("aid", adIds);

        return AppConstants.address(builder.build().toString());
    }
    
    public final AdState getState() {
      return state;
    }
    
    public final void load() 
    {
    	// Reset before starting; with a null context no task starts and the state stays Waiting.
    	state = AdState.Waiting;
    	
        if (context != null) {
            try {

            	StringBuilder sbId = new StringBuilder();
            	boolean first = true;
            	
            	// Joins ids with "|" and no leading separator: [3,7] gives "3|7", an empty list
            	// gives "".
            	for (Integer shownId : shownIds)
                {
            		if (first == false)
            			sbId.append("|");
            		
            		sbId.append(shownId);
            		
            		first = false;
            	}
            	
            	String strIds = sbId.toString();
            	
            	fetchTask = new AdDownloadTask(this,strIds);
                // The executor may reject the task, which the catch below turns into Failed.
                fetchTask.execute();
                
            } catch (RejectedExecutionException ree) 
            {
            	Log.i(Bead.TAG, "request failed");
            	state = AdState.Failed;
            }
        }
    }
    
	public final String getDataFileName() 
	{
		return "__bead_opt_data__" + siteId;
	}
	
	public final String getImageFileName() 
	{
		return "__bead_opt_image__" + siteId;
	}
	
	  
	  public final void clearCachedFiles() {
	  
		  if (context != null) {
  
			  context.deleteFile(getDataFileName());
			  // Also removes the "_TEMP" copies made by AdDownloadTask.onPostExecute.
			  context.deleteFile(getDataFileName() + "_TEMP");
			  
			  context.deleteFile(getImageFileName());
			  context.deleteFile(getImageFileName() + "_TEMP");
  
		  }
	  }
    

    
	public final void cancel() 
	{
		// Set before cancelling so the running task's checks see Cancelling.
		state = AdState.Cancelling;
		
		if (fetchTask != null) 
		{
		 // cancel(true) may interrupt the background thread and makes AsyncTask call onCancelled
		 // on the UI thread later.
		 fetchTask.cancel(true);
		 
		}
		Log.e("BEAD", "cancelling Request 1");
		// The loader ends Failed whether or not a task was running.
		state = AdState.Failed;
	}

}
