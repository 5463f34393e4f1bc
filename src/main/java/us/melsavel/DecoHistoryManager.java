/*
 * Keeps an undo and redo history of page edits in a HistoryDatabase and replays it onto the views
 * in a FrameLayout. actionIndex is the list position of the latest applied entry: it starts at -1,
 * rises with each recorded action, falls with undo and rises again with redo. Recording after an
 * undo passes the first entry past the new position to deleteHistoryFrom before the new entry is
 * inserted. Undo and redo read the entry at actionIndex and match its stored view id against the
 * container's children. They then change the page, including the static background and frame views
 * of DrawPageActivity, and return an ActionInfo describing what to restore.
 */
package us.melsavel;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import us.melsavel.draw.DrawPageActivity;
import us.melsavel.draw.HistoryDatabase;
import us.melsavel.draw.SerializableMatrix;

public final class DecoHistoryManager {

	/**
	 * Position, in the order used by store.getAllEntries and store.getEntry, of the most recently
	 * applied entry. It is public, so callers can read or change it directly.
	 */
	public int actionIndex;
	private HistoryDatabase store;
	private Context context;
	private FrameLayout container;

	public DecoHistoryManager(FrameLayout container, HistoryDatabase db) {
		// Starting at -1 gives the first recorded action position 0.
		actionIndex = -1;
		this.container = container;
		this.context = container.getContext();
		store = db;
	}
	
	
	/**
	 * Only logs. A path of "frames/a.png" is logged as "a.png"; a path without "/" is logged
	 * whole.
	 */
	private void logAction(String method, String type) {
		if (actionIndex >= 0) {
			
			List<ActionInfo> pageStampList = store.getAllEntries();
			
			// When actionIndex is 0 or more but the store has no entry at that position, nothing
			// is logged at all.
			if (pageStampList.size() > actionIndex) {
				
				ActionInfo pageStamp = pageStampList.get(actionIndex);
				
				String identifier = null;
				
				if (!TextUtils.isEmpty(pageStamp.path)) {
					
					if (pageStamp.path.indexOf("/") != -1) {
						String[] parts = pageStamp.path.split("/");
						identifier = parts[parts.length - 1];
					} else {
						identifier = pageStamp.path;
					}
				}
				Log.d("DecoHistoryManager.java", method + "() " + type + " count:" + actionIndex + ", path:" + identifier + ", ivID:" + pageStamp.position);
			}
		} else {
			Log.d("DecoHistoryManager.java", method + "() " + type + " count:" + actionIndex);
		}
	}
	
	/**
	 * Create a object here to be saved
	 * 
	 * @param type ItemType
	 * @param identifier an unique way to retrieve the object being saved
	 * @param view ImageView
	 * @param orderIndex order index of the view
	 * @param action ActionType 
	 * @param info extra information provided by calls
	 * @return the created history item
	 */
	private ActionInfo createAction(ItemType type, String identifier, ImageView view, int orderIndex, ActionType action, Object info) {

		ActionInfo item = new ActionInfo();
		
		// required
		item.type = type;
		// position holds the view id, not an index; findAction later matches it against the
		// container's children to get the view back.
		item.position = view.getId();
		item.path = identifier;
		
		// A deleted image stamp keeps no view reference, so imageView stays unset on that record.
		if (PageHelper.isImageStampType(type) && action == ActionType.DECO_DELETE) {
			logAction("add", "DELETE");
			
		} else {
			item.imageView = view;
		}
		
		item.status = orderIndex;
		
		// describes the action
		item.action = action;
		
		// extra info
		if (info instanceof Matrix) {

			// A Matrix is copied as its nine values into a SerializableMatrix, so later changes to
			// the caller's matrix do not alter the record. This test comes first, so a Matrix is
			// kept for any action, including those the next branch leaves without a tag.
			SerializableMatrix matrix = new SerializableMatrix();
			float[] values = new float[9];
			Matrix data = (Matrix) info;
			data.getValues(values);
			matrix.setValues(values);
			item.tag = matrix;
			
		} else if (action == ActionType.TOUCH || action == ActionType.ADD_PHOTO || action == ActionType.ADD_STAMP || action == ActionType.PEN || action == ActionType.TEXT || action == ActionType.SET_BACKGROUND || action == ActionType.SET_FRAME) {
			// do not save drawable in the tag
			
		} else if (action == ActionType.TRIMMING) {
			item.tag = info;
			
		} else if (action == ActionType.SET_FILTER) {
			item.tag = info;
			
		} else if (action == ActionType.ADD_KOROKORO || action == ActionType.DECO_TRIMMING) {
			// these keep their data in the payload, not in the tag
			
		} else {
			// Actions not matched above, such as CHANGE_ORDER or DECO_DELETE, keep info as their
			// tag.
			item.tag = info;
		}
		
		
		
		// The index moves before the item is inserted; addAction and addActionWithData step it
		// back if insertion throws.
		actionIndex++;
		
		// The store does not yet hold this item, so this logs whatever entry already sits at the
		// new index, if there is one.
		logAction("add", action.toString());

		Log.d("DecoHistoryManager", "ivID:" + view.getId() + ", order:" + orderIndex + ", actioncount:" + actionIndex);
		
		// We need to delete future items when undo-ed, then a new item is saved.
		// Redo is not possible when undo and a new save action is run.
		List<ActionInfo> pageStampList = store.getAllEntries();
		
		// Example: five entries at positions 0 to 4 and two undos leave actionIndex at 2. A new
		// action raises it to 3, and the id of the entry at position 3 goes to deleteHistoryFrom.
		if (pageStampList.size() > actionIndex) {
			
			ActionInfo pStamp = pageStampList.get(actionIndex);
			long idTail = pStamp.id;
			
			// delete anything that might be on table
			store.deleteHistoryFrom(idTail);
		}
		
		return item;
	}
	
