/*
 * Lets the user name a new album and pick its images, showing the picks as thumbnails in a grid.
 * The add button opens SelectGallery for a result, and onActivityResult replaces the current pick
 * with the returned ids and their scaled bitmaps. The finish button checks that there is a name
 * and at least one image, then saves each id with its image date and a creation timestamp, tells
 * AlbumGallery to reload and closes. Back, Up and finish each call clearSelection first. Sizes and
 * paddings are derived from the window width saved in shared preferences.
 */
package us.melsavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import us.melsavel.gallery.AlbumGallery;
import us.melsavel.util.DrawableManager;
import us.melsavel.util.dataObject;

/**
 * Screen for naming a new album and choosing its images. Finishing writes the album through
 * MelsavelDatabaseHelper and resets the selection state that SelectGallery keeps in static
 * fields.
 */
public class CreateAlbumActivity extends SherlockActivity implements View.OnClickListener {
	BitmapGridAdapter adapter;
	/**
	 * Thumbnails shown in the grid, kept in the same order as selectedIds; finish refuses to save
	 * while this is empty.
	 */
	ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Request code that onActivityResult matches to tell the SelectGallery result apart from
	 * others.
	 */
	final int REQUEST_SELECT= 123;
	/**
	 * Image ids that finish passes to setAlbumImages, one date lookup per id.
	 */
	ArrayList<Integer> selectedIds= new ArrayList<Integer>();
	GridView gridView;
	EditText albumName;
	/**
	 * Window size read in onCreate, with 540x960 used when nothing was saved; the thumbnail size,
	 * padding and text size all derive from the width.
	 */
	private int layoutHeight;
	private int layoutWidth;
	private int thumbWidth;
	private int thumbHeight;
	
	/**
	 * Analytics session opened in onCreate and dispatched and stopped in onDestroy.
	 */
	GoogleAnalyticsTracker tracker;

	/**
	 * Scales width and height independently, so aspect ratio is not kept: a 120x90 source with
	 * h=60, w=60 gets scaleW 0.5 and scaleH 0.667 and comes out 60x60. The true flag turns on
	 * bilinear filtering. Note the argument order is height, then width.
	 */
	private static Bitmap scaleBitmap(Bitmap src, int h, int w) {
		int width = src.getWidth();
		int height = src.getHeight();
		Matrix matrix = new Matrix();
		float scaleW = (float)w/width;
		float scaleH = (float)h/height;
		matrix.postScale(scaleW, scaleH);
		return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or unrelated results fall through, so the previous pick stays on screen.
		if (resultCode == Activity.RESULT_OK && requestCode== REQUEST_SELECT) {
			int[] ids = data.getIntArrayExtra("id");
			
			// thumbnails[i] is expected to match ids[i], since the loop below reads both with the
			// same index.
			dataObject[] thumbnails = MelsavelDatabaseHelper.getInstance(getApplicationContext())
										.getImagesByIds(this, ids, ids.length);
			
			// Clearing both lists first makes a second pick replace the first instead of adding to
			// it.
			selectedIds.clear();
			bitmaps.clear();
			int i = 0;
			for(int id: ids) {
				selectedIds.add(id);
				// Results are scaled to a fixed 60x60 pixels, unlike the promo image in onCreate,
				// which uses thumbWidth.
				Bitmap b = scaleBitmap(thumbnails[i++].getBitmap(), 60, 60);
				bitmaps.add(b);//adds scaled and formatted bitmap
			}
			
			getSharedPreferences(AppConstants.windowSizeKey,Context.MODE_PRIVATE);
			
			// A fresh adapter over the rebuilt list is set so the grid redraws with the new
			// thumbnails.
			adapter = new BitmapGridAdapter(this.getApplicationContext(), bitmaps, layoutWidth);			

			gridView.setAdapter(adapter);	
		}
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.add_deco:
				
				tracker.trackEvent("CreateAlbumActivity", " Add_Deco", null, 1);//GA
				tracker.trackPageView("/SelectGallery");//GA
				
				intent.setClass(this, SelectGallery.class);
				startActivityForResult(intent, REQUEST_SELECT);

				break;

			case R.id.create_finish:
				
				tracker.trackEvent("CreateAlbumActivity", " Album_Create", null, 1);//GA
				String title = albumName.getText().toString();
				// isEmpty rejects only a zero-length name, so a name of spaces passes; the length
				// filter set in onCreate caps names at 30 characters.
				if (title.isEmpty()) {
			            new AlertDialog.Builder(this)
			            .setTitle(R.string.error)
			            .setMessage(R.string.error_set_name)
			            .setNegativeButton("OK", null)
			            .show();
				    
				} else if (bitmaps.isEmpty()) {
		            new AlertDialog.Builder(this)
		            .setTitle(R.string.error)
		            .setMessage(R.string.error_choice_image)
		            .setNegativeButton("OK", null)
		            .show();			        
				} else {
					Date d = new Date();
					// The quoted separators are literals, giving year-month-day then 24-hour
					// hours:minutes:seconds in the default time zone; this string is stored as the
					// album's creation time.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy'-'MM'-'dd HH':'mm':'ss");
					String str = sdf.format(d);
					
						if (selectedIds!= null){
							int[] idArry = new int[selectedIds.size()];
							String[] dateArry= new String[idArry.length];
							MelsavelDatabaseHelper.getInstance(getApplicationContext());
							// Copies the ids into an array and looks up each image's date by id,
							// so dateArry[i] always belongs to idArry[i].
							for (int i=0; i< idArry.length;i++){
								idArry[i] = selectedIds.get(i);
								dateArry[i] = MelsavelDatabaseHelper.getDateById(idArry[i]);//sinse selectedIds keep id of selected gallery
							}
							MelsavelDatabaseHelper.setAlbumImages(idArry,title,dateArry,str);
						}
						tracker.trackPageView("/AlbumGallery");
						// Static flag that tells AlbumGallery its data changed.
						AlbumGallery.dataChanged = true;
						
						//Init each data
						clearSelection();
						
					    
						this.finish();
					}
		}
			
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		SharedPreferences prefs = getSharedPreferences(AppConstants.windowSizeKey,Context.MODE_PRIVATE);
		layoutWidth = prefs.getInt("layout_width", 540);
		layoutHeight = prefs.getInt("layout_height", 960);
			
