/*
 * Builds ContentFeedAdapter inside a RecyclerView on a plain activity, lays it out at a fixed
 * 480x800 size and checks the rows it produces. The listener records its two callbacks in events,
 * so a test can check their order: onLoadFinished after showTaboola, and onItemClick from the
 * header's settings button. The pro flag passed to the constructor decides whether the trending
 * header is visible.
 */
package com.welrovan.smart.android.news.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taboola.android.TBLClassicUnit;
import com.welrovan.smart.android.news.R;

import com.welrovan.smart.android.search.SearchTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The news feed: a trending header for users without the pro app, then the Taboola unit.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentFeedAdapterTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        SearchTestSupport.resetSearchState();
    }

    /**
     * Callback names in the order they fire. JUnit builds a new test instance for each method, so
     * every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    private RecyclerView feed(boolean proInstalled) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        ContentFeedAdapter adapter = new ContentFeedAdapter(activity, proInstalled, new ContentFeedAdapter.OnIDocumentClickListener() {
            @Override
            public void onItemClick() {
                events.add("settings");
            }

            @Override
            public void onLoadFinished() {
                events.add("loaded");
            }
        });
        list.setAdapter(adapter);
        activity.setContentView(list);
        // showTaboola runs after the adapter is attached and the list is in the activity but
        // before layout, so the first laid-out rows already hold the Taboola unit and
        // onLoadFinished has fired by the time feed returns.
        adapter.showTaboola();
        layout(list);
        return list;
    }

    /**
     * Idles the main looper first so posted adapter work is done, then measures and lays out by
     * hand at exactly 480x800 so that getChildAt returns bound rows.
     */
    private static void layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void feedShowsTheTrendingHeaderAboveTheTaboolaUnit() {
        RecyclerView list = feed(false);
        assertEquals(List.of("loaded"), events);
        assertEquals(2, list.getAdapter().getItemCount());

        View header = list.getChildAt(0).findViewById(R.id.trending);
        assertEquals(View.VISIBLE, header.getVisibility());
        header.findViewById(R.id.btn_open_settings).performClick();
        assertEquals(List.of("loaded", "settings"), events);
        assertTrue(list.getChildAt(1).findViewById(R.id.taboola_view) instanceof TBLClassicUnit);

        // Loading more turns the rows into loading rows.
        ((ContentFeedAdapter) list.getAdapter()).loadMore();
        layout(list);
        assertEquals(null, list.getChildAt(0).findViewById(R.id.trending));
    }

    @Test
    public void proUsersGetNoTrendingHeader() {
        RecyclerView list = feed(true);
        // With pro installed, the header row is still the first child but its trending view is
        // GONE rather than removed.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.trending).getVisibility());
    }
}
