package com.ixlelio.hjk.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * A SwipeRefreshLayout that asks the child named by setScrollUpChild whether it can still scroll
 * up, so a pull refreshes only from the top of that child.
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private View scrollUpChild;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollUpChild(View view) {
        scrollUpChild = view;
    }

    @Override
    public boolean canChildScrollUp() {
        if (scrollUpChild != null) {
            return scrollUpChild.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
