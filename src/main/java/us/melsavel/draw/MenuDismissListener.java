/*
 * When the popup window is dismissed, it closes the activity's current menu level through
 * closeMenuLevel.
 */
package us.melsavel.draw;

import android.widget.PopupWindow;

final class MenuDismissListener implements PopupWindow.OnDismissListener {
    final DrawPageActivity activity;

    MenuDismissListener(DrawPageActivity activityRef) {
        activity = activityRef;
    }

    @Override
    public void onDismiss() {
        activity.closeMenuLevel();
    }
}
