package com.welrovan.smart.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose scrolling by touch can be switched off, so that touches reach the game while
 * it is played.
 */
public class GameScrollView extends ScrollView {

    private boolean scrolling = true;

    public GameScrollView(Context context) {
        super(context);
    }

    public GameScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrolling && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrolling && super.onTouchEvent(ev);
    }
}
