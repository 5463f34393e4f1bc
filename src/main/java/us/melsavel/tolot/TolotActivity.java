/*
 * Screen where the user picks photos, fills in title, subtitle, author and description, and sends
 * everything as XML extras to an external book-creation activity. onCreate sets up the action bar,
 * the image loader and the thumbnail grid. The pick button starts a multiple-pick activity whose
 * result, handled in onActivityResult, replaces the grid's content. The create button escapes the
 * text fields into a book document, writes one page document per grid item and a spine listing
 * them, then starts the external activity, or a browser if none is installed. The static
 * _selectedIds set is shared with GalleryGridAdapter.
 */
package us.melsavel.tolot;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import us.melsavel.R;
import us.melsavel.util.DrawableManager;

public class TolotActivity extends SherlockActivity {
	GoogleAnalyticsTracker tracker;
	GridView _gridView;
	ImageView createButton;
	EditText titleEdit, subtitleEdit, authorEdit, descriptionEdit;
	/**
	 * Positions of selected photos; it is static, so it outlives this activity and is read by
	 * GalleryGridAdapter, which is why it is cleared on back and after a create.
	 */
	static Set<Integer> _selectedIds = new HashSet<Integer>();
	ThumbnailGridAdapter gridAdapter;
	Handler _handler;
	ImageLoader imageLoader;
	ImageView pickButton;
	private int screenWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXXX-X", this);
		//Display部分ーーーーーーーーーーーーーーーーーーーーーーー
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics outerMetrix = new DisplayMetrics();
		display.getMetrics(outerMetrix);
        screenWidth = outerMetrix.widthPixels;
        int screenHeight = outerMetrix.heightPixels;
		
        // The theme is set before super.onCreate and setContentView so it applies to this
        // activity's views.
        setTheme(R.style.ActionBarTheme);
		DrawableManager dm = new DrawableManager();
		
