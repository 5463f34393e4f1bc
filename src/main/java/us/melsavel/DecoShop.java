/*
 * Shows a fixed list of stamp image addresses between a header and a footer, with each row built
 * from an item map and bound by StampAdapter. The row layout is chosen from a density string
 * stored in shared preferences. Tapping a row opens the stamp detail screen. Leaving the screen
 * clears the bitmap cache and ends the analytics session.
 */
package us.melsavel;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DecoShop extends ListActivity {
	//ViewのDensity
	String screenDensity;
	SharedPreferences prefs;
	GoogleAnalyticsTracker analyticsTracker;
	StampAdapter adapter;
	View headerView;
	View footerView;
	ListView listView;
	ArrayList<Map<String, Object>> items;

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
    	//#google analytics 
    	analyticsTracker = GoogleAnalyticsTracker.getInstance();
    	analyticsTracker.startNewSession("UA-XXXXXXXX-X", this);
    	
    	//SharedPreferenceからViewの密度を呼と手
    	prefs = getSharedPreferences(AppConstants.windowSizeKey, MODE_PRIVATE);
    	// The stored density string selects the row layout below: "SHARP" and "XHDPI" each have
    	// their own layout, and any other value uses the third.
    	screenDensity = prefs.getString(AppConstants.windowSizeConstant, null);
    	
    	//Viewの呼び出し
		setContentView(R.layout.decoshop);
		
		HeaderShadow.attachShadow(DecoShop.this);
		
		//Viewの呼び出し
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView = getListView();
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail screen opens the same way for every row, and the position is not
				// passed to it.
				Intent intent = new Intent();
				intent.setClass(DecoShop.this,DecoShopDetail.class);
				DecoShop.this.startActivity(intent);
				ImageView imageView = (ImageView) view.findViewById(R.id.stampthumnail);
				// Removes any color filter from the tapped thumbnail.
				imageView.clearColorFilter();
			}
		});
		headerView = inflater.inflate(R.layout.decoshop_header, null);
		footerView = inflater.inflate(R.layout.decoshop_footer, null);
		
		//Adapterの呼び出し
		items = new ArrayList<Map<String, Object>>();
		
		//ダウンロードするリンクの追加
		addItem(items, AppConstants.address("http://deco.example/deco/1.png"));
		// Each item map holds only the "viewImage" address.
		addItem(items, AppConstants.address("http://deco.example/deco/2.jpg"));
		addItem(items, AppConstants.address("http://deco.example/deco/1.png"));
		addItem(items, AppConstants.address("http://deco.example/deco/2.jpg"));
		// Header and footer are added before setListAdapter, which older Android versions require.
		// They are not selectable, so a tap on them opens nothing.
		listView.addHeaderView(headerView, null, false);
		listView.addFooterView(footerView, null, false);
		//stringに変更を与える
		String[] from = { "url","viewImage"};
		// Maps item keys to row views: "url" to the text view and "viewImage" to the thumbnail.
		int[] to = { R.id.TextUrl,R.id.stampthumnail };
		
		if (screenDensity.equals("SHARP")) {
			adapter = new StampAdapter(this, items, R.layout.decoshop_item_s, from, to);
		} else if (screenDensity.equals("XHDPI")){
			adapter = new StampAdapter(this, items,
					R.layout.decoshop_item_x, from, to);
		} else {
			adapter = new StampAdapter(this, items,
					R.layout.decoshop_item_h, from, to);
		}
		// The adapter is set only when there are items.
		if (items != null && items.size() > 0) {
			adapter.setData(items);
			setListAdapter(adapter);
		}

    }

    //リンク自動作成メソッド
	private static void addItem(ArrayList<Map<String, Object>> items, String url) {
		// Builds one row map holding the given address under "viewImage" and appends it to the
		// list.
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("viewImage", url);
		items.add(item);

	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();

		// Clears BitmapCache before the analytics data is sent and the session is stopped.
		BitmapCache.clear();

		analyticsTracker.dispatch();
		analyticsTracker.stopSession();
	}
}
