/*
 * Handles a click on the background button: it finishes pending pen work, then finds the menu
 * entry keyed "menu_background", binds it to the background frame view and opens it through
 * openSozaiGrid.
 */
package us.melsavel.draw;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import us.melsavel.DecoMenu;
import us.melsavel.R;

final class BackgroundButtonListener implements View.OnClickListener {
    final DrawPageActivity activity;

    BackgroundButtonListener(DrawPageActivity activityRef) {
        activity = activityRef;
    }

    @Override
    public void onClick(View v) {
        Log.d("DecoPage.java", "btnBackground onClick()");
        // This runs before the lookup, so pending pen work is settled even when no entry matches.
        activity.finishPendingPen();
        for(DecoMenu menuItem: DrawPageActivity.menuItems) {
            if(menuItem.getKey().equals("menu_background")) {

                RelativeLayout item = (RelativeLayout) activity.findViewById(R.id.background_frame);
                // The tag and itemView tie the frame view to this entry before it becomes the
                // selected item; the break means only the first matching entry is used.
                item.setTag("menu_background");
                menuItem.itemView = item;
                activity.selectedMenuItem = menuItem;
                DrawPageActivity.openSozaiGrid(activity, menuItem);
                break;

            }
        }
    }
}
