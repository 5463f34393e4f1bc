/*
 * Shows a popup next to an anchor view holding six filter preview images. The constructor inflates
 * the filter layout and caches its six image views, and setFilterImages fills them.
 * showBesideAnchor measures the content, places it beside the anchor on whichever side has more
 * vertical room, and picks an animation from animStyle. Placement uses the inherited anchor,
 * popupWindow and windowManager, and applyPopupSettings runs before each show.
 */
package us.melsavel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import us.melsavel.draw.DrawPageActivity;

public final class FilterPopup extends AnchoredPopup
{
    private final View contentView;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Starts empty, and buildActions walks it on every show.
     */
    private ArrayList<MenuItemInfo> actions = new ArrayList<MenuItemInfo>();
    /**
     * Selects the animation branch in showBesideAnchor; the constructor sets it to 5.
     */
    private int animStyle;

    ImageView nothingIcon;
    ImageView sepiaIcon;
    ImageView posterIcon;
    ImageView grayupIcon;
    ImageView contrastIcon;
    ImageView gammaIcon;

    /**
     * For each action, inflates a decostamp_action_item row and applies its icon, title and click
     * listener, each only when non-null. Every row is made focusable and clickable.
     */
    private void buildActions()
    {
        for (int i = 0; i < this.actions.size(); i++) {
            String title = (this.actions.get(i)).getTitle();
            Drawable icon = (this.actions.get(i)).getIcon();
            View.OnClickListener listener
            = (this.actions.get(i)).getClickListener();
    
            LinearLayout container
            = (LinearLayout)this.inflater.inflate(R.layout.decostamp_action_item, null);
            ImageView img = (ImageView)container.findViewById(R.id.icon);
            TextView text = (TextView)container.findViewById(R.id.title);
    
            if (icon != null) {
                img.setImageDrawable(icon);
            }
    
            if (title != null) {
                text.setText(title);
            }
    
            if (listener != null) {
                container.setOnClickListener(listener);
            }

            container.setFocusable(true);
            container.setClickable(true);
        }
    }

    /**
     * The anchor's context must supply a layout inflater. The content is set once here and reused
     * for every show.
     */
    public FilterPopup(View anchor)
    {
        super(anchor);
        this.context = anchor.getContext();
        this.inflater = ((LayoutInflater)this.context
                         .getSystemService("layout_inflater"));
        if (!DrawPageActivity.screenClass.equals("HDPI")) {
            DrawPageActivity.screenClass.equals("SHARP");
        }
        this.contentView
        = this.inflater.inflate(R.layout.decomenu_filter, null);
        setContentView(this.contentView);
    
        this.animStyle = 5;

        nothingIcon
		 = (ImageView)this.contentView.findViewById(R.id.nothing);
        sepiaIcon
		 = (ImageView)this.contentView.findViewById(R.id.sepia);
        posterIcon
		 = (ImageView)this.contentView.findViewById(R.id.poster);
        grayupIcon
		 = (ImageView)this.contentView.findViewById(R.id.grayup);
        contrastIcon
		 = (ImageView)this.contentView.findViewById(R.id.contrast);
        gammaIcon
		 = (ImageView)this.contentView.findViewById(R.id.gamma);
    }

    /**
     * Each argument goes to the cached preview view of the same name, so the constructor must have
     * found all six ids in the layout.
     */
    public final void setFilterImages(Bitmap nothing,
                                      Bitmap sepia,
                                      Bitmap poster,
                                      Bitmap grayup,
                                      Bitmap contrast,
                                      Bitmap gamma) {

        nothingIcon.setImageBitmap(nothing);
        sepiaIcon.setImageBitmap(sepia);
        posterIcon.setImageBitmap(poster);
        grayupIcon.setImageBitmap(grayup);
        contrastIcon.setImageBitmap(contrast);
        gammaIcon.setImageBitmap(gamma);
    }

    public final void showBesideAnchor()
    {
        applyPopupSettings();
    
        // Anchor bounds in screen coordinates, which match the absolute position showAtLocation
        // takes with gravity 0.
        int location[] = new int[2];
        this.anchor.getLocationOnScreen(location);
        Rect rect = new Rect(location[0],
                             location[1],
                             location[0] + this.anchor.getWidth(),
                             location[1] + this.anchor.getHeight());

        buildActions();

        // Measured at its natural size before placement.
        this.contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.contentView
          .measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = this.contentView
                         .getMeasuredHeight();
        int rootWidth = this.contentView
                        .getMeasuredWidth();

        int windowWidth = this.windowManager.getDefaultDisplay()
                          .getWidth();
        int windowHeight = this.windowManager.getDefaultDisplay()
                           .getHeight();
    
        int xPos = 0;
        int yPos = 0;
        // Example: with a window 720 wide, an anchor at left 600 and 80 wide, and content 200
        // wide, the content overflows (600 + 200 > 720). So xPos = 600 - (200 - 80) = 480, and the
        // popup's right edge lines up with the anchor's at 680. An anchor wider than the content
        // centres it; otherwise the content starts at the anchor's left edge.
        if (rect.left + rootWidth > windowWidth)
            xPos = rect.left - (rootWidth - this.anchor.getWidth());
        else if (this.anchor.getWidth() > rootWidth)
            xPos = rect.centerX() - rootWidth / 2;
        else {
            xPos = rect.left;
        }
    
        int dyTop = rect.top;
        int dyBottom = windowHeight - rect.bottom;
    
        // Opens toward the larger gap; on a tie it opens below.
        boolean onTop = dyTop > dyBottom;
    
        if (onTop) {
            // Example: an anchor top of 900 and content 400 high give yPos 500, so the popup's
            // bottom touches the anchor. Content taller than the space above is pinned 15 pixels
            // from the top and may cover the anchor.
            if (rootHeight > rect.top)
            {
            	yPos = 15;
            }
            else
            {
                yPos = rect.top - rootHeight;
            }
        } else
        {
            yPos = rect.bottom;
        }
    
        rect.centerX();
        // Style 5, the one set in the constructor, grows from the bottom when the popup is above
        // and uses the reflect drop-down when it is below. Any value outside 1 to 5 leaves the
        // window's current animation.
        switch (this.animStyle) {
        default:
        break;
        case 1:
            this.popupWindow.setAnimationStyle(onTop ? 
                                               R.style.Animations_PopUpMenu_Left : 
                                               R.style.Animations_PopDownMenu_Left);
            break;
        case 2:
            this.popupWindow.setAnimationStyle(onTop ?
                                               R.style.Animations_PopUpMenu_Right : 
                                               R.style.Animations_PopDownMenu_Right);
            break;
        case 3:
            this.popupWindow.setAnimationStyle(onTop ? 
                                               R.style.Animations_PopUpMenu_Center : 
                                               R.style.Animations_PopDownMenu_Center);
            break;
        case 4:
            this.popupWindow.setAnimationStyle(onTop ?
                                               R.style.Animations_PopUpMenu_Reflect : 
                                               R.style.Animations_PopDownMenu_Reflect);
            break;
        case 5:
            this.popupWindow.setAnimationStyle(onTop ? 
                                               R.style.Animations_GrowFromBottom : 
                                               R.style.Animations_PopDownMenu_Reflect);
        }

        // A BadTokenException, raised when the anchor's window can no longer host a popup, is only
        // printed, so the popup does not appear.
        try
        {
            popupWindow.showAtLocation(this.anchor, 0, xPos, yPos);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }
}
