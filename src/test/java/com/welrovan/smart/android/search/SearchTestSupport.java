package com.welrovan.smart.android.search;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrovan.smart.android.search.db.DBHelper;
import com.welrovan.smart.android.search.utils.DataHandler;
import com.welrovan.smart.android.settings.SearchSettings;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the search and news tests.
 */
public final class SearchTestSupport {

    private SearchTestSupport() {
    }

    /**
     * The search singletons outlive one test's Application: each test starts them afresh.
     */
    public static void resetSearchState() throws ReflectiveOperationException {
        setStatic(SearchSettings.class, "_instance");
        setStatic(DBHelper.class, "database");
        DBHelper.clearHistory(RuntimeEnvironment.getApplication());
        setStatic(DataHandler.class, "dataHandler");
    }

    /**
     * A user in the US whose trends feed was fetched just now.
     */
    public static void cacheTrendsFeed(String feed) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("GameZop", Context.MODE_PRIVATE).edit().putString("countryCode", "us").commit();
        app.getSharedPreferences("Trends", Context.MODE_PRIVATE).edit()
                .putString("feed", feed).putLong("last_request", System.currentTimeMillis()).commit();
    }

    private static void setStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }


    /**
     * Runs the main looper (and its clock, for animations and layout) until the condition holds;
     * loading and searching run on background threads.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The texts of the views with this id under the view, in layout order.
     */
    public static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i), id));
            }
        }
        return texts;
    }
}
