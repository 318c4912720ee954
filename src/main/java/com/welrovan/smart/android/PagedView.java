/*
 * Lays every child out at the full size of this view, page i starting i widths from the left, and
 * moves between pages by scrolling this view's x offset. A drag follows the finger once past the
 * touch slop; on release the page is chosen from the position or a fling, and a Scroller animates
 * to it through computeScroll. Every scroll change reapplies the transition effect to all pages,
 * setting every transform property each time so switching effects clears the previous one.
 * Subclasses learn of page changes through onPageChanged.
 */
package com.welrovan.smart.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Full-size pages side by side, scrolled horizontally with a finger and snapped to a whole page.
 * While scrolling, each page is transformed by the transition effect named in
 * R.array.transition_effect_values; an unknown name moves the pages flat.
 */
public abstract class PagedView extends ViewGroup {
    /**
     * Milliseconds for each snap animation.
     */
    private static final int SNAP_DURATION = 350;

    protected int mCurrentPage;
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private float mDownX, mDownY, mLastX;
    private boolean mIsBeingDragged;
    /**
     * Starts as "none", which matches no case in screenScrolled and leaves every page flat.
     */
    private String mEffectName = "none";

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // A fling needs four times the system minimum velocity; slower releases snap to the
        // nearest page.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, b - t);
            // Camera distance grows with density, keeping the perspective of the rotation effects
            // similar across screens.
            child.setCameraDistance(getResources().getDisplayMetrics().density * 8000);
        }
        // While a snap runs the scroller owns the position; otherwise a relayout, such as a size
        // change, moves the scroll to the current page at the new width.
        if (mScroller.isFinished()) {
            scrollTo(mCurrentPage * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each frame moves to the scroller's x and asks for another frame until
            // computeScrollOffset returns false.
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Every scroll, by finger or scroller, reapplies the transition effect.
        screenScrolled();
    }

    /**
     * Takes the touch over from the pages once it moves sideways more than the touch slop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                // A touch landing during a snap is taken at once, so the pages do not get it.
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                // Sideways movement must exceed both the slop and the vertical movement, so
                // vertical scrolling inside a page stays with the page.
                if (!mIsBeingDragged && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mIsBeingDragged = true;
                    // mLastX restarts here so the drag does not jump by the slop.
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running snap so the finger takes over at the current position.
                mScroller.abortAnimation();
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                if (!mIsBeingDragged && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mIsBeingDragged = true;
                }
                if (mIsBeingDragged) {
                    // The scroll is clamped from 0 to the last page: with 3 pages 1080 wide, x
                    // stays within 0 to 2160.
                    int maxScroll = (getPageCount() - 1) * getWidth();
                    // Moving the finger left lowers ev.getX(), which raises the scroll x and
                    // reveals the page to the right.
                    int x = (int) (getScrollX() + mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(maxScroll, x)), 0);
                }
                // Updated on every move, even before dragging starts, so the drag begins from the
                // latest position.
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    // Without a fling the nearest page wins, e.g. width 1080 and scroll 700 round
                    // to page 1; a rightward fling faster than the threshold goes to the page
                    // before the current one, a leftward one to the page after, and snapToPage
                    // clamps either.
                    int page = Math.round(getScrollX() / (float) getWidth());
                    if (velocity > mMinFlingVelocity) {
                        page = mCurrentPage - 1;
                    } else if (velocity < -mMinFlingVelocity) {
                        page = mCurrentPage + 1;
                    }
                    snapToPage(page);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // After a real UP the code falls through but this test fails, so only a cancel
                // snaps back to the current page.
                if (mIsBeingDragged && ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    snapToPage(mCurrentPage);
                }
                mIsBeingDragged = false;
                // The tracker is recycled at each gesture end and obtained again on the next
                // event.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getPageCount() {
        return getChildCount();
    }

    public void scrollLeft() {
        snapToPage(mCurrentPage - 1);
    }

    public void scrollRight() {
        snapToPage(mCurrentPage + 1);
    }

    public void snapToPage(int page) {
        // Out-of-range pages clamp, so scrollLeft on page 0 stays on page 0.
        page = Math.max(0, Math.min(getPageCount() - 1, page));
        boolean changed = page != mCurrentPage;
        mCurrentPage = page;
        // Animates from the present scroll x by the distance to the target page's x; onPageChanged
        // runs only when the page number changed, as the animation starts.
        mScroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0, SNAP_DURATION);
        invalidate();
        if (changed) {
            onPageChanged(page);
        }
    }

    /**
     * Moves to the page at once, without the snap animation.
     */
    public void setCurrentPage(int page) {
        mScroller.abortAnimation();
        // Unlike snapToPage, this calls onPageChanged even when the page is unchanged.
        mCurrentPage = page;
        scrollTo(page * getWidth(), 0);
        onPageChanged(page);
    }

    protected void onPageChanged(int page) {
    }

    public String getEffectName() {
        return mEffectName;
    }

    public static void setFromString(PagedView pagedView, String effectName) {
        pagedView.mEffectName = effectName;
        // Applies the new effect at once to the pages at their present scroll.
        pagedView.screenScrolled();
    }

    /**
     * progress is -1 for the page one width to the right of the screen, 0 on screen and 1 one
     * width to the left.
     */
    private void screenScrolled() {
        int width = getWidth();
        // Before the first layout there is no width, and returning here avoids dividing by zero.
        if (width == 0) return;
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            // For width 1080 and scroll 540, page 0 gets 0.5 and page 1 gets -0.5; pages further
            // off are held at ±1.
            float progress = Math.max(-1f, Math.min(1f, (getScrollX() - i * width) / (float) width));
            float abs = Math.abs(progress);
            // Each pass starts from the untransformed values, so a name matching no case leaves
            // the pages flat.
            float rotationY = 0, rotation = 0, scale = 1, translationX = 0, alpha = 1, scaleX = 1;
            float pivotX = width / 2f, pivotY = page.getHeight() / 2f;
            switch (mEffectName) {
                case "cube-in":
                    // At progress -0.5 the incoming page turns -45 degrees about its left edge,
                    // and the outgoing page at 0.5 turns 45 degrees about its right edge.
                    pivotX = progress < 0 ? 0 : width;
                    rotationY = 90 * progress;
                    break;
                case "cube-out":
                    pivotX = progress < 0 ? 0 : width;
                    rotationY = -90 * progress;
                    break;
                case "carousel":
                    rotationY = -60 * progress;
                    scale = 1 - 0.2f * abs;
                    break;
                case "zoom-in":
                    // At progress 0.5 a page is drawn 1.2 times its size at half alpha.
                    scale = 1 + 0.4f * abs;
                    alpha = 1 - abs;
                    break;
                case "zoom-out":
                    scale = 1 - 0.4f * abs;
                    break;
                case "rotate-up":
                    pivotY = page.getHeight();
                    rotation = -15 * progress;
                    break;
                case "rotate-down":
                    pivotY = 0;
                    rotation = 15 * progress;
                    break;
                case "stack":
                    // The page leaving to the left stays put and shrinks under the next one.
                    if (progress > 0) {
                        // The translation cancels the scroll, so the leaving page holds its place;
                        // at 0.5 with width 1080 it shifts 540, scales to 0.9 and fades to 0.5.
                        translationX = progress * width;
                        scale = 1 - 0.2f * progress;
                        alpha = 1 - progress;
                    }
                    break;
                case "accordion":
                    pivotX = progress < 0 ? 0 : width;
                    // The page narrows towards its outer edge, to half width at progress 0.5.
                    scaleX = 1 - abs;
                    break;
                case "flip":
                    translationX = progress * width;
                    rotationY = -180 * progress;
                    // The translation keeps the page in place while it turns, and it shows only
                    // while |progress| is below 0.5, i.e. turned less than 90 degrees, so one face
                    // is visible at a time.
                    alpha = abs < 0.5f ? 1 : 0;
                    break;
            }
            page.setPivotX(pivotX);
            page.setPivotY(pivotY);
            page.setRotationY(rotationY);
            page.setRotation(rotation);
            // scaleX multiplies the common scale, so only accordion changes the width alone.
            page.setScaleX(scale * scaleX);
            page.setScaleY(scale);
            page.setTranslationX(translationX);
            page.setAlpha(alpha);
        }
    }
}
