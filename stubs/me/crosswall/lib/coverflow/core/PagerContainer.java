// Stands in for PagerContainer of the coverflow library (me.crosswall.lib:coverflow): a small
// replacement written for this project.
package me.crosswall.lib.coverflow.core;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A frame around a narrower ViewPager child that shows the pager's neighbouring pages beside it.
 * Touches on the frame outside the pager scroll the pager; a tap on a neighbouring page turns to
 * that page and tells the {@link PageItemClickListener}.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    /**
     * Told when a neighbouring page shown beside the pager is tapped.
     */
    public interface PageItemClickListener {
        void onItemClick();
    }

    private ViewPager mPager;
    private PageItemClickListener mPageItemClickListener;
    private final Point mInitialTouch = new Point();
    private final int mTouchSlop;
    private boolean mNeedsRedraw = false;

    public PagerContainer(Context context) {
        this(context, null);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The neighbouring pages lie outside the pager's bounds and are drawn only unclipped.
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewPager) {
                mPager = (ViewPager) child;
                mPager.setClipChildren(false);
                mPager.addOnPageChangeListener(this);
                return;
            }
        }
        throw new IllegalStateException("PagerContainer must hold a ViewPager");
    }

    public ViewPager getViewPager() {
        return mPager;
    }

    public void setPageItemClickListener(PageItemClickListener listener) {
        mPageItemClickListener = listener;
    }

    /**
     * Gets the touches the pager did not take, i.e. those beside it, and hands them to the pager
     * as if they had started at its centre. A tap on a neighbouring page cancels the gesture in
     * the pager.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialTouch.set((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                int dx = (int) ev.getX() - mInitialTouch.x;
                int dy = (int) ev.getY() - mInitialTouch.y;
                if (dx * dx + dy * dy < mTouchSlop * mTouchSlop && tapOnNeighbour(mInitialTouch.x)) {
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        ev.offsetLocation(mPager.getWidth() / 2f - mInitialTouch.x, mPager.getHeight() / 2f - mInitialTouch.y);
        return mPager.dispatchTouchEvent(ev);
    }

    /**
     * Turns to the page left or right of the pager when x lies beside it, e.g. x left of the
     * pager on page 2 turns to page 1. Returns whether it did.
     */
    private boolean tapOnNeighbour(int x) {
        if (mPager.getAdapter() == null) return false;
        int item = mPager.getCurrentItem();
        if (x < mPager.getLeft()) {
            item--;
        } else if (x > mPager.getRight()) {
            item++;
        } else {
            return false;
        }
        if (item < 0 || item >= mPager.getAdapter().getCount()) return false;
        mPager.setCurrentItem(item, true);
        if (mPageItemClickListener != null) {
            mPageItemClickListener.onItemClick();
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The neighbouring pages move outside the pager's bounds, so the frame redraws them.
        if (mNeedsRedraw) invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mNeedsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
    }
}
