/*
 * Selects the smallest of four pen sizes. It swaps the size picker for penContainer2, marks size 1
 * in the preview and icons, and tracks the choice. It then sets penWidth 4 and penWidth2 6 before
 * updatePenWidth applies them.
 */
package us.melsavel.draw;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import us.melsavel.R;

final class PenSize1Listener implements View.OnClickListener {
    final DrawPageActivity activity;

    /**
     * The caller supplies these icons; this listener only swaps their drawables.
     */
    private final ImageView sizePreview;
    private final ImageView size1Icon;
    private final ImageView size2Icon;
    private final ImageView size3Icon;
    private final ImageView size4Icon;

    PenSize1Listener(DrawPageActivity activityRef, ImageView sizePreview, ImageView size1Icon, ImageView size2Icon,
            ImageView size3Icon, ImageView size4Icon) {
        activity = activityRef;
        this.sizePreview = sizePreview;
        this.size1Icon = size1Icon;
        this.size2Icon = size2Icon;
        this.size3Icon = size3Icon;
        this.size4Icon = size4Icon;
    }

    @Override
    public void onClick(View v) {
        // Hides penContainer behind a shrink animation and shows penContainer2, the reverse of
        // what PenSizeButtonListener does.
        Animation a = AnimationUtils.loadAnimation(
                activity, R.anim.shrink_from_top);
        activity.penContainer.startAnimation(a);
        activity.penContainer.setVisibility(View.GONE);
        activity.penContainer2.setVisibility(View.VISIBLE);

        sizePreview.setImageResource(R.drawable.pen_selectsize1);
        DrawPageActivity.tracker.trackEvent("Pen",  // Category
                "PenSize1",  // Action
                null,  // Label
                1);  // Value
        // Only the size 1 icon shows its on drawable; the other three are reset to off whatever
        // was selected before.
        size1Icon.setImageResource(R.drawable.pen_size1_on);
        size2Icon.setImageResource(R.drawable.pen_size2_off);
        size3Icon.setImageResource(R.drawable.pen_size3_off);
        size4Icon.setImageResource(R.drawable.pen_size4_off);
        // penWidth2 is 1.5 times penWidth here (4 to 6), and both are set before updatePenWidth is
        // called.
        activity.penWidth = 4;
        activity.penWidth2 = 6;
        DrawPageActivity.updatePenWidth(activity);
    }
}
