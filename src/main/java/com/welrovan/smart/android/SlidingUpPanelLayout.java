/*
 * Lays out a content view and a bottom panel, and lets the user drag the panel between collapsed
 * and expanded with a ViewDragHelper. onMeasure takes the second child as the panel, and onLayout
 * places it with topForOffset(mSlideOffset) while every other child sits at the top padding. While
 * the panel moves, the drag callback turns its new top back into mSlideOffset and reports it to
 * the listener. On release the panel settles at offset 0 or 1, and once the helper goes idle the
 * expanded or collapsed callback fires if the state changed.
 */
package com.welrovan.smart.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Holds two children: the main content, which fills the layout, and a panel that slides up over it
 * from the bottom. Collapsed, only the top panelHeight of the panel shows; that strip is also
 * where the panel is dragged. The slide offset runs from 1 (collapsed) to 0 (expanded).
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public interface PanelSlideListener {
        /**
         * move is true while the user drags the panel, false while it settles.
         */
        void onPanelSlide(View panel, float slideOffset, boolean move);

        void onPanelExpanded(View panel);

        void onPanelCollapsed(View panel);

        void onPanelAnchored(View panel);
    }

    /**
     * Turned into pixels in the constructor, so at density 2 the helper ignores flings slower than
     * 800 px/s and reports their velocity as 0.
     */
    private static final int MIN_FLING_VELOCITY = 400; // dips per second

    private final ViewDragHelper mDragHelper;
    private final int mPanelHeight;
    private View mSlideableView;
    private PanelSlideListener mPanelSlideListener;
    /**
     * Starts at 1 so a new layout shows the panel collapsed, which matches mExpanded being false.
     */
    private float mSlideOffset = 1;
    private boolean mExpanded = false;
    private boolean mDragging = false;
    /**
     * While true, no layout has happened yet, so smoothSlideTo only stores the target and the next
     * onLayout places the panel without animating.
     */
    private boolean mFirstLayout = true;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout);
        // Defaults to 48dp, which is 144 px at density 3.
        mPanelHeight = ta.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_panelHeight, (int) (48 * getResources().getDisplayMetrics().density));
        ta.recycle();
        // A sensitivity of 0.5 makes the helper's touch slop twice the system value before a drag
        // starts.
        mDragHelper = ViewDragHelper.create(this, 0.5f, new DragHelperCallback());
        mDragHelper.setMinVelocity(MIN_FLING_VELOCITY * getResources().getDisplayMetrics().density);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void expandPane() {
        smoothSlideTo(0);
    }

    public void collapsePane() {
        smoothSlideTo(1);
    }

    /**
     * The distance the panel travels, which is its height minus the strip that stays visible. For
     * example, 800 - 144 gives 656. A panel no taller than the strip gets 0.
     */
    private int getSlideRange() {
        return mSlideableView == null ? 0 : Math.max(0, mSlideableView.getMeasuredHeight() - mPanelHeight);
    }

    /**
     * At offset 1 the top sits one strip height above the bottom padding, and lower offsets lift
     * it by a share of the range. With a height of 1920, no padding, a 144 px strip and a range of
     * 656, offset 1 gives 1776, 0.5 gives 1448 and 0 gives 1120.
     */
    private int topForOffset(float offset) {
        return getHeight() - getPaddingBottom() - mPanelHeight - (int) ((1 - offset) * getSlideRange());
    }

    private void smoothSlideTo(float offset) {
        // Before a panel exists or is laid out there is nothing to animate, so the state is set
        // directly and no expanded or collapsed callback fires.
        if (mSlideableView == null || mFirstLayout) {
            mSlideOffset = offset;
            mExpanded = offset == 0;
            requestLayout();
            return;
        }
        // A true result means motion is needed; the invalidate leads to computeScroll, which
        // drives the animation frame by frame.
        if (mDragHelper.smoothSlideViewTo(mSlideableView, mSlideableView.getLeft(), topForOffset(offset))) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After being re-attached, the next layout places the panel again and re-reports the
        // offset.
        mFirstLayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        // Only the second child slides, so with a single child the slide range is 0 and no touch
        // is intercepted.
        mSlideableView = getChildCount() > 1 ? getChildAt(1) : null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int childHeightSpec;
            // A WRAP_CONTENT panel may grow up to the inner height, and a fixed height is used
            // exactly. Any other child, and a MATCH_PARENT panel, fills the inner height.
            if (child == mSlideableView && lp.height == LayoutParams.WRAP_CONTENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
            } else if (child == mSlideableView && lp.height > 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            }
            child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = child == mSlideableView ? topForOffset(mSlideOffset) : getPaddingTop();
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // Reports the starting offset once, so the listener can match its UI to where the panel
        // was first placed.
        if (mFirstLayout && mSlideableView != null) {
            dispatchOnPanelSlide(mSlideableView);
        }
        mFirstLayout = false;
    }

    /**
     * Only the visible strip at the panel's current top counts, so touches lower on an expanded
     * panel reach its content.
     */
    private boolean isDragViewUnder(int x, int y) {
        if (mSlideableView == null) {
            return false;
        }
        int top = mSlideableView.getTop();
        return x >= mSlideableView.getLeft() && x < mSlideableView.getRight() && y >= top && y < top + mPanelHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A press outside the strip is left to the children, and cancelling the helper drops any
        // state left from an earlier gesture.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !isDragViewUnder((int) ev.getX(), (int) ev.getY())) {
            mDragHelper.cancel();
            return false;
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Not consuming a down outside the strip means the rest of that gesture is not delivered
        // here.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !isDragViewUnder((int) ev.getX(), (int) ev.getY())) {
            return false;
        }
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        // Passing true lets the helper post its switch to idle instead of making it while drawing.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void onPanelDragged(int newTop) {
        int range = getSlideRange();
        // This is the inverse of topForOffset. With an expanded top of 1120 and a range of 656, a
        // top of 1448 gives 0.5. A zero range counts as collapsed, which also avoids dividing by
        // zero.
        mSlideOffset = range == 0 ? 1 : (float) (newTop - topForOffset(0)) / range;
        // Clamping keeps the ends exactly 0 and 1, which the exact comparisons in
        // onViewDragStateChanged rely on.
        mSlideOffset = Math.max(0, Math.min(1, mSlideOffset));
        dispatchOnPanelSlide(mSlideableView);
    }

    private void dispatchOnPanelSlide(View panel) {
        if (mPanelSlideListener != null) {
            mPanelSlideListener.onPanelSlide(panel, mSlideOffset, mDragging);
        }
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel can be dragged; the content view never moves.
            return child == mSlideableView;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // From here on, onPanelSlide reports move as true.
            mDragging = true;
            // The pager around the lock page must not take the drag over.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state != ViewDragHelper.STATE_IDLE) {
                return;
            }
            // Callbacks fire only at the two ends and only when mExpanded flips, so settling again
            // at the same end stays silent. An offset left in between leaves mExpanded unchanged.
            mDragging = false;
            if (mSlideOffset == 0) {
                if (!mExpanded) {
                    mExpanded = true;
                    if (mPanelSlideListener != null) {
                        mPanelSlideListener.onPanelExpanded(mSlideableView);
                    }
                }
            } else if (mSlideOffset == 1) {
                if (mExpanded) {
                    mExpanded = false;
                    if (mPanelSlideListener != null) {
                        mPanelSlideListener.onPanelCollapsed(mSlideableView);
                    }
                }
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Runs for drag moves and for each settle frame, so the offset and the listener stay
            // in step with the panel.
            onPanelDragged(top);
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Cleared so the settle frames that follow report move as false.
            mDragging = false;
            // Flung up, or let go above the middle, it opens; otherwise it closes.
            float target;
            if (yvel < 0) {
                target = 0;
            } else if (yvel > 0) {
                target = 1;
            } else {
                // Applies when the velocity is 0, for example after a fling slower than the
                // minimum. An offset of 0.4 expands the panel and 0.7 collapses it.
                target = mSlideOffset < 0.5f ? 0 : 1;
            }
            mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), topForOffset(target));
            invalidate();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // Gives the helper a nonzero vertical range only when the panel can actually move.
            return getSlideRange();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The expanded top is the smaller y, so the drag is held between the expanded and
            // collapsed positions.
            return Math.min(Math.max(top, topForOffset(0)), topForOffset(1));
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeping the current left locks the panel against sideways movement.
            return child.getLeft();
        }
    }
}
