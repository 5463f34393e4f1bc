/*
 * Holds a menu entry's title, icon and click listener behind read-only getters.
 */
package us.melsavel;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class MenuItemInfo {
	private String title;
	private Drawable icon;
	private View.OnClickListener clickListener;
	public String getTitle() {
		return title;
	}
	public Drawable getIcon() {
		return icon;
	}
	public View.OnClickListener getClickListener() {
		return clickListener;
	}
}
