/*
 * Shows stored photos in a grid that pages 18 ids at a time from the database as the user scrolls.
 * Tapping a cell toggles its check mark and records the photo id. The end button returns the
 * checked ids and their dates to the caller. The selection lists and the page offset are static,
 * so they are shared by every instance of this activity. onCreate resets only the offset.
 */
package us.melsavel;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import us.melsavel.util.DrawableManager;

public class SelectGallery extends SherlockActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	// 読み込み済みの画像IDの位置
	static int offset;

	GridView gridView;
	ArrayList<Integer> photoIds;

	GalleryGridAdapter adapter;
	GoogleAnalyticsTracker tracker;

	MelsavelDatabaseHelper photoDatabase;

	/**
	 * Set to the result of each page load and cleared when scrolling goes idle.
	 */
	boolean loading = false;

	/**
	 * Saved window width, with 540 as the default, passed to the grid adapter.
	 */
	private int layoutWidth;

	/**
	 * selectedIds keeps the ids in click order and is what onClick returns. selectedPositions
	 * holds the matching grid positions.
	 */
	public static ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	public static Set<Integer> selectedPositions = new HashSet<Integer>();

	/**
	 * offset is advanced before the query, so the first call after onCreate fetches rows 18 to 35.
	 * It advances even when the page comes back empty. Returns true only when ids were appended
	 * and the adapter was notified.
	 */
	public final boolean loadNextPage(ArrayList<Integer> photoIds) {

		//set next offset
		offset = offset + 18;

		//get next image ids
		ArrayList<Integer> newIds = photoDatabase.getImageIds(offset, 18);

		if (newIds.iterator().hasNext()) {

			for (Iterator<Integer> it = newIds.iterator(); it.hasNext();) {
				photoIds.add(it.next());
			}
			adapter.notifyDataSetChanged();
			return true;
		}
		else return false;

	}
	@Override
	public void onClick(View v) {
        tracker.trackEvent("SeleceGallery", " Select_Finish", null, 1);
        tracker.trackPageView("/CreateAlbumActivity");
		Intent i=new Intent();
		Bundle bundle=new Bundle();

			// Builds parallel arrays in selection order, so id[n] and photoDate[n] describe the
			// same photo. Each date is looked up in the database by its id.
			int[] deciId=new int[selectedIds.size()];
			String[] deciPhotodate=new String[selectedIds.size()];
			for(int n=0;n<selectedIds.size();n++){
				deciId[n]=selectedIds.get(n);
				deciPhotodate[n]=photoDatabase.getDateById(selectedIds.get(n));
			}
			bundle.putIntArray("id", deciId);
			bundle.putStringArray("photoDate", deciPhotodate);
			i.putExtras(bundle);
			setResult(RESULT_OK,i);
		SelectGallery.this.finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {

			// Window size comes from shared preferences; the height read here is discarded.
			SharedPreferences preference = this.getSharedPreferences(AppConstants.windowSizeKey, MODE_PRIVATE);
			layoutWidth = preference.getInt("layout_width", 540);
			preference.getInt("layout_height", 960);

	        // setTheme must come before view creation to take effect, so it runs ahead of
	        // super.onCreate and setContentView.
	        this.setTheme(R.style.ActionBarTheme);

	        DrawableManager dm = new DrawableManager();
			final ActionBar bar = getSupportActionBar();

			bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_logo));

			 // The icon is the title logo, resized against the action bar height with a factor of
			 // 0.35.
			 bar.setIcon(
	                dm.resizeDrawable(SelectGallery.this,
	                		getResources().getDrawable(R.drawable.bar_title_logo),
	                		(int)getResources().getDimension(R.dimen.actionbar_height),
	                		0.35));
			bar.setTitle(null);


		super.onCreate(savedInstanceState);

		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXXX-X", this);
		setContentView(R.layout.selectgallery_tablet);

		gridView = (GridView) findViewById(R.id.bitmapgrid);

		// Resets the shared page offset so a new screen starts from the first 18 ids.
		offset=0;

		photoDatabase = MelsavelDatabaseHelper.getInstance(getApplicationContext());
		//getImageIdsでoffset以降18件分のフォトidを取得する
		photoIds = photoDatabase.getImageIds(offset,18);

		adapter = new GalleryGridAdapter(this, photoIds, layoutWidth);
		TextView photoNoExist = (TextView) findViewById(R.id.photo_not_exists_message);
		// The empty message shows when the first page is null or has no ids.
		if (photoIds == null || photoIds.size() == 0) {
			photoNoExist.setVisibility(View.VISIBLE);
		}
		else {
			photoNoExist.setVisibility(View.GONE);
		}

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){
					case SCROLL_STATE_IDLE:
					Log.v("onscroll", "IDLE");
						if (loading) loading = false;
					break;
					case SCROLL_STATE_FLING:
					Log.v("onscroll", "FLING");
					break;
					case SCROLL_STATE_TOUCH_SCROLL:
					Log.v("onscroll", "SCROLL");
					break;
				}

			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// A page is loaded when exactly 15 items remain from the first visible one; for
				// example, with 18 loaded, this happens when the first visible item is 3. Only
				// that exact count triggers a load.
				if ((totalItemCount - firstVisibleItem) == 15) loading = loadNextPage(photoIds);

			}
		});

		ImageView endButton = (ImageView) findViewById(R.id.button_end_select);
		endButton.setOnClickListener(this);
		endButton.setOnTouchListener( new PressHighlightListener() );
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);

		return true;
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Pending analytics hits are dispatched before the session is stopped.
		tracker.dispatch();
		tracker.stopSession();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


		// Check mark visibility is the selection state, and the photo id is read from the check
		// mark's tag.
		ImageView checker = (ImageView) v.findViewById(R.id.check1);


		switch (checker.getVisibility()) {
		case View.INVISIBLE:

				selectedIds.add((Integer)checker.getTag());
				checker.setVisibility(View.VISIBLE);
				selectedPositions.add(position);
				break;
		case View.VISIBLE:

			// Removes every entry equal to the tag, so duplicate ids are all dropped together.
			Iterator<Integer> it = selectedIds.iterator();
			while (it.hasNext()) {
				Integer link = it.next();

				if (link.equals(checker.getTag())) {
					it.remove();
				}
			}

			checker.setVisibility(View.INVISIBLE);
			selectedPositions.remove(position);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    int itemId = item.getItemId();

	    Log.v("click","click");

		// Only the home button is handled, and it closes the screen; every item reports as
		// consumed.
		switch (itemId) {

		case android.R.id.home:
			finish();
		}

	    return true;


	}
	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The adapter and listener are set at the first focus change; later ones keep the grid
		// where it was scrolled to.
		if (gridView.getAdapter() != adapter) {
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
		}
	}
}
