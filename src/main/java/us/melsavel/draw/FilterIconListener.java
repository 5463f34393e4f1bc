package us.melsavel.draw;

import android.view.View;

/**
 * The movable menu's filter icon: opens the filter popup for the selected item.
 */
final class FilterIconListener implements View.OnClickListener {
    final DrawPageActivity activity;

    FilterIconListener(DrawPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DrawPageActivity.openFilterMenu(this.activity, v);
    }
}
