/*
 * Builds the home screen pages and turns touches on the app pages into configured actions.
 * dispatchTouchEvent passes every event to PagedView and also feeds the pinch and gesture
 * detectors, whose callbacks read per-gesture flags reset on each ACTION_DOWN before calling
 * runGesture. bindApps rebuilds every page after the optional left page. It gives each icon
 * mLauncher as its click listener, so setup must be called first. getBackgroundAnimator and
 * exitOverviewMode switch overview mode, which pauses gesture detection.
 */
package com.welrovan.smart.android;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.Space;

import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LauncherAction;
import com.welrovan.smart.android.settings.ui.ThemesActivity;

import java.util.ArrayList;

/**
 * The home screen pages. The optional left page comes from the layout; after it the app pages
 * hold the Themes shortcut, the booster and the apps in a grid. Gestures on an app page run the
 * action stored for them in AppSettings.
 */
public class Workspace extends PagedView {
    /**
     * Together with the row default, this gives 4 × 5 = 20 cells per page when the settings hold
     * no positive value.
     */
    private static final int DEFAULT_COLUMNS = 4;
    private static final int DEFAULT_ROWS = 5;

    private Launcher mLauncher;
    private View mLeftPage;
    private BubbleTextView mThemeView;
    /**
     * Invisible at first; in overview mode its alpha animates up to 100 of 255.
     */
    private final ColorDrawable mBackground = new ColorDrawable(Color.BLACK);
    private boolean mOverviewMode;

    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    /**
     * The most fingers seen since the last down. It chooses between one- and two-finger swipes and
     * blocks long press after multi-touch.
     */
    private int mMaxPointers;
    /**
     * The product of the scale factors since the pinch began, where 1 means no change.
     */
    private float mScale;
    /**
     * Set once a pinch action has run, and it suppresses fling and long press for the rest of that
     * gesture.
     */
    private boolean mScaled;
    /**
     * When the down landed on an icon, double tap and long press are left to the icon.
     */
    private boolean mDownOnIcon;

