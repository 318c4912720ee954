/*
 * Draws an icon and, while indeterminate, overlays a shine drawable as a band half the icon's
 * width. A looping linear ValueAnimator moves the band from 0 to 1 every SWEEP_DURATION
 * milliseconds. Each update stores the fraction and invalidates. draw positions the band from that
 * fraction and clips it to the icon's bounds.
 */
package com.welrovan.smart.android.blur;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Draws an icon with a shine that sweeps across it from left to right while indeterminate.
 */
public class ShineDrawable extends Drawable {
    private static final long SWEEP_DURATION = 1500;

    private final Drawable mIcon;
    private final Drawable mShine;
    /**
     * Non-null exactly while sweeping; draw uses it to decide whether to paint the shine.
     */
    private ValueAnimator mAnimator;
    private float mProgress;

    public ShineDrawable(Drawable icon, Drawable shine) {
        mIcon = icon;
        mShine = shine;
        // With a null icon the bounds stay empty until the caller sets them.
        if (icon != null) {
            setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
    }

    /**
     * Starts the repeating sweep when true, and stops it (no shine drawn) when false.
     */
    public void setIndeterminate(boolean indeterminate) {
        if (indeterminate) {
            // A repeat call while sweeping does nothing, so animators never stack.
            if (mAnimator != null) return;
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.setDuration(SWEEP_DURATION);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(animation -> {
                mProgress = (float) animation.getAnimatedValue();
                invalidateSelf();
            });
            mAnimator.start();
        } else if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
            // Redraws once after stopping so the last shine frame is erased.
            invalidateSelf();
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Only the icon follows the bounds here; the shine's bounds are recomputed on every draw.
        if (mIcon != null) mIcon.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mIcon != null) mIcon.draw(canvas);
        if (mAnimator == null || mShine == null) return;
        Rect bounds = getBounds();
        int shineWidth = bounds.width() / 2;
        // The shine starts fully left of the icon and ends fully right of it.
        int left = bounds.left - shineWidth + (int) ((bounds.width() + shineWidth) * mProgress);
        canvas.save();
        // The clip keeps the band from painting outside the icon.
        canvas.clipRect(bounds);
        mShine.setBounds(left, bounds.top, left + shineWidth, bounds.bottom);
        mShine.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return mIcon != null ? mIcon.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mIcon != null ? mIcon.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        if (mIcon != null) mIcon.setAlpha(alpha);
        if (mShine != null) mShine.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter reaches only the icon; the shine keeps its own colors.
        if (mIcon != null) mIcon.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
