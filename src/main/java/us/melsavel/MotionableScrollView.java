/*
 * A ScrollView that lets move gestures reach its child when there is nothing to scroll. It
 * intercepts ACTION_MOVE only when its first child is taller than its own height less vertical
 * padding, and hands every other action to the plain ScrollView logic.
 */
package us.melsavel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MotionableScrollView extends ScrollView{

    public MotionableScrollView(Context context) {
        super(context);
    }

    public MotionableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MotionableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        // Masking strips the pointer index bits, so multi-touch pointer down and up events match
        // their cases.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                result = super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                result = super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                result = super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE: { // 移動としてタッチイベントを
                // スクローラビューのデフォルトの 実装では 、
                // この処理がスクロール処理であり、
                // その判断は 、スクローラービューの子ビューの内容より
                // スクローラービューが小さい場合に限る 、というものである
                View v = getChildAt(0);
                boolean r = false;
                // With no child, r stays false and moves are never intercepted.
                if (v != null) {
                    int childHeight = v.getHeight();
                    int scrollViewHeight = getHeight() - getPaddingTop() -
                            getPaddingBottom();
                    if (scrollViewHeight < childHeight) {
                        r = true;
                    }
                }
                if (r) {
                    result = super.onInterceptTouchEvent(ev);
                } else {
                    // MotionEvent.ACTION_MOVE が発生しても 、それは
                    // スクロールではなく移動だとする 。
                }
                break;
            }
            default:
                result = super.onInterceptTouchEvent(ev);
                break;
        }
        return result;
    }

}
