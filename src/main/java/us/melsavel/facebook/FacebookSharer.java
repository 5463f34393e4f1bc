/*
 * Uploads local album items to the Facebook album with the same name, creating that album when it
 * is missing, and records each returned photo id in the local database. fbPostAlbum loads the
 * saved token into the shared Facebook object and starts an asynchronous lookup of the user's
 * albums. A match leads to sendPhotoToFacebookAlbum. No match leads to createEmptyAlbumOnFacebook,
 * whose response starts the lookup again. Every request runs on its own AsyncFacebookRunner around
 * that one Facebook object, and the callbacks reach the database through the context field. The
 * static helpers save, test and remove the token under the preference keys that fbPostAlbum reads.
 */
package us.melsavel.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.melsavel.AppConstants;
import us.melsavel.MelsavelDatabaseHelper;
import us.melsavel.FacebookRequestLogger;
import us.melsavel.util.dataObject;

public abstract class FacebookSharer 
{
	/**
	 * Set by fbPostAlbum and read later inside response callbacks to get the database helper, so
	 * fbPostAlbum must run before any other entry point.
	 */
	Context context;
	
	/**
	 * Shared by every runner this class creates, so the token loaded in fbPostAlbum applies to all
	 * later requests, including the repeated lookup after an album is created.
	 */
	public  Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	
	public void fbPostAlbum(Context context, String albumName)
	{
		this.context =context;
		SharedPreferences prefs = context.getSharedPreferences(AppConstants.facebookService, Context.MODE_PRIVATE);
		// The defaults of null and 0 apply when saveFBToken was never called or disconnect removed
		// the keys; the requests are still issued with them.
		facebook.setAccessToken(prefs.getString("access_token",null));
		facebook.setAccessExpires(prefs.getLong("access_expires",0));
		getAlbumInFacebook( albumName);
		
	}
	
	/**
	 * synchronized covers only issuing the request; onResponse runs later on the runner's thread,
	 * outside this lock.
	 */
	public synchronized void getAlbumInFacebook( final String albumName)
	{
		AsyncFacebookRunner async = new AsyncFacebookRunner(facebook);
		async.request("me/albums",new FacebookRequestLogger()
			{
				
				
				public void onResponse (String response)
				{
					Log.v("getAlbumInFacebook", response);
					ArrayList<Integer> list = new ArrayList<Integer>();
					// list starts empty here, as compareToAlbumname requires.
					String albumId =compareToAlbumname( response ,albumName, list);
					
					// A null id means that no album matched, and an album is created, which then
					// restarts this lookup. An empty id means the album list could not be read,
					// and nothing more is asked.
					if(albumId!=null && albumId.length() > 0){
						sendPhotoToFacebookAlbum(list, albumName, albumId);
					} else if(albumId==null) {
						
						createEmptyAlbumOnFacebook(albumName);
					}
				}

				
			
			}
		);
		
	}
	
	
	
	
	
