/*
 * Shows the deco_starter layout as a popup next to an anchor view. showPopup first applies the
 * base popup settings and measures the content. It then aligns the popup horizontally with the
 * anchor and places it above or below, whichever side has more room, with a matching animation.
 * The anchor, popupWindow and windowManager come from AnchoredPopup. The constructor fixes the
 * animation choice at 5.
 */
package us.melsavel;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class StampActionPopup extends AnchoredPopup {
	StampActionPopup parent = null;
	LinearLayout popupLayout;
	private int animStyle;
	private ArrayList<MenuItemInfo> items = new ArrayList<MenuItemInfo>();
	private final View contentView;
	private final Context context;
	private final LayoutInflater inflater;

	public StampActionPopup(final View anchor) {
		super(anchor);

		context = anchor.getContext();

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.deco_starter, null);

		setContentView(contentView);
		// Style 5 grows from the bottom when the popup sits above the anchor and uses the reflect
		// pop-down when it sits below.
		animStyle = 5;
		popupLayout = (LinearLayout) contentView
				.findViewById(R.id.popBackgroundLayout);
	}

	// builds a view for each action item (the views are not attached anywhere)
	private void buildActionItems() {
		for (int i = 0; i < items.size(); i++) {
			String title = items.get(i).getTitle();
			Drawable icon = items.get(i).getIcon();
			View.OnClickListener l = items.get(i).getClickListener();
			LinearLayout container = (LinearLayout) inflater.inflate(
					R.layout.decostamp_action_item, null);
			ImageView img = (ImageView) container.findViewById(R.id.icon);
			TextView text = (TextView) container.findViewById(R.id.title);

			if (icon != null) {
				img.setImageDrawable(icon);
			}

			if (title != null) {
				text.setText(title);
			}

			if (l != null) {
				container.setOnClickListener(l);
			}
			container.setFocusable(true);
			container.setClickable(true);
		}

	}

	public final void showPopup() {
		
		// Runs first so the base popup is configured before anything is measured or shown.
		applyPopupSettings();
		
		int xPos, yPos;

		int[] location = new int[2];
		// Screen coordinates are needed because showAtLocation, with no gravity, places the popup
		// at an absolute screen position.
		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());
		
		buildActionItems();
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = contentView.getMeasuredHeight();
		int rootWidth = contentView.getMeasuredWidth();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		// automatically get X coord of popup (top left)

		// if the popup would run past the right edge of the screen,
		// align popup to the right of the anchor
		if ((anchorRect.left + rootWidth) > screenWidth) {
			// This lines up the right edges: an anchor at left 400 and width 100 with a 300-wide
			// popup on a 600 screen gives 400 - 200 = 200, so the popup ends at 500 like the
			// anchor.
			xPos = anchorRect.left - (rootWidth - anchor.getWidth());
		} else if (anchor.getWidth() > rootWidth) {
			// center popup on a wider anchor
			xPos = anchorRect.centerX() - (rootWidth / 2);
		} else {
			// else align popup to the left of the anchor
			xPos = anchorRect.left;
		}

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;

		// Above wins only with strictly more room. An anchor with top 1000 and bottom 1100 on a
		// 1280 screen has 1000 above against 180 below, so the popup goes above; a tie places it
		// below.
		boolean onTop = (dyTop > dyBottom) ? true : false;

		if (onTop) {
			// Content taller than the space above is pinned 15 pixels from the screen top.
			if (rootHeight > dyTop) {
				yPos = 15;
			} else {
				// The popup's bottom edge meets the anchor's top: a 300-high popup above a top of
				// 1000 starts at 700.
				yPos = anchorRect.top - rootHeight;

			}
		} else {
			yPos = anchorRect.bottom;
		}

		anchorRect.centerX();

		// Only styles 1 to 5 set an animation; any other value leaves the window's current one.
		switch (animStyle) {
		case 1:

			popupWindow
					.setAnimationStyle((onTop ? R.style.Animations_PopUpMenu_Left
							: R.style.Animations_PopDownMenu_Left));
			break;

		case 2:
			popupWindow
					.setAnimationStyle((onTop ? R.style.Animations_PopUpMenu_Right
							: R.style.Animations_PopDownMenu_Right));
			break;

		case 3:
			popupWindow
					.setAnimationStyle((onTop ? R.style.Animations_PopUpMenu_Center
							: R.style.Animations_PopDownMenu_Center));
			break;
		case 4:
			popupWindow
					.setAnimationStyle((onTop ? R.style.Animations_PopUpMenu_Reflect
							: R.style.Animations_PopDownMenu_Reflect));
			break;
		case 5:
			popupWindow
					.setAnimationStyle((onTop ? R.style.Animations_GrowFromBottom
							: R.style.Animations_PopDownMenu_Reflect));
			break;
		}

		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

	}

}
