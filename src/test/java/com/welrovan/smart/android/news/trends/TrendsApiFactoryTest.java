/*
 * Drives TrendsApiFactory.INSTANCE through loadTrends and loadCountry, with state seeded in two
 * preference files: countryCode in GameZop, and the cached feed with its last_request time in
 * Trends. Results arrive on a callback that appends the titles, or an "error: " line, to answers,
 * and loadTrends waits until that list is non-empty. The cases cover a cache 11 hours old being
 * served, one 13 hours old being refetched and failing, a missing country, and no network.
 */
package com.welrovan.smart.android.news.trends;

import static com.welrovan.smart.android.search.SearchTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.welrovan.smart.android.search.SearchTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Trends and country lookup. The tests point both hosts at this machine, where nothing answers.
 */
@RunWith(RobolectricTestRunner.class)
public class TrendsApiFactoryTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        SearchTestSupport.resetSearchState();
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences gameZop = app.getSharedPreferences("GameZop", Context.MODE_PRIVATE);
    private final SharedPreferences trends = app.getSharedPreferences("Trends", Context.MODE_PRIVATE);
    private final List<String> answers = new ArrayList<>();

    private final TrendsCallback callback = new TrendsCallback() {
        @Override
        public void onSuccess(List<String> titles) {
            answers.addAll(titles);
        }

        @Override
        public void onError(String error) {
            answers.add("error: " + error);
        }
    };

    private List<String> loadTrends() throws InterruptedException {
        TrendsApiFactory.INSTANCE.loadTrends(app, callback);
        // waitFor polls the condition until the callback has added at least one answer.
        waitFor(() -> !answers.isEmpty());
        return answers;
    }

    @Test
    public void aFreshCachedFeedIsServed() throws InterruptedException {
        gameZop.edit().putString("countryCode", "us").commit();
        // An 11-hour-old feed is served from the cache. Any request would fail because nothing
        // answers, so getting the two stored titles shows none was made.
        trends.edit().putString("feed", "{\"item\":[{\"title\":\"alpha\"},{\"title\":\"beta\"}]}")
                .putLong("last_request", System.currentTimeMillis() - 11 * 60 * 60 * 1000L).commit();

        assertEquals(List.of("alpha", "beta"), loadTrends());
    }

    @Test
    public void aFailedFetchReportsAnErrorAndAllowsARetryInTwoHours() throws InterruptedException {
        gameZop.edit().putString("countryCode", "us").commit();
        // At 13 hours the cache is refetched, the request fails, and only the error comes back,
        // not the stale "old" title.
        trends.edit().putString("feed", "{\"item\":[{\"title\":\"old\"}]}")
                .putLong("last_request", System.currentTimeMillis() - 13 * 60 * 60 * 1000L).commit();

        assertEquals(List.of("error: Error occurred"), loadTrends());
        // last_request is rewritten to about 10 hours ago (now minus 36 000 000 ms), so the next
        // fetch falls due about two hours later, in line with the fresh 11-hour and stale 13-hour
        // cases.
        long age = System.currentTimeMillis() - trends.getLong("last_request", 0);
        // Allows one minute either way around 10 hours, and puts the measured age in the failure
        // message.
        assertTrue(String.valueOf(age), Math.abs(age - 10 * 60 * 60 * 1000L) < 60 * 1000L);
    }

    @Test
    public void withoutACountryTheUnansweredLookupEndsInAnErrorAndStoresNothing() throws InterruptedException {
        // With no countryCode the lookup runs first. Since nothing answers, loadTrends ends in the
        // same error and no code is stored.
        assertEquals(List.of("error: Error occurred"), loadTrends());
        assertFalse(gameZop.contains("countryCode"));

        // A known country needs no lookup.
        gameZop.edit().putString("countryCode", "in").commit();
        List<Boolean> done = new ArrayList<>();
        // With a code stored, loadCountry reports true at once: done is checked right after the
        // call, so the answer must arrive synchronously.
        TrendsApiFactory.INSTANCE.loadCountry(app, done::add);
        assertEquals(List.of(true), done);
    }

    @Test
    public void offlineNothingIsAsked() throws InterruptedException {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Empty NetworkCapabilities on the active network count as offline. loadCountry then
        // answers false and loadTrends fails with No Internet, without either one making a
        // request.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        List<Boolean> done = new ArrayList<>();
        TrendsApiFactory.INSTANCE.loadCountry(app, done::add);
        assertEquals(List.of(false), done);
        assertEquals(List.of("error: No Internet"), loadTrends());
    }
}
