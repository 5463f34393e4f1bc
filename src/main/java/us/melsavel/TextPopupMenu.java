/*
 * Builds the text-entry popup: an editor, six font buttons and nine colour swatches, shown beside
 * an anchor view. The constructor inflates the layout, publishes key views through static fields
 * and wires the swatches. applyTypefaces must follow to give the font buttons their faces and
 * click listeners. Each font or colour click writes the static fontFileName or textColor, restyles
 * the editor and logs an event through DrawPageActivity.tracker, so other code can read the
 * current choice without holding this instance. showBesideAnchor measures the content and places
 * the window beside, above or below the anchor.
 */
package us.melsavel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import us.melsavel.draw.DrawPageActivity;

public final class TextPopupMenu extends AnchoredPopup {	
	
	private final Context context;
	
	private final LayoutInflater inflater;	
	private final View contentView;
	
	/**
	 * Each entry's title, icon and click listener are read by addActionItems when the popup is
	 * shown.
	 */
	private ArrayList<MenuItemInfo> actionItems = new ArrayList<MenuItemInfo>();
	
	private final int wrapSize = ViewGroup.LayoutParams.WRAP_CONTENT;
	private final int matchSize = ViewGroup.LayoutParams.FILL_PARENT;
	/**
	 * Picks the window animation in showBesideAnchor's switch; 5 means grow-from-bottom when shown
	 * above the anchor and the reflect pop-down otherwise, and values outside 1 to 5 leave the
	 * style unchanged.
	 */
	private int animationStyleIndex;
	
	/**
	 * These view references are static, so each new TextPopupMenu overwrites them and code reading
	 * them elsewhere sees the most recently constructed popup.
	 */
	public static RelativeLayout textPopupLayout;
	public static LinearLayout textMenu;
	public static EditText textEditor;
	public static Button editKillerButton;
	/**
	 * Stays empty until applyTypefaces runs; after that it names the font file of the last chosen
	 * font, starting with elmerp.ttf.
	 */
	public static String fontFileName = "";
	
	/**
	 * Packed ARGB colour of the last swatch picked; applyTypefaces resets it to black.
	 */
	public static int textColor = Color.BLACK;
	
	Button font01Button;
	Button font02Button;
	Button font03Button;
	Button font04Button;
	Button font05Button;
	Button font06Button;
	
	ImageView liteBlueButton;
	ImageView blackButton;
	ImageView brownButton;
	ImageView liteGreenButton;
	ImageView pink1Button;
	ImageView redButton;
	ImageView pink2Button;
	ImageView yellowButton;
	ImageView whiteButton;
    	
