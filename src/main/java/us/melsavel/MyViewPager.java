package us.melsavel;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ViewPager that treats any nested ViewPager as scrollable, so drags over an inner pager reach
 * it.
 */
public class MyViewPager extends ViewPager {

    ScrollView scrollView = null;
    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // ViewPager first asks canScroll about itself; v != this keeps this pager from blocking
        // its own paging.
        if (v != this && v instanceof ViewPager) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
