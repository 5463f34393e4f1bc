/*
 * Supplies an action-bar view whose button toggles a drop-down popup with three entries: add
 * photos, rename the album and delete the album. Each entry logs an analytics event, then either
 * starts SelectGallery for a result or builds a dialog through showDialog, and the popup is closed
 * afterwards. showDialog creates each AlertDialog by id; the rename and delete dialogs call the
 * database helper with the name from setAlbumName and chain into completion or error dialogs. A
 * FacebookSharer subclass built in the constructor handles login and token saving for the
 * album-post dialog. The context is cast to Activity in several places, so it must be an Activity.
 */
package us.melsavel.timeline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionProvider;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import us.melsavel.AppConstants;
import us.melsavel.MelsavelDatabaseHelper;
import us.melsavel.R;
import us.melsavel.SelectGallery;
import us.melsavel.facebook.FacebookSharer;
import us.melsavel.gallery.AlbumGallery;

public class AlbumMenuActionProvider extends ActionProvider implements View.OnClickListener {

	  /**
	   * Dialog ids accepted by showDialog; the two error ids produce the same dialog.
	   */
	  private final int POST_DIALOG = 1;
	  private final int TITLE_DIALOG = 2;
	  private final int POPUP = 3;
	  private final int DELETECOMPLETE = 4;
	  private final int POST_COMPLETE = 5;
	  private final int ERRORDIALOG = 6;
	  private final int ERRORTITILEDIALOG = 7;
	  private final int DELETEINALBUM = 8;
	  /**
	   * Request code passed to startActivityForResult when SelectGallery is opened, so the hosting
	   * activity can recognise that result.
	   */
	  private final int GALLERY_CODE = 123;
	
	Context mContext;
	GoogleAnalyticsTracker tracker;
    LayoutInflater mLayoutInflater;
    PopupWindow mPopupWindow;
    /**
     * Kept in step with the popup by every show and dismiss in this class, so callers can ask
     * whether the drop-down is open.
     */
    public boolean showingDropDownList;
    /**
     * Album that the rename, delete and post dialogs act on; setAlbumName must be called before
     * any of them is confirmed.
     */
    String albumname;
    FacebookSharer facebookHelper;


