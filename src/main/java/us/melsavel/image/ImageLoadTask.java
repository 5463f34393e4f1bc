package us.melsavel.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * This Task loading the image in the background and then calling back the set callback (ImageCallback)
 * after it's finished.
 */
public final class ImageLoadTask extends AsyncTask<String, Bitmap, Object> {


    private HttpBitmapFetcher fetcher;

    private ImageCallback callback;
    private int progressCount;

    private String url;

    public ImageLoadTask(String url) {
        this.url = url;
        this.progressCount = 0;
    }

    public final void setCallback(ImageCallback callback) {
        this.callback = callback;
    }


    /**
     * params[0] picks the mode. "DecoShop_list" hands the bitmap to onProgressUpdate and returns
     * null. "DecoShop_detail" returns the bitmap. Any other mode, or a failed fetch, returns null.
     * At least one param is required.
     */
    @Override
    protected final Object doInBackground(String... params)  {
        fetcher.setUrl(url);
        
        Bitmap bitmap = fetcher.fetchBitmap();

        if (bitmap != null) {
            if (params[0].equals("DecoShop_list")) {
                // List images are published as progress; the result stays null
                publishProgress(bitmap);
                return null;

            } else if (params[0].equals("DecoShop_detail")) {

            } else {
                bitmap = null;
            }
        }

        return bitmap;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // setCallback must be called before the task finishes, and the callback must accept null.
        callback.onBitmapReady((Bitmap) result);
    }

    @Override
    protected final void onPreExecute() {
        // onPreExecute runs before doInBackground, so fetcher exists by the time it is used.
        fetcher = new HttpBitmapFetcher();
    }

    @Override
    protected final void onProgressUpdate(Bitmap... progress) {
       progressCount++;
    }
}
