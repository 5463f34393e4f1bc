/*
 * Shows a three-tab screen of friend lists where tapping a row toggles its check mark and records
 * that row's position in a set kept for the current tab. onCreate chooses a layout from the stored
 * density string and installs a custom title bar with a save image. It then builds the tabs,
 * creates the per-tab sets and wires up the lists. The static checkedSets and currentTab are
 * shared with FriendListAdapter, which reads them to redraw check marks on recycled rows. The
 * tab-change listener keeps currentTab in step with the visible tab. Each list is filled with ten
 * empty placeholder strings.
 */
package us.melsavel.share;

import android.app.TabActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import us.melsavel.AppConstants;
import us.melsavel.R;

public class AddFriends extends TabActivity implements AdapterView.OnItemClickListener {

    /**
     * One set of checked row positions per tab, indexed by the numeric tab tag. It is static so
     * FriendListAdapter can read it without a reference to this activity. It is built as a raw
     * HashSet array because Java does not allow creating generic arrays.
     */
    static Set<Integer>[] checkedSets = new HashSet[3];
    ListView firstList, secondList, thirdList;
    /**
     * Triangle indicators indexed by tab number; only slots 0 and 1 are filled, so slot 2 stays
     * null.
     */
    ImageView[] tabTriangles;
    /**
     * Index of the visible tab, used for both checkedSets and tabTriangles;
     * FriendListAdapter.getView reads it too.
     */
    static int currentTab = 0;

    /**
     * Rows are not focusable, so a tap reaches onItemClick instead of being taken by a focusable
     * child view.
     */
    private void setupFirstList() {
        firstList = (ListView) findViewById(R.id.firstList);
        firstList.setItemsCanFocus(false);
        firstList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayList<String> data = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
			// ダミーデータ
                data.add("");
        }
        FriendListAdapter adapter = new FriendListAdapter(this, data);
        firstList.setAdapter(adapter);
        firstList.setOnItemClickListener(this);  
    }
    /**
     * Same setup as setupFirstList, applied to the second tab's list.
     */
    private void setupSecondList() {
        secondList = (ListView) findViewById(R.id.secondList);
        secondList.setItemsCanFocus(false);
        secondList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        ArrayList<String> data = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
			// ダミーデータ
                data.add("");
        }
        FriendListAdapter adapter = new FriendListAdapter(this, data);
        secondList.setAdapter(adapter);
        secondList.setOnItemClickListener(this);  
    }    
    /**
     * Same setup as setupFirstList, applied to the third tab's list.
     */
    private void setupThirdList() {
        thirdList = (ListView) findViewById(R.id.thirdList);
        thirdList.setItemsCanFocus(false);
        thirdList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        ArrayList<String> data = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
			// ダミーデータ
                data.add("");
        }
        FriendListAdapter adapter = new FriendListAdapter(this, data);
        thirdList.setAdapter(adapter);
        thirdList.setOnItemClickListener(this);  

    }
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXXX-X", this);
		prefs = getSharedPreferences(AppConstants.windowSizeKey, MODE_PRIVATE);
		density = prefs.getString(AppConstants.windowSizeConstant, null);
		// Must be called before setContentView; Android throws if a window feature is requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);       
        // Only "XHDPI" or "XXHDPI" get the x_ layout; "SHARP" and every other value get the normal
        // one. For example, "HDPI" gives addfriends and "XXHDPI" gives x_addfriends. The density
        // preference must already be stored, because a missing value comes back as null and equals
        // then throws.
        if(density.equals("SHARP")|| !(density.equals("XHDPI") || density.equals("XXHDPI"))){
	        setContentView(R.layout.addfriends);
        }else{
        	setContentView(R.layout.x_addfriends);
        }
       // The custom title layout can only be applied after setContentView, once the window feature
       // has been requested.
       getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.menutitle);
       ImageView saveBtn = (ImageView)findViewById(R.id.menuimage);
       saveBtn.setImageResource(R.drawable.save);
       saveBtn.setVisibility(View.VISIBLE);
       saveBtn.setOnClickListener(new View.OnClickListener() {
 		
       	 @Override
       	 public void onClick(View view) {
       	 }
       });
       LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
       TabHost tabHost = getTabHost();
       // Tab tags must stay "0", "1" and "2" in addTab order, because onTabChanged parses them
       // into an index for currentTab and the per-tab arrays.
       TabSpec spec = tabHost.newTabSpec("0");
       spec.setIndicator(inflater.inflate(
               R.layout.tabitem_id, null));
       spec.setContent(R.id.first_content);
       tabHost.addTab(spec);

       spec = tabHost.newTabSpec("1");
       spec.setIndicator(inflater.inflate(
               R.layout.tabitem_fb, null));
       spec.setContent(R.id.second_content);
       tabHost.addTab(spec);

       spec = tabHost.newTabSpec("2");
       spec.setIndicator(inflater.inflate(
               R.layout.tabitem_tw, null));
       spec.setContent(R.id.third_content);
       tabHost.addTab(spec);
       tabTriangles = new ImageView[3];
       tabTriangles[0] = (ImageView)findViewById(R.id.triangle_id);
       tabTriangles[1] = (ImageView)findViewById(R.id.triangle_fb);
       tabHost.setCurrentTabByTag("First");
       tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// the third tab has no triangle
				if (tabTriangles[currentTab] != null) {
					tabTriangles[currentTab].setVisibility(View.INVISIBLE);
				}
				// For example, moving from tag "0" to tag "2" hides triangle 0 and sets currentTab
				// to 2. Slot 2 is null, so nothing is shown for that tab.
				currentTab = Integer.parseInt(tabId);
				if (tabTriangles[currentTab] != null) {
					tabTriangles[currentTab].setVisibility(View.VISIBLE);
				}
			}
		});
       // The sets are created here, before the lists get their adapters, so getView and
       // onItemClick never index a null set.
       for(int i = 0; i < 3; ++i){
       	checkedSets[i] = new HashSet<Integer>();
       }
       // The host opens on the first tab, so clicks go to its set again.
       currentTab = 0;
       setupFirstList();
       setupSecondList();
       setupThirdList();
     			
        
    }
    GoogleAnalyticsTracker tracker;
	SharedPreferences prefs;
	String density;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's current check visibility decides the toggle. Both the image and the set for
		// the current tab change together. A GONE check matches neither case, so the tap does
		// nothing.
		ImageView imageView = (ImageView)view.findViewById(R.id.friends_check);
		switch(imageView.getVisibility()){
		case View.INVISIBLE:
			imageView.setVisibility(View.VISIBLE);
			// The position is boxed to an Integer; adding a position that is already in the set
			// has no effect.
			checkedSets[currentTab].add(position);
			break;
		case View.VISIBLE:
			imageView.setVisibility(View.INVISIBLE);
			// Because checkedSets holds Sets, remove(position) boxes the int and removes that
			// value; there is no remove-by-index overload as there is on List.
			checkedSets[currentTab].remove(position);
			break;
		}
	}
}
