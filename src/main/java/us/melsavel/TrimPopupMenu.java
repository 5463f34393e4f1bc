/*
 * Shows an image-trim popup beside an anchor view: a CropView holding the picture with an
 * ImageView cover sized to match. setImage loads a bitmap, records its source path, name and size
 * in static fields, keeps an ARGB_8888 copy in baseBitmap, creates a blank cover bitmap and sizes
 * both views to the image. Calling setImage before showBesideAnchor lets the measurement include
 * the image size. showBesideAnchor measures the content and places the window with the same rules
 * as the text popup, using the Left animation pair.
 */
package us.melsavel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

public final class TrimPopupMenu extends AnchoredPopup {
	
	private final Context context;
	
	private final LayoutInflater inflater;	
	private final View contentView;
	
	/**
	 * Static, so every setImage call overwrites these and they describe the last image loaded by
	 * any TrimPopupMenu.
	 */
	public static Context appContext;
	
	private ArrayList<MenuItemInfo> actionItems = new ArrayList<MenuItemInfo>();
	
	private int animationStyleIndex;
	
	LinearLayout trimLayout;
	
	ImageView coverView;
	
	/**
	 * coverBitmap starts as a blank bitmap the size of the image; baseBitmap is a copy of the
	 * image's pixels.
	 */
	public static Bitmap coverBitmap;	
	public static Bitmap baseBitmap;
	public CropView cropView;
	
	public static String sourcePath;
	public static String sourceName;
	
	float cropLeft = 0;
	float cropTop = 0;
	float cropRight = 0;
	float cropBottom = 0;
	public static int imageWidth;
	public static int imageHeight;
	int cropState = 0;
	
	int[] location = new int[2];
    	
    public TrimPopupMenu(View anchor) {
    	super(anchor);
    	
    	context  = anchor.getContext();
    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
    	contentView = inflater.inflate(R.layout.decomenu_trim_for_collage, null);
        
        setContentView(contentView);
        
        // Index 1 selects the Left pop-up and pop-down animations in showBesideAnchor.
        animationStyleIndex = 1;
        
        trimLayout = (LinearLayout) contentView.findViewById(R.id.trimLayout);
        
        cropView = (CropView) contentView.findViewById(R.id.trimBase);
        coverView = (ImageView) contentView.findViewById(R.id.trimCover);
    }
        
    private void addActionItems() {
        for (int i = 0; i < actionItems.size(); i++) {
        	String title = actionItems.get(i).getTitle();
        	Drawable icon = actionItems.get(i).getIcon();        	
        	View.OnClickListener listener = actionItems.get(i).getClickListener();
        	
        	LinearLayout container = (LinearLayout) inflater.inflate(R.layout.decostamp_action_item, null); //we will always get null in the second param.
	        ImageView img = (ImageView) container.findViewById(R.id.icon);
	        TextView text = (TextView) container.findViewById(R.id.title);
	  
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
    
    public final void setImage(Bitmap bitmap, Context context, String imagePath, String fileName){
    	// The context and source details are stored statically so code without this instance can
    	// reach the last loaded image.
    	appContext = context;
    	sourcePath = imagePath;
    	sourceName = fileName;
    	
    	imageWidth = bitmap.getWidth();
    	imageHeight = bitmap.getHeight();
    	
    	// Drawing onto a new ARGB_8888 bitmap gives baseBitmap its own pixels in a fixed format
    	// whatever the input's config, so changes to it do not touch the caller's bitmap.
    	baseBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas baseCanvas = new Canvas(baseBitmap);
		baseCanvas.drawBitmap(bitmap, 0, 0, null);
		
		// A freshly created ARGB_8888 bitmap has all pixels transparent, so the cover starts out
		// hiding nothing of the image beneath it.
		coverBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		
		// The crop view shows the caller's bitmap itself, not the baseBitmap copy.
		cropView.setBitmap(bitmap);
		coverView.setImageBitmap(coverBitmap);
		
		cropView.setMaxWidth(bitmap.getWidth());
		cropView.setMaxHeight(bitmap.getHeight());
		
		// Equal minimum and maximum sizes pin the cover to the image's exact pixel width and
		// height.
		coverView.setMaxWidth(bitmap.getWidth());
		coverView.setMinimumWidth(bitmap.getWidth());
		coverView.setMaxHeight(bitmap.getHeight());
		coverView.setMinimumHeight(bitmap.getHeight());
		
		coverView.invalidate();
    }
    
    public final void showBesideAnchor() {

        applyPopupSettings();
        
        int xPos, yPos;
        
        int[] location = new int[2];
        
        anchor.getLocationOnScreen(location);
        
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        
        // Both measure arguments are WRAP_CONTENT, as in TextPopupMenu, so the two popups are
        // sized the same way.
        addActionItems();
        
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        int rootHeight = contentView.getMeasuredHeight();
        int rootWidth = contentView.getMeasuredWidth();

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        
        boolean onTop = true;
        // Same placement rules as TextPopupMenu.showBesideAnchor: right-align on overflow, centre
        // under a wider anchor, and go above only when there is strictly more room there.
        if((anchorRect.left + rootWidth) > screenWidth) {
        	xPos = anchorRect.left - (rootWidth - anchor.getWidth());
        } else {
        	if(anchor.getWidth() > rootWidth) {
        		xPos = anchorRect.centerX() - (rootWidth/2);
        	} else {
        		xPos = anchorRect.left;	
        	}
        }
        
        int dyTop = anchorRect.top;
        int dyBottom = screenHeight - anchorRect.bottom;
        
        onTop = (dyTop > dyBottom) ? true : false;
        
        if (onTop) {
            // A popup taller than the room above the anchor is pinned 15 pixels from the screen
            // top rather than placed at a negative y.
            if (rootHeight > dyTop) {
            	yPos = 15;
            } else {
                yPos = anchorRect.top - rootHeight;
            }
        } else {
            yPos = anchorRect.bottom;            
        }
        
        int arrowPos = anchorRect.centerX();

         // animationStyleIndex is 1 here, so only the Left pop-up or pop-down style is applied,
         // depending on onTop.
         switch(animationStyleIndex) {
         case 1:
             popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
         	break;
         case 2:
             popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
         	break;
         case 3:
         	popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
 			break;
         case 4:
         	popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
 			break;
         case 5:
         	popupWindow.setAnimationStyle((onTop) ? R.style.Animations_GrowFromBottom : R.style.Animations_PopDownMenu_Reflect);
 			break;
         default:
         	break;
         }

         popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);          
    }
}