	/**
	 * Returns the id from insertHistory, or -1 when insertion throws IOException.
	 */
	public final long addAction(ItemType type, String identifier, ImageView view, int orderIndex, ActionType action, Object info) {

		ActionInfo saveItem = createAction(type, identifier, view, orderIndex, action, info);
		
		long id = -1;
		try {
			id = store.insertHistory(saveItem);
		} catch (IOException e) {
			Log.d("DecoHistoryManager.java", "addAction IOException");
			// Only the index is rolled back; entries already passed to deleteHistoryFrom in
			// createAction are not restored.
			actionIndex--;
		}
		
		return id;
	}
	
	/**
	 * Works like addAction, but also stores payload on the record before insertion.
	 */
	public final long addActionWithData(ItemType type, String identifier, ImageView view, int orderIndex, ActionType action,Object info, Object payload) {

		ActionInfo saveItem = createAction(type, identifier, view, orderIndex, action,info);
		
		// Every branch stores the payload; the branches differ only in logging.
		if(action == ActionType.PEN){
			saveItem.payload = payload;
			logAction("add", "PEN");
		}else if(action == ActionType.TEXT){
			saveItem.payload = payload;
			logAction("add", "TEXT");
		}else if(action == ActionType.ADD_KOROKORO){
			saveItem.payload = payload;
			logAction("add", "ADD_KOROKORO");
		}else if(action == ActionType.DECO_TRIMMING){
			saveItem.payload = payload;
			logAction("add", "DECO_TRIMMING");
		}else{
			saveItem.payload = payload;
		}
		
		long id = -1;
		try {
			id = store.insertHistory(saveItem);
		} catch (IOException e) {
			Log.d("DecoHistoryManager.java", "addAction IOException");
			
			actionIndex--;
		}
		return id;
	}

	public final void detachContainer() {
		// After this, undo and redo must not reach an entry, because findAction and their branches
		// read and change the container's children.
		container = null;
	}
	
	private ActionInfo findAction() {
		// If no child of the container has the stored id, imageView keeps whatever the store
		// returned.
		ActionInfo item = store.getEntry(actionIndex);
	    if (item != null) {
	    	for (int k = 0; k < container.getChildCount(); k++) {
	    		View childView = container.getChildAt(k);
	    		
	    		if (childView.getId() == item.position) {
	    			item.imageView = (ImageView) childView;
	    			break;
	    		}
	    	}
	    }
	    return item;
	}
	
