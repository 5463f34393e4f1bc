/*
 * Popup that shows a tutorial image, choosing its layout from DrawPageActivity.screenClass: the
 * qhd variant when that value equals "SHARP", the standard layout otherwise.
 */
package us.melsavel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import us.melsavel.draw.DrawPageActivity;

public final class TutorialPopupMenu extends AnchoredPopup {	
	
	private final Context context;
	
	private final LayoutInflater inflater;	
	private final View contentView;
	
	private ArrayList<MenuItemInfo> actionItems = new ArrayList<MenuItemInfo>();
	
	private int animationStyleIndex;
	
	ImageView tutorialImage;
    	
    public TutorialPopupMenu(View anchor) {
    	super(anchor);
    	
    	context   = anchor.getContext();
    	inflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
        // The HDPI test adds nothing to the condition, since a value equal to "SHARP" can never
        // equal "HDPI".
        if (!DrawPageActivity.screenClass.equals("HDPI") && DrawPageActivity.screenClass.equals("SHARP")) {
        	contentView = inflater.inflate(R.layout.decomenu_tutorial_pen_qhd, null);
        }
        else {
        	contentView = inflater.inflate(R.layout.decomenu_tutorial_pen, null);
        }
                
        setContentView(contentView);
        
        animationStyleIndex = 5;
        
        tutorialImage = (ImageView) contentView.findViewById(R.id.tutorial001);
    }   
}
