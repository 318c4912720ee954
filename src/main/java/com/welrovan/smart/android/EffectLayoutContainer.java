/*
 * Shows a strip of transition-effect thumbnails for a paged view and previews the chosen effect on
 * it. `initEffect` must run first: it stores the paged view that every other method uses and adds
 * one tagged thumbnail per effect name. Tapping a thumbnail applies and saves the effect,
 * refreshes the highlight, then posts a runnable that flips pages to preview it.
 * `showEffectLayout` animates the panel in or out while shrinking or restoring the paged view, and
 * the show path also scrolls the strip to the current effect and starts the preview. The fields
 * `offset`, `animCount`, `animator` and the handler are shared by the click handler, the preview
 * runnable and both show and hide paths.
 */
package com.welrovan.smart.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrovan.smart.android.diy.Tool;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.ThemeSettings;

public class EffectLayoutContainer extends FrameLayout {
    private PagedView pagedView;
    AnimatorSet animator;
    /**
     * Preview direction, always +1 or -1. Each preview step flips it, so after the two steps it is
     * back at its starting value.
     */
    private int offset = 1;
    /**
     * Preview steps taken since the last click or show. Resetting it to zero allows two more
     * steps.
     */
    private int animCount = 0;
    // Previews the selected effect by flipping pages back and forth twice
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            animCount++;
            int currentPage = pagedView.getCurrentPage();
            if (pagedView instanceof Workspace) {
                if (offset > 0) {
                    pagedView.scrollRight();
                } else {
                    pagedView.scrollLeft();
                }
            } else {
                int index = currentPage + offset;
                pagedView.snapToPage(index);
            }
            offset *= -1;
            if (animCount >= 2) {
                return;
            }
            mHandler.postDelayed(mRunnable, 1050);
        }
    };
    /**
     * Bound to the main looper, so the preview runs on the UI thread, where it may touch views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = v.getTag().toString();
            if (tag != null) {
                // Drops any pending preview so two previews don't interleave and push the same
                // direction counters.
                mHandler.removeCallbacks(mRunnable);
                PagedView.setFromString(EffectLayoutContainer.this.pagedView, tag);
                if (pagedView instanceof Workspace) {
                    AppSettings.get().setDesktopEffect(tag);
                } else {
                    AppSettings.get().setPagerScreenTransition(tag);
                }
                onEffectSelected();

                animCount = 0;
                int currentPage = pagedView.getCurrentPage();
                // Points the preview away from the edge. With 5 pages and page 4 current, offset
                // becomes -1, so the preview visits 3 and returns to 4. On pages 2 to 3 the
                // previous offset is kept.
                if (currentPage >= (pagedView.getPageCount() - 1)) {
                    offset = -1;
                } else if (currentPage <= 1) {
                    offset = 1;
                }
                mHandler.postDelayed(mRunnable, 300);
            }
        }
    };

    public EffectLayoutContainer(Context context) {
        super(context);
    }

    public EffectLayoutContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectLayoutContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EffectLayoutContainer(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * `transition_effect_values` and `transition_effect_drawables` are read in parallel by index.
     * If a drawable is missing at an index, `ef_none` is shown instead.
     */
    void initEffect(PagedView pagedView) {
        this.pagedView = pagedView;
        String transitions[] = getResources().getStringArray(R.array.transition_effect_values);
        TypedArray array = getResources().obtainTypedArray(R.array.transition_effect_drawables);
        LinearLayout effectGroup = findViewById(R.id.lin_effect);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int selectColor = ThemeSettings.get().effectSelectColor();
        for (int i = 0; i < transitions.length; i++) {
            String transition = transitions[i];
            ImageView image = (ImageView) inflater.inflate(R.layout.item_effect_image, effectGroup, false);
            image.setTag(transition);
            int resId = array.getResourceId(i, R.drawable.ef_none);
            if (transition.equals(this.pagedView.getEffectName())) {
                // SRC_ATOP tints only the image's opaque pixels with the theme colour, which marks
                // the active effect.
                image.setColorFilter(selectColor, PorterDuff.Mode.SRC_ATOP);
                image.setSelected(true);
            } else {
                image.setBackgroundColor(Color.TRANSPARENT);
                image.setSelected(false);
                image.clearColorFilter();
            }
            image.setImageResource(resId);
            effectGroup.addView(image);
            image.setOnClickListener(itemClick);
        }
        // Called only after the loop, because every `getResourceId` call needs the TypedArray.
        array.recycle();
    }

    public void showEffectLayout(final Launcher launcher, boolean isShow) {
        if (!isShow) {
            mHandler.removeCallbacks(mRunnable);
            // The pending preview is removed before this early return, so hiding an already hidden
            // panel still stops it.
            if (getVisibility() != VISIBLE) return;
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(pagedView, "scaleX", 0.8f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(pagedView, "scaleY", 0.8f, 1f);
            ObjectAnimator translationY = LauncherAnimUtils.ofFloat(pagedView, "translationY", 0);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
            AnimatorSet animSet = LauncherAnimUtils.createAnimatorSet();
            animSet.setDuration(300);
            if (this.pagedView instanceof Workspace) {
                animSet.playTogether(scaleX, scaleY, translationY, alpha, ((Workspace) pagedView).getBackgroundAnimator(launcher, isShow));
            } else {
                animSet.playTogether(scaleX, scaleY, translationY, alpha);
            }

            // Once the fade ends, the panel is removed from layout and the paged view's alpha is
            // restored. A Workspace also leaves overview mode only at this point.
            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(GONE);
                    pagedView.setAlpha(1f);
                    if (pagedView instanceof Workspace) {
                        ((Workspace) pagedView).exitOverviewMode(false);
                    }
                }
            });
            animator = animSet;
            animSet.start();
        } else {
            // A running hide animation is cancelled before the panel shows, so its end callback
            // runs now and can't hide the panel again.
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            setVisibility(VISIBLE);
            // Converts 40 dp to pixels. The paged view moves up by that amount while it shrinks to
            // 80%, which makes room for the panel.
            int y = Tool.dp2px(40, getContext());
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(pagedView, "scaleX", 1f, 0.8f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(pagedView, "scaleY", 1f, 0.8f);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(pagedView, "translationY", 0, -y);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
            AnimatorSet animSet = LauncherAnimUtils.createAnimatorSet();
            animSet.setDuration(300);
            if (this.pagedView instanceof Workspace) {
                animSet.playTogether(scaleX, scaleY, translationY, alpha, ((Workspace) pagedView).getBackgroundAnimator(launcher, isShow));
            } else {
                animSet.playTogether(scaleX, scaleY, translationY, alpha);
            }

            animator = animSet;
            animSet.start();

            animCount = 0;
            String selectEffectName = pagedView.getEffectName();
            String[] effectValues = getResources().getStringArray(R.array.transition_effect_values);
            // If the current effect name is not in the list, `index` ends at the list length.
            int index = 0;
            for (String v : effectValues) {
                if (selectEffectName.equals(v)) {
                    break;
                }
                index++;
            }

            final HorizontalScrollView scr = findViewById(R.id.effect_scroll);

            final int scrollIndex = index;
            // Posted so it runs after layout, when the thumbnails have their widths. Every
            // thumbnail is taken to be as wide as the first one. Example: index 3 with 120 px
            // items scrolls to x = 360.
            scr.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout groupLayout = findViewById(R.id.lin_effect);
                    View childAt = groupLayout.getChildAt(0);
                    int width = childAt.getWidth();
                    scr.scrollTo(scrollIndex * width, 0);
                }
            });

            int currentPage = pagedView.getCurrentPage();
            if (currentPage >= (pagedView.getPageCount() - 1)) {
                offset = -1;
            } else if (currentPage <= 1) {
                offset = 1;
            }
            // The first preview step starts 1050 ms after the 300 ms show animation begins, so the
            // animation has finished by then.
            mHandler.postDelayed(mRunnable, 1050);
        }
    }

    private void onEffectSelected() {
        LinearLayout effectGroup = findViewById(R.id.lin_effect);
        String transitions[] = getResources().getStringArray(R.array.transition_effect_values);
        int selectColor = ThemeSettings.get().effectSelectColor();
        int childCount = effectGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // The modulo wraps child positions back over the name list. With 10 names, child 12
            // reads name 2.
            String transition = transitions[i % transitions.length];
            ImageView image = (ImageView) effectGroup.getChildAt(i);
            if (transition.equals(this.pagedView.getEffectName())) {
                image.setSelected(true);
                image.setColorFilter(selectColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                image.setSelected(false);
                image.setBackgroundColor(Color.TRANSPARENT);
                image.clearColorFilter();
            }
        }
    }
}