    public final ActionInfo undo() {
    	
    	ActionInfo pStamp = null;
    	// Requires actionIndex above 0, so the entry at position 0 is never undone here; at 0 or
    	// -1 the call only logs and returns null.
    	if (actionIndex > 0) {
    		
    		pStamp = findAction();
    		
    	    // With no entry at actionIndex, nothing changes, and null is returned with the index
    	    // unchanged.
    	    if (pStamp != null) {
    	    	// find object again, no matter what the action is
    	    	pStamp.imageView = PageHelper.findImageViewById(container, pStamp.position);
    	    	
    	    	if (pStamp.action == ActionType.TOUCH || pStamp.action == ActionType.ADD_PHOTO || pStamp.action == ActionType.ADD_STAMP
 				  || pStamp.action == ActionType.PEN || pStamp.action == ActionType.TEXT)
 			{
 				
 				// Undoing an add removes that view through PageHelper.removeAndRecycle. Undoing a
 				// move applies the matrix from the earlier entry with the same view id and action.
 				if (pStamp.action != ActionType.TOUCH) {
 					// Delete if add new
 					ItemType type = pStamp.type;
 			        PageHelper.removeAndRecycle(container, pStamp.imageView);
 			        
 				} else {
 					if (pStamp.imageView != null) {
 						 
 		 				// find a previous record to see the matrix
 		 				ActionInfo previousItem = store.findPreviousEntry(actionIndex, pStamp.position, pStamp.action.toString(), false);
 		 				if (previousItem != null) {
 		 					// set to imageview
 		 					Matrix matrix = (Matrix) previousItem.tag;
 		 					pStamp.imageView.setImageMatrix(matrix);
 		 					pStamp.imageView.invalidate();
 		 				}
 					}
 					
 				}
 				
 			}
 			else if (pStamp.action == ActionType.SET_BACKGROUND) {
 				
 				ActionInfo previousItem = store.findPreviousEntry(actionIndex, pStamp.position, ActionType.SET_BACKGROUND.toString(), true);
 				
 				// With no earlier background, the caller gets a SET_BACKGROUND item with a null
 				// path.
 				if (previousItem == null) {
 					previousItem = new ActionInfo();
 					previousItem.action = ActionType.SET_BACKGROUND;
 					previousItem.path = null;
 				}
 				
 				// release the current background
 				if (DrawPageActivity.backgroundView != null && DrawPageActivity.backgroundView.getDrawable() != null) {
					// The current background bitmap is recycled and the view is cleared. The
					// earlier background is not set here; only its entry is returned.
					BitmapDrawable cDrawable = (BitmapDrawable) DrawPageActivity.backgroundView.getDrawable();
					Bitmap prevBitmap = cDrawable.getBitmap();

					if (prevBitmap != null && !prevBitmap.isRecycled()) {
						prevBitmap.recycle();
						DrawPageActivity.backgroundView.setImageBitmap(null);
						DrawPageActivity.backgroundView.setImageDrawable(null);
						System.gc();
					}
					
				}
 				
 				// the previous background is returned
 				pStamp = previousItem;
 			}
 			else if (pStamp.action == ActionType.SET_FRAME) {
 				
 				ActionInfo previousItem = store.findPreviousEntry(actionIndex, pStamp.position, ActionType.SET_FRAME.toString(), true);

 				// bgStamp is the earlier frame entry's asset path, or null when no earlier frame
 				// entry exists.
 				String bgStamp = null;
 				if (previousItem != null) {
					bgStamp = previousItem.path;
 				}
 				
 				if (DrawPageActivity.frameView != null && DrawPageActivity.frameView.getDrawable() != null) {
					BitmapDrawable cDrawable = (BitmapDrawable) DrawPageActivity.frameView.getDrawable();
					Bitmap prevBitmap = cDrawable.getBitmap();

					if (prevBitmap != null && !prevBitmap.isRecycled()) {
						prevBitmap.recycle();
						DrawPageActivity.frameView.setImageBitmap(null);
						DrawPageActivity.frameView.setImageDrawable(null);
						System.gc();
					}
					
				}

				if (bgStamp != null) {
					
					// This path leaves the frame view cleared instead of loading an asset.
					if (bgStamp.equals("frame001_th.png")) {
	 					DrawPageActivity.frameView.setImageBitmap(null);
	 					
	 				} else {
	 					
	 					try {
		
		 					Log.d("DecoHistoryManager.java", "setFrame");
		 					
		 					Bitmap bm = null;
		 					InputStream is = null;
		 					
		 					Context ctx = container.getContext();
		 					AssetManager am = ctx.getResources().getAssets();
		 					
		 					try {
		 						is = am.open(bgStamp);
		 						
		 					} catch (IOException e) {
		 						Log.d("DecoHistoryManager", e.getMessage());
		 					}
		 					
		 					bm = BitmapFactory.decodeStream(is);
		 					if (is != null) {
		 						try {
		 							is.close();
		 						} catch (IOException e) {
		 						}
		 					}
		 					DrawPageActivity.frameView.setImageBitmap(bm);
		 					
		 					
	 					} catch (OutOfMemoryError ex) {
	 						// On OutOfMemoryError undo returns null before actionIndex is lowered,
	 						// so the index still points at the frame entry.
	 						return null;
	 					}
		 					
	 					
	 				}
	 			}
				// for returning
				if (bgStamp == null) {
					// The tag tells the caller which frame was restored: the asset path, or "0"
					// when there was none.
					pStamp.tag = "0";
				} else {
					pStamp.tag = bgStamp;
				}
 			}
 			else if (pStamp.action == ActionType.TRIMMING 
 				  || pStamp.action == ActionType.DECO_DELETE
 				  || pStamp.action == ActionType.CHANGE_ORDER)
 			{
 				// returned as is
 			}
 			else if (pStamp.action == ActionType.SET_FILTER) {
 				 
 				 ActionInfo previousItem = store.findPreviousEntry(actionIndex, pStamp.position, ActionType.SET_FILTER.toString(), true);
 				 
 				 String filterStampName = null;
 				 if (previousItem != null) {
 					 filterStampName = (String) previousItem.tag;
 				 }
 				 
				 // A copy of the entry is returned so that its payload can carry the filter to
				 // restore: the earlier entry's tag, or "nothing" when there is none.
				 ActionInfo newPStamp = new ActionInfo();
				 newPStamp.type = pStamp.type;
				 newPStamp.position = pStamp.position;
				 newPStamp.path = pStamp.path;
				 newPStamp.imageView = pStamp.imageView;
				 newPStamp.action = pStamp.action;
				 newPStamp.tag = pStamp.tag;
				 newPStamp.payload = pStamp.payload;
				 newPStamp.status = pStamp.status;
				 
				 if (filterStampName == null) {
					 newPStamp.payload = "nothing";
				 } else {
					 newPStamp.payload = filterStampName;
				 }
				 
				 pStamp = newPStamp;
 			}
 			else if (pStamp.action == ActionType.ADD_KOROKORO) {
 				
	 			ActionInfo previousItem = store.findPreviousEntry(actionIndex, pStamp.position, ActionType.ADD_KOROKORO.toString(), true);
	 			
	 			Bitmap testBM = null;
	 			
	 			if (previousItem != null) {
	 				testBM = (Bitmap)previousItem.payload;
	 			}
		 			
				 // Follows the SET_FILTER copy pattern, with the earlier ADD_KOROKORO entry's
				 // payload bitmap, or null, as the payload.
				 ActionInfo newPStamp = new ActionInfo();
				 newPStamp.type = pStamp.type;
				 newPStamp.position = pStamp.position;
				 newPStamp.path = pStamp.path;
				 newPStamp.imageView = pStamp.imageView;
				 newPStamp.action = pStamp.action;
				 newPStamp.tag = pStamp.tag;
				 newPStamp.payload = pStamp.payload;
				 newPStamp.status = pStamp.status;
					 
				 if (testBM == null) {
					 newPStamp.payload = null;
					 Log.d("DecoHistoryManager","info2:null");
				 } else {
					 newPStamp.payload = testBM;
					 Log.d("DecoHistoryManager","info2:not null");
				 }
				 pStamp = newPStamp;
 			}
 			
 			else if (pStamp.action == ActionType.TRIMMING) {

 				// reset the bitmap, but its imageview wouldn't need to change
 				ActionInfo previousItem = store.findPreviousEntry(actionIndex, pStamp.position, pStamp.action.toString(), true);
 				
 				Bitmap cropBitmap = null;
 				
 				if (previousItem != null) {
 					cropBitmap = (Bitmap) previousItem.payload;
 				}
 				
 				if (cropBitmap == null) {
 					pStamp.tag = null;
 					
 				} else {
 					pStamp.tag = cropBitmap;
 				}
 			}
 			
 			// The index falls only after a found entry has been handled, so the next undo reads
 			// the entry before this one.
 			actionIndex--;
 			logAction("undo", pStamp.action.toString());
 		}
 		
 	}
 	else {
 		Log.d("DecoHistoryManager.java", "undo() count:" + actionIndex);
 	}
 	
 	return pStamp;
 }
 
