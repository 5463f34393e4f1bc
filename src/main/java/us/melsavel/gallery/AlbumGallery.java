/*
 * Shows the album list: a first row that opens the full timeline, then one row per album from
 * MelsavelDatabaseHelper, fetched limit at a time from offset. Tapping an album row opens
 * AlbumTimelineList with its name. Thumbnails load separately: after the first focus change and
 * whenever scrolling stops, visible rows are filled from GalleryDataCache or handed to
 * GalleryLoadManager, found by view tags (the position for the image, "." plus the position for
 * the size text). Most state is static, so other classes can set dataChanged to force a reload in
 * onResume.
 */
package us.melsavel.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;

import us.melsavel.AppConstants;
import us.melsavel.CreateAlbumActivity;
import us.melsavel.MelsavelDatabaseHelper;
import us.melsavel.HeaderShadow;
import us.melsavel.R;
import us.melsavel.timeline.AlbumTimelineList;
import us.melsavel.timeline.TimelineList;
import us.melsavel.util.DrawableManager;
import us.melsavel.util.dataObject;

public class AlbumGallery extends SherlockListActivity implements AbsListView.RecyclerListener, AdapterView.OnItemClickListener{
	static ListView listView;
	static GalleryListAdapter adapter;
	static ArrayList<GalleryObject> data;
	/**
	 * Page size; offset advances by this after each fetch, e.g. 0, 5, 10.
	 */
	static final int limit = 5;
	public static int offset;
	/**
	 * Scroll position saved on item click and restored in onResume; listY is the first row's top
	 * in pixels and stays -1 until saved.
	 */
	static int visibleItemTop = 0; 
	static int listY = -1;
	GoogleAnalyticsTracker tracker;
	public static boolean dataChanged;
	/**
	 * Set in onStart so onWindowFocusChanged loads thumbnails once per start.
	 */
	static boolean firstcall;
	public static boolean isExists;

	private SharedPreferences pref;
	private int layout_width;
	private int layout_height;
	private int densityDpi;
	long st;
	
