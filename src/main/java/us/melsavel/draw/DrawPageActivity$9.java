package us.melsavel.draw;

import android.util.Log;
import android.view.View;

/**
 * Photo button handler. It logs the click and opens the photo picker.
 */
final class DrawPageActivity$9 implements View.OnClickListener {
    final DrawPageActivity activity;

    DrawPageActivity$9(DrawPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Log.d("DecoPage.java", "btnPhoto onClick()");
        this.activity.openPhotoPicker();
    }
}