 public final ActionInfo redo() {
 	int maxSize = store.countHistory();
 	ActionInfo pStamp = null;
 	
 	// Redo needs an entry past actionIndex. With three entries it runs for actionIndex -1, 0 or 1,
 	// and moves to the next position before reading.
 	if (actionIndex >= -1 && actionIndex < maxSize-1) {	// ensure there is something to redo
 		actionIndex++;
 		pStamp = findAction();
 	    // An entry with a null id makes redo return null, yet actionIndex stays advanced.
 	    if (pStamp.id != null) {
 	    	
 	    	if (pStamp.action == ActionType.TOUCH) {
 	    		
                // When no child had the stored id, a new ImageView is added to the container to
                // carry the matrix.
                if (pStamp.imageView == null) {
                    // create the ImageView
                   pStamp.imageView = new ImageView(container.getContext());
                    container.addView(pStamp.imageView);
                }
                
                 pStamp.imageView.setImageMatrix((Matrix) pStamp.tag);
                 pStamp.imageView.invalidate();
 				
            }
            else if (pStamp.action == ActionType.SET_BACKGROUND) {
            	
            	// release the current background
				if (!TextUtils.isEmpty(pStamp.path) && DrawPageActivity.backgroundView != null && DrawPageActivity.backgroundView.getDrawable() != null) {
					BitmapDrawable cDrawable = (BitmapDrawable) DrawPageActivity.backgroundView.getDrawable();
					Bitmap prevBitmap = cDrawable.getBitmap();

					if (prevBitmap != null && !prevBitmap.isRecycled()) {
						prevBitmap.recycle();
						DrawPageActivity.backgroundView.setImageBitmap(null);
						DrawPageActivity.backgroundView.setImageDrawable(null);
						System.gc();
					}
					
				}
            }
	    	else if (pStamp.action == ActionType.SET_FRAME) {
 				
 				// The current frame is released first, then replaced from the entry's path through
 				// PageHelper.loadBitmap.
 				if (DrawPageActivity.frameView != null && DrawPageActivity.frameView.getDrawable() != null) {
					BitmapDrawable cDrawable = (BitmapDrawable) DrawPageActivity.frameView.getDrawable();
					Bitmap prevBitmap = cDrawable.getBitmap();

					if (prevBitmap != null && !prevBitmap.isRecycled()) {
						prevBitmap.recycle();
						DrawPageActivity.frameView.setImageBitmap(null);
						DrawPageActivity.frameView.setImageDrawable(null);
						System.gc();
					}
					
				}
				
	 			if (!TextUtils.isEmpty(pStamp.path)) {
	 				
	 				// As in undo, this path clears the frame view.
	 				if (pStamp.path.equals("frame001_th.png")) {
	 					DrawPageActivity.frameView.setImageBitmap(null);
	 					
	 				} else {
	 					
	 					// An OutOfMemoryError is swallowed: the frame stays cleared, and the entry
	 					// is still returned with the index advanced.
	 					try {
		
		 					Bitmap bm = PageHelper.loadBitmap(container.getContext(), pStamp.path);
		 					DrawPageActivity.frameView.setImageBitmap(bm);
		 					
	 					} catch (OutOfMemoryError ex) {
	 					}
		 					
	 					
	 				}
	 			}
	 		}
 			else if (pStamp.action == ActionType.DECO_DELETE) {	//redo delete
 				ItemType type = pStamp.type;
			    // Redoing a delete removes the view from the container again.
			    PageHelper.removeAndRecycle(container, pStamp.imageView);
			    
			} else if (pStamp.action == ActionType.CHANGE_ORDER) {
				
			} else if (pStamp.action == ActionType.SET_FILTER ) {
				
			} else if (pStamp.action == ActionType.ADD_KOROKORO ) {
				
			} else if (pStamp.action == ActionType.TRIMMING) {
				// nothing to restore on the page
			}
	    	
	    	// Other actions, such as CHANGE_ORDER or SET_FILTER, change nothing on the page here;
	    	// each is logged and returned with the view findAction matched.
	    	logAction("redo", pStamp.action.toString());
        } else {
        	pStamp = null;
        }
        
    } else {
    	Log.d("DecoHistoryManager.java", "redo() count:" + actionIndex);
    }
 	
 	return pStamp;
 }



}