	/**
	 * Builds the popup once and reuses it for every toggle; the analytics session is started here,
	 * so each later trackEvent call has a session.
	 */
	public AlbumMenuActionProvider(Context context) {
		super(context);
		
		mContext = context;
		tracker = GoogleAnalyticsTracker.getInstance();
		// トラッキングID: 
	    tracker.startNewSession( "UA-00000000-0", mContext);
	    mLayoutInflater = LayoutInflater.from(mContext);
	    //PopUpWindow 
	    final View menuView = mLayoutInflater.inflate(R.layout.preference_menu, null, false);
	    
        // The menu layout's three TextViews are relabelled here and reused as add-photo, rename
        // and delete entries; onClick dispatches on these view ids.
        final TextView addDecoButton = ((TextView) menuView .findViewById(R.id.preference_facebook));
        final TextView titleButton = ((TextView) menuView .findViewById(R.id.preference_terms));
        final TextView deleteAlbumButton = ((TextView) menuView .findViewById(R.id.preference_user_policy));
        
        addDecoButton.setText(mContext.getString(R.string.add_photo));
        titleButton.setText(mContext.getString(R.string.album_title_name));
        deleteAlbumButton.setText(mContext.getString(R.string.delete_album));
        addDecoButton.setOnClickListener(this);
        titleButton.setOnClickListener(this);
        deleteAlbumButton.setOnClickListener(this);
        // Without a background drawable the popup does not react to outside touches on older
        // platform releases, so one is set even though it is transparent.
        mPopupWindow = new PopupWindow(menuView);
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(android.R.drawable.screen_background_light_transparent));
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Facebook
        final SharedPreferences sharedPreferences = mContext.getSharedPreferences(AppConstants.facebookService, Context.MODE_PRIVATE);
        // Only facebookLogin is overridden: it authorises against the context as an Activity and
        // stores the token in the preferences fetched above.
        facebookHelper = new FacebookSharer() {
            @Override
            public void facebookLogin() {
                facebook.authorize((Activity)mContext, new String[] { "offline_access", "publish_actions" , "user_photos" }, new Facebook.DialogListener() {
                    @Override
                    public void onCancel() {
                        Toast.makeText(mContext, "Cancel!", Toast.LENGTH_SHORT).show();
                    }
                    
                    @Override
                    public void onComplete(Bundle values) {
                        // The token is saved only when one was actually returned; no post is
                        // attempted from here, so the user must confirm the post dialog again
                        // after logging in.
                        if (facebook.getAccessToken() != null) {
                            // トークンを取得できた場合、保存
                            saveFBToken(sharedPreferences, facebook.getAccessToken(), facebook.getAccessExpires());
                            Toast.makeText(mContext, "Complete!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    
                    @Override
                    public void onError(DialogError e) {
                        Toast.makeText(mContext, "Error!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    
                    @Override
                    public void onFacebookError(FacebookError e) {
                        Toast.makeText(mContext, "FacebookError!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                });
            }
        };
		


	}
	/**
	 * Only dismisses when the flag says the popup is open, so calling it twice is harmless.
	 */
	public void dismiss() {
		if (showingDropDownList) {
			mPopupWindow.dismiss();
			showingDropDownList = false;
		}
	}
	
	public boolean isShowingDropDownList() {
		return showingDropDownList;
	}
	
	@Override
	public void onClick(View v) {
		Intent i = new Intent();
        switch (v.getId()){
            case R.id.preference_facebook:
    			tracker.trackEvent( "AlbumMenuActivity", " Add_Decos_to_Album", null, 1);
                tracker.trackPageView( "/SelectGallery");
                Activity a = (Activity)mContext;
                i.setClass(a,SelectGallery.class);
                //   SelectGalleryから結果を受け取るように起動する
                a.startActivityForResult(i, GALLERY_CODE);
                break;
            case R.id.preference_terms:
    			tracker.trackEvent( "AlbumMenuActivity", " AlbumTitle_Change", null, 1);
                showDialog(TITLE_DIALOG).show();
                break;
            case R.id.preference_user_policy:
    			tracker.trackEvent( "AlbumMenuActivity", " Delete_Album", null, 1);
                showDialog(DELETEINALBUM).show();
                break;
        }
        // Closing after every click keeps the popup from sitting over the dialog or the started
        // activity.
        mPopupWindow.dismiss();
        showingDropDownList = false;
    }
	
    @Override
    public View onCreateActionView() {

        // inflate new layout
        final View layout = LayoutInflater.from(mContext).inflate(R.layout.menu_action_provider, null);

        // set onclick listener for button
        ImageView mButton = (ImageView)layout.findViewById(R.id.menu_setting);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!mPopupWindow.isShowing()) {
                    // Anchored to the whole inflated action view, so the list drops below the
                    // button.
                    mPopupWindow.showAsDropDown(layout);
                    showingDropDownList = true;
                } else {
                    mPopupWindow.dismiss();
                    showingDropDownList = false;
                }
            }
        });
        
        return layout;
    }

    @Override
    public boolean onPerformDefaultAction() {                
        return super.onPerformDefaultAction();
    }
    
    public void setAlbumName(String AlbumName){
    	albumname = AlbumName;
    }
    
    /**
     * Builds but does not show the dialog; callers chain .show(). Ids outside the listed cases
     * return null, so .show() on the result would throw.
     */
    public AlertDialog showDialog( int id ) {
        AlertDialog alertDialog = null;
        switch (id) {            
            // AlbumをFacebookに投稿するダイアログ
            case POST_DIALOG:
                alertDialog = new AlertDialog.Builder(mContext)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.send_album_facebook)
                    .setMessage(R.string.send_album_question)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // トラッキング(OK）
                			tracker.trackEvent( "AlbumMenuActivity", " Post_Album_To_FB_GO", null, 2);
                            // ACCESS_TOKENが残っていた場合
                            SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                                    AppConstants.facebookService, Activity.MODE_PRIVATE);
                            // With a stored connection the album is posted at once; otherwise only
                            // the login flow starts.
                            if (FacebookSharer.isConnected(sharedPreferences)) {
                                facebookHelper.fbPostAlbum(mContext, albumname);
                            } else {
                                facebookHelper.facebookLogin();
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // トラッキング(キャンセル）
                			tracker.trackEvent( "AlbumMenuActivity", " Post_Album_To_FB_Calncel", null, 2);
                        }
                    })
                    .create();
                break;    
            // アルバムの名前を変更するダイアログ
            case TITLE_DIALOG:
            	// Declared final so the OK listener can read the edited text; the field is
            	// prefilled with the current album name.
            	final View view = LayoutInflater.from(mContext).inflate(R.layout.change_title_dialog, null);
            	((EditText)view.findViewById(R.id.dialog_edittext)).setText(albumname);
                alertDialog = new AlertDialog.Builder(mContext)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.album_title_name)
                    .setView(view)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // トラッキング(OK）
                			tracker.trackEvent( "AlbumMenuActivity", " AlbumTitle_Change_GO", null, 2);
                			String title = ((EditText)view.findViewById(R.id.dialog_edittext)).getText().toString();
                			if(title != null){
                                // getInstance runs first and its return value is discarded; the
                                // rename itself goes through the static renameAlbum.
                                MelsavelDatabaseHelper.getInstance(mContext);
                				// Success leads to the completion dialog, failure to the shared
                				// error dialog; both are built fresh by a nested showDialog call.
                				if (MelsavelDatabaseHelper.renameAlbum(albumname, title)) {
                					showDialog(POPUP).show();    
                        		} else {
                        			showDialog(ERRORDIALOG).show();
                        		}
                			
                			}
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // トラッキング(キャンセル）
                			tracker.trackEvent( "AlbumMenuActivity", " AlbumTitle_Change_Cancel", null, 2);
                        }
                    })
                    .create();  
                break;
            // アルバムの名前を変更した際に呼出されるダイアログ
            case POPUP: 
                alertDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.complete_title)
                    .setMessage(R.string.album_title_change_complete)
                    .setIcon(R.drawable.icon)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	//トラッキング(Menu:OK)
                			tracker.trackEvent( "AlbumMenuActivity", " AlbumTitle_Change_Complete", null, 2);
                			tracker.trackPageView( "/AlbumGallery");
                        	Activity activity  = (Activity)mContext;
                            // The static flag on AlbumGallery is set before finish so it is
                            // already true when the activity closes.
                            AlbumGallery.dataChanged = true;
                        	activity.finish();
                        }
                    })
                    .create();    
                break;   
            case DELETECOMPLETE: 
                alertDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.complete_title)
                    .setMessage(R.string.delete_album_complete)
                    .setIcon(R.drawable.icon)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	//トラッキング(Menu:OK)
                			tracker.trackEvent( "AlbumMenuActivity", " Delete_Album_Complete", null, 2);
                            tracker.trackPageView( "/AlbumGallery");
                            AlbumGallery.dataChanged = true;
                        	Activity activity = (Activity)mContext;
                        	activity.finish();
                        }
                    })
                    .create();    
                break;   
            case POST_COMPLETE: 
                alertDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.complete)
                    .setMessage(R.string.post_complete)
                    .setIcon(R.drawable.icon)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // トラッキング(Complete）
                			tracker.trackEvent( "AlbumMenuActivity", " Album_Post_OK", null, 2);

                        }
                    })
                    .create();    
                break;
           // Both error ids fall through to one dialog, so rename and delete failures look the
           // same to the user.
           case ERRORDIALOG:
           case ERRORTITILEDIALOG: 
                alertDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.error)
                    .setMessage(R.string.error_occurred)
                    .setIcon(R.drawable.icon)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // トラッキング(Error）
                			tracker.trackEvent( "AlbumMenuActivity", " Error_Occurred", null, 2);
                        }
                    })
                    .create();    
                break;
           case DELETEINALBUM: 
                alertDialog = new AlertDialog.Builder(mContext)
                    .setTitle("Warning")
                    .setMessage(R.string.delete_album_question)
                    .setIcon(R.drawable.icon)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // トラッキング(削除）
                			tracker.trackEvent( "AlbumMenuActivity", " Delete_Album_GO", null, 2);
        	                MelsavelDatabaseHelper util = MelsavelDatabaseHelper.getInstance(mContext);
        					
        	                // Deletion uses the helper instance; success shows DELETECOMPLETE,
        	                // which finishes the activity, and failure shows the error dialog.
        	                if(util.deleteAlbum(albumname)){
    		        			showDialog(DELETECOMPLETE).show();
    		        		} else {
                                showDialog(ERRORTITILEDIALOG).show();
    		        		}
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // トラッキング(キャンセル）
                			tracker.trackEvent( "AlbumMenuActivity", " Delete_Album_Cancel", null, 2);
                        }
                    })
                    .create();    
                break;
        }
        return alertDialog;
    }

}
