/*
 * Drives a RecyclerView feed of at most two rows: an optional header row that holds a
 * TrendingLayout, and a row that holds a Taboola classic unit. A loading row, and an empty row
 * with a reload button, are the other view types. Three flags decide the rows: showHeader adds a
 * row, loading turns every row into a loading row, and proInstalled decides what the header's
 * trending content shows. showTaboola leaves the loading state and tells the listener, while
 * loadMore goes back to it. The most recently created unit is kept so enableWidgetScrolling can
 * change its scrolling after creation.
 */
package com.welrovan.smart.android.news.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.news.FullNewsActivity;
import com.welrovan.smart.android.news.R;
import com.welrovan.smart.android.news.TrendingLayout;
import com.taboola.android.TBLClassicUnit;
import com.taboola.android.Taboola;
import com.taboola.android.listeners.TBLClassicListener;
import com.taboola.android.utils.TBLSdkDetailsHelper;

import java.util.Date;
import java.util.HashMap;

public class ContentFeedAdapter extends RecyclerView.Adapter<ContentFeedAdapter.BaseHolder> {

    static class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }
    }

    static class EmptyHolder extends BaseHolder {
        public EmptyHolder(View itemView, ContentFeedAdapter adapter) {
            super(itemView);
            ImageButton btn = itemView.findViewById(R.id.btn_reload);
            // The reload button only re-notifies the adapter, so the rows are rebuilt from the
            // same flags and nothing is refetched unless a new Taboola holder gets created.
            btn.setColorFilter(0xFF696969, android.graphics.PorterDuff.Mode.SRC_ATOP);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.reload();
                }
            });
        }
    }

    static class HeaderHolder extends BaseHolder {

        private final TrendingLayout mLayout;

        /**
         * show comes from !proInstalled when the row is created; bind passes the current value
         * again, so a later setProInstalled reaches an existing header on its next bind.
         */
        public HeaderHolder(View itemView, boolean show, OnIDocumentClickListener listener) {
            super(itemView);
            mLayout = itemView.findViewById(R.id.trending);
            mLayout.findViewById(R.id.btn_open_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener may be null here, in which case the settings button does
                    // nothing.
                    if (listener != null) {
                        listener.onItemClick();
                    }
                }
            });
            // The cast relies on the item view's context being an Activity; rows are inflated with
            // an inflater built from the Activity given to the adapter.
            mLayout.create((Activity)itemView.getContext(), show);
        }

        public void bind(boolean visibility) {
            mLayout.update(visibility);
        }
    }

    static class TaboolaHolder extends BaseHolder {

        private final TBLClassicUnit mTaboolaWidget;

        public TaboolaHolder(View itemView, ContentFeedAdapter adapter) {
            super(itemView);
            mTaboolaWidget = itemView.findViewById(R.id.taboola_view);
            String url = "https://play.google.com/store/apps/details?id=com.welrovan.smart.android";

            // Registers the unit on a classic page with a placement name, mode and the number 2,
            // and passes the adapter's listener so item clicks reach tblClassicListener.
            Taboola.getClassicPage(url, "category")
                    .addUnitToPage(mTaboolaWidget, "App Below Main Column Thumbnails", "thumbnails-a", 2, adapter.tblClassicListener);
            // Fixed height of twice the display height, for example 2 × 2000 px = 4000 px; since
            // auto-resize is turned off below, the unit keeps this height.
            int minH = TBLSdkDetailsHelper.getDisplayHeight(itemView.getContext()) * 2;
            mTaboolaWidget.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, minH));
            mTaboolaWidget.setProgressBarEnabled(true);
            mTaboolaWidget.setProgressBarDuration(1);
            mTaboolaWidget.setProgressBarColor(0xFFDE454E);
            mTaboolaWidget.setAutoResizeHeight(false);
            // Scroll settings are copied only at creation; later changes reach just the unit
            // stored in mGlobalTaboolaView.
            mTaboolaWidget.setInterceptScroll(adapter.mEnableWidgetScroll);
            mTaboolaWidget.setScrollEnabled(adapter.mEnableWidgetScroll);
            HashMap<String, String> extraProperties = new HashMap<>();
            extraProperties.put("useOnlineTemplate", "true");
            mTaboolaWidget.setUnitExtraProperties(extraProperties);
            // Fetching starts in the constructor, so each newly created TaboolaHolder requests
            // content again.
            mTaboolaWidget.fetchContent();
        }
    }

    private final TBLClassicListener tblClassicListener;
    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder; any other id
     * falls back to the empty row.
     */
    private static int TYPE_HEADER = 1, TYPE_LOADING = 4, TYPE_TABOOLA = 6;

    private boolean proInstalled = false;
    private boolean loading = false;
    private String categories = "";
    private boolean showHeader = false;

    /**
     * Unit of the most recently created Taboola row; it is replaced each time onCreateViewHolder
     * builds a TaboolaHolder.
     */
    private TBLClassicUnit mGlobalTaboolaView;
    private Activity context;
    private long lastNewsFeedTime = 0;
    private boolean isProInstalled;
    private final LayoutInflater mInflater;

    public interface OnIDocumentClickListener {
        void onItemClick();

        void onLoadFinished();
    }

    private OnIDocumentClickListener mClickListener;

    /**
     * Stores the flag for future Taboola rows and applies it to the current unit; the progress bar
     * is shown only when enabling.
     */
    public void enableWidgetScrolling(boolean enable) {
        mEnableWidgetScroll = enable;
        if (mGlobalTaboolaView != null) {
            if (enable)
                mGlobalTaboolaView.showProgressBar();
            mGlobalTaboolaView.setInterceptScroll(mEnableWidgetScroll);
            mGlobalTaboolaView.setScrollEnabled(mEnableWidgetScroll);
        }
    }

    private boolean mEnableWidgetScroll;

    /**
     * Sends no change notification itself. mClickListener must be non-null here, because unlike in
     * HeaderHolder it is not checked.
     */
    public void showTaboola() {
        this.showHeader = true;
        this.loading = false;
        mClickListener.onLoadFinished();
    }

    public ContentFeedAdapter(Activity context, boolean isProInstalled, OnIDocumentClickListener listener) {
        this.context = context;
        this.proInstalled = isProInstalled;
        mInflater = LayoutInflater.from(context);
        this.mClickListener = listener;
        // The click handler opens organic items in FullNewsActivity and returns true only for
        // non-organic items, leaving those to the SDK's default handling.
        this.tblClassicListener = new TBLClassicListener() {
            @Override
            public void onTaboolaWidgetOnTop() {
                super.onTaboolaWidgetOnTop();
            }

            @Override
            public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean isOrganic, String customData) {
                if (isOrganic)
                    FullNewsActivity.openTaboola(context, clickUrl);
                return !isOrganic;
            }
        };

    }

    public void reload() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind(!proInstalled);
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View v = mInflater.inflate(R.layout.holder_content_header, parent, false);
            return new HeaderHolder(v, !proInstalled, mClickListener);
        } else if (viewType == TYPE_LOADING) {
            View v = mInflater.inflate(R.layout.holder_content_loading, parent, false);
            return new BaseHolder(v);
        } else if (viewType == TYPE_TABOOLA) {
            View v = mInflater.inflate(R.layout.holder_content_taboola, parent, false);
            TaboolaHolder holder = new TaboolaHolder(v, this);
            // removeOnScrollListener has an empty body, so this call has no effect.
            removeOnScrollListener();
            mGlobalTaboolaView = holder.mTaboolaWidget;
            return holder;
        }
        // Fallback for any view type not matched above.
        View v = mInflater.inflate(R.layout.holder_content_empty, parent, false);
        return new EmptyHolder(v, this);
    }

    public void removeOnScrollListener() {

    }

    /**
     * time_msec is taken in seconds and multiplied by 1000; for example, a time 120 seconds before
     * now yields a minute-resolution string such as "2 minutes ago" in an English locale.
     */
    public static String getTimeAgo(long time_msec) {
        CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(time_msec * 1000L, new Date().getTime(), DateUtils.MINUTE_IN_MILLIS);
        if (timeAgo == null) {
            return "";
        }
        return timeAgo.toString();
    }

    @Override
    public int getItemCount() {
        // One row, or two when showHeader is set: header at position 0 and Taboola at 1; with
        // loading set, both positions are loading rows.
        int count = 1;
        if (showHeader) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The loading check comes first, so it overrides the header and Taboola types at every
        // position.
        if (loading) {
            return TYPE_LOADING;
        }
        if (position == 0 && showHeader) {
            return TYPE_HEADER;
        }
        return TYPE_TABOOLA;
    }

    public long getTime() {
        return lastNewsFeedTime;
    }

    /**
     * Sends no notification; an existing header sees the new value only when it is bound again.
     */
    public void setProInstalled(boolean installed) {
        this.proInstalled = installed;
    }

    public boolean isEnableWidgetScroll() {
        return mEnableWidgetScroll;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Every row becomes a loading row until showTaboola clears the flag.
     */
    public void loadMore() {
        this.loading = true;
        notifyDataSetChanged();
    }
}
