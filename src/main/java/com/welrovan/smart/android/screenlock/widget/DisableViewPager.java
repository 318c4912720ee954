/*
 * Adds a flag to ViewPager that, while false, makes both touch methods return false without
 * reaching the pager's own handling, so no swipe starts or continues.
 */
package com.welrovan.smart.android.screenlock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off; setCurrentItem still works while it is off.
 */
public class DisableViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public DisableViewPager(Context context) {
        super(context);
    }

    public DisableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves touches to the page's children instead of taking them as a
        // swipe.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
