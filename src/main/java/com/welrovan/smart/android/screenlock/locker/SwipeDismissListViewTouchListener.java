/*
 * Serves as the ListView's touch listener and handles one row at a time through down, move and up.
 * ACTION_DOWN finds the row under the finger and keeps it only when canDismiss allows. A move past
 * the slop that is mostly sideways turns the gesture into a swipe that slides and fades the row.
 * On release the row either animates back or slides fully out, and then performDismiss shrinks its
 * height. mDismissAnimationRefCount and mPendingDismisses collect rows dismissed while others are
 * still animating, so the callbacks hear about them in one batch.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the rows of a ListView be swiped sideways out of the list. A row that is let go past half
 * its width, or flung, slides out and collapses; the callbacks then get its position and the row gets its height back. While a
 * dismissible row is touched the given ViewPager does not take the gesture for a page swipe.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        /**
         * Positions come highest first.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    private final ListView mListView;
    private final DismissCallbacks mCallbacks;
    private ViewPager mViewPager;
    /**
     * Starts below 2, so onTouch keeps reading the list's width until layout reports 2 px or more.
     */
    private int mViewWidth = 1;

    private final List<PendingDismissData> mPendingDismisses = new ArrayList<>();
    private int mDismissAnimationRefCount = 0;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;
    private int mDownPosition;
    private View mDownView;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mSlop = vc.getScaledTouchSlop();
        // The fling threshold is sixteen times the system minimum, so only fast flicks count.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mListView = listView;
        mCallbacks = callbacks;
    }

    public void setViewPager(ViewPager pager) {
        mViewPager = pager;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (mViewWidth < 2) {
            mViewWidth = mListView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownView = null;
                Rect rect = new Rect();
                int childCount = mListView.getChildCount();
                int[] listViewCoords = new int[2];
                mListView.getLocationOnScreen(listViewCoords);
                // Raw screen coordinates minus the list's screen position give a point in the
                // list's own frame, which is the frame getHitRect uses for children.
                int x = (int) motionEvent.getRawX() - listViewCoords[0];
                int y = (int) motionEvent.getRawY() - listViewCoords[1];
                for (int i = 0; i < childCount; i++) {
                    View child = mListView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        mDownView = child;
                        break;
                    }
                }

                if (mDownView != null) {
                    mDownX = motionEvent.getRawX();
                    mDownY = motionEvent.getRawY();
                    mDownPosition = mListView.getPositionForView(mDownView);
                    if (mCallbacks.canDismiss(mDownPosition)) {
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(motionEvent);
                        // The pager would take the sideways move before the row sees it.
                        if (mViewPager != null) {
                            mViewPager.requestDisallowInterceptTouchEvent(true);
                        }
                    } else {
                        // A row the callbacks refuse is dropped here: no tracker is made, so move
                        // and up events fall through untouched.
                        mDownView = null;
                    }
                }
                // Returns false so the list still gets the down and can start its normal press or
                // scroll.
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }
                if (mDownView != null && mSwiping) {
                    mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                }
                reset();
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }
                float deltaX = motionEvent.getRawX() - mDownX;
                mVelocityTracker.addMovement(motionEvent);
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Distance is checked first. Past half the width, for example more than 540 px on
                // a 1080 px list, the row goes the way it was dragged.
                if (Math.abs(deltaX) > mViewWidth / 2f && mSwiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX && mSwiping) {
                    // A fling dismisses only in the direction the row was dragged.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // When dismiss is true the fling and the drag point the same way, so either
                    // one gives the direction.
                    dismissRight = velocityX > 0;
                }
                if (dismiss && mDownPosition != ListView.INVALID_POSITION) {
                    // Copies are taken because reset below clears mDownView and mDownPosition
                    // before the animation ends.
                    final View downView = mDownView;
                    final int downPosition = mDownPosition;
                    // Counted up before the slide, so performDismiss waits for this row too before
                    // reporting the batch.
                    ++mDismissAnimationRefCount;
                    mDownView.animate()
                            .translationX(dismissRight ? mViewWidth : -mViewWidth)
                            .alpha(0)
                            .setDuration(mAnimationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    performDismiss(downView, downPosition);
                                }
                            });
                } else if (mSwiping) {
                    mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                }
                reset();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    break;
                }
                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - mDownX;
                float deltaY = motionEvent.getRawY() - mDownY;
                // The swipe starts once the horizontal move passes the slop and the vertical move
                // is under half of it. With 40 px across, 15 px down counts and 25 px down does
                // not.
                if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    // Keeps the list from taking the rest of the gesture as a scroll.
                    mListView.requestDisallowInterceptTouchEvent(true);

                    // Cancels the list's own handling of this gesture (press state, scrolling).
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                            | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    mListView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (mSwiping) {
                    mDownView.setTranslationX(deltaX);
                    // The row fades to nothing at half the width; at a quarter of the width, alpha
                    // is 1 - 2 * 0.25 = 0.5.
                    mDownView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mViewWidth)));
                    // Consumes the move so the list does not act on it as well.
                    return true;
                }
                break;
            }
        }
        return false;
    }

    private void reset() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        // reset runs after every up and cancel that had a tracker, so the next down starts with no
        // tracker, no row and INVALID_POSITION.
        mVelocityTracker = null;
        mDownX = 0;
        mDownY = 0;
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;
    }

    class PendingDismissData implements Comparable<PendingDismissData> {
        public int position;
        public View view;

        public PendingDismissData(int position, View view) {
            this.position = position;
            this.view = view;
        }

        @Override
        public int compareTo(PendingDismissData other) {
            // Reverse order, highest position first.
            return other.position - position;
        }
    }

    /**
     * Collapses the dismissed row; once every running dismiss has collapsed, the callbacks get all
     * their positions together and the rows are put back to their normal height.
     */
    private void performDismiss(final View dismissView, final int dismissPosition) {
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        final int originalHeight = dismissView.getHeight();

        // The height runs down to 1, not 0; the update listener writes each value into the row's
        // layout params.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(mAnimationTime);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                --mDismissAnimationRefCount;
                if (mDismissAnimationRefCount == 0) {
                    // The reverse compareTo puts the highest position first, so rows 2, 7 and 4
                    // give [7, 4, 2].
                    Collections.sort(mPendingDismisses);

                    int[] dismissPositions = new int[mPendingDismisses.size()];
                    for (int i = mPendingDismisses.size() - 1; i >= 0; i--) {
                        dismissPositions[i] = mPendingDismisses.get(i).position;
                    }
                    mCallbacks.onDismiss(mListView, dismissPositions);

                    // After the callbacks, each row view gets back alpha 1, no offset and
                    // wrap-content height.
                    for (PendingDismissData pendingDismiss : mPendingDismisses) {
                        pendingDismiss.view.setAlpha(1f);
                        pendingDismiss.view.setTranslationX(0);
                        ViewGroup.LayoutParams lp = pendingDismiss.view.getLayoutParams();
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        pendingDismiss.view.setLayoutParams(lp);
                    }
                    mPendingDismisses.clear();
                }
            }
        });

        animator.addUpdateListener(valueAnimator -> {
            lp.height = (Integer) valueAnimator.getAnimatedValue();
            dismissView.setLayoutParams(lp);
        });

        // Added before the collapse starts, so the entry is already in the list when the end
        // listener reads it.
        mPendingDismisses.add(new PendingDismissData(dismissPosition, dismissView));
        animator.start();
    }
}
