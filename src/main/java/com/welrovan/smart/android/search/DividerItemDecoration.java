/*
 * Reserves the divider's intrinsic height below each item in getItemOffsets and paints the divider
 * into that space in onDraw, spanning the list's width inside its padding. When no drawable is
 * given and the theme has none, both methods leave the list untouched.
 */
package com.welrovan.smart.android.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A line under every row but the last of a vertical list. A null divider takes the theme's
 * android:listDivider.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;

    public DividerItemDecoration(Context context, Drawable divider) {
        if (divider == null) {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            divider = a.getDrawable(0);
            a.recycle();
        }
        mDivider = divider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // Goes by attached children, so the bottom-most child on screen gets no line.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Bottom margin and translation are added so the line stays under its row while the
            // row is moved by an animation; translation is a float and is rounded to whole pixels.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // Offsets are asked per item, so this space is reserved under every row.
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }
}
