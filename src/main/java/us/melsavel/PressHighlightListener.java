/*
 * Dims an ImageView while it is pressed and restores it on release, cancel or an outside touch,
 * without consuming the touch. It must be attached only to ImageViews, since it casts the view.
 */
package us.melsavel;

import android.graphics.LightingColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public final class PressHighlightListener implements View.OnTouchListener {
	public final boolean onTouch(View v, MotionEvent ev)
	{
		// 受け取ったアクションを取得する
		final int action = ev.getAction();

		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
			{
				// 押し下げられた状況
				// はっきりとわかる色
				ImageView image = ((ImageView) v);
				// Multiplying each colour channel by 0xCC (about 80%) and adding nothing darkens
				// the image.
				image.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0x00000000));
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			{
				// 押し上げた状況
				// 通常の色
				((ImageView) v).clearColorFilter();
				break;
			}
			case MotionEvent.ACTION_OUTSIDE:
			{
				// アイコンの外に出た状況
				// 通常の色
				((ImageView) v).clearColorFilter();
				break;
			}
		}

		// Returning false lets the view's own click handling still run.
		return false;
	}
}
