/*
 * Runs one ad fetch off the UI thread for an AdLoader and reports the outcome only through the
 * loader's shared state field. The background step builds the request URL through the loader,
 * fetches and parses the ad, checks that its image decodes, serializes the AdData to the loader's
 * data file, caches the image to the image file and records the ad id in loader.shownIds.
 * onPostExecute then, on the UI thread, copies both files to "_TEMP" siblings and marks the loader
 * Received, or Failed on a false result. Cancelling is cooperative: onCancelled and
 * AdLoader.cancel set it, and the background stages check it between steps.
 */
package jp.telteza.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

//広告の読み込みを別スレッドで行う
final class AdDownloadTask  extends AsyncTask 
{
	final AdLoader loader;
	/**
	 * Pipe-joined ids built by AdLoader.load, sent as the aid parameter; an empty string makes
	 * buildAdUrl leave aid out.
	 */
	private String shownIds = "";
	
    public AdDownloadTask(AdLoader loader, String idList) {
		this.loader = loader;
		shownIds = idList;
	}
    
    private boolean downloadAd() {
		
    	// The state was just set to Connecting, so the check below is taken only if another thread
    	// sets Cancelling between these two lines.
    	loader.state = AdState.Connecting;
    	
    	
            if (loader.state == AdState.Cancelling)
            {
            	Log.e(Bead.TAG, "Connection Skipped 2");
            	loader.state = AdState.Failed;
            }
            else
            {
            	String orientationName = loader.getOrientationName(loader.context);
            	String url = loader.buildAdUrl(loader.siteId, orientationName, loader.receivedCount, shownIds);
            	
            	Log.i(Bead.TAG, url);
            	AdData ad = loader.fetchAd(loader.context,url);
            	
            	// fetchAd returns null on a failed request, an empty body, a caught connection
            	// error or a parse failure; false here makes onPostExecute set Failed.
            	if (ad == null) {
            		return false;
            	}
                else
                {
                	// The decoded bitmap is not kept; a null result ends the attempt before any
                	// file is written.
                	Bitmap bmp = WebFetcher.downloadBitmap(ad.getImageUrl());
                	
                	if (bmp == null)
                	{
                		Log.e(Bead.TAG, "bitmap = null");
                		return false;
                	}
                	
                	// Checked after both network calls and before any file is written, so a cancel
                	// seen here leaves the previous data and image files in place.
                	if (loader.state == AdState.Cancelling)
                	{
                  		Log.e(Bead.TAG, "Connection Skipped 3");
                  		return false;
                                 
                  	}
                	
            		Context cxt = loader.context;
            		String valid_dataFileName = loader.getDataFileName();
            	
                	if (ad != null) {
                		OutputStream fileOut = null;
                	    ObjectOutputStream out = null;
                	    FileOutputStream ref = null;
                	    
                 	   try {
                 		   // MODE_PRIVATE replaces any existing file of that name, so the cache
                 		   // holds only the latest ad for this site id.
                 		   fileOut = cxt.openFileOutput(valid_dataFileName, Context.MODE_PRIVATE);
                     	    ref = (FileOutputStream)fileOut;
                     	    out = new ObjectOutputStream(ref);
                            out.writeObject(ad); 
                      } catch (FileNotFoundException e) {
                        //ディレクトリが無い場合などの例外処理を記述
                    	  Log.i(Bead.TAG, "file not found");
                    	  return false;
                      }catch (IOException e) {
                            //入出力に関する例外処理を記述
                    	  e.printStackTrace();
                    	  return false;
                      }
                      finally {
                    	  // The raw file stream and the ObjectOutputStream wrapping it are closed
                    	  // in separate try blocks, so a failure closing one does not skip the
                    	  // other.
                    	  if (ref != null) {

                              try {

                                  ref.close();

                              } catch (IOException e) {

                                  e.printStackTrace();          

                              }

                          } 

                          if (fileOut != null) {

                              try {

                                  out.close();

                              } catch (Exception e) {

                                  e.printStackTrace();

                              }

                          }
                      }
                    		 
                  	}

                
            		// Imageのキャッシュ処理
            		StorageUtils.copyUrlToFile(loader.context, ad.getImageUrl(), loader.getImageFileName());
         
                	// Only this call's result decides the outcome; on failure the state is set to
                	// Downloading, but the false return makes onPostExecute replace it with
                	// Failed.
                	boolean downloaded = StorageUtils.downloadToFile(loader.context, ad.getImageUrl(), loader.getImageFileName());
                				
                                
    	        	if (downloaded == false) {
    	        		
    	        		loader.state = AdState.Downloading;
    	        		return false;
    	        	}	
    	        	else {
                        
                        int adId = ad.getId();
                        // The contains check keeps each id once: receiving ad 5 twice leaves
                        // shownIds as [5], so aid never repeats an id.
                        if (loader.shownIds.contains(adId) == false)
                        {
                        	loader.shownIds.add(adId);
                        }
                    }
                	                               
                }
            }
            return true;
		
	}
    