    public Workspace(Context context) {
        this(context, null);
    }

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBackground.setAlpha(0);
        setBackground(mBackground);
        setFromString(this, AppSettings.get().getDesktopEffect());

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!mDownOnIcon) {
                    runGesture(AppSettings.get().getGestureDoubleTap());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Only a one-finger press on empty space with no pinch opens the effect layout.
                if (!mDownOnIcon && !mScaled && mMaxPointers == 1) {
                    mLauncher.showEffectLayout(true);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Swipes that are mostly horizontal are left to paging. For example, velocities of
                // 3000 in x and -1000 in y are ignored. A negative y velocity means an upward
                // swipe.
                if (mScaled || Math.abs(velocityY) < Math.abs(velocityX)) {
                    return false;
                }
                boolean twoFingers = mMaxPointers >= 2;
                if (velocityY < 0) {
                    runGesture(twoFingers ? AppSettings.get().getGestureSwipeUp2() : AppSettings.get().getGestureSwipeUp());
                } else {
                    runGesture(twoFingers ? AppSettings.get().getGestureSwipeDown2() : AppSettings.get().getGestureSwipeDown());
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Each pinch starts from an unchanged scale.
                mScale = 1f;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factors multiply up, so three steps of 0.9 give 0.729, which passes the
                // pinch threshold of 0.75.
                mScale *= detector.getScaleFactor();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Only a clear pinch counts, so a two-finger swipe is not taken for one.
                if (mScale < 0.75f) {
                    mScaled = true;
                    runGesture(AppSettings.get().getGesturePinch());
                } else if (mScale > 1.33f) {
                    mScaled = true;
                    runGesture(AppSettings.get().getGestureUnpinch());
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLeftPage = findViewById(R.id.left_page);
        // Removing the page shifts the app pages to index 0, which getDefaultPage and isLeftPage
        // follow.
        if (mLeftPage != null && !AppSettings.get().isShowLeftPage()) {
            removeView(mLeftPage);
            mLeftPage = null;
        }
    }

    public void setup(Launcher launcher) {
        mLauncher = launcher;
    }

    public int getDefaultPage() {
        return mLeftPage != null ? 1 : 0;
    }

    public boolean isLeftPage(int page) {
        return mLeftPage != null && page == 0;
    }

    @Override
    protected void onPageChanged(int page) {
        if (mLauncher != null) {
            mLauncher.onPageChanged(page);
        }
    }

    /**
     * Replaces the app pages; the number of rows and columns comes from the desktop settings, -1
     * meaning the default grid.
     */
    public void bindApps(ArrayList<ShortcutInfo> apps, IconCache iconCache) {
        // Removes every page from getDefaultPage() onward, so only the left page, if present, is
        // kept.
        removeViews(getDefaultPage(), getChildCount() - getDefaultPage());
        int columns = AppSettings.get().getDesktopColumnCount();
        int rows = AppSettings.get().getDesktopRowCount();
        // Zero or negative values, such as -1, fall back to the 4 × 5 grid.
        if (columns <= 0) columns = DEFAULT_COLUMNS;
        if (rows <= 0) rows = DEFAULT_ROWS;

        ArrayList<View> icons = new ArrayList<>();
        // The Themes shortcut always takes the first cell, the booster the second when it is
        // allowed, and the apps follow in list order.
        ShortcutInfo themes = new ShortcutInfo(getContext().getString(R.string.launcher_themes),
                new Intent(getContext(), ThemesActivity.class));
        mThemeView = createIcon();
        mThemeView.applyFromShortcutInfo(themes, iconCache);
        icons.add(mThemeView);
        if (AppSettings.get().canAddBooster()) {
            BubbleTextView booster = createIcon();
            booster.setId(R.id.workspace_booster);
            Drawable icon = getContext().getDrawable(R.drawable.ic_booster);
            // Matches the app icon size scaled by the setting, so a 60 px icon with a 1.2 modifier
            // becomes 72 px.
            int size = (int) (getResources().getDimensionPixelSize(R.dimen.app_icon_size) * AppSettings.get().getIconSizeModifier());
            icon.setBounds(0, 0, size, size);
            booster.setCompoundDrawables(null, icon, null, null);
            booster.setText(AppSettings.get().isDesktopShowLabel() ? getContext().getString(R.string.launcher_booster) : null);
            icons.add(booster);
        }
        for (ShortcutInfo app : apps) {
            BubbleTextView icon = createIcon();
            icon.applyFromShortcutInfo(app, iconCache);
            icons.add(icon);
        }

        // Empty cells of the last page keep every row at the same height.
        while (icons.size() % (columns * rows) != 0) {
            icons.add(new Space(getContext()));
        }
        GridLayout page = null;
        for (int i = 0; i < icons.size(); i++) {
            // The cell within its page sets the position. With 4 columns, cell 6 goes to row 1,
            // column 2. Zero sizes with weight 1 make all cells share the page equally.
            int cell = i % (columns * rows);
            if (cell == 0) {
                page = new GridLayout(getContext());
                page.setColumnCount(columns);
                page.setRowCount(rows);
                int padding = getResources().getDimensionPixelSize(R.dimen.workspace_page_padding);
                page.setPadding(padding, padding, padding, padding);
                addView(page);
            }
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
                    GridLayout.spec(cell / columns, 1f), GridLayout.spec(cell % columns, 1f));
            lp.width = 0;
            lp.height = 0;
            page.addView(icons.get(i), lp);
        }
        // Keeps the current page in range when the new apps need fewer pages than before.
        if (mCurrentPage >= getPageCount()) {
            setCurrentPage(getPageCount() - 1);
        }
    }

    private BubbleTextView createIcon() {
        // Inflating against this view without attaching it gives the icon suitable layout params
        // before it is placed in a grid page.
        BubbleTextView icon = (BubbleTextView) LayoutInflater.from(getContext()).inflate(R.layout.app_icon, this, false);
        icon.setOnClickListener(mLauncher);
        return icon;
    }

    /**
     * The workspace icon of the Themes shortcut.
     */
    public View getThemeView() {
        return mThemeView;
    }

    /**
     * Dims the area behind the scaled-down pages while the effect panel shows.
     */
    public Animator getBackgroundAnimator(Launcher launcher, boolean show) {
        mOverviewMode = show;
        // Returned unstarted for the caller to run, while mOverviewMode changes at once. An alpha
        // of 100 of 255 darkens to about 39% black.
        return ObjectAnimator.ofInt(mBackground, "alpha", show ? 0 : 100, show ? 100 : 0);
    }

    public boolean isInOverviewMode() {
        return mOverviewMode;
    }

    public void exitOverviewMode(boolean animate) {
        mOverviewMode = false;
        if (animate) {
            animate().scaleX(1f).scaleY(1f).translationY(0f);
        } else {
            setScaleX(1f);
            setScaleY(1f);
            setTranslationY(0f);
        }
    }

    /**
     * Watches every touch for the gestures without taking it from the icons or the paging.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each new gesture clears the state left by the previous one.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mMaxPointers = 1;
            mScaled = false;
            mDownOnIcon = isOnIcon(ev);
        }
        // The count only grows until the next down, so lifting one finger of a two-finger swipe
        // still counts as a two-finger swipe.
        mMaxPointers = Math.max(mMaxPointers, ev.getPointerCount());
        // The left page keeps its own touches, such as the game's swipes.
        if (!isLeftPage(mCurrentPage) && !mOverviewMode) {
            mScaleDetector.onTouchEvent(ev);
            mGestureDetector.onTouchEvent(ev);
        }
        // Every event still goes to the icons and the paging, and only the superclass decides the
        // return value.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isOnIcon(MotionEvent ev) {
        // The current page index may be past the children, for example after the pages were
        // rebuilt.
        if (mCurrentPage >= getChildCount()) return false;
        View page = getChildAt(mCurrentPage);
        if (!(page instanceof ViewGroup)) return false;
        ViewGroup group = (ViewGroup) page;
        // Maps the touch into page coordinates. Pages sit side by side and are scrolled, so a
        // touch at x 100 with scroll 1080 on a page whose left is 1080 gives 100.
        int x = (int) (ev.getX() + getScrollX() - page.getLeft());
        int y = (int) (ev.getY() - page.getTop());
        Rect rect = new Rect();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.getHitRect(rect);
            // Spaces and other views in empty cells don't count, so a press there may start a
            // gesture.
            if (child instanceof BubbleTextView && rect.contains(x, y)) return true;
        }
        return false;
    }

    private void runGesture(int action) {
        // Action 0 is "no action".
        if (action == 0) return;
        // The haptic tick comes before the action runs, and only when gesture feedback is turned
        // on.
        if (AppSettings.get().isGestureFeedback()) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        LauncherAction.runAction(mLauncher, action);
    }
}