	/**
	 * Returns the id of the first album whose name equals albumName exactly, null when none does,
	 * or an empty string when the album list cannot be read. On a match it also requests that
	 * album's photos. That response fills list with the ids of local items whose photo is not yet
	 * on Facebook. list must be empty when passed in, or the positions used below shift.
	 */
	public synchronized String compareToAlbumname(String jsonAlbum, final String albumName, final ArrayList<Integer> list)
	{
		
		// Used only when an album name matches, to fetch that album's photos.
		AsyncFacebookRunner asyncUpdate = new AsyncFacebookRunner(facebook);
		JSONObject jobj;
		JSONArray jsonArray;

        
        try {
        	
        		jobj = new JSONObject(jsonAlbum);
        	
        		// A response without a data array throws here, and the catch below turns it into
        		// the empty-string result.
        		jsonArray = jobj.getJSONArray("data");

	            for (int k = 0; k < jsonArray.length(); k++)
	            {
	            				JSONObject jobjley = jsonArray.getJSONObject(k);
	            				// Entries without a name are skipped, so they can never match.
	            				if(jobjley.has("name"))
	            				{
		            				Log.v("compareto",jobjley.getString("name")); 				
		            				// The match is exact and case-sensitive, and the return below
		            				// stops at the first album that matches.
		            				if(jobjley.getString("name").equals(albumName))
		            				{
		            					
		            					final String albumId = jobjley.getString("id");


		        						// This runs asynchronously, so the callback below fills
		        						// list after compareToAlbumname has already returned the
		        						// id.
		        						asyncUpdate.request(albumId+"/photos",new FacebookRequestLogger()
		        						{

											@Override
											public void onResponse(String response) 
											{
												
												// compare and get the delta
												Log.v("albumphoto", response);
												 try {
			 										
			 										JSONObject jsonlist = new JSONObject(response);
			 										Log.v("albumphotoJSON", jsonlist.toString());
			 									        JSONArray jArray = jsonlist.getJSONArray("data");
			 									        MelsavelDatabaseHelper helper = MelsavelDatabaseHelper.getInstance(context);
			 									        
			 									        //finds out where are the new items in our albums
			 									        dataObject[] listAlbums = helper.getAlbumItems(albumName);
			 									        
			 									        // list first gets every local item id in album
			 									        // order, and matched items are then removed from it.
			 									        for(int m=0;m<listAlbums.length;m++)
			 									        {

			 									        	list.add(listAlbums[m].getId());
			 									        }
						 									
			         		            		        // true right after a removal: the next item has shifted into pos
			         		            		        boolean shouldIncrementPos = true;
			         		            		        // pos tracks where listAlbums[i]'s id sits in the
			         		            		        // shrinking list. Example: ids [7,8,9] with 8
			         		            		        // already uploaded. At i=0 pos stays 0 and there is
			         		            		        // no match. At i=1 pos becomes 1, 8 matches, and
			         		            		        // list becomes [7,9]. At i=2 pos stays 1 because of
			         		            		        // the removal and points at 9, so the result is
			         		            		        // [7,9].
			         		            		        int pos = 0;
			         		            		        for (int i = 0; i < listAlbums.length; i++)
			             		            		    {
				         		            		    		
			         		            		    	if (shouldIncrementPos)
			         		            		    		shouldIncrementPos = false;
			         		            		    	else 
			         		            		    		pos++;
			         		            		    	
			         		            		    	for (int j = 0; j < jArray.length(); j++)
				         		            		        {
			                		            		        JSONObject oneObject = jArray.getJSONObject(j);
				         		            		            String id = oneObject.getString("id");
				         		            		            Log.d("JSONSampleActivity", id);
				         		            		            // A local item counts as already uploaded when its
				         		            		            // stored Facebook photo id equals the id of any
				         		            		            // photo in the album.
				         		            		            if (listAlbums[i].getFbPhotoID().equals(id))
				         		            		            {
				         		            		            	shouldIncrementPos = true;
				         		            		            	list.remove(pos);
				         		            		            	break;
				         		            		            }
			         		            		    	}
			             		            		}
														
												    } catch (JSONException e) {
												        e.printStackTrace();
												    }
												
											}
		        							
		        						
		        						
		        							
		        						}
		        				);
		            				
		            			
		            					// Returned as soon as the photos request is issued; the
		            					// caller receives the id before list is filled.
		            					return albumId;
		            				} else {
		            					continue;
		            				}
	            				}
	            			}
	
	            	// Reached when the album list was read but no entry had a matching name.
	            	return null;
	            	
            } catch (Exception e) {
            	
            }
	            
            
        // The album list could not be read
        return "";
	}
	
	
	// Send only the delta as described above
	public synchronized void sendPhotoToFacebookAlbum( ArrayList<Integer> list, final String albumName,final String albumId )
	{
		AsyncFacebookRunner async = new AsyncFacebookRunner(facebook);

		// With an empty list nothing is posted.
		int size = list.size();

		if (size > 0) 
		    {		 
		    		
		    		// The ids are copied into an int array because getImagesByIds takes one.
		    		final int[] array = new int[size];
		        for (int i = 0; i<size ; i++)
		        {
		        		array[i] = list.get(i);
		        }
		            
		            	
		        final MelsavelDatabaseHelper helper = MelsavelDatabaseHelper.getInstance(context);
		        dataObject[] dataObjectsAlbum = helper.getImagesByIds(context,array,0);
		        Log.v("datasize", String.valueOf(dataObjectsAlbum.length));
		        for(int ctr = 0; ctr < dataObjectsAlbum.length; ctr++)
		        {
			        	// New bundles are built for each item, so one upload's picture and message
			        	// never carry into the next.
			        	Bundle params = new Bundle();

		 	                Bundle privacy = new Bundle();
		 	                privacy.putString("value", "CUSTOM");
		 	                privacy.putString("friends", "SELF");
		 	                params.putBundle("privacy", privacy);
		 	                
		 	                // If compressing fails, the exception is printed and the post is still
		 	                // sent, carrying the privacy setting but no picture or message.
		 	                try 
		 	                {
		 	                	  ByteArrayOutputStream bos = new ByteArrayOutputStream();
		 	                	  // Encodes the whole bitmap as a JPEG at quality 100 into memory
		 	                	  // before sending it.
		 	                	  dataObjectsAlbum[ctr].getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, bos);
		 	                	  byte[] bitmapdata = bos.toByteArray();
			 	                    params.putString("message", dataObjectsAlbum[ctr].getText());
			 	                    params.putByteArray("picture", bitmapdata);
			 	                    
			 	                   
		 	                } catch (Exception e) 
		 	                {
		 	                    e.printStackTrace();
		 	                }
		 	                // Captured in a final variable so that each callback records its own
		 	                // item, because the loop moves on before any response arrives.
		 	                final int id = dataObjectsAlbum[ctr].getId();
		 	                async.request(albumId+"/photos", params, "POST", new FacebookRequestLogger()
		 	                {
		 	                
		 	                	public void onResponse(String response)
								{
									Log.v("name", response);
									
									try
									{
										JSONObject jsonPhoto = new JSONObject(response);
										String photoId = jsonPhoto.getString("id");
										Log.v("compareto", photoId); 		
										// store uploaded photo id here
										Log.v("Inlastreauest",String.valueOf(id));
										// Stores the returned photo id against this local item,
										// album name and album id; any parse failure skips the
										// store.
										MelsavelDatabaseHelper.updateFacebookIds(albumName, id, albumId, photoId);
										
									}catch(Exception e)
									{
										e.printStackTrace();
									}
								}
		 	                }, null);
			        
			        
			        
	            
		        }
		}

	}	
	
	
	public synchronized void createEmptyAlbumOnFacebook(final String albumName)
	{
		
		
		AsyncFacebookRunner asyncCreate = new AsyncFacebookRunner(facebook);
	    Bundle bundle = new Bundle();  
	    bundle.putString("name", albumName);
		
		// The album is created with only a name.
		asyncCreate.request("me/albums", bundle, "Post", 
				
				new FacebookRequestLogger()
				{
					@Override
					public void onResponse(String response) 
					{
						
						// The response is not inspected. The lookup runs again and, once the new
						// album appears in the list, goes on to upload.
						getAlbumInFacebook(albumName);
						
				
					}

				},null);
				
	}

	/**
	 * Removes both token keys, after which isConnected returns false and fbPostAlbum loads the
	 * null and 0 defaults.
	 */
	public static void disconnect(SharedPreferences prefs)
	{
		 SharedPreferences.Editor edit = prefs.edit();
		 edit.remove("access_token");
		 edit.remove("access_expires");
		 edit.commit();
	}
	/**
	 * Only checks that a token is present; the stored expiry is not consulted.
	 */
	public static boolean isConnected(SharedPreferences prefs)
	{
		 String access_token = prefs.getString("access_token", null);
		 return (access_token != null) ? true :false;
	}
	/**
	 * expires_in is stored as passed and later handed to setAccessExpires unchanged.
	 */
	public static void saveFBToken(SharedPreferences prefs,String token, long expires_in)
	{
		SharedPreferences.Editor edit = prefs.edit();

	    edit.putString("access_token", token);

	    edit.putLong("access_expires", expires_in);

	    edit.commit();
	}
	/**
	 * Subclasses provide the login step that obtains the token to store with saveFBToken.
	 */
	public abstract void facebookLogin();
}
