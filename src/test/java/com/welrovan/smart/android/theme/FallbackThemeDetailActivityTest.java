/*
 * Robolectric tests of the theme detail screen. Each test seeds catalogue rows with
 * ThemeTestSupport.store when it needs them, then builds FallbackThemeDetailActivity with a THEME
 * JSON extra, a theme_package extra or no extra. The tests check the shown title, the database row
 * that opening a theme updates, finishing on an unknown package while offline, the screenshot
 * pager's timed turning and how it stops with the lifecycle, and the order of related themes. The
 * names in the related list are read with ThemesActivityTest.texts.
 */
package com.welrovan.smart.android.theme;

import static com.welrovan.smart.android.ThemeTestSupport.theme;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welrovan.smart.android.ThemeTestSupport;
import com.welrovan.smart.android.settings.ui.ThemesActivityTest;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.api.db.ThemesDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

import me.crosswall.lib.coverflow.core.PagerContainer;

@RunWith(RobolectricTestRunner.class)
public class FallbackThemeDetailActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test starts from the application returned by ThemeTestSupport.fresh().
        app = ThemeTestSupport.fresh();
    }

    @Test
    public void withoutAThemeTheAppsDefaultThemeIsShown() {
        // No extras at all: the screen falls back to the built-in default theme.
        FallbackThemeDetailActivity activity = Robolectric.buildActivity(FallbackThemeDetailActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.content).getVisibility());
        assertEquals("Default Theme", ((TextView) activity.findViewById(R.id.title_detail)).getText().toString());
    }

    @Test
    public void aCatalogueThemeIsShownAndItsOpeningIsStored() throws Exception {
        ThemeEntity amber = theme("org.example.theme.amber", "Amber", 100, "DARK", "PRO");
        ThemeTestSupport.store(amber, theme("org.example.theme.coal", "Coal", 200, "DARK"));

        // The launch intent is built with a bare Activity as context, and the stored theme's JSON
        // is added as the THEME extra.
        Intent intent = BaseThemeDetailActivity.getLaunchIntent(Robolectric.buildActivity(android.app.Activity.class).get())
                .putExtra("THEME", amber.toJSonString());
        FallbackThemeDetailActivity activity = Robolectric.buildActivity(FallbackThemeDetailActivity.class, intent).setup().get();

        assertEquals("Amber", ((TextView) activity.findViewById(R.id.title_detail)).getText().toString());
        ThemesDatabase db = ThemesDatabase.getInstance(app);
        // The launch count is written in the background, so the test polls the row until it reads
        // 1.
        ThemeTestSupport.waitFor(() -> db.themesDao().getThemeByPackage("org.example.theme.amber").getLaunchCount() == 1);
        // The last open time must lie within the last minute, which shows it was stamped by this
        // opening.
        assertTrue(System.currentTimeMillis() - db.themesDao().getThemeByPackage("org.example.theme.amber").getLastOpenTime() < 60_000);
    }

    @Test
    public void anUnknownThemePackageOfflineClosesTheScreen() throws Exception {
        ThemeTestSupport.goOffline();
        // A package that is in no stored row while offline, so nothing can be loaded for it.
        FallbackThemeDetailActivity activity = Robolectric.buildActivity(FallbackThemeDetailActivity.class,
                new Intent(app, FallbackThemeDetailActivity.class).putExtra("theme_package", "org.example.theme.none")).setup().get();
        ThemeTestSupport.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theScreenshotsTurnEveryTwoSecondsUntilTheScreenCloses() throws Exception {
        ThemeEntity amber = theme("org.example.theme.amber", "Amber", 100, "DARK");
        // A second screenshot makes sure the pager has a page to turn to.
        amber.getScreens().add("https://img.themes.example/org.example.theme.amber_2.png");
        ActivityController<FallbackThemeDetailActivity> controller = Robolectric.buildActivity(FallbackThemeDetailActivity.class,
                new Intent(app, FallbackThemeDetailActivity.class).putExtra("THEME", amber.toJSonString())).setup().visible();
        ViewPager pager = ((PagerContainer) controller.get().findViewById(R.id.pc_themes_detail)).getViewPager();
        ShadowLooper main = shadowOf(Looper.getMainLooper());

        // Three seconds cover one turn at two seconds, so the pager moves from page 0 to page 1.
        main.idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());
        controller.pause().stop().destroy();
        // After destroy, three more seconds leave the page at 1, which shows the turning stopped
        // with the screen.
        main.idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * The tall screen keeps all three related items laid out so texts can read them.
     */
    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void relatedThemesAreListedMostSharedTagsFirst() throws Exception {
        ThemeEntity amber = theme("org.example.theme.amber", "Amber", 100, "DARK", "GOLD");
        ThemeTestSupport.store(amber,
                theme("org.example.theme.blue", "Blue Sky", 300, "BLUE"),
                theme("org.example.theme.coal", "Coal", 200, "DARK"),
                theme("org.example.theme.dune", "Dune", 50, "DARK", "GOLD"));

        FallbackThemeDetailActivity activity = Robolectric.buildActivity(FallbackThemeDetailActivity.class,
                new Intent(app, FallbackThemeDetailActivity.class).putExtra("THEME", amber.toJSonString())).setup().visible().get();
        View list = activity.findViewById(R.id.recyclerView);
        ThemeTestSupport.waitFor(() -> ThemesActivityTest.texts(list, R.id.tv_theme_name).size() == 3);

        // Amber has DARK and GOLD. Dune shares both, Coal shares DARK only, and Blue Sky shares
        // none. Amber itself is not listed, which leaves three items.
        assertEquals(List.of("Dune", "Coal", "Blue Sky"), ThemesActivityTest.texts(list, R.id.tv_theme_name));
    }
}
