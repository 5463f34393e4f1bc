/*
 * Loads one batch of images from the database on a background thread and appends them to a
 * TimelineListAdapter on the UI thread. With no album argument it reads recent images from the
 * offset; with one it reads up to 24 images of that album from the offset. An empty batch cancels
 * the task, so the subclass's onCancelCallback runs instead of onCallback, which callers can use
 * to stop paging.
 */
package us.melsavel.timeline;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import us.melsavel.MelsavelDatabaseHelper;
import us.melsavel.util.dataObject;

public abstract class DataLoadTask extends AsyncTask<String, dataObject, ArrayList<dataObject>>{
    
    private Context context;
    private int offset;
    private TimelineListAdapter adapter;

	public DataLoadTask(Context mContext, TimelineListAdapter adapter, int offset) {
        this.context = mContext;
        this.offset = offset;
        this.adapter = adapter;
	}
	
    @Override
	protected ArrayList<dataObject> doInBackground(String... albumname) {
        MelsavelDatabaseHelper.getInstance(context);
        ArrayList<dataObject> contentsList;
        // Only the first vararg is used; extra album names are ignored.
        if(albumname.length == 0){
        	contentsList = MelsavelDatabaseHelper.getRecentImages(offset);
        }else{
        	contentsList = MelsavelDatabaseHelper.getAlbumImages(albumname[0], offset, 24);
        }
        if(contentsList.size() == 0){
            // Cancelling here makes AsyncTask call onCancelled instead of onPostExecute, so an
            // empty page reaches onCancelCallback and adds nothing to the adapter.
            cancel(true);
        }
	    return contentsList;
	}
	
    @Override
    protected void onProgressUpdate(dataObject... progress){

    }

    @Override
    protected void onPostExecute(ArrayList<dataObject> result) {
        
        if (result != null) {
            for (dataObject item : result) {
            	adapter.add(item);
            }
            // onCallback runs after all items are added but before the adapter notifies its views.
            onCallback();
            adapter.notifyDataSetChanged();
        } else {
            onCancelCallback();
        }
    }
    
    @Override
    protected void onCancelled(){
    	onCancelCallback();
    }
    
    public abstract void onCallback();
    
    public abstract void onCancelCallback();
}
