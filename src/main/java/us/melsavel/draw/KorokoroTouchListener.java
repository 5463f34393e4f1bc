/*
 * Stamps images along a finger's path on the Korokoro view. The activity's layerCount, from 1 to
 * 4, sets how many images cycle, and layerIndex picks the next one. layerIndex grows by one for
 * each stamp. A stamp is drawn on touch down and again each time the finger has moved far enough
 * from the last stamp. The touch point, the last stamp point and the deltas are kept in the
 * activity's fields.
 */
package us.melsavel.draw;

import android.graphics.Bitmap;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

final class KorokoroTouchListener implements View.OnTouchListener {
    final DrawPageActivity activity;
    private final Bitmap firstBitmap;
    private final Bitmap secondBitmap;
    private final Bitmap thirdBitmap;
    // no fourth image is passed in, so this stays null
    private final Bitmap fourthBitmap;

    KorokoroTouchListener(DrawPageActivity activity, Bitmap firstBitmap, Bitmap secondBitmap, Bitmap thirdBitmap) {
        this.activity = activity;
        this.firstBitmap = firstBitmap;
        this.secondBitmap = secondBitmap;
        this.thirdBitmap = thirdBitmap;
        this.fourthBitmap = null;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        // A layerCount of 0 skips everything. A layerCount above 4 matches no branch and leaves
        // bitmap null, so in both cases the event is not consumed.
        if (this.activity.layerCount != 0) {
            Bitmap bitmap = null;
            if (this.activity.layerCount == 1) {
                bitmap = this.firstBitmap;
            } else if (this.activity.layerCount == 2) {
                // For two images, layerIndex 0, 2, 4 picks the first image and 1, 3, 5 the second.
                // A negative layerIndex gives a negative remainder and matches no branch.
                if (this.activity.layerIndex % 2 == 0) {
                    bitmap = this.firstBitmap;
                } else if (this.activity.layerIndex % 2 == 1) {
                    bitmap = this.secondBitmap;
                }
            } else if (this.activity.layerCount == 3) {
                if (this.activity.layerIndex % 3 == 0) {
                    bitmap = this.firstBitmap;
                } else if (this.activity.layerIndex % 3 == 1) {
                    bitmap = this.secondBitmap;
                } else if (this.activity.layerIndex % 3 == 2) {
                    bitmap = this.thirdBitmap;
                }
            } else if (this.activity.layerCount == 4) {
                // With layerCount 4, a layerIndex of 3, 7, 11 selects the fourth slot.
                if (this.activity.layerIndex % 4 == 0) {
                    bitmap = this.firstBitmap;
                } else if (this.activity.layerIndex % 4 == 1) {
                    bitmap = this.secondBitmap;
                } else if (this.activity.layerIndex % 4 == 2) {
                    bitmap = this.thirdBitmap;
                } else if (this.activity.layerIndex % 4 == 3) {
                    bitmap = this.fourthBitmap;
                }
            }
            // The current touch point is stored on the activity before any drawing, whatever the
            // action.
            this.activity.korokoroX = event.getX();
            this.activity.korokoroY = event.getY();
            if (bitmap != null) {
                Log.d("DecoPage.java", "korokorobeforeSize:" + bitmap.getWidth());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each stamp records its point as the last point and advances layerIndex,
                        // so the next stamp uses the next image in the cycle.
                        DrawPageActivity.drawKorokoro(this.activity, bitmap);
                        this.activity.korokoroLastX = this.activity.korokoroX;
                        this.activity.korokoroLastY = this.activity.korokoroY;
                        this.activity.layerIndex = this.activity.layerIndex + 1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        this.activity.deltaX = this.activity.korokoroX - this.activity.korokoroLastX;
                        this.activity.deltaY = this.activity.korokoroY - this.activity.korokoroLastY;
                        // stamp the next image once the finger has moved at least one image size
                        if (FloatMath.sqrt((this.activity.deltaX * this.activity.deltaX) + (this.activity.deltaY * this.activity.deltaY)) >= bitmap.getWidth() || FloatMath.sqrt((this.activity.deltaX * this.activity.deltaX) + (this.activity.deltaY * this.activity.deltaY)) >= bitmap.getHeight()) {
                            DrawPageActivity.drawKorokoro(this.activity, bitmap);
                            this.activity.korokoroLastX = this.activity.korokoroX;
                            this.activity.korokoroLastY = this.activity.korokoroY;
                            this.activity.layerIndex = this.activity.layerIndex + 1;
                        }
                        break;
                    // Up and other actions draw nothing, but they still redraw the view and
                    // consume the event.
                    default:
                        break;
                }
                this.activity.korokoroView.invalidate();
                handled = true;
            }
        }
        return handled;
    }
}
