/*
 * Checks the theme search screen against four stored themes while offline, so only these themes
 * can appear. A DARK tag passed as the TAG extra lists the three dark themes ordered by the third
 * theme argument, highest first: Coal 200, Amber 100, Océan 50; Blue Sky at 300 is left out
 * because it lacks the tag. Typed text is matched letter by letter in order, word starts score
 * higher and accents are folded, so "ar" gives Amber, then the tag DARK. A search typed in
 * lowercase finds the uppercase tag, and the older-platform sort path is run by lowering SDK_INT
 * and putting it back afterwards.
 */
package com.welrovan.smart.android.settings.ui;

import static com.welrovan.smart.android.ThemeTestSupport.theme;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.ThemeTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchThemesActivityTest {

    @Before
    public void setUp() throws Exception {
        ThemeTestSupport.fresh();
        // Offline, the screen can list only the themes stored below.
        ThemeTestSupport.goOffline();
        ThemeTestSupport.store(
                theme("org.example.theme.amber", "Amber", 100, "DARK", "PRO"),
                theme("org.example.theme.blue", "Blue Sky", 300, "BLUE"),
                theme("org.example.theme.coal", "Coal", 200, "DARK"),
                theme("org.example.theme.ocean", "Océan", 50, "DARK"));
    }

    @Test
    public void aCategoryTagListsItsThemes() throws Exception {
        SearchThemesActivity activity = Robolectric.buildActivity(SearchThemesActivity.class,
                new Intent().putExtra("TAG", "DARK")).setup().visible().get();
        View list = activity.findViewById(R.id.recyclerView);
        // The list fills asynchronously, so the test waits for all three dark themes before
        // comparing their order.
        ThemeTestSupport.waitFor(() -> ThemesActivityTest.texts(list, R.id.tv_theme_name).size() == 3);

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(List.of("Coal", "Amber", "Océan"), ThemesActivityTest.texts(list, R.id.tv_theme_name));
    }

    private static List<String> items(ListAdapter adapter) {
        // Each suggestion is turned into text with String.valueOf, so tag suggestions and theme
        // names compare the same way.
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        return items;
    }

    @Test
    public void typedTextIsMatchedFuzzilyBestFirst() throws Exception {
        SearchThemesActivity activity = Robolectric.buildActivity(SearchThemesActivity.class).setup().visible().get();
        AutoCompleteTextView search = activity.findViewById(R.id.et_search_theme);
        ThemeTestSupport.waitFor(() -> search.getAdapter() != null);
        // Filtering runs off the calling thread and publishes later, so every filter call is
        // followed by a wait on the count.
        android.widget.Filterable adapter = (android.widget.Filterable) search.getAdapter();

        // Letters in order, not necessarily adjacent; a word start scores most.
        adapter.getFilter().filter("ar");
        ThemeTestSupport.waitFor(() -> search.getAdapter().getCount() == 2);
        // "ar" matches Amber, with a at a word start, and DARK, where a and r are adjacent; Blue
        // Sky, Coal, Océan and PRO lack an a followed by an r.
        assertEquals(List.of("Amber", "DARK"), items(search.getAdapter()));

        // Accents are folded.
        adapter.getFilter().filter("ocean");
        ThemeTestSupport.waitFor(() -> search.getAdapter().getCount() == 1);
        assertEquals(List.of("Océan"), items(search.getAdapter()));

        // API 23 and lower sort with their own comparator, best first too.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so it is put back in the finally block or later tests would
        // run as API 23.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            adapter.getFilter().filter("ar");
            ThemeTestSupport.waitFor(() -> search.getAdapter().getCount() == 2);
            assertEquals(List.of("Amber", "DARK"), items(search.getAdapter()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void aTagTypedInAnyCaseIsSearched() throws Exception {
        SearchThemesActivity activity = Robolectric.buildActivity(SearchThemesActivity.class).setup().visible().get();
        AutoCompleteTextView search = activity.findViewById(R.id.et_search_theme);
        ThemeTestSupport.waitFor(() -> search.getAdapter() != null);

        // The lowercase text must still find the uppercase DARK tag; the search action starts the
        // search as the keyboard's search key would.
        search.setText("dark");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        View list = activity.findViewById(R.id.recyclerView);
        ThemeTestSupport.waitFor(() -> ThemesActivityTest.texts(list, R.id.tv_theme_name).size() == 3);

        assertEquals(List.of("Coal", "Amber", "Océan"), ThemesActivityTest.texts(list, R.id.tv_theme_name));
    }
}
