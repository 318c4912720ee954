package com.welrovan.smart.android.news;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Header of the news feed: the trending search tags with a settings button beside them.
 */
public class TrendingLayout extends FrameLayout {
    private SearchTrendingLayout mTrends;

    public TrendingLayout(Context context) {
        this(context, null);
    }

    public TrendingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrendingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_layout_trending, this);
        mTrends = findViewById(R.id.trending_tags);
    }

    public void create(Activity activity, boolean show) {
        mTrends.create(activity);
        setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Shows the header and refreshes its tags, or hides it.
     */
    public void update(boolean visibility) {
        setVisibility(visibility ? VISIBLE : GONE);
        if (visibility) {
            mTrends.update(true);
        }
    }
}
