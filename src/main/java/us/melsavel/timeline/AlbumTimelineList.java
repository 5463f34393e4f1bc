/*
 * Shows one album's images as a list that loads in pages of 24 rows, topped by a header cropped
 * from an image picked at random from the album's first page. The first page loads on the first
 * window focus after an adapter exists, and later pages load when scrolling nears the end; the
 * shared offset field moves ahead by 24 each time a load starts. The camera button opens a
 * resume-draft dialog or a popup offering camera or gallery. The chosen image goes through a
 * window-manager trim overlay before DrawPageActivity starts. Images picked in the GALLERY_CODE
 * screen are written into the album, and the list is then reloaded from offset 0.
 */
package us.melsavel.timeline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import us.melsavel.AppConstants;
import us.melsavel.DecoHelper;
import us.melsavel.DecoViewPager;
import us.melsavel.MelsavelDatabaseHelper;
import us.melsavel.HeaderShadow;
import us.melsavel.PressHighlightListener;
import us.melsavel.R;
import us.melsavel.SelectGallery;
import us.melsavel.StampActionPopup;
import us.melsavel.ThumbnailCache;
import us.melsavel.draw.DrawPageActivity;
import us.melsavel.draw.HistoryDatabase;
import us.melsavel.draw.TrimView;
import us.melsavel.gallery.AlbumGallery;
import us.melsavel.task.ImageLoader;
import us.melsavel.util.BitmapCropper;
import us.melsavel.util.DrawableManager;
import us.melsavel.util.ImageHeightAdjuster;
import us.melsavel.util.LoadBitmapManager;
import us.melsavel.util.dataObject;

