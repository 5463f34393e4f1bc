/*
 * Selects the rectangle trim shape. It sets rect_on and clears square_on on the shared activity,
 * and swaps the two buttons' backgrounds so only rect_btn looks selected. It then passes the
 * now-true flag and the trim view to applyTrimMode.
 */
package us.melsavel.draw;

import android.view.View;

import us.melsavel.R;

final class RectButtonListener implements View.OnClickListener {
    final DrawPageActivity activity;
    private final TrimView trimView;

    RectButtonListener(DrawPageActivity activity, TrimView trimView) {
        this.activity = activity;
        this.trimView = trimView;
    }

    @Override
    public final void onClick(View v) {
        this.activity.rect_on = true;
        this.activity.square_on = false;
        this.activity.square_btn.setBackgroundResource(R.drawable.shape_rect_button);
        this.activity.rect_btn.setBackgroundResource(R.drawable.shape_rect_button_selected);
        DrawPageActivity.applyTrimMode(this.activity, this.activity.rect_on, this.trimView);
    }
}