		// Set before super.onCreate and setContentView so the window is built with this theme.
		setTheme(R.style.ActionBarTheme);
		
		
		
		DrawableManager dm = new DrawableManager();
		ActionBar actionBar= getSupportActionBar();
		Drawable logo = getResources().getDrawable(R.drawable.bar_logo);
		actionBar.setBackgroundDrawable(logo);
		Drawable title = getResources().getDrawable(R.drawable.bar_title_logo);
		int drawableBarHeight = (int)getResources().getDimension(R.dimen.actionbar_height);
		title = dm.resizeDrawable(this, title, drawableBarHeight, 0.35);		
		actionBar.setIcon(title);
		// A null title leaves only the logo icon in the bar.
		actionBar.setTitle(null);
		

		super.onCreate(savedInstanceState);
		tracker = GoogleAnalyticsTracker.getInstance();//GA
		tracker.startNewSession("UA-XXXXXXXX-X", this);//GA
		setContentView(R.layout.createalbum_tablet);
		
		
		HeaderShadow.attachShadow(this);

		// Both sides come from the width, so thumbnails are square: the 540 default gives 540 / 8
		// = 67 pixels.
		thumbWidth = layoutWidth / 8;
		thumbHeight = layoutWidth / 8;
		
		
		gridView = (GridView)findViewById(R.id.samplegrid);
		
		// Promo path: one image id arrives in the intent (-1 if absent) and its picture is read
		// from image.png in the app's files directory. The flag is reset so this runs only once.
		if (AppConstants.promoEnabled) {
			Intent i =getIntent();

			selectedIds.add(i.getIntExtra("id",-1));
			bitmaps = new ArrayList<Bitmap>();
			
			Bitmap b = BitmapFactory.decodeFile("/data/data/" + getPackageName() + "/files/image.png");
			b = scaleBitmap(b, thumbWidth, thumbHeight);
			bitmaps.add(b);
			AppConstants.promoEnabled = false;
		}

		
		adapter = new BitmapGridAdapter(this.getApplicationContext(), bitmaps, layoutWidth);			

		gridView.setAdapter(adapter);
		
		
		//padding
		LinearLayout l = (LinearLayout)findViewById(R.id.parent_ll);
		// Pads each side by 3/20 of the width: 540 * 3 / 20 = 81 pixels, leaving 378 for the
		// content.
		l.setPadding(layoutWidth*3/20, 0, layoutWidth*3/20, 0);
		l.requestLayout();
		
		//textSize
		TextView t = (TextView)findViewById(R.id.textView1);	
		// layoutWidth / 1000 is integer division done first, so the size steps in tens: width 540
		// gives 17, 1080 gives 27 and 2000 gives 37.
		t.setTextSize(17+layoutWidth/1000 * 10);
		
		EditText e = (EditText)findViewById(R.id.albumname);
		e.setTextSize(17+layoutWidth/1000 * 10);
		
		ImageView addDeco = (ImageView)findViewById(R.id.add_deco);
        addDeco.setOnClickListener(this);
        addDeco.setOnTouchListener(new PressHighlightListener());
        ImageView finish = (ImageView)findViewById(R.id.create_finish);
                
        finish.setOnClickListener(this);
        finish.setOnTouchListener(new PressHighlightListener());
        
        albumName = (EditText)findViewById(R.id.albumname);
        // Caps the album name at 30 characters.
        int maxLength = 30;
        InputFilter[] FilterArray = new InputFilter[1];
    	FilterArray[0] = new InputFilter.LengthFilter(maxLength);
    	albumName.setFilters(FilterArray);
	}

	/**
	 * Inflates no items and only turns on the Up affordance that onOptionsItemSelected handles.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    ActionBar actionBar = getSupportActionBar();		
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		return true;
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Sends queued hits before the session ends.
        tracker.dispatch();
        tracker.stopSession();
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back clears the shared selection, and the default handling then closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//Init each data
			clearSelection();
		}

		return super.onKeyDown(keyCode, event);
	}	

	/** Drops the picker's shared selection and its thumbnails, so the next album starts empty. */
	private static void clearSelection() {
		SelectGallery.selectedPositions.clear();
		ThumbnailCache.clear();
		SelectGallery.selectedIds.clear();
	}

	public boolean onOptionsItemSelected(MenuItem item){
		
		int itemId = item.getItemId();
		Log.v("click", "click");
		
		// Up finishes the screen and, as Back does, drops the selection. Every menu item
		// reports as handled.
		if(itemId==android.R.id.home){
			clearSelection();
		  finish();     
		}
		
		
		return true;
	}
	
	public void onPause(){
		super.onPause();
	}

	public void onResume(){
		super.onResume();
	}

    /**
     * Runs on every focus change, gained or lost, and makes the name field focusable and
     * touch-focusable each time.
     */
    public void onWindowFocusChanged(boolean he){
        		
    	albumName.setFocusable(true);
    	albumName.setFocusableInTouchMode(true);

    }
	
}
