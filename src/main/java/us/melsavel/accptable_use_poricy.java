/*
 * Displays one policy text: the boolean extra select chooses the user policy string when true and
 * the privacy policy otherwise. It styles the action bar with the resized title logo and no title,
 * attaches a header shadow, and closes the screen when home is pressed.
 */
package us.melsavel;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import us.melsavel.util.DrawableManager;

public class accptable_use_poricy extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {


		// The theme is set before super.onCreate so that it applies to the views created
		// afterwards.
		this.setTheme(R.style.Theme_Sherlock_Light);

        DrawableManager dm = new DrawableManager();

		final ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_logo));
		 bar.setIcon(
                 dm.resizeDrawable(accptable_use_poricy.this,
                		 getResources().getDrawable(R.drawable.bar_title_logo),
                		 (int)getResources().getDimension(R.dimen.actionbar_height),
                		 0.35));
		bar.setTitle(null);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acceptable_tablet);

		//shadow
		HeaderShadow.attachShadow( this );

		TextView ac = (TextView)findViewById(R.id.accept);
		boolean select;
		// The launching intent must carry extras, because getExtras returns null when there are
		// none. A missing select key reads as false, which shows the privacy policy.
		Bundle extra = getIntent().getExtras();
		select = extra.getBoolean("select");
		if(select){
			ac.setText(R.string.user_poricy);
		}else{
			ac.setText(R.string.privacy_policy);
		}

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// No menu items are added; this only enables up navigation on the home icon.
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    int itemId = item.getItemId();

		switch (itemId) {


		// Home closes the screen, and every item is reported as handled.
		case android.R.id.home:
			finish();

	    }

	    return true;


	}
}
