/*
 * Shows a decorated image from the local database and lets the user add a comment, pick albums and
 * choose SNS services before saving. onCreate reads the image id and album list. onStart writes
 * the image bytes to a file through the loader so a thumbnail can be shown, and checks whether
 * LINE is installed. The save button (titleRightBtn) stores the comment and album links, then
 * calls publishOrFinish. While any service in checkedMap is still true, publishOrFinish hands off
 * to SnsPostTask; once none is left, it opens the completion screen. The static snsPosted flag
 * carries a "posted" state across the LINE hand-off, so onStart can show the finished dialog.
 */
package us.melsavel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import us.melsavel.facebook.FacebookSharer;
import us.melsavel.task.ImageLoader;
import us.melsavel.task.ThumbnailSize;
import us.melsavel.util.DrawableManager;

@SuppressLint("NewApi")
public class DecoPagePrevActivity extends SherlockFragmentActivity {

	/**
	 * Static, so it outlives this instance; onCreate keeps the old value when the activity is
	 * reopened from the OAuth callback URI.
	 */
	private static int decoId;
	/**
	 * Set only through setFacebookFlag.
	 */
	private static boolean facebookFlag = false;
	/**
	 * Set to true in onStart when the LINE package is found.
	 */
	private static boolean lineInstalled = false;
	/**
	 * Maps each service's toString() to the ImageView that shows its share state; setShareIcon and
	 * toggleShare look up icons here, and all five services are filled in by the static block.
	 */
	private static final HashMap<String, Integer> linkIdMap;
	private ListView listView;
	/**
	 * One entry per album name from the database, in list order; the checked flag of each entry
	 * decides which albums get the image on save.
	 */
	private List<ShareTargetItem> items;
	/**
	 * Starts as the "path" extra, but onCreate always replaces it with image.png in the files
	 * directory.
	 */
	String imagePath;
	EditText commentEdit;
	ImageView thumbnailView;
	/**
	 * True means a post is done but the finished dialog has not yet been shown; onStart shows it,
	 * and openCompleteScreen clears it.
	 */
	static boolean snsPosted;
	GoogleAnalyticsTracker analytics;

	/**
	 * The flag is first reset to false, so any service other than FACEBOOK always leaves it false,
	 * whatever value is passed.
	 */
	private static void setFacebookFlag(SnsService s, boolean value) {
		facebookFlag = false;
		if(s.equals(SnsService.FACEBOOK)) {
			facebookFlag = value;
		}
	}

	/**
	 * A handled service is unchecked, so the next publishOrFinish goes on with the others. The
	 * key is overwritten, not removed, because SnsPostTask is iterating checkedMap.
	 */
	static void markSnsPosted(DecoPagePrevActivity activity, SnsService service) {
		activity.checkedMap.put(service.toString(), false);
	}

	/**
	 * LINE takes the user away from this screen, so the posted dialog waits for onStart.
	 */
	static void prepareLineShare() {
		snsPosted = true;
	}

	private void setShareIcon(SnsService service, int resId) {
		ImageView imageView = (ImageView)findViewById(linkIdMap.get(service.toString()));
		imageView.setImageResource(resId);
	}