		ActionBar bar = getSupportActionBar();
		//デコアルバムロゴの背景画像
		Drawable barBackground = getResources().getDrawable(R.drawable.bar_logo);
		bar.setBackgroundDrawable(barBackground);
		//icon設定
		Drawable barIcon = dm.resizeDrawable(this, 
		getResources().getDrawable(R.drawable.bar_title_logo), 
		(int)getResources().getDimension(R.dimen.actionbar_height), 
		0.35);
		//ActionBarのicon設定
		bar.setIcon(barIcon);
		bar.setTitle(null);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tolotmain);

		// Images are cached on disk, stretched to the exact target size and decoded as RGB_565,
		// two bytes per pixel instead of four; the memory cache holds them only weakly.
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration loaderConfig = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(imageOptions).memoryCache(new WeakMemoryCache()).build();
		imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton and must be initialised before any adapter calls
		// displayImage.
		imageLoader.init(loaderConfig);
		_handler = new Handler();

		_gridView = (GridView) findViewById(R.id.gridGallery);
		_gridView.setFastScrollEnabled(true);

		gridAdapter = new ThumbnailGridAdapter(getApplicationContext(), imageLoader);
		_gridView.setAdapter(gridAdapter);

		pickButton = (ImageView) findViewById(R.id.btnGalleryPickMul);
		pickButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent("luminous.ACTION_MULTIPLE_PICK");
				// onActivityResult handles request code 200; the result must carry the paths as
				// the string array "all_path".
				startActivityForResult(i, 200);
			}
		});

		titleEdit = (EditText) findViewById(R.id.titleedit);
		subtitleEdit = (EditText) findViewById(R.id.subtitleedit);
		authorEdit = (EditText) findViewById(R.id.authoredit);
		descriptionEdit = (EditText) findViewById(R.id.descriptionedit);

		createButton = (ImageView) findViewById(R.id.create);
		createButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				final Intent intent = new Intent("com.tolot.android.action.CREATE_BOOK");
				intent.putExtra("info", PublisherInfo.infoXml);

				// 入力値はXMLに埋め込むためエスケープする
				String title, subtitle, author, description, createDate;
				title = TextUtils.htmlEncode(titleEdit.getText().toString());
				subtitle = TextUtils.htmlEncode(subtitleEdit.getText().toString());
				author = TextUtils.htmlEncode(authorEdit.getText().toString());
				description = TextUtils.htmlEncode(descriptionEdit.getText().toString());

				//作成時アクセスした時間を控える
				Date _date = new Date();
				// The creation time is written in the device's default time zone and locale as
				// year/month/day hours:minutes.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				createDate = sdf.format(_date);
				XmlBuilder builder = new XmlBuilder();
				builder.xml.append("<title>");
				builder.xml.append(title);
				builder.xml.append("</title>");

				builder.xml.append("<subTitle>");
				builder.xml.append(subtitle);
				builder.xml.append("</subTitle>");

				builder.xml.append("<author>");
				builder.xml.append(author);
				builder.xml.append("</author>");

				builder.xml.append("<description>");
				builder.xml.append(description);
				builder.xml.append("</description>");

				builder.xml.append("<createDate>");
				builder.xml.append(createDate);
				builder.xml.append("</createDate>");

				// This closes the <book> element opened by XmlBuilder's constructor.
				builder.xml.append("<themeCode>1025</themeCode></book>");

				intent.putExtra("book", builder.xml.toString());

				// 各ページのXMLと、ページを並べるspineのXMLを組み立てる
				ContentXmlBuilder content = new ContentXmlBuilder();
				for (int i = 0; i < gridAdapter.getCount(); i++) {
					PageXmlBuilder _page = new PageXmlBuilder();
					String path = gridAdapter.getImageItem(i).path;
					// The path goes into the page XML escaped, and is closed by "'/>".
					_page.xml.append(TextUtils.htmlEncode(path));
					_page.xml.append("'/></article></body></html>");
					// Pages are numbered from 1 in grid order: three photos give the extras page1
					// to page3, and three itemref entries naming page1 to page3 in the spine. An
					// empty grid gives no page extras and an empty spine.
					int page_number = i + 1;
					Log.v("page", _page.xml.toString());
					String commitPage = _page.xml.toString();
					intent.putExtra("page" + page_number, commitPage);

					content.xml.append("<itemref idref= 'page");
					content.xml.append(page_number);
					content.xml.append("'/>");
				}
				content.xml.append("</spine>");
				content.xml.append("</package>");
				Log.v("content", content.xml.toString());
				String commitContent = content.xml.toString();
				Log.v("commitContent", commitContent);
				intent.putExtra("content", commitContent);
				tracker.trackEvent("TolotActivity"," go_to_tolot",null,1);
				//plusを起動
				try {
					// NEW_TASK and CLEAR_TOP start the external activity in its own task and clear
					// any activities above an existing instance of it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					_selectedIds.clear();
				} catch (ActivityNotFoundException e) {
					// Without an activity for the create action, the install page opens in a
					// browser instead; the selection is cleared either way.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://plus.tolot.com/install/android/")));
					_selectedIds.clear();
				}
			}
		});

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tolot_layout);
		// Each side gets 2/26 of the screen width; 1080 px gives 83 px.
		linearLayout.setPadding((screenWidth * (2 ))/ 26, 0, (screenWidth * (2))/ 26, 0);
		linearLayout.requestLayout();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case 200:
			if(resultCode == RESULT_OK) {
				// Each pick replaces the grid content rather than adding to it, and the count text
				// shows the new number of photos.
				String[] all_path = data.getStringArrayExtra("all_path");
				ArrayList<PhotoItem> dataT = new ArrayList<PhotoItem>();
				for(String string : all_path) {
					PhotoItem item = new PhotoItem();
					item.path = string;
					dataT.add(item);
				}
				gridAdapter.setItems(dataT);
				TextView _sizeText = (TextView)findViewById(R.id.gridsize);
				int _no = dataT.size();
				_sizeText.setText(String.valueOf(_no));
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Leaving by back drops the shared selection before the default back handling runs.
			_selectedIds.clear();

			return super.onKeyDown(keyCode, event);
		}
		// Other keys return false without the superclass's handling.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar bar = getSupportActionBar();
		// Enabling home as up makes the bar's icon send android.R.id.home, which
		// onOptionsItemSelected turns into finish().
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		Log.v("click","click");

		if (id == android.R.id.home) {
			this.finish();
		}
		// Every item reports as handled, including ones other than home.
		return true;
	}
}
