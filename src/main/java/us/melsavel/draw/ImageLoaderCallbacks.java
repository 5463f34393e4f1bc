/*
 * Loads one image through ImageLoader and routes the bitmap to a target chosen by the "viewFlg"
 * argument: 0 the page background (tiled when its menu entry has repeat=true), 1 the newest page
 * item, 2 the frame, 3 the trim view. onCreateLoader stores the flag and path in fields that
 * onLoadFinished reads later, so one instance serves one load at a time. Background and frame
 * results are added to the history manager and the edit state is saved. A null bitmap for those
 * two shows the out-of-memory message instead.
 */
package us.melsavel.draw;

import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;

import us.melsavel.ActionType;
import us.melsavel.ItemType;
import us.melsavel.task.ImageLoader;

final class ImageLoaderCallbacks implements LoaderManager.LoaderCallbacks<Bitmap> {
    final DrawPageActivity activity;

    /**
     * Target chosen in onCreateLoader and read in onLoadFinished; the switch there handles values
     * 0 to 3.
     */
    private int viewFlag;
    /**
     * Image path of the current load; it is also used to find the background menu entry and is
     * stored as the background or frame path.
     */
    private String path;

    ImageLoaderCallbacks(DrawPageActivity activityRef) {
        activity = activityRef;
    }

    @Override
    public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
        viewFlag = args.getInt("viewFlg");
        path = args.getString("path");
        int size = args.getInt("size");
        // A missing or zero "size" falls back to 4, since Bundle.getInt returns 0 for an absent
        // key.
        if(size==0){
            size=4;
        }
        // With a null or empty path no loader is created and null is returned.
        if (!TextUtils.isEmpty(path)) {
            return new ImageLoader(activity.getApplicationContext(), path, size, args.getBoolean("isCamera"));
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Bitmap> loader, Bitmap bitmap) {
        // The loader is destroyed at once so the same id can later be started again with new
        // arguments.
        activity.getSupportLoaderManager().destroyLoader(loader.getId());
        switch(viewFlag) {
            case 0:
                if (bitmap != null) {
                    HashMap<String, String> selectedBgItem = null;
                    // Looks for a background entry whose values contain this path; e.g. an entry
                    // {path=x, repeat=true} for path x makes the bitmap tile in both directions.
                    for(HashMap<String, String> i: DrawPageActivity.menuData.sozaiItems.get("menu_background")) {
                        if(i.containsValue(path)) {
                            // only the first entry holding this path decides
                            if(i.containsKey("repeat") && i.get("repeat").equals("true")) {
                                selectedBgItem = i;
                            }
                            break;
                        }
                    }
                    if(selectedBgItem!=null && selectedBgItem.containsKey("repeat") && selectedBgItem.get("repeat").equals("true")) {
                        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
                        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        DrawPageActivity.backgroundView.setImageDrawable(drawable);
                    } else {
                        DrawPageActivity.backgroundView.setImageBitmap(bitmap);
                    }
                    // The new path is kept on the activity and handed to the history as a
                    // SET_BACKGROUND action before the edit state is saved.
                    activity.backgroundPath = path;
                    activity.historyManager.addAction(ItemType.BACKGROUND, activity.backgroundPath, DrawPageActivity.backgroundView, -1, ActionType.SET_BACKGROUND, null);
                    activity.saveEditState();
                } else {
                    activity.showOutOfMemory();
                }
                break;
            case 1:
                // Case 1 targets the last entry of activity.items, so that item must already be in
                // the list when this load finishes.
                PageTarget targetMaterial = activity.items.get(activity.items.size() - 1);
                targetMaterial.view.setImageBitmap(bitmap);

                break;
            case 2:
                if (bitmap != null) {
                    DrawPageActivity.frameView.setImageBitmap(bitmap);

                    activity.framePath = path;
                    activity.historyManager.addAction(ItemType.FRAME, activity.framePath, DrawPageActivity.frameView, -1, ActionType.SET_FRAME, null);
                    activity.saveEditState();
                } else {
                    activity.showOutOfMemory();
                }
                break;
            case 3:
                // Case 3 dismisses the progress dialog first, whatever the result.
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                }
                if(bitmap==null) {
                    // On a failed trim load, the trim view's parent is removed from the window
                    // manager, and the trim and window manager references are cleared through the
                    // activity's helpers.
                    if(activity.windowManager!=null && activity.trim != null) {
                        activity.windowManager.removeView((View) activity.trim.getParent());
                        DrawPageActivity.clearTrim(activity);
                        DrawPageActivity.clearWindowManager(activity);
                    }
                } else {
                    if(activity.trim!=null) {
                        // setRotation receives the path before the bitmap is set.
                        activity.trim.setRotation(path);
                        activity.trim.setImageBitmap(bitmap);
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
