package us.melsavel.draw;

import android.view.View;

/**
 * Forwards every menu button click, with its view, to handleMenuClick.
 */
final class DrawPageActivity$4 implements View.OnClickListener {
    final DrawPageActivity activity;

    DrawPageActivity$4(DrawPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.handleMenuClick(v);
    }
}
