/*
 * Gates both touch interception and touch handling on one flag, so with pagerEnable false the
 * pager neither takes touches from its children nor drags pages.
 */
package com.ixlelio.hjk.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off; setCurrentItem still changes the page.
 */
public class MainTabViewPager extends ViewPager {
    private boolean pagerEnable = true;

    public MainTabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagerEnable(boolean enable) {
        pagerEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, super is never called, so no drag starts and the event is left
        // unconsumed.
        return pagerEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagerEnable && super.onTouchEvent(ev);
    }
}