    public TextPopupMenu(View anchor) {
    	super(anchor);
    	
    	context   = anchor.getContext();
    	inflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (!DrawPageActivity.screenClass.equals("HDPI")) {
        	DrawPageActivity.screenClass.equals("SHARP");
        }
        // Inflated with no parent, so the root has no layout params until showBesideAnchor sets
        // them.
        contentView = inflater.inflate(R.layout.decomenu_text, null);        
        setContentView(contentView);
        
        animationStyleIndex = 5;
        
        textPopupLayout = (RelativeLayout) contentView.findViewById(R.id.popTextLayout);
        textMenu = (LinearLayout) contentView.findViewById(R.id.popTextMenu);
        textEditor = (EditText) contentView.findViewById(R.id.edittext);
        // Each construction clears the editor, so a new popup starts with no text even though the
        // static field may still point at an older editor until this line runs.
        textEditor.setText("");
        textEditor.setFocusable(true);
        
        editKillerButton = (Button) contentView.findViewById(R.id.editKiller);
        editKillerButton.setVisibility(View.GONE);
        // Tapping the editor swaps the menu for editKillerButton; INVISIBLE rather than GONE keeps
        // the menu's space, so the surrounding layout does not reflow while typing.
        textEditor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editKillerButton.setVisibility(View.VISIBLE);
				textMenu.setVisibility(View.INVISIBLE);
				// postInvalidate queues a redraw through the message loop, while the three direct
				// invalidate calls below mark the changed views dirty at once.
				textPopupLayout.postInvalidate();		

				editKillerButton.invalidate();
				textMenu.invalidate();
				textPopupLayout.invalidate();
			}
		});
        
       	// The font buttons are only looked up here; their typefaces and listeners are attached
       	// later by applyTypefaces.
       	font01Button = (Button) contentView.findViewById(R.id.font01);
       	font02Button = (Button) contentView.findViewById(R.id.font02);
       	font03Button = (Button) contentView.findViewById(R.id.font03);
       	font04Button = (Button) contentView.findViewById(R.id.font04);
       	font05Button = (Button) contentView.findViewById(R.id.font05);
       	font06Button = (Button) contentView.findViewById(R.id.font06);
       	
       	liteBlueButton = (ImageView) contentView.findViewById(R.id.litebluebtn);
       	blackButton = (ImageView) contentView.findViewById(R.id.blackbtn);
       	brownButton = (ImageView) contentView.findViewById(R.id.brownbtn);
       	liteGreenButton = (ImageView) contentView.findViewById(R.id.litegreenbtn);
       	pink1Button = (ImageView) contentView.findViewById(R.id.pink1btn);
       	redButton = (ImageView) contentView.findViewById(R.id.redbtn);
       	pink2Button = (ImageView) contentView.findViewById(R.id.pink2btn);
       	yellowButton = (ImageView) contentView.findViewById(R.id.yellowbtn);
       	whiteButton = (ImageView) contentView.findViewById(R.id.whitebtn);

       	// Every swatch listener stores its colour in the shared textColor, applies the same value
       	// to the editor and logs the colour name under "TextColor"; the other eight follow this
       	// pattern.
       	liteBlueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textColor = Color.rgb(46, 214, 255);
				textEditor.setTextColor(Color.rgb(46, 214, 255));
				DrawPageActivity.tracker.trackEvent("TextColor", "LightBlue", null, 1);
			}
		});
       	blackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textColor = Color.rgb(0, 0, 0);
				textEditor.setTextColor(Color.rgb(0, 0, 0));
				DrawPageActivity.tracker.trackEvent("TextColor", "Black", null, 1);
			}
		});
       	brownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textColor = Color.rgb(114, 52, 0);
				textEditor.setTextColor(Color.rgb(114, 52, 0));
				DrawPageActivity.tracker.trackEvent("TextColor", "Brown", null, 1);
			}
		});       	
       	liteGreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textColor = Color.rgb(136, 228, 60);
				textEditor.setTextColor(Color.rgb(136, 228, 60));
				DrawPageActivity.tracker.trackEvent("TextColor", "Green", null, 1);
			}
		});
       	pink1Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textColor = Color.rgb(255, 130, 187);
				textEditor.setTextColor(Color.rgb(255, 130, 187));
				DrawPageActivity.tracker.trackEvent("TextColor", "Pink1", null, 1);
			}
		});
       	redButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textColor = Color.rgb(255, 52, 65);
				textEditor.setTextColor(Color.rgb(255, 52, 65));
				DrawPageActivity.tracker.trackEvent("TextColor", "Red", null, 1);
			}
		});
       	pink2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textColor = Color.rgb(255, 0, 212);
				textEditor.setTextColor(Color.rgb(255, 0, 212));
				DrawPageActivity.tracker.trackEvent("TextColor", "Pink2", null, 1);
			}
		});
       	yellowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textColor = Color.rgb(255, 230, 27);
				textEditor.setTextColor(Color.rgb(255, 230, 27));
				DrawPageActivity.tracker.trackEvent("TextColor", "Yellow", null, 1);
			}
		});
       	whiteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textColor = Color.rgb(255, 255, 255);
				textEditor.setTextColor(Color.rgb(255, 255, 255));
				DrawPageActivity.tracker.trackEvent("TextColor", "White", null, 1);
			}
		});
    }
    
    /**
     * Must be called after construction and before the font buttons are used, because their
     * listeners are only attached here. It resets the shared state to the first font and
     * black. Each listener captures its Typeface argument, so later calls replace all six
     * listeners.
     */
    public final void applyTypefaces(final Typeface elmerp, final Typeface fui, final Typeface jap, final Typeface snell, final Typeface kavalerkursive, final Typeface chalkdust){
       	// Starts on the first font, with the same file name and face as font01Button's listener,
       	// so fontFileName and the editor agree before any button is pressed.
       	fontFileName = "elmerp.ttf";
       	textEditor.setTypeface(elmerp);
       	textColor = Color.rgb(0, 0, 0);
       	
       	font01Button.setTypeface(elmerp);
    	font02Button.setTypeface(fui);
    	font03Button.setTypeface(jap);
    	font04Button.setTypeface(snell);
    	font05Button.setTypeface(kavalerkursive);
    	font06Button.setTypeface(chalkdust);
    	
       	// Each font listener keeps fontFileName naming the file whose Typeface it applies to the
       	// editor, so the shared name and the visible face stay in step.
       	font01Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontFileName = "elmerp.ttf";
				textEditor.setTypeface(elmerp);
				DrawPageActivity.tracker.trackEvent("TextFont", "elmerp", null, 1);
			}
		});
       	font02Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontFileName = "Fui.ttf";
				textEditor.setTypeface(fui);
				DrawPageActivity.tracker.trackEvent("TextFont", "hui", null, 1);
			}
		});
       	font03Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontFileName = "jap.ttf";
				textEditor.setTypeface(jap);
				DrawPageActivity.tracker.trackEvent("TextFont", "jap", null, 1);
			}
		});
       	font04Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontFileName = "snell.ttf";
				textEditor.setTypeface(snell);
				DrawPageActivity.tracker.trackEvent("TextFont", "snell", null, 1);
			}
		});
       	font05Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontFileName = "kavalerkursive.ttf";
				textEditor.setTypeface(kavalerkursive);
				DrawPageActivity.tracker.trackEvent("TextFont", "kavalerkursive", null, 1);
			}
		});
       	font06Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontFileName = "chalkdust.ttf";
				textEditor.setTypeface(chalkdust);
				DrawPageActivity.tracker.trackEvent("TextFont", "chalkdust", null, 1);
			}
		});
   	
    }
    
    /**
     * Builds one decostamp_action_item row per actionItems entry, filling the icon, title and
     * click listener only when each is non-null; rows are inflated without a parent view.
     */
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

    /**
     * Show popup window pinned to the anchor view
     */
    public final void showBesideAnchor() {

        applyPopupSettings();
        
        int xPos, yPos;
        
        int[] location = new int[2];
        
        anchor.getLocationOnScreen(location);
        
        // Anchor bounds in screen coordinates, the same frame that showAtLocation with NO_GRAVITY
        // uses for xPos and yPos.
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        
        addActionItems();
        
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        // The measured width and height drive all placement below, so the content must carry
        // layout params before this call.
        contentView.measure(wrapSize, wrapSize);
        
        int rootHeight = contentView.getMeasuredHeight();
        int rootWidth = contentView.getMeasuredWidth();

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        
        boolean onTop = true;
        // If the popup would run off the right edge it is right-aligned with the anchor: screen
        // 480, anchor left 400 and width 60, popup 200 wide gives 400 - (200 - 60) = 260, so both
        // right edges sit at 460.
        if((anchorRect.left + rootWidth) > screenWidth) {
        	xPos = anchorRect.left - (rootWidth - anchor.getWidth());
        } else {
        	// A wider anchor centres the popup under it: anchor left 50 and width 300 (centre
        	// 200), popup 200 wide gives 200 - 100 = 100.
        	if(anchor.getWidth() > rootWidth) {
        		xPos = anchorRect.centerX() - (rootWidth/2);
        	} else {
        		xPos = anchorRect.left;	
        	}
        }
        
        // Room above is the anchor's top; room below is the screen height minus its bottom. Screen
        // 800, anchor 500 to 560 gives 500 above and 240 below, so the popup goes on top; a tie
        // puts it below.
        int dyTop = anchorRect.top;
        int dyBottom = screenHeight - anchorRect.bottom;
        
        onTop = (dyTop > dyBottom) ? true : false;
        
        if (onTop) {
            if (rootHeight > dyTop) {
                // When the content is taller than the room above, it is pinned 15 pixels from the
                // screen top instead of getting a negative y, so it may overlap the anchor; with
                // room 500 and height 300 it goes at 500 - 300 = 200.
                yPos = 15;
            } else {
                yPos = anchorRect.top - rootHeight;
            }
        } else {
            yPos = anchorRect.bottom;            
        }
        
        int arrowPos = anchorRect.centerX();

        // The animation is chosen after placement because each style pairs a pop-up variant for
        // onTop with a pop-down variant for below.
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

        // With NO_GRAVITY, xPos and yPos are the window's top-left offsets from the screen origin.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);        
    }    
}
