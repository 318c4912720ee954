/*
 * Pull-to-refresh wrapper: the first inflated child is the content, and a progress wheel is added
 * over it. onInterceptTouchEvent watches for a downward move past the touch slop while the content
 * is scrolled to its top, and then takes over the gesture. onTouchEvent moves the content with the
 * finger and fades the wheel in. On release it either starts a refresh and calls the listener, or
 * springs back. The caller ends a refresh with setRefreshing(false); until then canPull blocks new
 * pulls.
 */
package com.welrovan.smart.android.weather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Holds one scrolling child; pulling it down from its top past a trigger distance asks for a
 * refresh, and a wheel shows at the top while refreshing.
 */
public class PullRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final int mTouchSlop;
    /**
     * 72 dp in pixels; at density 2 this is 144 px of content offset.
     */
    private final int mTriggerDistance;
    private final ProgressBar mProgress;
    /**
     * Null until onFinishInflate runs; canPull checks for that.
     */
    private View mTarget;
    private OnRefreshListener mListener;
    private boolean mRefreshing = false;
    private boolean mDragging = false;
    /**
     * Y of the gesture's down event; each move is measured from it.
     */
    private float mInitialY;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = Math.round(72 * density);
        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content must be the first child. The wheel is added after it, so index 0 stays the
        // content.
        mTarget = getChildAt(0);
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // At density 2 the wheel is 80 px and sits 40 px below the top.
        params.topMargin = size / 2;
        // Added last, so it is drawn over the content.
        addView(mProgress, params);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Alpha goes back to 1 because a drag may have faded the wheel. The content is animated back
     * to 0 in both cases, so when a refresh starts only the wheel stays visible.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mProgress.setAlpha(1f);
        mProgress.setVisibility(refreshing ? VISIBLE : GONE);
        if (mTarget != null) {
            mTarget.animate().translationY(0).start();
        }
    }

    private boolean canPull() {
        // canScrollVertically(-1) is false when the content is already at its top.
        return isEnabled() && !mRefreshing && mTarget != null && !mTarget.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Resets mDragging so a half-finished drag does not outlive a refresh or disabling.
        if (!canPull()) {
            mDragging = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move counts; an upward move never intercepts, so normal
                // scrolling is left to the child.
                if (ev.getY() - mInitialY > mTouchSlop) {
                    mDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // Returning true takes the rest of the gesture from the child, and later events go to
        // onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down keeps this view receiving the rest of the gesture when
                // the child did not take it.
                mInitialY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The content follows the finger at half speed, up to twice the trigger distance.
                float offset = Math.min(Math.max(0, (ev.getY() - mInitialY) / 2), mTriggerDistance * 2);
                mTarget.setTranslationY(offset);
                mProgress.setVisibility(offset > 0 ? VISIBLE : GONE);
                // The wheel is fully opaque once the offset reaches the trigger distance.
                mProgress.setAlpha(Math.min(1f, offset / mTriggerDistance));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Because the content moves at half speed, the finger must travel twice the
                // trigger distance, for example 288 px at density 2.
                if (mTarget.getTranslationY() >= mTriggerDistance) {
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else {
                    setRefreshing(false);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
