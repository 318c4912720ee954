package com.welrovan.smart.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;

import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplyThemeActivityTest {

    private static final String THEME_CHANGED = "com.welrovan.smart.android.intent.action.THEME_CHANGED";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ThemeTestSupport.fresh();
    }

    private List<Intent> themeChanged() {
        List<Intent> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (THEME_CHANGED.equals(i.getAction())) sent.add(i);
        }
        return sent;
    }

    @Test
    public void applyingAPackSetsTheIconPackBroadcastsAndRestartsHome() throws Exception {
        AppSettings.get().setAppFirstLaunch(false);
        AppSettings.get().setIconPack("org.example.theme.old");
        String own = app.getPackageName();

        ApplyThemeActivity activity = Robolectric.buildActivity(ApplyThemeActivity.class,
                new Intent(app, ApplyThemeActivity.class).putExtra("package", own)).setup().get();
        assertEquals(own, AppSettings.get().getIconPack());
        // The applied package is what the theme provider answers to other apps.
        assertEquals(own, ThemeUtils.get().getThemePackage(app));
        assertTrue(Launcher.mShouldRestart);
        assertTrue(themeChanged().isEmpty());

        ThemeTestSupport.waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(1, themeChanged().size());
        assertEquals(own, themeChanged().get(0).getPackage());
        assertTrue(ThemeHelper.get().isLoaded(own));
        // The default theme's wallpaper is set.
        assertFalse(Launcher.mShouldChangeWallpaper);
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(own, home.getPackage());
        assertFalse(Launcher.mShouldRestart);
    }

    @Test
    public void withoutAPackageTheFreshlyInstalledPackIsAppliedAndTheFirstLaunchSendsNoBroadcast() throws Exception {
        ThemeTestSupport.installThemePack("org.example.theme.ocean", System.currentTimeMillis());
        assertTrue(AppSettings.get().isAppFirstLaunch());

        ApplyThemeActivity activity = Robolectric.buildActivity(ApplyThemeActivity.class).setup().get();
        ThemeTestSupport.waitFor(activity::isFinishing);

        assertEquals("org.example.theme.ocean", AppSettings.get().getIconPack());
        assertFalse(AppSettings.get().isAppFirstLaunch());
        assertTrue(themeChanged().isEmpty());
    }

    @Test
    public void withoutAPackageAndNoRecentPackTheAppsOwnThemeIsApplied() throws Exception {
        ThemeTestSupport.installThemePack("org.example.theme.stale", System.currentTimeMillis() - 20 * 60 * 1000);
        AppSettings.get().setIconPack("org.example.theme.stale");

        ApplyThemeActivity activity = Robolectric.buildActivity(ApplyThemeActivity.class).setup().get();
        ThemeTestSupport.waitFor(activity::isFinishing);

        assertEquals(app.getPackageName(), AppSettings.get().getIconPack());
    }
}
