/*
 * Shows the user's stored images as a timeline list and starts the picture-editing flow from it.
 * DataLoadTask fills the adapter in pages of 24 rows: first on the first focus change, then when
 * scrolling comes within five items of the end. The header shows one randomly chosen stored image.
 * The camera button either offers to resume a draft or opens a popup for the camera or the
 * gallery. The picked picture returns through onActivityResult, which opens a full-screen trim
 * overlay in its own window; a loader fills the overlay with the image, and the OK button passes
 * the picture on to DrawPageActivity.
 */
package us.melsavel.timeline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import us.melsavel.AppConstants;
import us.melsavel.DecoViewPager;
import us.melsavel.DecoHelper;
import us.melsavel.MelsavelDatabaseHelper;
import us.melsavel.HeaderShadow;
import us.melsavel.R;
import us.melsavel.StampActionPopup;
import us.melsavel.draw.DrawPageActivity;
import us.melsavel.draw.HistoryDatabase;
import us.melsavel.draw.TrimView;
import us.melsavel.task.ImageLoader;
import us.melsavel.util.BitmapCropper;
import us.melsavel.util.DrawableManager;
import us.melsavel.util.ImageHeightAdjuster;
import us.melsavel.util.LoadBitmapManager;
import us.melsavel.util.dataObject;

/**
 * Acts as its own item-click and recycler listener; setListView registers it for both.
 */
