/*
 * Logs the press, then asks the drawing activity to open the gallery so a photo can be picked.
 */
package us.melsavel.draw;

import android.util.Log;
import android.view.View;

final class AddPhotoClickListener implements View.OnClickListener {
    final DrawPageActivity activity;

    AddPhotoClickListener(DrawPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Log.d("DecoPage.java", "btnPhoto onClick()");
        this.activity.openGallery();
    }
}
