/*
 * Builds a vertical accordion from sections added one at a time. Each addSection inflates a parent
 * row and a child view from the layouts given to setRenderer, has the renderer fill both, and
 * appends them, so setRenderer must be called first. A tap on a parent row flips that section's
 * expanded flag, shows or hides its child, and reports the new state to the renderer.
 */
package com.welrovan.smart.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of sections. Each section is a parent row with one child view below it; tapping
 * the parent shows or hides the child.
 */
public class ExpandableLayout extends LinearLayout {

    /**
     * Binds the section data to the inflated views.
     */
    public interface Renderer<P, C> {
        void renderParent(View view, P model, boolean isExpanded, int parentPosition);

        void renderChild(View view, C model, int parentPosition);

        void updateState(int parentPosition, boolean isExpanded, View view);
    }

    public static class Section<P, C> {
        public P parent;
        public C children;
        public boolean expanded;
    }

    private int mParentLayout;
    private int mChildLayout;
    private Renderer mRenderer;
    private final List<Section> mSections = new ArrayList<>();

    public ExpandableLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public <P, C> void setRenderer(int parentLayoutRes, int childLayoutRes, Renderer<P, C> renderer) {
        mParentLayout = parentLayoutRes;
        mChildLayout = childLayoutRes;
        mRenderer = renderer;
    }

    @SuppressWarnings("unchecked")
    public <P, C> void addSection(final Section<P, C> section) {
        // The position is the section count before adding, so the first section gets 0; the click
        // handler captures it and it never changes.
        final int position = mSections.size();
        mSections.add(section);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without attaching, so both views are filled before being added in order, parent
        // above child.
        final View parentView = inflater.inflate(mParentLayout, this, false);
        final View childView = inflater.inflate(mChildLayout, this, false);
        mRenderer.renderParent(parentView, section.parent, section.expanded, position);
        mRenderer.renderChild(childView, section.children, position);
        childView.setVisibility(section.expanded ? VISIBLE : GONE);
        parentView.setOnClickListener(v -> {
            // The flag is kept on the caller's Section object, so the caller sees the new state
            // too.
            section.expanded = !section.expanded;
            childView.setVisibility(section.expanded ? VISIBLE : GONE);
            mRenderer.updateState(position, section.expanded, parentView);
        });
        addView(parentView);
        addView(childView);
    }
}
