/*
 * Mutable record of an image view, path, item type, action, status, payload and grid position.
 */
package us.melsavel;

import android.widget.ImageView;

public final class ActionInfo {
	public Long id;
	public ImageView imageView;
	public String path;
	public ItemType type;
	public ActionType action;
	public int status;
	public Object payload;
	public Object tag;
	public int position;
}
