/*
 * Shows a strip of coloured, clickable keyword chips fetched from a trends source and cached in
 * memory. A host calls create first, which hides the view and binds the FlowLayout, then calls
 * update whenever chips should appear. update either reuses a non-empty list loaded within the
 * last five minutes or asks TrendsApiFactory for new titles; both paths end in setupUiTrends.
 * setupUiTrends rebuilds the chips, or hides the strip when the list is empty. Tapping a chip
 * sends its keyword to BrowserActivity.openKeyword when the network is available.
 */
package com.welrovan.smart.android.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrovan.smart.android.news.api.MobiTechInterface;
import com.welrovan.smart.android.news.trends.TrendsApiFactory;
import com.welrovan.smart.android.news.trends.TrendsCallback;
import com.welrovan.smart.android.theme.BrowserActivity;
import com.welrovan.smart.android.theme.widget.FlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SearchTrendingLayout extends FrameLayout {

    private FlowLayout mFlowLayout;
    /**
     * One live list shared by update, the load callback and getTrendsSearch, which hands out this
     * same instance rather than a copy.
     */
    private final List<String> trendingList = new ArrayList<>();
    /**
     * Wall-clock time in milliseconds of the last load that brought titles; it starts at 0, and
     * the empty-list check in update keeps that start value from ever allowing reuse.
     */
    private long time = 0;

    /**
     * Chip palette, walked in order from a random starting index.
     */
    private static final int[] colors = {0xFFEC4800, 0xFFFEA10D, 0xFF4E9AE6, 0xFFEA5050, 0xFF2AC2B0,
            0xFF01B723, 0xFF7C59C9, 0xFFF2579F};

    /**
     * Each chip's tag holds its keyword, so views without a tag are ignored; the cast requires the
     * hosting context to be an Activity.
     */
    private final View.OnClickListener mTrendsClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) return;

            if (!MobiTechInterface.isNetworkAvailable(getContext())) return;

            BrowserActivity.openKeyword((Activity) getContext(), (String) v.getTag());
        }
    };

    public SearchTrendingLayout(Context context) {
        this(context, null);
    }

    public SearchTrendingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchTrendingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SearchTrendingLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.include_layout_search_trending, this);
    }

    /**
     * Must run before update, because setupUiTrends uses mFlowLayout as soon as the list has
     * entries.
     */
    public void create(Activity activity) {
        setVisibility(GONE);
        mFlowLayout = findViewById(R.id.flow_tag_layout);
    }

    /**
     * Reuse is decided by elapsed time: with a load at time t, a call at t + 299,999 ms redraws
     * the cached list, while t + 300,000 ms fetches again.
     */
    public void update(boolean forceUpdate) {
        Log.e("TAG", "Update Trends :"+ trendingList.size());
        // Reuse cached trends for five minutes
        if (System.currentTimeMillis() - time < 5 * 60 * 1000 && trendingList.size() > 0) {
            setupUiTrends();
            return;
        }
        TrendsApiFactory.INSTANCE.loadTrends(getContext(), new TrendsCallback() {
            @Override
            public void onSuccess(List<String> titles) {
                // A null or empty result keeps the previous list and timestamp, so older trends
                // stay on screen and the next update tries again.
                if (titles != null && titles.size() > 0) {
                    trendingList.clear();
                    // Shuffles the received list in place before copying it, so chip order changes
                    // with each fetch.
                    Collections.shuffle(titles);
                    trendingList.addAll(titles);
                    time = System.currentTimeMillis();
                }
                Log.e("TAG", "Trends :"+ trendingList.size());
                setupUiTrends();
            }

            @Override
            public void onError(String error) {
                // On error the cached list is redrawn, or the strip is hidden if nothing was ever
                // loaded.
                setupUiTrends();
            }

        });
    }

    private void setupUiTrends() {
        if (trendingList.size() == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        mFlowLayout.removeAllViews();
        int count;
        int size = colors.length;
        Random rand = new Random();
        // Random start offset into the palette: with 8 colours and a start of 6, chips get colours
        // 6, 7, 0, 1 and so on through the modulo.
        count = rand.nextInt(size);
        for (String data: trendingList) {
            addTagTrend(data, colors[count % size]);
            count++;
        }
        mFlowLayout.specifyLines(2);
        mFlowLayout.relayoutToCompressAndAlign();
    }

    /**
     * Multiplies by screen density and adds 0.5 before truncating, to round to the nearest pixel;
     * for example, 30 dp at density 2.75 gives 82.5 + 0.5 = 83 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Each chip is 30 dp tall with 5 dp side margins, 8 dp side padding and single-line white 14
     * sp text; its tag is the keyword that mTrendsClick reads.
     */
    private void addTagTrend(String keyWord, int color) {
        int height = dip2px(getContext(), 30);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, height);
        int margin = dip2px(getContext(), 5);
        int padding = dip2px(getContext(), 8);
        params.setMargins(margin, 0, margin, 0);
        TextView name = new TextView(getContext());
        name.setPadding(padding, 0, padding, 0);
        name.setTextColor(Color.WHITE);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        name.setText(keyWord);
        name.setGravity(Gravity.CENTER_VERTICAL);
        name.setLines(1);
        name.setTag(keyWord);
        name.setBackground(generateBackgroundWithShadow(getContext(), color, 8));
        mFlowLayout.addView(name, params);
        name.setOnClickListener(mTrendsClick);
    }

    /**
     * All eight radius values (an x and a y for each of the four corners) equal cornerRadius
     * converted to pixels, giving evenly rounded corners on a fill of the given colour, wrapped in
     * a one-layer LayerDrawable.
     */
    public static Drawable generateBackgroundWithShadow(Context context, int color, int cornerRadius) {
        float cornerRadiusPx = dip2px(context, cornerRadius);
        float[] outerR = new float[]{cornerRadiusPx, cornerRadiusPx, cornerRadiusPx, cornerRadiusPx, cornerRadiusPx,
                cornerRadiusPx, cornerRadiusPx, cornerRadiusPx};

        Paint backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setShadowLayer(cornerRadiusPx, 0, 0, 0);

        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.setShape(new RoundRectShape(outerR, null, null));

        return new LayerDrawable(new Drawable[]{shapeDrawable});
    }

    public List<String> getTrendsSearch() {
        return trendingList;
    }
}