public class AlbumTimelineList extends SherlockFragmentActivity implements
		OnItemClickListener{

	/**
	 * Public static fields live for the whole process, so every instance of this activity shares
	 * their values.
	 */
	public static int deleteId = -1;
	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_GALLERY = 2;
	private static final int GALLERY_CODE = 123;
	/**
	 * Static and also saved under "albumname" in the albumType preferences, so the result and
	 * refresh paths can recover it when the field is null.
	 */
	public static String albumname;
	TimelineListAdapter adapter;
	/**
	 * Makes onWindowFocusChanged start the first page load once, and only after setListView has
	 * built an adapter.
	 */
	private boolean firstcall = true;
	static String displayMode = "";
	/**
	 * Start row of the next page to request; every load adds 24 as soon as it starts, not when it
	 * finishes.
	 */
	int offset = 0;
	private int limit = 24;
	/**
	 * When true, onScroll starts no more page loads.
	 */
	boolean fulldata = false;
	ListView listview;
	DisplayMetrics metrics;
	AlbumMenuActionProvider provider;
	GoogleAnalyticsTracker tracker;
	WindowManager wm;
	
	private int layout_width;
	private int image_header_Width ;
	private int image_header_Height;
	private int densityDpi ;
	private Button okBtn;
	private Button cancelBtn;
	View footer;
	MelsavelDatabaseHelper DB;
	/**
	 * Loads the picked image for the trim overlay; onCreateLoader keeps the path so onLoadFinished
	 * can pass it to TrimView.setRotation.
	 */
	private final LoaderCallbacks<Bitmap> imgLoader = new LoaderCallbacks<Bitmap>() {
		private String path;

		@Override
		public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
			path = args.getString("path");
			// An empty path gives no loader, and the progress dialog shown by showTrimView is then
			// not dismissed here.
			return !TextUtils.isEmpty(path) ? new ImageLoader(
					getApplicationContext(), path, 2,
					args.getBoolean("isCamera")) : null;

		}

		@Override
		public void onLoadFinished(Loader<Bitmap> loader, Bitmap bitmap) {
			// The loader is destroyed on finish so the next showTrimView, which reuses id 0,
			// builds a new loader for its new path instead of getting the old result again.
			getSupportLoaderManager().destroyLoader(loader.getId());

			if (tv != null) {
				tv.setRotation(path);
				tv.setImageBitmap(bitmap);
				tv.invalidate();
				Matrix mat = tv.getImageMatrix();
				mat.setRotate(90);
				tv.setImageMatrix(mat);
				tv.invalidate();
			}
			// Dismissed in both finish and reset, and set to null so showTrimView will not dismiss
			// it a second time.
			if (pDialog != null) {
				pDialog.dismiss();
				pDialog = null;
			}
		}

		@Override
		public void onLoaderReset(Loader<Bitmap> loader) {
			if (pDialog != null) {
				pDialog.dismiss();
				pDialog = null;
			}
		}
	};
	ProgressDialog pDialog;
	StampActionPopup decoStarter = null;

	ImageButton rectBtn;
	boolean rect;
	ImageButton squareBtn;
	boolean square;

	/**
	 * Static, and kept with imageFile, so onActivityResult can find where the camera wrote the
	 * photo.
	 */
	public static Uri imageUri;
	File imageFile;
	String imageName;
	boolean useDraft = false;

	LinearLayout cameraBtn;
	TrimView tv = null;

	/**
	 * True only for MEDIA_MOUNTED; read-only or missing storage gives false, and the camera button
	 * then shows a toast.
	 */
	final boolean externalMediaChecker() {
		boolean diskCheck = true;
		String state = Environment.getExternalStorageState();

		if (!state.equals(Environment.MEDIA_MOUNTED)) {

			diskCheck = false;
		}
		return diskCheck;
	}

	/**
	 * Looks the list up once and caches it in listview.
	 */
	private ListView getList() {
		if (listview == null)
			listview = (ListView) findViewById(R.id.timeline_list);

		return listview;
	}

	/**
	 * Returns true and shows the resume dialog only when the history database holds more than one
	 * entry and the "decohistory" preference for deco (checkDeco true) or collage is 0 or more;
	 * for example, a count of 1 returns false and clears useDraft.
	 */
	final boolean historyDialog(boolean checkDeco) {
		boolean ret = false;
		int checkId = -1;
		SharedPreferences pref = getSharedPreferences("decohistory", MODE_PRIVATE);
		HistoryDatabase DB = HistoryDatabase.getInstance(getApplicationContext());
		if (checkDeco) {
			checkId = pref.getInt("deco", -1);
		} else {
			checkId = pref.getInt("collage", -1);
		}
		long count = DB.countHistory();

		if (count > 1 && checkId >= 0) {
			ret = true;
			showDraftDialog();
		} else {
			useDraft = false;
		}
		return ret;
	}

	/**
	 * Mode 2 is used for square, 1 for rect and 0 when the filter is off; the button handlers pass
	 * true, so only modes 1 and 2 occur here.
	 */
	final void setFilter(boolean isOn, TrimView tv) {
		if (isOn) {
			if (square) {
				tv.mode = 2;
			} else {
				tv.mode = 1;
			}
		} else {
			tv.mode = 0;
		}
		tv.invalidate();
	}

	/**
	 * Wires the overlay buttons; rect is chosen first and highlighted before the user touches
	 * anything.
	 */
	private void setTrimButton(final View layout, final TrimView tv, final Intent i) {
		squareBtn = (ImageButton) layout.findViewById(R.id.square_btn);
		squareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				square = true;
				rect = false;
				squareBtn.setBackgroundResource(R.drawable.shape_rect_button_selected);
				rectBtn.setBackgroundResource(R.drawable.shape_rect_button);
				setFilter(square, tv);
			}
		});
		rectBtn = (ImageButton) layout.findViewById(R.id.rect_btn);
		rectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rect = true;
				square = false;
				squareBtn.setBackgroundResource(R.drawable.shape_rect_button);
				rectBtn.setBackgroundResource(R.drawable.shape_rect_button_selected);
				setFilter(rect, tv);
			}
		});
		rect = true;
		square = false;
		rectBtn.setBackgroundResource(R.drawable.shape_rect_button_selected);
		setFilter(rect, tv);
		okBtn = (Button) layout.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null crop leaves the overlay up and does nothing.
				Bitmap cropped = tv.getCroppedBitmap();
				if (cropped != null) {
					Bitmap org = tv.getPlainBitmap();
					boolean decoPage = i.getBooleanExtra("decoPage", true);
					// A crop that differs from the plain bitmap is saved to a new file whose path
					// replaces the original; if the saved path is empty nothing starts, but the
					// overlay is still removed and both bitmaps recycled.
					if (!cropped.equals(org)) {
						if (decoPage) {
							i.putExtra("width", cropped.getWidth());
							i.putExtra("height", cropped.getHeight());
						}
						String path = DecoHelper.savePicture(
								AlbumTimelineList.this, cropped);
						if (!TextUtils.isEmpty(path)) {
							i.putExtra("path", path);
							finish();
							startActivity(i);
						}
					} else {
						// The uncropped image keeps its original path, set by showTrimView, so its
						// EXIF rotation decides the size; for example, a 4000x3000 bitmap rotated
						// 90 is passed on as width 3000 and height 4000.
						int rotate = 0;
						rotate = DecoHelper.readExifRotation(i
								.getStringExtra("path"));
						if (decoPage) {
							if (rotate == 0 || rotate == 180) {
								i.putExtra("width", cropped.getWidth());
								i.putExtra("height", cropped.getHeight());
							} else {
								i.putExtra("width", cropped.getHeight());
								i.putExtra("height", cropped.getWidth());
							}
						}
						finish();
						startActivity(i);
					}
					// Bitmaps are recycled only after startActivity; the intent carries just the
					// path and sizes, not the bitmaps.
					tv.setImageBitmap(null);
					if (wm != null) {
						wm.removeView(layout);
					}

					if (cropped != null && !cropped.isRecycled())
						cropped.recycle();
					if (org != null && !org.isRecycled())
						org.recycle();

				}
			}
		});
		cancelBtn = (Button) layout.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap org = tv.getPlainBitmap();
				if (org != null && !org.isRecycled())
					org.recycle();

				if (wm != null) {
					wm.removeView(layout);
				}
			}
		});
	}
	/**
	 * Yes starts DrawPageActivity with useDraft true and no path; no reopens the start popup
	 * anchored on the camera button.
	 */
	private void showDraftDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.resume_deco));
		alert.setMessage(getString(R.string.resume_message));
		alert.setIcon(R.drawable.icon);
		alert.setPositiveButton(getString(R.string.draft_yes), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				Intent intent = new Intent(AlbumTimelineList.this, DrawPageActivity.class);
				intent.putExtra("decoPage", true);
				useDraft = true;
				intent.putExtra("useDraft",useDraft);
				startActivity(intent);
			}
		});

		alert.setNegativeButton(getString(R.string.draft_no),  new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				useDraft = false;
				startDecoDialog(findViewById(R.id.camera));
			}
		});

		alert.create();
		alert.show();
	}
	
	/**
	 * Puts the overlay on screen, shows a spinner, and starts the image loader; the loader
	 * callback fills tv and dismisses the spinner.
	 */
	private void showTrimView(String path, final Intent i) {
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater inflate = getLayoutInflater();
		RelativeLayout layout = (RelativeLayout) inflate.inflate(
				R.layout.trim_layout, null);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		tv = new TrimView(getApplicationContext());
		tv.setLayoutParams(params1);
		layout.addView(tv, 0);

		// Not focusable and not touch-modal, so key events still reach the activity while touches
		// inside the overlay go to its views.
		WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR, // 65832
				PixelFormat.TRANSLUCENT);
		// The trim overlay lives in the window manager, not the activity layout, so the ok and
		// cancel handlers in setTrimButton, or onDestroy, take it off screen again.
		wm.addView(layout, mParams);
		layout.invalidate();
		setTrimButton(layout, tv, i);
		if (pDialog != null) {
			pDialog.dismiss();
		}
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.processing_message));
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setCanceledOnTouchOutside(true);
		pDialog.show();

		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		getSupportLoaderManager().initLoader(0, bundle, imgLoader);
		// Set here as well so the ok handler can read EXIF rotation from the same path.
		i.putExtra("path", path);
	}
	final void startDecoDialog(View v) {
		decoStarter = new StampActionPopup(v);
		decoStarter.showPopup();
	}

	/**
	 * Both starter methods close the popup first so it is not left open behind the camera or
	 * gallery screen.
	 */
	public void DecoStarterCamera(View v) {
		if (decoStarter != null) {
			decoStarter.dismiss();
			decoStarter = null;
		}
		doTakePhotoAction();
	}

	public void DecoStarterGallery(View v) {
		if (decoStarter != null) {
			decoStarter.dismiss();
			decoStarter = null;
		}
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent,REQUEST_CODE_GALLERY);
	}

	/**
	 * Below API 19 the photo goes to DCIM/MelsaVel on public external storage, otherwise under the
	 * app's own external files directory; the name is pic_ plus the current milliseconds plus
	 * .jpg.
	 */
	public void doTakePhotoAction() {

		imageName = "pic_"
				+ Long.toString(System.currentTimeMillis()) + ".jpg";

		int v = Build.VERSION.SDK_INT;
		String str = null;
		File dir = null;

		if (19 > v){
			str = Environment.getExternalStorageDirectory().toString();
			dir = new File(str+"/DCIM", "MelsaVel");
		}
		else{
			str = this.getExternalFilesDir(null).getAbsolutePath();
			dir = new File(str+"/DCIM", "MelsaVel");
		}

		// A failed mkdirs is only logged; the camera intent is still sent with the target file.
		if(!dir.exists()){
			if(!dir.mkdirs()){
				Log.i(this.getClass().getName(), "Make directory - failed:"+dir.getAbsolutePath());
			}
		}
		imageFile = new File(dir, imageName);		
		
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE"); // カメラ
																			// Intentの呼び出し
		imageUri = Uri.fromFile(imageFile);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		// A device with no camera app only prints the stack trace; imageFile and imageUri keep the
		// new unused target.
		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads one page (offset, limit) of the album, picks one image at random from it and loads it
	 * by id; an empty page gives null.
	 */
	public dataObject[] getHeaderdata(String albumname){
		DB = MelsavelDatabaseHelper.getInstance(getApplicationContext());
		ArrayList<dataObject> result = DB.getAlbumImages(albumname,offset,limit);
		dataObject[] ret = null;
		Random rd = new Random();
		if (result.size() !=0 ){
			int[] id = {result.get(rd.nextInt(result.size())).getId()};
			ret = DB.getImagesByIds(this, id, 0);
		}
		return ret;
	}
	public View makeFooterView(){
		LayoutInflater layoutInflater =  (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View footerView = layoutInflater.inflate(R.layout.list_emptyview, null);

		return footerView;
	}

	/**
	 * Returns null for an album with no images, and setListView then builds no adapter.
	 */
	public View makeHeaderView(String albumname) {
		LayoutInflater layoutInflater =  (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View headerView = layoutInflater.inflate(R.layout.timeline_header,  null);
		ImageView wire = (ImageView)headerView.findViewById(R.id.wire);

		dataObject[] result = getHeaderdata(albumname);
		if (result != null){
			BitmapCropper bc = new BitmapCropper();
			// With the default 540x960 window the header is cropped to 540x256, since the height
			// is 960*4/15.
			Bitmap newb = bc.cropToAspect(result[0].getBitmap(), image_header_Width, image_header_Height);
			wire.setImageBitmap(newb);
		}else{
			headerView=null;
		}
		return headerView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if(RESULT_OK == resultCode && REQUEST_CODE_GALLERY == requestCode){

				tracker.trackPageView("/DecoPage");
				Intent i = new Intent(this, DrawPageActivity.class);
				i.putExtra("decoPage", true);
				i.putExtra("useDraft", useDraft);
				String path = DecoHelper.getImagePath(this, data);
				showTrimView(path, i);
			}
			// The photo is added to the MediaStore before trimming; a failed insert is only
			// printed, and trimming still goes ahead with the file path.
			if (RESULT_OK == resultCode && REQUEST_CODE_CAMERA == requestCode) {
				try{
					ContentResolver contentResolver = getContentResolver();
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");                       
					values.put(MediaStore.MediaColumns.DATA, imageFile.getPath());
					contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}catch(Exception e){
					e.printStackTrace();
				}
				tracker.trackPageView("/DecoPage");
				Intent intent = new Intent(this, DrawPageActivity.class);
				intent.putExtra("decoPage", true);
				intent.putExtra("useDraft", useDraft);
				intent.putExtra("path", imageUri.getPath());
				showTrimView(imageUri.getPath(), intent);
			}
			if(RESULT_OK == resultCode &&GALLERY_CODE==requestCode){
				// The picker returns ids and dates as parallel arrays, and the album name is read
				// back from preferences because the static field may have been lost.
				int[] image_ids = data.getIntArrayExtra("id");
				String[] photo_dates = data.getStringArrayExtra("photoDate");
				SharedPreferences prefer =  getSharedPreferences(AppConstants.albumType, MODE_PRIVATE);
				albumname = prefer.getString("albumname", null);
				if(albumname!=null){
					Date now = new Date();
					// The date and time are separated by a full-width space, not an ASCII one.
					SimpleDateFormat  fmt = new SimpleDateFormat("yyyy'-'MM'-'dd　HH':'mm':'ss");
					String nows = fmt.format(now);
					DB.setAlbumImages(image_ids, albumname, photo_dates,nows);		
					// The picker starts empty next time.
					SelectGallery.selectedPositions.clear();
					ThumbnailCache.clear();
					SelectGallery.selectedIds.clear();
					tracker.trackPageView("/AlbumGallery");
					refresh();

				}
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window size and density come from preferences stored elsewhere, with defaults of 540x960
		// at 240 dpi when nothing is stored.
		SharedPreferences pref = getSharedPreferences(AppConstants.windowSizeKey,MODE_PRIVATE);
		layout_width = pref.getInt("layout_width", 540);
		int layout_height = pref.getInt("layout_height", 960);
		densityDpi = pref.getInt("densityDpi", 240);

		// The theme is set before super.onCreate so it applies to the action bar and views created
		// afterwards.
		this.setTheme(R.style.ActionBarTheme);
		DrawableManager dm = new DrawableManager();
		ActionBar actionbar = getSupportActionBar();

		Drawable bg = getResources().getDrawable(R.drawable.bar_logo);
		actionbar.setBackgroundDrawable(bg);


		Drawable left = getResources().getDrawable(R.drawable.bar_title_logo);
		actionbar.setIcon(dm.resizeDrawable(this, left,(int)getResources().getDimension(R.dimen.actionbar_height),0.35));
		actionbar.setTitle(null);

		albumname = getIntent().getStringExtra("albumname");
		SharedPreferences prefer =  getSharedPreferences(AppConstants.albumType, MODE_PRIVATE);

		// Stores the album name from the intent, even when it is null, so later result handling
		// and refresh can read it back.
		SharedPreferences.Editor e = prefer.edit();
		e.putString("albumname", albumname);
		e.commit();
		super.onCreate(savedInstanceState);

		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXXX-X", this);

		image_header_Width = layout_width;
		image_header_Height = layout_height*4/15;

		setContentView(R.layout.timelinelist);
		HeaderShadow.attachShadow(AlbumTimelineList.this);	
		HeaderShadow.bringShadowToFront();
		// setViewPref and setListView both look up views, so they must run after setContentView.
		setViewPref();
		setListView();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setHomeButtonEnabled(true);
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.settingmenu, menu);
		// The settings menu item gets a provider that knows the current album.
		provider = new AlbumMenuActionProvider(this);
		provider.setAlbumName(albumname);
		MenuItem item = menu.findItem(R.id.menu_setting);
		item.setActionProvider(provider);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (listview != null) {
			getList().setAdapter(null);
		}
		adapter = null;
		if (listview != null) {
			getList().setOnItemClickListener(null);
		}
		// A trim overlay still on screen goes with the screen.
		if (tv != null && tv.isShown()) {
			wm.removeView((View) tv.getParent());
		}
		tracker.dispatch();
		tracker.stopSession();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View imagebutton, int position, long id) {
		// Rows whose view has no id (View.NO_ID is -1) open nothing; otherwise the view id is
		// passed on as the image id to DecoViewPager.
		if(imagebutton.getId()!=-1){

			Intent intent = new Intent();
			intent.putExtra("id", imagebutton.getId());
			if(albumname!=null){
				intent.putExtra("albumname",albumname);
			}else{
				intent.putExtra("albumname",getIntent().getStringExtra("albumname"));
			}
			intent.putExtra("stack", "AlbumTimeline");
			intent.setClass(this, DecoViewPager.class);
			tracker.trackPageView("DecoView");
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the provider's drop-down if it is showing and consumes the key;
		// otherwise it clears ImageCache and lets the activity handle back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (provider.isShowingDropDownList()) {
				provider.dismiss();
				return true;
			} else {
				ImageCache.clearCache();
				return super.onKeyDown(keyCode, event);
			}
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		Log.v("click", "click");
		if (id == android.R.id.home) {
			finish();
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
		// Reloads when returning only if AppConstants.debugEnabled has been set elsewhere; refresh
		// then clears it.
		if (AppConstants.debugEnabled != false) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// ImageCache is emptied whenever the activity stops, so bitmaps are fetched again on the
		// next idle scroll.
		ImageCache.clearCache();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (firstcall && adapter != null) {
			firstcall = false;
			// On success the loading footer is removed; on cancel the activity closes when the
			// list has fewer than two rows, header and footer views included.
			new DataLoadTask(this, adapter, 0){

				@Override
				public void onCallback() {
					listview.removeFooterView(footer);
					footer = null;
				}

				@Override
				public void onCancelCallback() {
					if(listview.getCount()<2){
						finish();
					}

				}}.execute(albumname);
			// Moves to the next page as soon as the load starts, so a scroll-triggered load
			// requests rows 24 onward.
			offset += 24;
		}
	}

	public void quitDecoStarter(View v) {
		if (decoStarter != null) {
			decoStarter.dismiss();
			decoStarter = null;
		}
	}

	/**
	 * Empties the list and cache, reloads from offset 0, and sets AlbumGallery.dataChanged so the
	 * gallery screen knows the data changed.
	 */
	public void refresh() {
		AppConstants.debugEnabled = false;
		ImageCache.clearCache();
		// An album that had no images at start gets its list once it has some, and the next
		// focus change loads the first page into it.
		if (adapter == null) {
			setListView();
			return;
		}
		adapter.clear();
		offset = 0;
		DataLoadTask dl = new DataLoadTask(this, adapter, offset) {

			@Override
			public void onCallback() {
			}

			@Override
			public void onCancelCallback() {
				if(listview.getCount()<2){
					finish();
				}

			}
		};
		// A null name is read from preferences before the load, since the task is given the album
		// name.
		if(albumname==null){
			SharedPreferences prefer =  getSharedPreferences(AppConstants.albumType, MODE_PRIVATE);
			albumname = prefer.getString("albumname", null);
		}
		dl.execute(albumname);
		offset += 24;
		AlbumGallery.dataChanged = true;
		
	}

	/**
	 * Sets a transparent selector and the click and scroll listeners; the header, footer and
	 * adapter are added only when makeHeaderView found an image.
	 */
	public void setListView(){
		listview = getList();

		listview.setSelector(new PaintDrawable(Color.alpha(0)));

		listview.setOnItemClickListener(this);
		setScrollListener();
		View headerview =makeHeaderView(albumname);

		footer = makeFooterView();
		if (headerview!=null) {
			listview.addHeaderView(headerview);
			listview.addFooterView(footer);
			ArrayList<dataObject> dataset = new ArrayList<dataObject>();
			adapter = new TimelineListAdapter(this, 0, dataset);
			listview.setAdapter(adapter);
		}
	}
	public void setScrollListener(){
		getList().setOnScrollListener(new AbsListView.OnScrollListener() {
			int firstVisibleItem;
			int visibleItemCount;
			// The page being loaded; callbacks at the same row ask for no other while it runs.
			DataLoadTask task;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

				// A page load starts when exactly five rows remain from the first visible row to
				// the end and no earlier task is still running; for example, 30 rows with row 25
				// first visible starts one.
				if (totalItemCount - firstVisibleItem == 5 && !fulldata
						&& (task == null || task.getStatus() == AsyncTask.Status.FINISHED)){
					(task = new DataLoadTask(AlbumTimelineList.this, adapter, offset){

						@Override
						public void onCallback() {
						}

						@Override
						public void onCancelCallback() {
						}}).execute(albumname);
					offset += 24;
				}
				this.firstVisibleItem = firstVisibleItem;
				this.visibleItemCount = visibleItemCount; 
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {			switch (scrollState) {
			case SCROLL_STATE_FLING:
				Log.v("onscroll", "FLING");
				break;
			// When scrolling stops, each view tagged from firstVisibleItem-1 up to the last
			// visible row gets its cached bitmap or starts a download; for example, first 3 and
			// visible 4 covers tags 2 to 6.
			case SCROLL_STATE_IDLE:
				Log.v("onscroll", "IDLE");
				for(int i =firstVisibleItem-1;i<firstVisibleItem+visibleItemCount;i++){
					ImageView humbnail = (ImageView) view.findViewWithTag(i);
					Bitmap img = ImageCache.get(i);
					if(img != null){
						if(humbnail != null){
							ImageHeightAdjuster.adjustHeight(humbnail, img);
							humbnail.setImageBitmap(img);
							Log.v("idle", "setImagebitmap");
						}
					}else{
						if(humbnail!=null){
							Log.v("i", String.valueOf(i));
							Log.v("humbnail.getid()", String.valueOf(humbnail.getId()));
							LoadBitmapManager.doDownloadBitmap(AlbumTimelineList.this, humbnail, i, String.valueOf(humbnail.getId()));
						}
					}
				}
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				Log.v("onscroll", "SCROLL");
				break;
			}

			}

		});
	}

	public void setViewPref(){
		ImageView camerab =
				(ImageView) findViewById(R.id.camera);
		// The camera button is a quarter of the layout width, but at least 150 px above 160 dpi;
		// for example, 540 gives 135, so a 240 dpi screen gets 150 with padding 15, while 1080
		// gives 270 with padding 28.
		if (layout_width / 4 < 150 && 160 < densityDpi) {
			camerab.setPadding(0, 0, 15, 15);
			camerab.getLayoutParams().width = 150;
			camerab.getLayoutParams().height = 150;
		} else {
			camerab.setPadding(0, 0, layout_width/38, layout_width/38);
			camerab.getLayoutParams().width = layout_width / 4;
			camerab.getLayoutParams().height = layout_width / 4;
		}
		camerab.setOnTouchListener(new PressHighlightListener());
		camerab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tracker.trackEvent("AlbumTimeline"," Camera","",1);
				// With storage mounted, the draft dialog is offered first, and the start popup
				// opens only when historyDialog returns false.
				if (externalMediaChecker()) {
					if(!historyDialog(true)){
						startDecoDialog(v);
					}
				}else {
					Toast.makeText(AlbumTimelineList.this, getResources().getString(R.string.sdcard_error), Toast.LENGTH_LONG).show();
				}
			}

		});
		
		ImageView gray_ribbon =(ImageView)findViewById(R.id.grayribbon_timeline);

		// The ribbon is fixed at 5/57 of the layout width, for example 47 px when the width is
		// 540.
		gray_ribbon.setMinimumWidth(layout_width*5/57);
		gray_ribbon.setMaxWidth(layout_width*5/57);

		gray_ribbon.setVisibility(View.VISIBLE);
	}
}