    @Override
    protected Boolean doInBackground(Object... params) {
    	
        Log.i(Bead.TAG, "start");
                
        // firstRun is static and shared by all loaders; until the first successful receive this
        // early Cancelling check is skipped, though downloadAd's own checks still apply.
        if (AdLoader.firstRun == false) {            
        	if (loader.state == AdState.Cancelling)
			{
				Log.e(Bead.TAG, "Connection Skipped");
				// Returning true makes onPostExecute see success with Cancelling, so it logs the
				// skip and keeps the Cancelling state.
				return true;
			}
			else
			{
				return downloadAd();
			}
        }        
        else
        {
        	return downloadAd();
        }
		
    }
    
    @Override
    protected void onCancelled() {
            super.onCancelled();
            // AsyncTask calls this instead of onPostExecute once cancel was requested, so this is
            // where a cancelled run records its state.
            loader.state = AdState.Cancelling;
            Log.e(Bead.TAG, "cancel request");
    }
    
    @Override
    protected void onPostExecute(Object result) {

    	Boolean success = (Boolean)result;
            super.onPostExecute(success);
            String orientationName =  loader.getOrientationName(loader.context);
            String url = loader.buildAdUrl(loader.siteId, orientationName,   loader.receivedCount, shownIds);
            
            if (success) {
            	
            	// A Cancelling state set after the background work finished turns a successful
            	// download into a skipped receive.
            	if (loader.state != AdState.Cancelling)
            	{
            	
                    // Ad表示処理へ移行
                	// マスタデータファイルをコピーする
                 	
             		
             		final String dataFileName = loader.getDataFileName();
             		// Resolves the same private file written in the background step, inside the
             		// app's files directory.
             		File dataFileInDir = loader.context.getFileStreamPath(dataFileName);
             		File tmpFile = null;
             		
             		{
		             		// The copy gets a "_TEMP" suffix in the same directory;
		             		// AdLoader.clearCachedFiles deletes both names.
		             		String tmpFileName = dataFileName + "_TEMP";
		             		
		             		File outDir = loader.context.getFilesDir();
		             		
		                    try {
		                        InputStream fin = new BufferedInputStream(new FileInputStream(dataFileInDir));
		                        tmpFile = new File(outDir, tmpFileName);
		                        OutputStream fot = new FileOutputStream(tmpFile);  // ファイルへの出力
		                        
		                        // コピー実行
		                        AdLoader.copyStream(fin, fot);
		                        
		                        fin.close();
		                        fot.flush();
		                        fot.close();
		                        
		                    } catch (IOException e) {
		                        // A failed copy is only logged; the state still becomes Received
		                        // below.
		                        Log.e("tag", "Failed to copy asset file: " + dataFileName, e);
		                    }
             		}
             		
             	
             		final String imgFileName = loader.getImageFileName();
             		File imgFileInDir = loader.context.getFileStreamPath(imgFileName);
             		File tmpImgFile = null;
             		{
		             		String tmpImgFileName = imgFileName + "_TEMP";
		             		
		             		File outDir = loader.context.getFilesDir();
		             		
		                    try {
		                        InputStream fin = new BufferedInputStream(new FileInputStream(imgFileInDir));
		                        tmpImgFile = new File(outDir, tmpImgFileName);
		                        OutputStream fot = new FileOutputStream(tmpImgFile);  // ファイルへの出力
		                        
		                        // コピー実行
		                        AdLoader.copyStream(fin, fot);
		                        
		                        fin.close();
		                        fot.flush();
		                        fot.close();
		                        
		                    } catch (IOException e) {
		                        Log.e("tag", "Failed to copy asset file: " + imgFileName, e);
		                    }
             		}
             		
                  	Log.i("Bead", "Temp Files Created");
                  	
                	// Cleared only on a successful, uncancelled receive, so the first-run shortcut
                	// in doInBackground lasts until then.
                	AdLoader.firstRun = false;
                	
                	loader.state = AdState.Received;
                	
            		Log.i(Bead.TAG, "receive ad");            		
            		// Sent as count in the next request: after two received ads the next URL
            		// carries count=2.
            		loader.receivedCount ++;
            	}
            	else
            	{
            		Log.e(Bead.TAG, "skipped receive new ad");
            		loader.state = AdState.Cancelling;
            	}
            }

            else {
            	// A false result covers every failed stage: no ad, no bitmap, a failed data write
            	// or a failed image download.
            	loader.state = AdState.Failed;
            }
    }
}
