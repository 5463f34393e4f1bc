package us.melsavel.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import us.melsavel.R;
import us.melsavel.BitmapCache;

/**
 * This Task loads an image in the background, caches it and shows it in the given ImageView
 * if the view's tag is still the same.
 */
public final class ImageViewLoadTask extends AsyncTask<String, Integer, Object> {


    /**
     * The view's tag must be non-null when the task is built. It is captured here so that
     * onPostExecute can tell whether the view now shows another item.
     */
    public ImageViewLoadTask(ImageView imgView,Context ctx) {
       context =ctx;
       imageView = imgView;
       tag = imageView.getTag().toString();
       fetcher = new HttpBitmapFetcher();
    }
    
    
    
    private ImageView imageView;
    private String tag;	
    HttpBitmapFetcher fetcher ;
    
    private Context context;
    

    private Bitmap loadBitmap(final String... params) {
        Bitmap result;

        
        // Every task that shares this context is serialized, so downloads run one at a time. A
        // second task for an already cached URL does not fetch it again.
        synchronized(context) {
            // Cache lookup, fetch and cache store happen under the same lock.

            result = BitmapCache.getBitmap(params[0]);
            if (result == null) {
                
                fetcher.setUrl(params[0]);
                result = fetcher.fetchBitmap();
                if (result == null) {
                    // Failed fetches are not cached, so a later task retries the URL.
                    return null;
                }
                
                BitmapCache.putBitmap(params[0], result);
    			
                
            }
        
            return result;
        }
    }

  
    
    @Override
    protected final Object doInBackground(String... params) {
    	return loadBitmap(params);
    	}

    

    @Override
    protected final void onPostExecute(Object result) {
    	Bitmap bitmap = (Bitmap)result;
    	
    			
    	// The current tag must be a String equal to the captured one. Otherwise the view is left
    	// untouched.
    	if(tag.equals(imageView.getTag())){
    		if(bitmap!=null){
    			imageView.setImageBitmap(bitmap);
    		} else {
    			// The app icon is the fallback when no bitmap could be loaded.
    			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon));
    		}
    			
    		imageView.setVisibility(View.VISIBLE);
    	}
    }

}
