/*
 * Tests of RequestServiceImpl's queries against a database that setUp seeds with four catalogue
 * themes, along with ProUtils, ThemeUtils and the theme and source DAOs. The service answers
 * through callbacks on other threads. Each test stores the answer in an AtomicReference and polls
 * it with ThemeTestSupport.waitFor. The tests cover the store tabs, installed theme packs (also
 * under concurrent rescans), the offline sync fallbacks, search by tag and by name, the offered
 * tag list, stamping a theme on launch, and source rows.
 */
package com.welrovan.smart.android.theme.api;

import static com.welrovan.smart.android.ThemeTestSupport.names;
import static com.welrovan.smart.android.ThemeTestSupport.theme;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welrovan.smart.android.ThemeTestSupport;
import com.welrovan.smart.android.theme.api.db.Source;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.api.db.ThemesDatabase;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.CatItem;
import com.welrovan.smart.android.theme.utils.ProUtils;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RequestServiceImplTest {

    /**
     * The URL the seeded rows belong to, as the deletion of four rows by this URL shows.
     */
    private static final String SOURCE = "https://storage.themes.example/source_1.json";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ThemeTestSupport.fresh();
        // The third argument orders the lists (highest first). PROMO, NEW and RECOM are marker
        // tags, the rest are ordinary tags.
        ThemeTestSupport.store(
                theme("org.example.theme.amber", "Amber", 100, "DARK", "PRO"),
                theme("org.example.theme.blue", "Blue Sky", 300, "PROMO", "BLUE"),
                theme("org.example.theme.coal", "Coal", 200, "DARK"),
                theme("org.example.theme.dusk", "Dusk", 50, "DARK", "NEW", "RECOM"));
    }

    /**
     * Turns the callback into a return value: the result is stored and polled until it is
     * non-null.
     */
    private List<ThemeEntity> loadTheme(int id) throws InterruptedException {
        AtomicReference<List<ThemeEntity>> result = new AtomicReference<>();
        RequestServiceImpl.get().loadTheme(app, id, result::set);
        ThemeTestSupport.waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void theStoreTabsListTheCatalogueNewestFirst() throws Exception {
        // Tab 0 lists every catalogue theme: 300, 200, 100, then 50.
        assertEquals(List.of("Blue Sky", "Coal", "Amber", "Dusk"), names(loadTheme(0)));
        assertEquals(List.of("Blue Sky"), names(loadTheme(1)));
        // The PRO tab: "PROMO" also matches the '*PRO*' query, the filter keeps the PRO tag only.
        assertEquals(List.of("Amber"), names(loadTheme(2)));
        // Tab 3 is the installed themes, which is only the default theme while no pack is
        // installed.
        assertEquals(List.of("Default Theme"), names(loadTheme(3)));
    }

    @Test
    public void installedThemesAreListedNewestFirstAlsoWhenRescansRunAtOnce() throws Exception {
        ThemeTestSupport.installThemePack("org.example.theme.ash", 1000, "Ash");
        ThemeTestSupport.installThemePack("org.example.theme.zinc", 2000, "Zinc");
        // The default theme leads, then packs by their number: Zinc (2000) before Ash (1000).
        assertEquals(List.of("Default Theme", "Zinc", "Ash"), names(loadTheme(3)));

        // A synchronized list, because two threads add to it at once.
        List<List<String>> lists = Collections.synchronizedList(new ArrayList<>());
        Runnable rescans = () -> {
            for (int i = 0; i < 20; i++) lists.add(names(ProUtils.INSTANCE.getInstalledThemesInBackground(app)));
        };
        // The same 20 rescans run on a second thread and on the test thread together, so 40 lists
        // are gathered and every one must be complete and in order.
        Thread other = new Thread(rescans);
        other.start();
        rescans.run();
        other.join();
        for (List<String> list : lists) assertEquals(List.of("Default Theme", "Zinc", "Ash"), list);
    }

    @Test
    public void anOfflineSyncUsesTheSavedCatalogueElseTheInstalledThemes() throws Exception {
        ThemeTestSupport.goOffline();
        AtomicReference<Object> result = new AtomicReference<>();
        // setResult stores an array of the app model and the categories, while onError stores the
        // theme list. The stored value's type tells which path ran.
        RequestService.IThemeSyncListener listener = new RequestService.IThemeSyncListener() {
            @Override
            public void setResult(AppModel app, ArrayList<CatItem> catItems, boolean finish) {
                result.set(new Object[]{app, catItems});
            }

            @Override
            public void onError(String error, List<ThemeEntity> themeCats) {
                result.set(themeCats);
            }
        };

        RequestServiceImpl.get().loadThemes(app, listener);
        ThemeTestSupport.waitFor(() -> result.get() != null);
        // With no saved response, the offline sync reports an error and hands over the installed
        // themes.
        assertEquals(List.of("Default Theme"), names((List<ThemeEntity>) result.get()));

        // A saved response with launcher, categories and an empty sources array.
        JSONObject saved = new JSONObject()
                .put("launcher", new JSONObject().put("name", "Launcher").put("packageName", "org.example.launcher").put("version", 7))
                .put("categories", new JSONArray().put(new JSONObject().put("tag", "DARK").put("thumb", "https://img.themes.example/dark.png")))
                .put("sources", new JSONArray());
        ThemeUtils.get().writeResponse(app, saved.toString(2));
        // Cleared so the wait below sees the second sync's answer, not the first one.
        result.set(null);
        RequestServiceImpl.get().loadThemes(app, listener);
        ThemeTestSupport.waitFor(() -> result.get() != null);
        Object[] loaded = (Object[]) result.get();
        assertEquals("org.example.launcher", ((AppModel) loaded[0]).getPackageName());
        List<CatItem> categories = (List<CatItem>) loaded[1];
        assertEquals(1, categories.size());
        assertEquals("DARK", categories.get(0).getTag());
    }

    @Test
    public void themesAreFoundByTagByNameAndTheFrequentTagsAreOffered() throws Exception {
        AtomicReference<List<ThemeEntity>> byTag = new AtomicReference<>();
        // Lowercase "dark" still finds the DARK themes.
        RequestServiceImpl.get().loadThemesOfTag(app, "dark", byTag::set);
        AtomicReference<List<ThemeEntity>> byName = new AtomicReference<>();
        RequestServiceImpl.get().searchThemeByName(app, "Coal", byName::set);
        AtomicReference<List<String>> tags = new AtomicReference<>();
        AtomicReference<List<String>> themeNames = new AtomicReference<>();
        RequestServiceImpl.get().loadTags(app, (list, names) -> {
            themeNames.set(names);
            tags.set(list);
        });
        ThemeTestSupport.waitFor(() -> byTag.get() != null && byName.get() != null && tags.get() != null);

        // The three DARK themes, ordered 200, 100, 50.
        assertEquals(List.of("Coal", "Amber", "Dusk"), names(byTag.get()));
        assertEquals(List.of("Coal"), names(byName.get()));
        // Only tags of more than two themes; NEW, PROMO and RECOM are markers, not tags.
        assertEquals(List.of("DARK"), tags.get());
        // One name for each of the four seeded themes.
        assertEquals(4, themeNames.get().size());
    }

    @Test
    public void openingAThemeStampsItsRowAndSourcesAreStoredOncePerUrl() throws Exception {
        ThemesDatabase db = ThemesDatabase.getInstance(app);
        ThemeEntity amber = db.themesDao().getThemeByPackage("org.example.theme.amber");
        // Amber starts as PRO because of its PRO tag.
        assertTrue(amber.isPro());

        // The stamp is written in the background, so the row is polled until its launch count
        // reads 1.
        ThemeUtils.updateThemeLaunch(app, amber);
        ThemeTestSupport.waitFor(() -> db.themesDao().getThemeByPackage("org.example.theme.amber").getLaunchCount() == 1);
        ThemeEntity stamped = db.themesDao().getThemeByPackage("org.example.theme.amber");
        assertEquals(1, stamped.getLaunchCount());
        // Opened within two days: the PRO theme is free for now.
        assertFalse(stamped.isPro());
        assertTrue(stamped.isPremium());

        // The same URL is inserted twice with times 10 and 20. One row remains, holding the later
        // time.
        Source source = Source.fromJson(new JSONObject().put("url", SOURCE).put("time", 10));
        db.sourceDao().insertSource(source);
        source.setTime(20);
        db.sourceDao().insertSource(source);
        assertEquals(1, db.sourceDao().getAllSource().size());
        assertEquals(20, db.sourceDao().getSourceTime(SOURCE));

        // Deleting by the source URL removes all four seeded rows and returns that count.
        assertEquals(4, db.themesDao().deleteOfSource(SOURCE));
        assertNull(db.themesDao().getThemeByPackage("org.example.theme.coal"));
        db.sourceDao().deleteOfUrl(SOURCE);
        assertTrue(db.sourceDao().getAllSource().isEmpty());
        assertNotNull(db);
    }
}
