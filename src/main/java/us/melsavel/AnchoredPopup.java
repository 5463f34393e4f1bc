/*
 * Shows a PopupWindow built from a caller's content view near an anchor view. setContentView must
 * run before show, because applyPopupSettings throws IllegalStateException otherwise. show then
 * applies the size, focus and touch settings and measures the content. It centres the popup across
 * the screen and puts it above the anchor, or below it when the content is taller than the room
 * above. A touch interceptor set in the constructor dismisses the popup on outside touches.
 */
package us.melsavel;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class AnchoredPopup {

	protected final WindowManager windowManager;
	protected final View anchor;
	protected final PopupWindow popupWindow;
	private View contentView;
	private Drawable background = null;

	/**
	 * Create a popup anchored to a view
	 * 
	 * @param anchor Anchor view
	 */
	public AnchoredPopup(View anchor) {
		
		this.anchor = anchor;
		this.popupWindow = new PopupWindow(anchor.getContext());
		
		// when a touch even happens outside the window make it gone
		this.popupWindow.setTouchInterceptor(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE arrives because applyPopupSettings makes the window
				// outside-touchable; returning true consumes it, while other events return false
				// and go on to normal handling.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});

		// Used by show to read the screen width.
		this.windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);

	}
	
	/**
	 * Set content view.
	 * 
	 * @param root Root view
	 */
	public final void setContentView(View root) {
		contentView = root;
		popupWindow.setContentView(root);
	}
	
	/**
	 * Set listener on window dismissed.
	 * 
	 * @param listener
	 */
	public final void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}
	
	
	/**
	 * Apply general settings in the popup.
	 */
	protected final void applyPopupSettings() {
		if (contentView == null)
			throw new IllegalStateException("setContentView was not called with a view to display.");
		
		// A background drawable is set in both branches, an empty BitmapDrawable when none is
		// held.
		if (background == null) {
			this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			this.popupWindow.setBackgroundDrawable(background);
		}

		this.popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		this.popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.popupWindow.setTouchable(true);
		this.popupWindow.setFocusable(true);
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setContentView(contentView);
	}

	/**
	 * Show popup. Popup is centered horizontally, on top or bottom of anchor view.
	 * 
	 */
	public final void show() {
		
		applyPopupSettings();

		this.popupWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Center);


		int[] location = new int[2];
		
		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		contentView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		contentView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int rootWidth = contentView.getMeasuredWidth();
		int rootHeight = contentView.getMeasuredHeight();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		

		// Example: a 1080-pixel-wide screen and 400-pixel-wide content give xPos 340.
		int xPos = ((screenWidth - rootWidth) / 2) + 0;
		int yPos = anchorRect.top - rootHeight + 0;

		// anchorRect.top is the room above the anchor. Content 300 tall over an anchor at top 200
		// goes below, at anchorRect.bottom, with the drop-down animation; an anchor at top 500
		// puts it at y 200.
		if (rootHeight > anchorRect.top) {
			yPos = anchorRect.bottom + 0;
			this.popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Center);
		}
		
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	
	}
	
	public final void dismiss() {
		// An IllegalArgumentException from dismiss is printed rather than passed to the caller.
		try {
			popupWindow.dismiss();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
}
