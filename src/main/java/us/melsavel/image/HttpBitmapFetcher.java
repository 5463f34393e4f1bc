/*
 * Downloads the resource at the URL set with setUrl using a GET request, buffering the whole body
 * in memory before decoding it as a Bitmap. Any failure in the download or the decode comes back
 * as null.
 */
package us.melsavel.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Fetches an image from the network over HTTP and decodes it into a Bitmap
 * for use in the application.
 */
public final class HttpBitmapFetcher {

    private ArrayList<NameValuePair> params= new ArrayList<NameValuePair>();
    private String url;

    /**
     * Reads the body in 1024-byte chunks, so 2500 bytes arrive as 1024, 1024 and 452. Any
     * exception, including a null or malformed URL, is printed and yields null.
     */
    private byte[] fetchBytes()  {

        HttpURLConnection client = null;
        InputStream inputStream = null;

        byte buffer[] = new byte[1024];
        ByteArrayOutputStream oArrayStream = null;
        
        int bytesRead;
        try {
            client = (HttpURLConnection) new URL(this.url).openConnection();
            client.setRequestMethod("GET");
            client.connect();

            inputStream = client.getInputStream();
            oArrayStream = new ByteArrayOutputStream();

            while ((bytesRead = inputStream.read(buffer)) > 0) {
                oArrayStream.write(buffer, 0, bytesRead);
            }

            // The finally block runs before this array reaches the caller, but the array is
            // already complete at that point.
            return oArrayStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing is best effort, and an error here is printed without changing the result.
            try {
                if (client != null) {
                    client.disconnect();
                }

                if (inputStream != null) {

                        inputStream.close();

                }

                if (oArrayStream != null) {
                    oArrayStream.close();
                }
                
            } catch (Exception e) { 
            	e.printStackTrace();
            }
        }
        return null;
    }

    /**
     *
     * @return The fetched Bitmap, or null if it could not be fetched
     */
    public final Bitmap fetchBitmap() {

        // setUrl must have been called first, or the fetch fails and this returns null.
        byte[] bytes = fetchBytes();
        if (bytes != null) {
            // decodeByteArray returns null when the bytes are not an image it can decode.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return null;
    }
    
    
    public final void setUrl(String url) {
    	this.url = url;
    }
    

}