public class TimelineList extends SherlockFragmentActivity implements
		AbsListView.RecyclerListener, AdapterView.OnItemClickListener {
	/**
	 * Request codes let onActivityResult tell a camera result from a gallery result.
	 */
	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_GALLERY = 2;

	/**
	 * Returns true only when the state string equals MEDIA_MOUNTED, so storage mounted read-only
	 * counts as unavailable.
	 */
	final boolean externalMediaChecker() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Looks the list view up once and caches it in listview, the same field that setListView and
	 * the scroll callbacks use.
	 */
	private ListView getList() {
		if (listview == null)
			listview = (ListView) findViewById(R.id.timeline_list);

		return listview;
	}

	/**
	 * Returns true when it has shown the draft dialog, so the camera click handler skips the start
	 * popup. Both conditions must hold: the history table has more than one entry, and the stored
	 * hint for the "deco" or "collage" key is not negative. A missing key reads as -1. For
	 * example, a count of 1 returns false even when the hint is 0. On false, useDraft is reset.
	 */
	final boolean historyDialog(boolean isDeco) {
		// Reference the deco history preferences
		SharedPreferences extrastore =
			getSharedPreferences("decohistory", Context.MODE_PRIVATE);
		
		HistoryDatabase historydb =
				HistoryDatabase.getInstance(getApplicationContext());
				
		boolean isSHD = false;
		int hint = (isDeco) 
				? extrastore.getInt("deco", -1) 
				: extrastore.getInt("collage", -1);
		
		if ((historydb.countHistory() > 1) && (hint >= 0)) {
			showDraftDialog();

			isSHD = true;
		} else {
			useDraft = false;
		}
		return isSHD;
	}

	 /**
	  * Maps the flag and the current shape to a TrimView mode: 2 for square, 1 for rect, 0 when
	  * the flag is false. Both callers set the flag they pass to true just before, so the buttons
	  * always give mode 2 or 1.
	  */
	 final void setFilter(boolean f, TrimView t){
		 if(f){
			 if(square){
				 t.mode = 2;
			 }else{
				 t.mode = 1;
			 }
		 }else{
			 t.mode = 0;
		 }
		 t.invalidate();
	 }
	

	 /**
	  * Wires the overlay's shape, OK and Cancel buttons and selects the rectangle shape at the
	  * start. The Intent i already carries the source path from showTrimView, and the OK handler
	  * may replace it.
	  */
	 private void setTrimButton(final View v, final TrimView tv, final Intent i) {
		squareBtn = (ImageButton) v.findViewById(R.id.square_btn);
		squareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				square = true;
				rect = false;
				squareBtn.setBackgroundResource(R.drawable.shape_rect_button_selected);
				rectBtn.setBackgroundResource(R.drawable.shape_rect_button);
				setFilter(square,tv);
			}
		});

		rectBtn = (ImageButton) v.findViewById(R.id.rect_btn);
		rectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rect = true;
				square = false;
				squareBtn.setBackgroundResource(R.drawable.shape_rect_button);
				rectBtn.setBackgroundResource(R.drawable.shape_rect_button_selected);
				setFilter(rect,tv);
			}
		});

		rect = true;
		square = false;
		rectBtn.setBackgroundResource(R.drawable.shape_rect_button_selected);
		setFilter(rect, tv);

		okBtn = (Button) v.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View button) {
				Log.d("aulbum","getBitmap");
				Bitmap bm = tv.getCroppedBitmap();
				if(bm != null){
					Bitmap bm2 = tv.getPlainBitmap();
					// Width and height extras are added only for a deco page; a missing extra
					// counts as a deco page.
					boolean decoPage = i.getBooleanExtra("decoPage", true);
					// When the crop is not equal to the plain image, the crop is written to a new
					// file, and that file's path replaces the "path" extra.
					if(!bm.equals(bm2)){
						if(decoPage){
							i.putExtra("width", bm.getWidth());
							i.putExtra("height", bm.getHeight());
						}
						String path = DecoHelper.savePicture(TimelineList.this, bm);
						// If saving returns an empty path, the activity neither finishes nor
						// starts the next one, but the overlay is still removed below.
						if(!TextUtils.isEmpty(path)){
							i.putExtra("path", path);
							finish();
							startActivity(i);
						}
					}else{
						// Without a crop the original file is passed on, and its EXIF angle
						// decides whether the sides swap. For example, a 4000x3000 bitmap read at
						// 90 degrees is sent as width 3000 and height 4000.
						int angle = DecoHelper.readExifRotation(i.getStringExtra("path"));
						if(decoPage){
							if(angle == 0 || angle == 180){
								i.putExtra("width", bm.getWidth());
								i.putExtra("height", bm.getHeight());
							}else{
								i.putExtra("width", bm.getHeight());
								i.putExtra("height", bm.getWidth());
							}
						}
						finish();
						startActivity(i);
					}
					// Takes the bitmap off the view before both bitmaps are recycled, then closes
					// the overlay window.
					tv.setImageBitmap(null);
					if(wm!=null)
						wm.removeView(v);
					
					if(bm != null && !bm.isRecycled())bm.recycle();
					if(bm2 != null && !bm2.isRecycled())bm2.recycle();
				}
			}
		});
		
		
		cancelBtn = (Button) v.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View button) {
				
				// Cancel recycles only the plain bitmap and closes the overlay; the target Intent
				// is never started.
				Bitmap bm = tv.getPlainBitmap();
				if(bm != null && !bm.isRecycled())bm.recycle();
				
				if(wm!=null)
					wm.removeView(v);
			}
		});
	}

	/**
	 * Yes starts DrawPageActivity with useDraft true and leaves this activity running. No clears
	 * useDraft and opens the start popup anchored on the camera view.
	 */
	private void showDraftDialog() {
		// set up dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.resume_deco));
		builder.setMessage(getString(R.string.resume_message));
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton(getString(R.string.draft_yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();


						final Intent i = new Intent(TimelineList.this,
								DrawPageActivity.class);
						i.putExtra("decoPage", true);
						useDraft = true;
						i.putExtra("useDraft", useDraft);
						startActivity(i);
					}
				});

		builder.setNegativeButton(getString(R.string.draft_no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						useDraft = false;

						View v = findViewById(R.id.camera);
						startDecoDialog(v);

					}
				});

		builder.create();
		builder.show();
	}


	/**
	 * The two handlers and setTrimButton always set these together, so after setup exactly one of
	 * them is true.
	 */
	boolean rect;
	 boolean square;
	ImageButton rectBtn;
	ImageButton squareBtn;
	private Button okBtn;
	private Button cancelBtn;

	/**
	 * Adds the trim layout as its own window, with the TrimView inserted at index 0 beneath the
	 * layout's other children. It then shows a spinner and starts loader 0 to decode the image at
	 * path. The path is also stored on the Intent for the OK handler's no-crop branch.
	 */
	private void showTrimView(String path,Intent i){
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		RelativeLayout tvv = (RelativeLayout)getLayoutInflater().inflate(R.layout.trim_layout, null);
		RelativeLayout.LayoutParams mCropViewParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		tv = new TrimView(getApplicationContext());
		tv.setLayoutParams(mCropViewParams);
		tvv.addView(tv, 0);
		// This is a separate full-screen window, not part of the activity layout. It is not
		// focusable, so key events such as back go to the activity underneath. It stays on screen
		// until the OK or Cancel handler, or onDestroy, removes it.
		WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		wm.addView(tvv, mLayoutParams);
		tvv.invalidate();
		setTrimButton(tvv,tv,i);
		// Any earlier progress dialog is dismissed before being replaced, so at most one stays on
		// screen.
		if(pDialog != null)
			pDialog.dismiss();

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.processing_message));
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setCanceledOnTouchOutside(true);
		pDialog.show();
		Bundle args = new Bundle();
		args.putString("path", path);
		
		// The args hold no "isCamera" entry, so onCreateLoader passes false for it.
		getSupportLoaderManager().initLoader(0, args, imgLoader);
		i.putExtra("path", path);
	}
	
	ProgressDialog pDialog;
	/**
	 * Remembers the path in onCreateLoader so onLoadFinished can read the rotation from the same
	 * file. For an empty path no loader is created.
	 */
	private final LoaderCallbacks<Bitmap> imgLoader = new LoaderCallbacks<Bitmap>() {
		
		private String path;
		
		@Override
		public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
			path = args.getString("path");
			return !TextUtils.isEmpty(path)
					?new ImageLoader(getApplicationContext(), path, 2,args.getBoolean("isCamera"))
					: null;
		}

		@Override
		public void onLoadFinished(Loader<Bitmap> loader, Bitmap bm) {
			// Destroying loader 0 here makes the next initLoader(0, ...) build a fresh loader for
			// a new path instead of returning this finished one.
			getSupportLoaderManager().destroyLoader(loader.getId());
			if(tv != null){
				tv.setRotation(path);
				tv.setImageBitmap(bm);
				tv.invalidate();
				Matrix m = tv.getImageMatrix();
				m.setRotate(90);
				tv.setImageMatrix(m);
				tv.invalidate();
    	
			}
			// Clearing the field stops showTrimView and onLoaderReset from dismissing the same
			// dialog again.
			if(pDialog!=null){
				pDialog.dismiss();
				pDialog = null;
			}

		}

		@Override
		public void onLoaderReset(Loader<Bitmap> loader) {
			if(pDialog!=null){
				pDialog.dismiss();
				pDialog = null;
			}
		}
	};


	/**
	 * The popup is kept in decoStarter so the camera, gallery and quit handlers can dismiss it.
	 */
	final void startDecoDialog(View view) {
		decoStarter = new StampActionPopup(view);
		decoStarter.showPopup();
	}

	public void DecoStarterCamera(View v) {
		if (decoStarter != null) {
			decoStarter.dismiss();
			decoStarter = null;
		}

		doTakePhotoAction();
	}

	/**
	 * Opens a picker for any image type; the result returns with REQUEST_CODE_GALLERY.
	 */
	public void DecoStarterGallery(View v) {
		if (decoStarter != null) {
			decoStarter.dismiss();
			decoStarter = null;
		}

		Intent i = new Intent();
		i.setType("image/*");
		i.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(i, REQUEST_CODE_GALLERY);
	}

	/**
	 * Names the photo from the current millisecond time, as pic_<millis>.jpg, inside a MelsaVel
	 * folder under DCIM. imageFile and imageUri are kept in fields because onActivityResult reads
	 * them when the camera returns.
	 */
	public void doTakePhotoAction() {
		imageName = "pic_" + String.valueOf(System.currentTimeMillis())
				+ ".jpg";

		File mediaStorageDir;
		// True only on versions before KitKat, which use the shared external DCIM folder; later
		// versions use the app's own external files folder.
		if (Build.VERSION_CODES.KITKAT > Build.VERSION.SDK_INT) {
			mediaStorageDir = new File(Environment.getExternalStorageDirectory()
					+ "/DCIM");
		} else {
			mediaStorageDir = new File(getExternalFilesDir(null)
					.getAbsolutePath() + "/DCIM");
		}
		mediaStorageDir = new File(mediaStorageDir, "MelsaVel");

		if (!mediaStorageDir.exists()) {
			// A failed mkdirs is only logged, and the camera is still asked to write into that
			// folder.
			if (!mediaStorageDir.mkdirs()) {
				Log.i(this.getClass().getName(), "Make directory - failed:"
						+ mediaStorageDir.getAbsolutePath());
			}
		}

		// Create the pic file
		imageFile = new File(mediaStorageDir, imageName);

		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// Decide where to put the pic captured by Intent.ACTION_IMAGE_CAPTURE
		imageUri = Uri.fromFile(imageFile);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// When no app handles the capture action, the exception is printed and nothing is shown to
		// the user.
		try {
			intent.putExtra("return-data", true);

			startActivityForResult(intent, REQUEST_CODE_CAMERA);

		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks one id at random from those getImageIds(0, 10) returns; nextInt(size) gives an index
	 * from 0 to size-1, for example 0 to 6 for seven ids. An empty id list returns null, which
	 * makes makeHeaderView return null.
	 */
	public dataObject[] getHeaderdata() {

		MelsavelDatabaseHelper db;
		int hlist[];
		ArrayList<Integer> ida;
		dataObject dataObjects[];

		db= MelsavelDatabaseHelper.getInstance(getApplicationContext());
		ida = MelsavelDatabaseHelper.getImageIds(0,10);
		if(ida.size() == 0){
			return null;
		}

		Random r =new Random();
		int num = r.nextInt(ida.size());

		hlist=new int[1];
		hlist[0]=ida.get(num);

		dataObjects = db.getImagesByIds(this, hlist,0);

		return dataObjects;
	}

	/**
	 * The footer is shown while the first page loads and is removed by the first-load callback in
	 * onWindowFocusChanged.
	 */
	public View makeFooterView() {
		LayoutInflater inflater;
		View footerView;

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.list_emptyview, null);

		return footerView;
	}

	/**
	 * Returns null when there is no header data. Otherwise it crops the chosen image to the header
	 * size that onCreate computes before setListView calls this. If getBitmap throws a
	 * NullPointerException, it is logged and a null bitmap goes on to cropToAspect.
	 */
	public View makeHeaderView() {
		LayoutInflater inflater;
		View headerView;
		headerView = null;

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.timeline_header, null);
		ImageView wire = (ImageView) headerView.findViewById(R.id.wire);

		dataObject[] data = getHeaderdata();

		if (data != null) {
			BitmapCropper bmcrop = new BitmapCropper();

			Bitmap bm = null;
			try {
				if(data[0]!=null){
					bm = data[0].getBitmap();
				}
			} catch (NullPointerException e) {
				Log.d("TimelineList","makeHeaderView NullPointerException"); 
				e.printStackTrace();
			}

			bm = BitmapCropper.cropToAspect(bm, image_header_Width,image_header_Height);
			wire.setImageBitmap(bm);
		} else {
			return null;
		}

		return headerView;
	}

	/**
	 * Only RESULT_OK results are handled. Both branches build the DrawPageActivity Intent with the
	 * current useDraft and hand it to showTrimView.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			if (resultCode == RESULT_OK
					&& requestCode == REQUEST_CODE_GALLERY) {
				tracker.trackPageView("/DecoPage");
								

				final Intent i = new Intent(TimelineList.this,
						DrawPageActivity.class);
				i.putExtra("decoPage", true);
				i.putExtra("useDraft", useDraft);
				String path = DecoHelper.getImagePath(this, data);
				showTrimView(path, i);					
			}

			if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CAMERA) {
				try {
					// Registers the captured file in the media store by its file path; any failure
					// is printed and the flow goes on.
					ContentValues image = new ContentValues();
					ContentResolver contentResolver;

					contentResolver = this.getContentResolver();
					image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					image.put(MediaStore.Images.Media.DATA, imageFile.getPath());
					contentResolver.insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				tracker.trackPageView("/DecoPage");
				
				final Intent i = new Intent(TimelineList.this,
						DrawPageActivity.class);
				i.putExtra("decoPage", true);
				i.putExtra("useDraft", useDraft);
				
				// showTrimView sets this same path extra again.
				i.putExtra("path", imageUri.getPath());
				
				showTrimView(imageUri.getPath(), i);
			}
		}
	}

	/**
	 * Reads the stored window size, with defaults of 540x960 at 240 dpi. The header height is a
	 * fraction of the stored height: for example, 960*4/15 gives 256. The ribbon width is
	 * 540*5/57, which gives 47 after integer division. setCamera and setListView run last because
	 * they read these sizes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferences extrastore = getSharedPreferences(
				AppConstants.windowSizeKey, Context.MODE_PRIVATE);
		layout_width = extrastore.getInt("layout_width", 540);
		int layout_height = extrastore.getInt("layout_height", 960);
		densityDpi = extrastore.getInt("densityDpi", 240);
		// The theme and action bar are set up before super.onCreate and before any view is
		// inflated.
		setTheme(R.style.ActionBarTheme);
		DrawableManager dm = new DrawableManager();
		final ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.bar_logo));
		ab.setIcon(dm.resizeDrawable(this,
				getResources().getDrawable(R.drawable.bar_title_logo),
				(int) getResources().getDimension(R.dimen.actionbar_height),
				0.35));
		ab.setTitle(null);
		super.onCreate(savedInstanceState);
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-00000000-0",this);
		image_header_Width = layout_width;
		image_header_Height = (layout_height * 4) / 15;
		setContentView(R.layout.timelinelist);
		ImageView ribbon = (ImageView)findViewById(R.id.grayribbon_timeline);
		ribbon.setMinimumWidth((layout_width * 5) / 57);
		ribbon.setMaxWidth((layout_width * 5) / 57);
		ribbon.setVisibility(View.VISIBLE);
		HeaderShadow.attachShadow(this);
		HeaderShadow.bringShadowToFront();
		setCamera();
		setListView();
	}

	/**
	 * Adds no menu items; it only enables the home button, which onOptionsItemSelected turns into
	 * finish.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		return true;
	}

	/** Called when this activity is destroyed. **/
	@Override
	public void onDestroy() {
		// Detaches the adapter and click listener and resets offset before the overlay check and
		// the end of the tracker session.
		super.onDestroy();
		ImageCache.clearCache();
		getList().setAdapter(null);
		offset = 0;
		adapter = null;
		this.getList().setOnItemClickListener(null);
		// A trim overlay still on screen goes with the screen.
		if (tv != null && tv.isShown()) {
			wm.removeView((View) tv.getParent());
		}
		tracker.dispatch();
		tracker.stopSession();
	}

	/**
	 * Rows whose view id is -1 are ignored. Otherwise the first visible position and its top
	 * offset are saved into the static listpos and listY for onResume, and the row view's id is
	 * passed to DecoViewPager as "id".
	 */
	@Override
	public void onItemClick(AdapterView<?> listView, View convertView,
			int index, long id) {
		if (convertView.getId() != -1) {
			listpos = listview.getFirstVisiblePosition();
			listY = listview.getChildAt(0).getTop();
			Intent intent = new Intent();
			intent.putExtra("id", convertView.getId());
			intent.putExtra("stack", "Timeline");
			intent.setClass(this, DecoViewPager.class);
			tracker.trackPageView("DecoView");
			startActivity(intent);
		}

	}

	/**
	 * Back clears the cache and then takes the default path. Every other key returns false without
	 * calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ImageCache.clearCache();
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		Log.v("TimelineList", "onMoverToScrapHeap");
	}

	/**
	 * Returns true for every item; only home does anything.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		Log.v("click", "click");
		switch (itemId) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		// When AppConstants.debugEnabled is set, the list reloads from offset 0. refresh sets the
		// flag, so it is cleared right after the call. A saved scroll position is restored only
		// when both values were set.
		super.onResume();
		if (AppConstants.debugEnabled) {
			refresh();
			AppConstants.debugEnabled = false;
		}
		if(listpos != -1 && listY != -1)
			getList().setSelectionFromTop(listpos, listY);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		ImageCache.clearCache();

	}

	/**
	 * Loads the first page of the timeline the first time the window focus changes.
	 **/
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The firstcall flag limits this to the first focus change. getCount includes header and
		// footer views, so finish runs when the first page is cancelled and the list holds fewer
		// than two items.
		if (firstcall) {
			firstcall = false;

			ImageCache.memSet(getApplicationContext());
			new DataLoadTask(TimelineList.this, adapter, offset) {

				@Override
				public void onCallback() {
					listview.removeFooterView(footer);
					footer = null;

				}

				@Override
				public void onCancelCallback() {
					if (listview.getCount() < 2) {
						finish();
					}
				}
			}.execute();

			// The offset advances as soon as the task starts, so pages are requested at 0, 24, 48
			// and so on, 24 rows each.
			offset += 24;
		}

	}

	

	/**
	 * Dismisses the start popup, if one is open, and forgets it.
	 */
	public void quitDecoStarter(View v) {
		if (decoStarter != null) {
			decoStarter.dismiss();
			decoStarter = null;
		}

	}

	/**
	 * Clears the cache and the adapter, then reloads page 0 and moves offset on to 24. If the load
	 * is cancelled with fewer than two items in the list, it clears the debug flag and finishes.
	 */
	public void refresh() {
		ImageCache.clearCache();
		AppConstants.debugEnabled = true;
		offset = 0;
		adapter.clear();
		new DataLoadTask(TimelineList.this, adapter, offset) {

			@Override
			public void onCallback() {

			}

			@Override
			public void onCancelCallback() {
				if (listview.getCount() < 2) {
					AppConstants.debugEnabled = false;
					finish();
				}
			}
		}.execute();

		offset += 24;

	}

	/**
	 * Uses a fixed 150-pixel button with 15-pixel padding when a quarter of the width is under 150
	 * and density is above 160. Otherwise the button is a quarter of the width, padded by
	 * width/38. For example, width 540 at 240 dpi gives 150, and width 1080 gives 270 with padding
	 * 28.
	 */
	public void setCamera() {
		ImageView camera = (ImageView) findViewById(R.id.camera);
		
		if ((layout_width / 4 < 150) && (160 < densityDpi)) {
			camera.setPadding(0, 0, 15, 15);
			camera.getLayoutParams().width = 150;
			camera.getLayoutParams().height = 150;

		} else {
			camera.setPadding(0, 0, layout_width / 38, layout_width / 38);
			camera.getLayoutParams().width = layout_width / 4;
			camera.getLayoutParams().height = layout_width / 4;
		}
		// onClickListner on the CAMERA Button
		camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				tracker.trackEvent("Button", " Clicked", "Camera", 1);

				// decide check if the SD card exists
				if (externalMediaChecker()) {

					// decide whether or not to resume drawing

					if (!historyDialog(true)) {

						startDecoDialog(v);
					}

				} else {
					// Without mounted external storage, only a toast is shown.
					Toast.makeText(
							TimelineList.this,
							TimelineList.this.getResources().getString(
									R.string.sdcard_error), Toast.LENGTH_LONG)
							.show();

				}
			}
		});
	}

	/**
	 * The footer and header are added before setAdapter, which older list views require. Without
	 * stored images there is no header, and the empty text gets the font from the Fui.ttf asset.
	 */
	public void setListView() {
		listview = getList();
		listview.setSelector(new PaintDrawable(Color.alpha(0)));
		listview.setOnItemClickListener(TimelineList.this);
		listview.setRecyclerListener(TimelineList.this);
		listview.setDivider(null);
		listview.setDividerHeight(0);
		footer = makeFooterView();
		listview.addFooterView(footer);

		MelsavelDatabaseHelper.getInstance(getApplicationContext());
		if (MelsavelDatabaseHelper.hasImages()) {
			View header = makeHeaderView();
			listview.addHeaderView(header);
		} else {
			TextView empty = (TextView) findViewById(android.R.id.empty);
			Typeface fui = Typeface.createFromAsset(getAssets(), "Fui.ttf");
			empty.setTypeface(fui);
		}
		setScrollListener();
		ArrayList<dataObject> data = new ArrayList<dataObject>();
		adapter = new TimelineListAdapter(this, 0, data);
		listview.setAdapter(adapter);
	}

	/**
	 * The touch listener returns false, so the list keeps its own scrolling.
	 */
	public void setScrollListener() {
		listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				return false; // view will handle touch event
			}
		});

		// Loads the next page when exactly five items remain from the first visible one, for
		// example 50 in total with item 45 first. No load starts after a load is cancelled, which
		// sets fulldata, or while the previous task is still running.
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			int firstVisibleItem;
			int visibleItemCount;
			// The page being loaded; callbacks at the same row ask for no other while it runs.
			DataLoadTask task;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemcount, int totalItemCount) {
				// load the next page when the end of the list comes near
				if ((totalItemCount - firstVisibleItem == 5) && (!fulldata)
						&& (task == null || task.getStatus() == AsyncTask.Status.FINISHED)) {
					(task = new DataLoadTask(TimelineList.this, adapter, offset) {

						@Override
						public void onCallback() {

						}

						@Override
						public void onCancelCallback() {
							fulldata = true;
						}
					}).execute();
					offset += 24;
				}

				// Kept for the idle handler, which runs without these arguments.
				this.firstVisibleItem = firstVisibleItem;
				this.visibleItemCount = visibleItemcount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// On idle, it walks from one position before the first visible item to the last
				// visible one; for example, first 10 with count 4 gives 9 to 13. Each thumbnail is
				// found by its Integer tag and gets the cached bitmap, or a download starts.
				// isIdle is false only during a fling.
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					Log.v("onscroll", "IDLE");
					isIdle = true;

					// get ImageView

					for (int i = firstVisibleItem - 1; i < (firstVisibleItem + visibleItemCount); i++) {
						ImageView thumbnail_iv = (ImageView) view
								.findViewWithTag(i);
						Bitmap b = null;
						b = ImageCache.get(i);
						if (b != null) {
							if (thumbnail_iv != null) {
								ImageHeightAdjuster.adjustHeight(thumbnail_iv,
										b);
								thumbnail_iv.setImageBitmap(b);
								Log.v("idle", "setImagebitmap");
							}
						} else {
							if (thumbnail_iv != null) {
								Log.v("i", String.valueOf(i));
								Log.v("humbnail.getid()",
										String.valueOf(thumbnail_iv.getId()));
								LoadBitmapManager.doDownloadBitmap(
										TimelineList.this, thumbnail_iv, i,
										String.valueOf(thumbnail_iv.getId()));
							}
						}
					}
					break;

				case SCROLL_STATE_TOUCH_SCROLL:
					Log.v("onscroll", "SCROLL");
					
					isIdle = true;
					break;

				case SCROLL_STATE_FLING:
					Log.v("onscroll", "FLING");
					isIdle = false;
					break;
				}

			}

		});
	}

	static String displayMode = "";

	private int layout_width;
	private int image_header_Height;
	private int image_header_Width;

	private int densityDpi;

	static boolean isload = false;

	 /**
	  * Static, so it is shared by all instances; the first-load callback sets it to null after
	  * removing it.
	  */
	 static View footer;
	TimelineListAdapter adapter;

	/**
	 * Once a paged load is cancelled this stays true, and refresh does not reset it.
	 */
	boolean fulldata = false;

	/**
	 * Start row of the next page; each started load moves it on by 24.
	 */
	int offset = 0;

	GoogleAnalyticsTracker tracker;

	ListView listview;

	LinearLayout cameraBtn;
	boolean useDraft = false;

	StampActionPopup decoStarter = null;
	WindowManager wm;
	/**
	 * The overlay's TrimView; onDestroy uses it to find and remove the overlay window.
	 */
	TrimView tv = null;

	private boolean firstcall = true;

	public static boolean isIdle = true;
	/**
	 * A value of -1 means no position is saved. Being static, these outlive this instance, so a
	 * new timeline screen restores the last clicked position.
	 */
	static int listpos = -1,listY = -1;
	/**
	 * Set by doTakePhotoAction and read when the camera result returns.
	 */
	public static Uri imageUri;
	
	/**
	 * Set by doTakePhotoAction; the camera result registers imageFile in the media store.
	 */
	File imageFile;
	String imageName;

}
