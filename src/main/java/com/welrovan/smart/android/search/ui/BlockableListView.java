package com.welrovan.smart.android.search.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A result list whose touches can be blocked for the rest of a gesture, so the list does not
 * scroll while the window resizes under the finger.
 */
public class BlockableListView extends RecyclerView {
    private boolean mBlockTouches = false;

    public BlockableListView(Context context) {
        super(context);
    }

    public BlockableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void blockTouches() {
        mBlockTouches = true;
    }

    public void unblockTouches() {
        mBlockTouches = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // While blocked the gesture is taken from the rows, so no row gets clicked either.
        return mBlockTouches || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mBlockTouches) {
            return true;
        }
        return super.onTouchEvent(e);
    }
}