	/**
	 * Flips the service's entry in checkedMap, treating a missing key as unchecked. With flag
	 * false the icon is also swapped to match. If Facebook is picked while not connected, it
	 * starts the login instead and leaves the state unchanged.
	 */
	final void toggleShare(SnsService service, boolean flag) {
		boolean proceed = true;
		ImageView imageView =(ImageView)findViewById(linkIdMap.get(service.toString()));
		// The login runs asynchronously. On success the token is saved and the icon set to
		// check_off, so the user has to tap again to actually check Facebook.
		if(SnsService.FACEBOOK.equals(service) 
				&& !FacebookSharer.isConnected(getSharedPreferences(AppConstants.facebookService, MODE_PRIVATE))) {
			proceed = false;
			new FacebookSharer() {
				@Override
				public void facebookLogin() {
					final Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
					facebook.authorize(DecoPagePrevActivity.this, new String[]{"offline_access", "publish_actions", "user_photos"}, new Facebook.DialogListener() {

						public void onComplete(Bundle values) {
							setFacebookFlag(SnsService.FACEBOOK, false);
							FacebookSharer.saveFBToken(getSharedPreferences(AppConstants.facebookService, MODE_PRIVATE),
									facebook.getAccessToken(), facebook.getAccessExpires());

							setShareIcon(SnsService.FACEBOOK, R.drawable.check_off);
						}

						public void onFacebookError(FacebookError e) {

							Toast.makeText(getApplicationContext(), "FacebookError", Toast.LENGTH_SHORT).show();
							e.printStackTrace();

						}

						public void onError(DialogError e) {

							Toast.makeText(getApplicationContext(), "Error Occurred.", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}

						public void onCancel() {

							Toast.makeText(getApplicationContext(), "Canceled", Toast.LENGTH_SHORT).show();

						}

					});
				}
			}.facebookLogin();
			setFacebookFlag(SnsService.FACEBOOK, true);
		}
		if(!proceed) {
			return;
		}

		// Example: a first tap on MIXI finds no key and stores true (check icon); a second tap
		// finds true and stores false (check_off icon).
		if(checkedMap.containsKey(service.toString()) && checkedMap.get(service.toString())) {
			checkedMap.put(service.toString(), false);
			if(!flag) imageView.setImageResource(R.drawable.check_off);
		} else {
			checkedMap.put(service.toString(), true);
			if(!flag) imageView.setImageResource(R.drawable.check);
		}
	}

	private void updateFacebookLogin() {
		if(!FacebookSharer.isConnected(this.getSharedPreferences(AppConstants.facebookService, MODE_PRIVATE))) {
			Log.d("DecoPagePrev", "FaceBook not login");
			setShareIcon(SnsService.FACEBOOK, R.drawable.text_login);
		}
	}

	/**
	 * Returns true when no service is still checked. In that case it tidies the UI and, unless a
	 * post is waiting for its dialog, goes straight to the completion screen. Otherwise it starts
	 * SnsPostTask, and markSnsPosted unchecks each service as it is handled.
	 */
	final boolean publishOrFinish() {
		boolean finished = true;
		// Stops at the first true value; a map with no keys or only false values counts as
		// finished.
		for(String key : checkedMap.keySet()) {
			if(checkedMap.containsKey(key) && checkedMap.get(key)) {
				finished = false;
				break;
			}
		}
		if(finished) {
			refreshShareStates();
			if(!snsPosted) {
				openCompleteScreen();
			}
		} else {
			getBaseContext();
			// The task gets this activity so it can call back into markSnsPosted and
			// publishOrFinish.
			new SnsPostTask(DecoPagePrevActivity.this).execute();
		}
		return finished;
	}

	/**
	 * Finishes this screen and opens the completion screen with the image path and id. snsPosted
	 * is cleared first, so the next onStart does not show the finished dialog again.
	 */
	final void openCompleteScreen() {
		Log.d("DecoPagePrev", "complete()");
		snsPosted = false;
		DecoPagePrevActivity.this.finish();
		Intent debug = new Intent(getApplicationContext(), DecoPagePrevCompActivity.class);
		debug.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		debug.putExtra("path", imagePath);
		debug.putExtra("id", decoId);
		DecoPagePrevActivity.this.startActivity(debug);
	}

	private ProgressDialog progressDialog;

	/**
	 * Called when nothing is left to post. It closes the progress dialog from titleRightBtn, then
	 * shows check_off for every service whose entry is explicitly false. Missing or true entries
	 * keep their current icon.
	 */
	final void refreshShareStates() {
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		for(SnsService s : SnsService.values()) {
			if(checkedMap.get(s.toString()) != null && checkedMap.get(s.toString()) == false) {
				Log.d("DecoPagePrev", s.toString() + " is checked");
				setShareIcon(s, R.drawable.check_off);
			} else {
				Log.d("DecoPagePrev", s.toString() + " is not check");
			}
		}
		// Runs after the loop, so an unconnected Facebook ends up showing the login icon even if
		// it was set to check_off.
		updateFacebookLogin();
	}

	private byte[] imageBytes;
	private File imageFile;

	/**
	 * Reads from the database only on the first call and caches the result until onDestroy clears
	 * it.
	 */
	final byte[] loadImageBytes() {
		if(imageBytes == null) {
			// getInstance is called before the static getter, the same order onCreate uses.
			MelsavelDatabaseHelper.getInstance(getApplicationContext());
			imageBytes = MelsavelDatabaseHelper.getImageBitmap(decoId);
		}
		return imageBytes;
	}

	/**
	 * Writes the cached bytes once and remembers the file. If writing throws, imageFile stays
	 * null, so the next call tries again and callers can receive null.
	 */
	final File saveImageFile() {
		if(imageFile == null) {
			try {
				ImageFileUtil.writeBytes(this.getApplicationContext(), loadImageBytes(), "image.png");
				// The file object points at imagePath, which onCreate set to image.png in the
				// files directory, the same name written just above.
				imageFile = new File(imagePath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return imageFile;
	}

	private final LoaderManager.LoaderCallbacks<Bitmap> loaderCallbacks =
			new LoaderManager.LoaderCallbacks<Bitmap>() {

		@Override
		public final Loader<Bitmap> onCreateLoader(int i, Bundle bundle) {
			// The file must exist before ImageLoader reads imagePath, so it is written
			// synchronously here.
			saveImageFile();
			return new ImageLoader(getApplicationContext(), imagePath, ThumbnailSize.MINI_KIND.value, false);
		}

		@Override
		public final void onLoaderReset(Loader<Bitmap> loader) {

		}

		@Override
		public final void onLoadFinished(Loader<Bitmap> loader, Bitmap bitmap) {
			// Destroying the finished loader makes the next onStart's initLoader(0) build a new
			// one rather than reuse this result.
			getSupportLoaderManager().destroyLoader(loader.getId());
			thumbnailView.setImageBitmap(bitmap);
		}

	};

	//	checked state of each SNS service, keyed by service name
	HashMap<String, Boolean> checkedMap = new HashMap<String, Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTheme(R.style.ActionBarTheme);
		setContentView(R.layout.deco_prev);
		Log.d("DecoPagePrev", "onCreate()");

		Intent i= getIntent();

		imagePath = i.getStringExtra("path");
		// Any file at the path passed in is removed before imagePath is reset below.
		if (!TextUtils.isEmpty(imagePath)) {
			File f = new File(imagePath);
			if (f.exists()) {
				f.delete();
			}
		}
		
		Uri uri = getIntent().getData();
		// An OAuth callback intent carries no usable "id" extra, so decoId is read only on a
		// normal launch, and -1 marks a missing id.
		if(uri != null && uri.toString().startsWith("oauth://melsavel.decopageprev")) {
			// returning from the OAuth callback: keep the current id
		} else {
			decoId = i.getIntExtra("id", -1);
		}
		// The "image.png" that saveImageFile writes to the app's files directory; the loader and
		// the completion screen both read it from this path.
		imagePath = new File(getFilesDir(), "image.png").getPath();
		listView = (ListView) findViewById(R.id.decotop_listview);
		items = new ArrayList<ShareTargetItem>();
		MelsavelDatabaseHelper.getInstance(getApplicationContext());
		final String[] names = MelsavelDatabaseHelper.getAlbumNames();
		final String comment = MelsavelDatabaseHelper.getImageText(decoId);
		for(String name : names) {
			ShareTargetItem sti = new ShareTargetItem(this);
			sti.setText(name);
			sti.checked = false;
			items.add(sti);
		}
		AlbumListAdapter albumAdapter =
				new AlbumListAdapter(this, items);
		listView.setAdapter(albumAdapter);
		// With no albums, the whole album section and its white backgrounds are hidden.
		if(items.isEmpty()) {
			findViewById(R.id.whiteback_up).setVisibility(View.GONE);
			findViewById(R.id.decotop_parent_ll).setVisibility(View.GONE);
			findViewById(R.id.whiteback_bottom).setVisibility(View.GONE);
		}
		
		thumbnailView = (ImageView) findViewById(R.id.thumbnail);
		// Toggles only the item's checked flag and row icon; albums are written only when the save
		// button runs.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent , View view, int position, long id){
				Log.d("MainAcitiviy", "onItemClick");

				//タッチで選択したアイテムを見る方法
				ListView list_view = (ListView) parent;
				ShareTargetItem item = (ShareTargetItem) list_view.getItemAtPosition(position);

				ImageView imageView = (ImageView) view.findViewById(R.id.check);
				if(item.checked) {
					item.checked = false;
					imageView.setImageResource(R.drawable.check_off);
				}else {
					item.checked = true;
					imageView.setImageResource(R.drawable.check);
				}
			}
		});

		commentEdit = (EditText) findViewById(R.id.comment);

		commentEdit.clearFocus();

		commentEdit.setText(comment);
		commentEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// Tapping turns on focus and editing, then asks for the soft keyboard explicitly.
				commentEdit.setFocusable(true);
				commentEdit.setFocusableInTouchMode(true);
				commentEdit.setEnabled(true);
				commentEdit.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(commentEdit, 0);
			}
		});
		updateFacebookLogin();

		// Google Analytics
		analytics = GoogleAnalyticsTracker.getInstance();
		analytics.startNewSession("UA-XXXXXXXX-X", this);
	}

	static {
		linkIdMap = new HashMap<String, Integer>() {{
			put(SnsService.FACEBOOK.toString(), R.id.link_facebook);
			put(SnsService.LINE.toString(), R.id.link_line);
			put(SnsService.MIXI.toString(), R.id.link_mixi);
			put(SnsService.RENREN.toString(), R.id.link_renren);
			put(SnsService.WEIBO.toString(), R.id.link_weibo);
		}};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){

		SherlockFragmentActivity activity = (SherlockFragmentActivity) this;
		activity.getSupportMenuInflater().inflate(R.menu.savemenu, menu);

		ActionBar _actionBar = activity.getSupportActionBar();
		DrawableManager _drawableManager = new DrawableManager();
		int height = _actionBar.getHeight();
		Drawable logoResource = getResources().getDrawable(R.drawable.bar_title_logo);

		Log.v("barHeight", ""+height);
		// The logo is scaled against the action bar height with factor 0.5, and the background
		// below with 1.0.
		logoResource = _drawableManager.resizeDrawable(this, logoResource, height, 0.5);

		Drawable background = new DrawableManager().resizeDrawable(this, getResources().getDrawable(R.drawable.bar_logo), height, 1.0);

		_actionBar.setBackgroundDrawable(background);

		_actionBar.setIcon(logoResource);
		_actionBar.setDisplayHomeAsUpEnabled(true);
		_actionBar.setHomeButtonEnabled(true);
		_actionBar.setTitle(null);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cached image bytes are dropped. The thumbnail bitmap is detached from the view
		// before it is recycled, so the view never draws a recycled bitmap.
		imageBytes = null;

		if(thumbnailView != null){
			if(thumbnailView.getDrawable()!=null){
				Bitmap bmp = ((BitmapDrawable)thumbnailView.getDrawable()).getBitmap();
				thumbnailView.setImageBitmap(null);
				thumbnailView.setImageDrawable(null);
				if(bmp!=null){
					bmp.recycle();
				}
				System.gc();
			}
		}
	}

	/**
	 * OK finishes this screen and returns to MenuActivity with a left-to-right slide; Cancel only
	 * closes the dialog.
	 */
	private void showBackToTopDialog() {
		final AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(getString(R.string.back_to_top));
		ad.setMessage(getString(R.string.back_to_top_message));

		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				DecoPagePrevActivity.this.finish();
				Intent debug = new Intent(getApplicationContext(), MenuActivity.class);
				debug.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				DecoPagePrevActivity.this.startActivity(debug);
				overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			}
		});
		ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		ad.setIcon(R.drawable.icon);
		ad.create();
		ad.show();
	}

	//Backキーのイベントを取得
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch(keyCode){
            // Returning true consumes Back, so leaving always goes through the confirmation
            // dialog.
            case KeyEvent.KEYCODE_BACK:
                showBackToTopDialog();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Respond to the action bar's Up/Home button
        int id =item.getItemId();
        Log.v("click", "click");
        if(id == android.R.id.home){
        	showBackToTopDialog();
        }else if (id == R.id.menu_save){
        	// The save menu item runs the same path as the title button; a null view is fine
        	// because titleRightBtn does not use it.
        	this.titleRightBtn(null);
        }
    	return true;
    }

	@Override
	public void onStart() {
		Log.d("DecoPagePrev", "onStart()");
		super.onStart();
		// Starts the thumbnail load each time the screen starts; onLoadFinished destroys the
		// loader afterwards.
		this.getSupportLoaderManager().initLoader(0, null, loaderCallbacks);

		try {
			// getApplicationInfo throws NameNotFoundException when LINE is not installed, and the
			// catch branch hides the LINE row and its separator.
			this.getPackageManager().getApplicationInfo("jp.naver.line.android", PackageManager.GET_META_DATA);
			lineInstalled = true;
			this.findViewById(R.id.separater_line).setVisibility(View.VISIBLE);
			this.findViewById(R.id.item_line).setVisibility(View.VISIBLE);
		} catch (PackageManager.NameNotFoundException e) {
			this.findViewById(R.id.separater_line).setVisibility(View.GONE);
			this.findViewById(R.id.item_line).setVisibility(View.GONE);
		}
		LinearLayout snsFrame = (LinearLayout)findViewById(R.id.sns_frame);
		// Runs after the LINE row's visibility is set; the frame's last child gets the bottom list
		// background.
		View lastTableItem = snsFrame.getChildAt(snsFrame.getChildCount() - 1);
		lastTableItem.setBackgroundResource(R.drawable.pref_list_bg_bottom);

		// Reached when coming back after a LINE share marked by prepareLineShare; confirming moves
		// on to the completion screen.
		if(DecoPagePrevActivity.snsPosted) {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getString(R.string.post_to_sns_finished_title));
			dialog.setMessage(getString(R.string.post_to_sns_finished_message));

			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int whichButton) {
					d.dismiss();
					openCompleteScreen();
				}
			});

			dialog.setIcon(R.drawable.icon);
			dialog.create();
			dialog.show();
		}
	}

	private boolean needsLayout = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d("DecoPagePrev", "onWindowFocusChanged()");
		// Sets the list height to fit every row, so it does not scroll inside the page. The row
		// height is taken from the first list_item view found. Example: 3 albums with rows 48 px
		// high give 144 px.
		if(needsLayout && items.size() > 0) {
			// size the list to show all items without scrolling
			int itemHeight = ((LinearLayout)listView.findViewById(R.id.list_item)).getHeight();
			int listViewHeight = items.size() * itemHeight;
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)listView.getLayoutParams();
			param.height = listViewHeight;
			listView.setLayoutParams(param);
		}
	}

	/**
	 * The five share* methods are click handlers taking a View; each toggles its service with flag
	 * false, so the icon updates.
	 */
	public void shareFacebook(View view) {
		toggleShare(SnsService.FACEBOOK, false);
	}

	public void shareLine(View view) {
		toggleShare(SnsService.LINE, false);
	}

	public void shareMixi(View view) {
		toggleShare(SnsService.MIXI, false);
	}

	public void shareRenren(View view) {
		toggleShare(SnsService.RENREN, false);
	}

	public void shareWeibo(View view) {
		toggleShare(SnsService.WEIBO, false);
	}

	public void titleRightBtn(View view) {
		// Does nothing when the activity was opened without an "id" extra.
		if(decoId == -1) return;
		MelsavelDatabaseHelper decoHelper = MelsavelDatabaseHelper.getInstance(getApplicationContext());
		decoHelper.setImageText(commentEdit.getText().toString(), decoId);
		
		// setAlbumImages takes parallel arrays; here both hold one element, this image's id and
		// its stored added date.
		int[] imageIds = new int[1];
		imageIds[0] = decoId;
		
		String[] addedArray = new String[1];
		String added = MelsavelDatabaseHelper.getImageDate(decoId);
		addedArray[0] = added;
		
		Date date = new Date();
		// The quoted literals give a yyyy-MM-dd HH:mm:ss timestamp, used as the modified time for
		// each album link.
		SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy'-'MM'-'dd HH':'mm':'ss");
		String modified = simpleDateFormat1.format(date);
		
		// Each checked album gets the image, all with the same modified timestamp.
		for(ShareTargetItem item : items){
			if(item.checked) {
				MelsavelDatabaseHelper.setAlbumImages(imageIds, item.getText(), addedArray, modified);
			}
		}

		// The database helper is closed before posting starts.
		decoHelper.close();
		this.progressDialog = new ProgressDialog(DecoPagePrevActivity.this);
		progressDialog.setMessage(getString(R.string.processing_message));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// Reset before publishOrFinish, so that with no service checked the completion screen
		// opens at once.
		DecoPagePrevActivity.snsPosted = false;
		publishOrFinish();
	}
}
