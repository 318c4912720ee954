/*
 * Sweeps a light band across the text by setting a horizontal gradient as the paint's shader and
 * moving it with a looping animator. onSizeChanged builds the gradient from the current text
 * color, start runs a two-second repeating animator whose updates store an offset and redraw, and
 * onDraw turns that offset into the gradient's local matrix before TextView draws. stop cancels
 * the animator and takes the shader off the paint, so the text returns to its plain color.
 */
package com.welrovan.smart.android.screenlock.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * The "slide to unlock" text: a light band sweeps over the text from left to right while started.
 */
public class ShimmerTextView extends TextView {

    private LinearGradient mGradient;
    private final Matrix mMatrix = new Matrix();
    private ValueAnimator mAnimator;
    private float mTranslate;
    private boolean mShimmering = false;

    public ShimmerTextView(Context context) {
        super(context);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int color = getCurrentTextColor();
        // Keeps the RGB of the text color and sets alpha to 0x80, about half opacity; white
        // 0xFFFFFFFF becomes 0x80FFFFFF.
        int dim = (color & 0x00FFFFFF) | 0x80000000;
        // The band is a third of the view wide; outside it the text is drawn half transparent.
        mGradient = new LinearGradient(-w / 3f, 0, 0, 0, new int[]{dim, color, dim}, new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
    }

    public void start() {
        mShimmering = true;
        // A second start would otherwise leave two animators both writing mTranslate.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0, 1);
        mAnimator.setDuration(2000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            // The offset runs from 0 to 4/3 of the width, so the band goes from fully left of the
            // text to fully right of it; with a width of 300 it moves from -100..0 to 300..400.
            mTranslate = (float) animation.getAnimatedValue() * getWidth() * 4 / 3f;
            invalidate();
        });
        mAnimator.start();
    }

    public void stop() {
        mShimmering = false;
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // onDraw only ever sets the shader, so without this the gradient would stay frozen at its
        // last offset.
        getPaint().setShader(null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first size change there is no gradient and the text draws normally.
        if (mShimmering && mGradient != null) {
            mMatrix.setTranslate(mTranslate, 0);
            mGradient.setLocalMatrix(mMatrix);
            getPaint().setShader(mGradient);
        }
        super.onDraw(canvas);
    }
}
