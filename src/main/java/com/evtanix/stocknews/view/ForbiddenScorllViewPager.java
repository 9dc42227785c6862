/*
 * A ViewPager whose touch paging can be switched off with setScrollEnabled(false).
 */
package com.evtanix.stocknews.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ForbiddenScorllViewPager extends ViewPager {

    private boolean scrollEnabled = true;

    public void setScrollEnabled(boolean enable) {
        scrollEnabled = enable;
    }

    public ForbiddenScorllViewPager(Context context) {
        super(context);
    }

    public ForbiddenScorllViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits before calling super, so when disabled the pager neither intercepts nor
        // consumes touch events and never starts a drag; paging from code still works.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }


}
