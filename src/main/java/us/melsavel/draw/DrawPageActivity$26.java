package us.melsavel.draw;

import android.view.View;

import us.melsavel.R;

/**
 * Click handler that switches the trim popup to the circle shape.
 */
final class DrawPageActivity$26 implements View.OnClickListener {
    final DrawPageActivity activity;
    private final TrimView trimView;

    DrawPageActivity$26(DrawPageActivity activity, TrimView trimView) {
        this.activity = activity;
        this.trimView = trimView;
    }

    @Override
    public final void onClick(View v) {
        // The two shape flags are set as a pair, so only one is true after this click.
        this.activity.circleSelected = true;
        this.activity.rectSelected = false;
        this.activity.squareButton.setBackgroundResource(R.drawable.shape_rect_button);
        this.activity.rectButton.setBackgroundResource(R.drawable.shape_rect_button_selected);
        this.activity.applyTrimShape(this.activity.circleSelected, this.trimView);
    }
}
