/*
 * Draws an ImageButton on an oval ShapeDrawable background whose fill colour can change at run
 * time, while the icon stays the button's own image.
 */
package com.welrovan.smart.android.news;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round button filled with one colour, its icon given by android:src.
 */
public class FloatingActionButton extends ImageButton {
    private final ShapeDrawable mCircle = new ShapeDrawable(new OvalShape());

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default fill until setColor is called. The same drawable stays the background, so only
        // its paint changes.
        mCircle.getPaint().setColor(0xFF303F9F);
        setBackground(mCircle);
    }

    /**
     * Takes an ARGB int; invalidate redraws the oval in the new colour.
     */
    public void setColor(int color) {
        mCircle.getPaint().setColor(color);
        invalidate();
    }
}
