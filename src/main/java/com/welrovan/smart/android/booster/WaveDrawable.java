/*
 * Draws a wrapped drawable twice: first faint over its full bounds, then at full alpha clipped
 * below a sine-shaped water line. mProgress, from 0 to 1, sets how high the line sits. It is
 * written both by level changes and by the indeterminate animator's updates, so whichever ran last
 * decides the fill. Bounds and color filter pass straight to the wrapped drawable. Alpha is stored
 * and applied on each pass.
 */
package com.welrovan.smart.android.booster;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Shows a drawable filling up from the bottom under a wavy edge: the part above the wave is drawn
 * faint. The fill follows setLevel, or the animator given to setIndeterminateAnimator while
 * indeterminate.
 */
public class WaveDrawable extends Drawable {

    /**
     * Alpha for the part above the wave, 64 of 255 or about a quarter.
     */
    private static final int FAINT_ALPHA = 0x40;
    /**
     * Number of full wavelengths across the width.
     */
    private static final int WAVE_COUNT = 2;

    private final Drawable mDrawable;
    private final Path mWavePath = new Path();
    private ValueAnimator mAnimator;
    private float mProgress = 0;
    private int mAlpha = 255;

    public WaveDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    /**
     * Cancels the previous animator, makes the new one loop, and routes its Float values into
     * mProgress. It does not start it; setIndeterminate(true) does.
     */
    public void setIndeterminateAnimator(ValueAnimator animator) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = animator;
        if (mAnimator != null) {
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setRepeatMode(ValueAnimator.RESTART);
            mAnimator.addUpdateListener(animation -> {
                mProgress = (float) animation.getAnimatedValue();
                invalidateSelf();
            });
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        // Without an animator, indeterminate mode has no effect and only levels move the fill.
        if (mAnimator == null) {
            return;
        }
        if (indeterminate) {
            mAnimator.start();
        } else {
            mAnimator.cancel();
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Levels run from 0 to 10000, so level 5000 fills half the height.
        mProgress = level / 10000f;
        invalidateSelf();
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mDrawable.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The faint pass also scales by the drawable's own alpha: with mAlpha 128 it is 64 * 128 /
        // 255 = 32.
        mDrawable.setAlpha(FAINT_ALPHA * mAlpha / 255);
        mDrawable.draw(canvas);

        float width = bounds.width();
        // The wave height is a twentieth of the bounds: 10 px for a 200 px tall drawable.
        float amplitude = bounds.height() / 20f;
        // Progress 0.5 on bounds 0..200 puts the water line at 100.
        float waterLine = bounds.bottom - bounds.height() * mProgress;
        // The wave moves sideways as the fill rises.
        float shift = mProgress * width * WAVE_COUNT;
        float waveLength = width / WAVE_COUNT;
        mWavePath.reset();
        mWavePath.moveTo(bounds.left, bounds.bottom);
        // The wave is sampled every 4 px as straight segments.
        for (float x = 0; x <= width; x += 4) {
            float y = (float) (waterLine + amplitude * Math.sin(2 * Math.PI * (x + shift) / waveLength));
            mWavePath.lineTo(bounds.left + x, y);
        }
        // Closing through both bottom corners makes the clip the region under the wave.
        mWavePath.lineTo(bounds.right, bounds.bottom);
        mWavePath.close();

        // Saving and restoring to the count removes the clip so later drawing is unaffected.
        int save = canvas.save();
        canvas.clipPath(mWavePath);
        // Alpha is reset to full for the clipped pass and stays at mAlpha after draw returns.
        mDrawable.setAlpha(mAlpha);
        mDrawable.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mDrawable.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
