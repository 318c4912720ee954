/*
 * onMeasure sorts the visible children into mLines and mOverflow, and onLayout only places what
 * those lists hold, so placement follows the last measure pass. specifyLines and
 * relayoutToCompressAndAlign store their setting and call requestLayout so both passes run again.
 * Every width and height used here includes margins, which relies on each child having
 * MarginLayoutParams, as the layout-params overrides ensure.
 */
package com.welrovan.smart.android.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right, wrapping to a new line when a row is full.
 * specifyLines() caps the number of lines; children that do not fit are not shown.
 * relayoutToCompressAndAlign() lets a later, narrower child fill the gap at the end of a line
 * and centres every line.
 */
public class FlowLayout extends ViewGroup {
    /**
     * No limit by default; 0 or less runs no line pass, so every visible child ends in mOverflow.
     */
    private int mMaxLines = Integer.MAX_VALUE;
    /**
     * Nothing in this class sets it back to false.
     */
    private boolean mCompressAndAlign = false;
    /**
     * Children of each line, in the order they are placed, as measured by onMeasure.
     */
    private final List<List<View>> mLines = new ArrayList<>();
    /**
     * Children left over once the last allowed line is full.
     */
    private final List<View> mOverflow = new ArrayList<>();
    /**
     * Gap between lines: 6 dp rounded to pixels, e.g. 12 px at density 2.0.
     */
    private final int mLineSpacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLineSpacing = Math.round(6 * getResources().getDisplayMetrics().density);
    }

    public void specifyLines(int lines) {
        mMaxLines = lines;
        requestLayout();
    }

    public void relayoutToCompressAndAlign() {
        mCompressAndAlign = true;
        requestLayout();
    }

    private int widthWithMargins(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private int heightWithMargins(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Room inside the padding; with no width limit every child fits on one line.
        int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        List<View> pending = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // GONE children are in neither mLines nor mOverflow, so onLayout never positions them.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            pending.add(child);
        }

        mLines.clear();
        int maxLineWidth = 0;
        int height = 0;
        // Each pass builds one line from the pending children in their order, until none are left
        // or mMaxLines lines exist.
        while (!pending.isEmpty() && mLines.size() < mMaxLines) {
            List<View> line = new ArrayList<>();
            int lineWidth = 0;
            int lineHeight = 0;
            for (int i = 0; i < pending.size(); i++) {
                View child = pending.get(i);
                int childWidth = widthWithMargins(child);
                // A child wider than the room still starts a line of its own. In compress mode the
                // scan goes past a child that does not fit: with room 100 and widths 60, 50, 30
                // the first line takes 60 and 30 and the 50 moves down, where plain flow gives 60,
                // then 50 and 30.
                if (line.isEmpty() || lineWidth + childWidth <= available) {
                    line.add(child);
                    // i-- keeps the index on the child that follows the removed one.
                    pending.remove(i--);
                    lineWidth += childWidth;
                    lineHeight = Math.max(lineHeight, heightWithMargins(child));
                } else if (!mCompressAndAlign) {
                    // Plain flow: the first child that does not fit starts the next line.
                    break;
                }
            }
            mLines.add(line);
            maxLineWidth = Math.max(maxLineWidth, lineWidth);
            // Spacing is counted between lines only, not above the first.
            height += lineHeight + (mLines.size() > 1 ? mLineSpacing : 0);
        }
        mOverflow.clear();
        mOverflow.addAll(pending);

        // EXACTLY keeps the given width; AT_MOST caps the widest line plus padding at the limit;
        // UNSPECIFIED takes the widest line plus padding.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(maxLineWidth + getPaddingLeft() + getPaddingRight(),
                widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        for (List<View> line : mLines) {
            int lineWidth = 0;
            int lineHeight = 0;
            for (View child : line) {
                lineWidth += widthWithMargins(child);
                lineHeight = Math.max(lineHeight, heightWithMargins(child));
            }
            // Centring: room 300 and a line of 200 gives a 50 px offset; a line wider than the
            // room starts at the padding.
            int left = getPaddingLeft() + (mCompressAndAlign ? Math.max(0, (available - lineWidth) / 2) : 0);
            for (View child : line) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int childLeft = left + lp.leftMargin;
                int childTop = top + lp.topMargin;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                left += widthWithMargins(child);
            }
            top += lineHeight + mLineSpacing;
        }
        // Children beyond the last line get no room.
        for (View child : mOverflow) {
            child.layout(0, 0, 0, 0);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Keeps the MarginLayoutParams casts valid; other params are passed to
        // generateLayoutParams(ViewGroup.LayoutParams) instead.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only reached for params that are not MarginLayoutParams, so the margins start at zero.
        return new MarginLayoutParams(p);
    }
}
