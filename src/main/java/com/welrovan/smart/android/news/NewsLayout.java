package com.welrovan.smart.android.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taboola.android.TBLPublisherInfo;
import com.taboola.android.Taboola;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.news.adapter.ContentFeedAdapter;
import com.welrovan.smart.android.settings.ui.SettingsActivity;

/**
 * The news feed page, above the game on the launcher's left page: the trending header and the
 * Taboola unit. Its Taboola content needs the SDK initialised once per process.
 */
public class NewsLayout extends RecyclerView {
    private static final String TABOOLA_PUBLISHER = "YOUR_TABOOLA_PUBLISHER_ID";

    public NewsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void initTaboola() {
        Taboola.init(new TBLPublisherInfo(TABOOLA_PUBLISHER));
    }

    /**
     * Shows the feed with its header. The header's settings button opens the search settings,
     * where its trending searches belong.
     */
    public void create(final Activity activity) {
        setLayoutManager(new LinearLayoutManager(activity));
        setNestedScrollingEnabled(false);
        ContentFeedAdapter adapter = new ContentFeedAdapter(activity, LauncherApplication.isProInstalled,
                new ContentFeedAdapter.OnIDocumentClickListener() {
                    @Override
                    public void onItemClick() {
                        Utilities.startActivitySafely(activity, new Intent(activity, SettingsActivity.class)
                                .putExtra(SettingsActivity.EXTRA_ID, com.welrovan.smart.android.R.id.lin_search));
                    }

                    @Override
                    public void onLoadFinished() {
                        getAdapter().notifyDataSetChanged();
                    }
                });
        setAdapter(adapter);
        adapter.showTaboola();
    }
}
