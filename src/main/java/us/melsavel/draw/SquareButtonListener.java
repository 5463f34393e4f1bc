/*
 * Selects the square trim shape. It sets square_on and clears rect_on on the shared activity, and
 * swaps the two buttons' backgrounds so only square_btn looks selected. It then passes the
 * now-true flag and the trim view to applyTrimMode.
 */
package us.melsavel.draw;

import android.view.View;

import us.melsavel.R;

final class SquareButtonListener implements View.OnClickListener {
    final DrawPageActivity activity;
    private final TrimView trimView;

    SquareButtonListener(DrawPageActivity activity, TrimView trimView) {
        this.activity = activity;
        this.trimView = trimView;
    }

    @Override
    public final void onClick(View v) {
        this.activity.square_on = true;
        this.activity.rect_on = false;
        this.activity.square_btn.setBackgroundResource(R.drawable.shape_rect_button_selected);
        this.activity.rect_btn.setBackgroundResource(R.drawable.shape_rect_button);
        DrawPageActivity.applyTrimMode(this.activity, this.activity.square_on, this.trimView);
    }
}
