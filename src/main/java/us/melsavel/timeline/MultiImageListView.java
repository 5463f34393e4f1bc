/*
 * ListView that can act as the click listener for views inside its rows, forwarding each click as
 * an item click whose position and id are both the clicked view's id.
 */
package us.melsavel.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MultiImageListView extends ListView implements View.OnClickListener{

	public MultiImageListView(Context context, AttributeSet set) {
		super(context, set);

	}
	
	@Override
	public void onClick(View view) {
		// Callers must set each child's view id to the list position they want reported, since
		// that id is passed as both position and row id.
		performItemClick(view, view.getId(), view.getId());
	}
}