	public static int inflate_image_Width;
	public static int inflate_image_Height;
	/**
	 * Becomes true when a GalleryDataLoadTask calls onCallback, and stops further page loads until
	 * onResume reloads.
	 */
	boolean fulldata = false;
	private void addWidget(){
		ImageView btn_start = (ImageView)findViewById(R.id.camera);

		btn_start.setImageResource(R.drawable.button_plus);
		// The plus button is a quarter of the layout width with padding width/38, e.g. 1080 gives
		// 270 and 28; when that quarter drops below 150 on screens above 160 dpi, e.g. 540 at 240
		// dpi gives 135, it is fixed at 150 pixels with 15 padding.
		if(layout_width/4 < 150 && densityDpi > 160){
			btn_start.setPadding(0, 0, 15, 15);
			btn_start.getLayoutParams().width = 150;
			btn_start.getLayoutParams().height = 150;
		}else{
			btn_start.setPadding(0, 0, layout_width/38, layout_width/38);
			btn_start.getLayoutParams().width = layout_width/4;
			btn_start.getLayoutParams().height = layout_width/4;
		}
		btn_start.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				tracker.trackPageView("/CreateAlbumActivity");
				v.setClickable(false);
				Intent intent=new Intent();
				intent.setClass(AlbumGallery.this,CreateAlbumActivity.class);
				startActivity(intent);
				v.setClickable(true);
			}
		});
	}
	private void setListView(){
		listView = (ListView)findViewById(android.R.id.list);
		listView.setFadingEdgeLength(0);
		listView.setOnItemClickListener(this);
		setScrollListener();

		// Pressed rows get a mostly transparent tint (alpha 0x1F of 255).
		listView.setSelector(new PaintDrawable(Color.argb(0x1F, 100, 60, 80)));
	}
	public void getAdapterData(){

		// Adds the all-albums row only when the list holds fewer than two rows, so a reload after
		// clear gets it back at position 0.
		if(adapter.getCount() < 2){
			adapter.add(new GalleryObject(getResources().getString(R.string.allalbum), " "));
		}
		MelsavelDatabaseHelper.getInstance(this);
		// Fetches from the current offset, then moves offset forward by limit for the next page.
		dataObject[] albumData = MelsavelDatabaseHelper.getRecentAlbums(offset);
		offset += limit;
		int dataSize = albumData.length;

		// An empty page adds a "noalbum" row, which onItemClick ignores.
		if(dataSize == 0){
			adapter.add(new GalleryObject("noalbum", " "));	
		}else{
			for (int i = 0; i < dataSize ; ++i) {
				GalleryObject obj = new GalleryObject(albumData[i].getAlbumName(), albumData[i].getRawDate());
				adapter.add(obj);
			}
		}

		adapter.notifyDataSetChanged();
	}
	
	public View makeFooterView(){
		LayoutInflater li = 
			    (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return li.inflate(R.layout.list_emptyview,null);
	}
	
	public void newLoading(ListView view , int firstVisibleItem){

		// Covers four rows from the given position; rows with no matching tagged view are skipped.
		for (int i=firstVisibleItem; i<firstVisibleItem+4;i++){

			ImageView thumbnail = (ImageView)view.findViewWithTag(i);
			TextView size = (TextView)view.findViewWithTag("."+i);
			Bitmap bitmap = GalleryDataCache.get(i);

			// A cached bitmap is shown with its cached size; otherwise the loader fetches it for
			// this position, which is also the cache key.
			if (bitmap != null){
				if (thumbnail != null && size != null) {
					thumbnail.setImageBitmap(bitmap);
					thumbnail.setVisibility(View.VISIBLE);
					size.setText(String.valueOf(GalleryDataCache.getSize(i)));
					Log.v("idle","setImagebitmap");
				}
			}
			else {
				if (thumbnail != null && size != null){
					Log.v("i", String.valueOf(i));
					Log.v("thumbnail.getid()", String.valueOf(thumbnail.getId()));

					GalleryObject object = (GalleryObject)view.getAdapter().getItem(i);
					GalleryLoadManager.doDownloadBitmap(getApplicationContext(), thumbnail, size, object.getAlbumname(),i);
				}

			}

		}
		return ;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window size comes from preferences, falling back to 540x960 at 240 dpi; theme and action
		// bar are set before super.onCreate.
		pref = getSharedPreferences(AppConstants.windowSizeKey, Context.MODE_PRIVATE);
		layout_width = pref.getInt("layout_width", 540);
		layout_height = pref.getInt("layout_height", 960);
		densityDpi = pref.getInt("densityDpi", 240);
		setTheme(R.style.ActionBarTheme);
		DrawableManager drawManager = new DrawableManager();
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_logo));
		mActionBar.setIcon(drawManager.resizeDrawable(this,getResources().getDrawable(R.drawable.bar_title_logo), (int)getResources().getDimension(R.dimen.actionbar_height),0.35));
		mActionBar.setTitle(null);
		super.onCreate(savedInstanceState);
		Log.v("onCreate", "onCreate");

		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXXX-X", this);


		inflate_image_Width = layout_width;
		// Thumbnail height is 6/15 of layout height, e.g. 960 gives 384.
		inflate_image_Height = layout_height * 6 / 15;

		setContentView(R.layout.timelinelist_tablet);

		// offset restarts at 0 and memSet resizes the cache before any row loads; the list and
		// adapter are set up after setContentView because they look up views from it.
		offset = 0;
		GalleryDataCache.memSet(getApplicationContext());
		HeaderShadow.attachShadow(this);
		HeaderShadow.bringShadowToFront();
		isExists = true;
		addWidget();
		setListView();
		setAdapter(listView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		ActionBar bar  = getSupportActionBar();

		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		return true;
	}
	public void onDestroy(){
		super.onDestroy();
		// Drops static references and cached bitmaps, flushes then stops the tracker session, and
		// resets offset so a new instance starts from the first page.
		pref = null;
		data = null;
		listView = null;
		adapter = null;
		GalleryDataCache.clearCache();
		tracker.dispatch();
		tracker.stopSession();
		offset = 0;
	}

	public void onItemClick(AdapterView<?> l, View v, int position, long id) {

		Intent intent = new Intent();
		// Saves the first visible position and its top pixel for onResume to restore.
		visibleItemTop = listView.getFirstVisiblePosition();
		listY = listView.getChildAt(0).getTop();
		if(position == 0){
			
			// Row 0 opens the full timeline only while isExists is true.
			if(isExists){
				tracker.trackEvent("AlbumGallery", " To_Timeline", null, 1);
				tracker.trackPageView("/Timeline");
				intent.setClass(this, TimelineList.class);
				startActivity(intent);
			}
		}else{
			// Other rows carry their album name to AlbumTimelineList; the "noalbum" placeholder
			// opens nothing.
			if (data.size() > 0){
				if (!data.get(position).getAlbumname().equals("noalbum")){
					tracker.trackEvent("AlbumGallery", " To_AlbumTimeline", null, 1);
					tracker.trackPageView("/AlbumTimeline");
					intent.putExtra("albumname", data.get(position).getAlbumname());
					intent.setClass(this, AlbumTimelineList.class);
					startActivity(intent);

				}
			}

		}
	}

	public void onMovedToScrapHeap(View view) {

		// Clears a recycled row's text; each row's tag must be a ViewHolder.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.date.setText(null);
		holder.title.setText(null);
		holder.sum.setText(null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.v("onNewIntent", "onNewIntent");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		//MenuItemから押されたボタンのIDを取得
		int id = item.getItemId();

		Log.v("click", "click");

		//IDからどのボタンが押されたのかを識別
		switch (id) {
		// The home button closes this activity; every item is reported handled.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		return true;
	}


	public void onPause(){

		super.onPause();
	}

	public void onRestart() {

		super.onRestart();

	}

	public void onResume(){
		super.onResume();
		Log.v("onResume", "onResume");


		// When another screen marked data changed, rebuilds from the first page: cache, rows and
		// saved position are reset, and fulldata is cleared so paging can run again.
		if (dataChanged == true){
			offset = 0;
			GalleryDataCache.clearCache();
			adapter.clear();
			visibleItemTop = 0;
			this.getAdapterData();		
			fulldata = false;
			dataChanged = false;
		} 
		// Restores the saved scroll position on every resume.
		listView.setSelectionFromTop(visibleItemTop, listY);
	}

	public void onStart() {

		super.onStart();
		Log.v("onStart", "onStart");

		firstcall = true;
	}

	public void onStop() {

		super.onStop();

	}

	public void onWindowFocusChanged(boolean hasfocus){

		Log.v("onWindowFoausChanged", "onWindowFoausChanged");
		// Loads thumbnails from the saved position once, on the first focus change after onStart.
		if (firstcall == true){
			Log.v("setslectionFromTop", "setslectionFromTop");
			newLoading(listView,visibleItemTop);
			firstcall = false;
		}
	}

	public void setAdapter(ListView listView){
		// data is the list handed to the adapter; onItemClick reads album names from it by
		// position.
		data = new  ArrayList<GalleryObject>();
		adapter = new GalleryListAdapter(this,0,data,layout_width,layout_height);
		listView.setAdapter(adapter);
		getAdapterData();
	}
	public void setScrollListener(){
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			int visibleItemCount;
			int firstVisibleItem;
			// The page being loaded; callbacks at the same row ask for no other while it runs.
			GalleryDataLoadTask task;

			public void onScroll(AbsListView v, int first, int visibleCount, int totalCount){
				// Starts the next page when exactly five rows remain from the first visible one,
				// e.g. 12 rows with row 7 at top, and only while no task is running and fulldata
				// is false.
				if(totalCount - first == 5 && (task == null || task.getStatus() == AsyncTask.Status.FINISHED)){
					if(!fulldata){
						(task = new GalleryDataLoadTask(getApplicationContext()){
							@Override
							public void onCallback(){
								fulldata = true;
							}
						}).execute();
					}
				}

				// Stored for the idle handler below, which fills only these rows.
				firstVisibleItem = first;
				visibleItemCount = visibleCount;


			}

			public void onScrollStateChanged(AbsListView view, int scrollState){

				switch(scrollState){

				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					Log.v("onscroll", "IDLE");
					// Same fill as newLoading, over exactly the rows visible when scrolling
					// stopped.
					for (int i=firstVisibleItem; i<firstVisibleItem+visibleItemCount;i++){
						Bitmap bitmap = GalleryDataCache.get(i);

						ImageView thumbnail = (ImageView)view.findViewWithTag(i);
						TextView size = (TextView)view.findViewWithTag("."+i);
						if (bitmap != null){
							if (thumbnail != null && size != null) {
								thumbnail.setImageBitmap(bitmap);
								thumbnail.setVisibility(View.VISIBLE);
								size.setText(String.valueOf(GalleryDataCache.getSize(i)));
								Log.v("idle","setImagebitmap");
							}
						}
						else {
							if (thumbnail != null && size != null){
								Log.v("i", String.valueOf(i));
								Log.v("thumbnail.getid()", String.valueOf(thumbnail.getId()));

								GalleryObject object = (GalleryObject)view.getAdapter().getItem(i);
								GalleryLoadManager.doDownloadBitmap(getApplicationContext(), thumbnail, size, object.getAlbumname(),i);
							}

						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					Log.v("onscroll", "SCROLL");
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					Log.v("onscroll", "FLING");
				}
			}

		});
	}

}
