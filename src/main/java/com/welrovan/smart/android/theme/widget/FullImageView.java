/*
 * onMeasure derives one side from the other through ratio, which is height divided by width;
 * updateRatio stores a new ratio and asks for a new measure pass.
 */
package com.welrovan.smart.android.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Screenshot view that keeps the height / width ratio of the theme's screens, as large as fits
 * the space its parent gives.
 */
public class FullImageView extends ImageView {

    private double ratio = 1.6388;

    public FullImageView(Context context) {
        super(context);
    }

    public FullImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void updateRatio(double ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        boolean heightBound = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED;
        boolean widthBound = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        // Width leads when it is bounded and the derived height fits: width 500, height limit 1000
        // and ratio 1.6388 give height 819; with a limit of 600 height leads and width becomes 600
        // / 1.6388 = 366.
        if (widthBound && (!heightBound || width * ratio <= height)) {
            height = (int) (width * ratio);
        } else if (heightBound) {
            width = (int) (height / ratio);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // With an EXACTLY spec resolveSize returns the spec size, so the ratio holds only where
        // the parent leaves room.
        setMeasuredDimension(View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
    }
}
