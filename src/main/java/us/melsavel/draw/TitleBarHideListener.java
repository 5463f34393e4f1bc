/*
 * Hides the title bar and footer menu once an animation ends, using GONE so they also give up
 * their layout space. The start and repeat callbacks do nothing.
 */
package us.melsavel.draw;

import android.view.View;
import android.view.animation.Animation;

final class TitleBarHideListener implements Animation.AnimationListener {
    final DrawPageActivity activity;

    TitleBarHideListener(DrawPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.activity.titleBar.setVisibility(View.GONE);
        this.activity.footerMenu.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
