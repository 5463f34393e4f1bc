/*
 * Static map from grid position to loaded thumbnail data, shared by every ThumbnailLoadTask until
 * clear is called.
 */
package us.melsavel;

import android.util.SparseArray;

import us.melsavel.util.dataObject;

public final class ThumbnailCache {
    private static SparseArray<dataObject> entries = new SparseArray<dataObject>();

    public static dataObject get(int position) {
        return entries.get(position, null);
    }

    public static void clear() {
        entries.clear();
    }

    public static void put(int position, dataObject dataObject) {
        // SparseArray.append still stores keys that arrive out of order, and overwrites a position
        // that already exists.
        entries.append(position, dataObject);
    }

    public static boolean contains(int position) {
        // A stored null value counts as absent.
        if (entries.get(position) != null) {
            return true;
        }
        return false;
    }
}
