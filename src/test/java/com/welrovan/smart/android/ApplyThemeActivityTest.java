/*
 * Robolectric tests of the activity that applies a theme package. Given a package, it stores it as
 * the icon pack, restarts home and sends one theme-change broadcast once its work finishes.
 * Without a package, it picks a recently installed pack or falls back to the app's own package.
 * Each test starts from freshly reset theme singletons and reads the broadcasts the shadow
 * application records.
 */
package com.welrovan.smart.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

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

    /**
     * Rereads every recorded broadcast on each call, so counts include all theme-change intents
     * sent since the test began.
     */
    private List<Intent> themeChanged() {
        List<Intent> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (THEME_CHANGED.equals(i.getAction())) sent.add(i);
        }
        return sent;
    }

    /**
     * Takes the top compound drawable of the labelled home icon; it throws if the icon is missing
     * or its drawable is not a BitmapDrawable.
     */
    private static Bitmap icon(Launcher launcher, String label) {
        TextView view = (TextView) LauncherTest.findIcon(launcher.getWorkspace(), label);
        return ((BitmapDrawable) view.getCompoundDrawables()[1]).getBitmap();
    }

    @Test
    public void applyingAPackSetsTheIconPackBroadcastsAndRestartsHome() throws Exception {
        AppSettings.get().setAppFirstLaunch(false);
        AppSettings.get().setIconPack("org.example.theme.old");
        String own = app.getPackageName();
        // The old pack is gone: the home icons are the apps' own.
        ThemeHelper.init(app);
        LauncherTest.installApp("org.example.notes", "Notes");
        LauncherTest.installApp("com.android.calculator2", "com.android.calculator2.Calculator", "Calculator");
        Launcher launcher = LauncherTest.startLauncher();
        // The icon before applying, later compared by pixels with sameAs.
        Bitmap before = icon(launcher, "Calculator");

        ApplyThemeActivity activity = Robolectric.buildActivity(ApplyThemeActivity.class,
                new Intent(app, ApplyThemeActivity.class).putExtra("package", own)).setup().get();
        assertEquals(own, AppSettings.get().getIconPack());
        // The applied package is what the theme provider answers to other apps.
        assertEquals(own, ThemeUtils.get().getThemePackage(app));
        assertTrue(Launcher.mShouldRestart);
        // Setup alone sends nothing; the broadcast only appears after the activity has finished
        // its work.
        assertTrue(themeChanged().isEmpty());

        // Polls for about fifteen seconds at most; the assertion below fails if the activity never
        // finishes.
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
        // The default theme's appfilter draws the calculator, at home and on a new home screen.
        LauncherTest.waitFor(() -> !icon(launcher, "Calculator").sameAs(before));
        assertFalse(icon(launcher, "Calculator").sameAs(before));
        assertFalse(icon(LauncherTest.startLauncher(), "Calculator").sameAs(before));
    }

    @Test
    public void withoutAPackageTheFreshlyInstalledPackIsAppliedAndTheFirstLaunchSendsNoBroadcast() throws Exception {
        // Installed now, so the pack counts as fresh; first launch is still set by the reset
        // settings.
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
        // Installed twenty minutes ago (20 × 60 × 1000 ms), so it is not recent, and though it is
        // the stored icon pack the activity switches to the app's own package.
        ThemeTestSupport.installThemePack("org.example.theme.stale", System.currentTimeMillis() - 20 * 60 * 1000);
        AppSettings.get().setIconPack("org.example.theme.stale");

        ApplyThemeActivity activity = Robolectric.buildActivity(ApplyThemeActivity.class).setup().get();
        ThemeTestSupport.waitFor(activity::isFinishing);

        assertEquals(app.getPackageName(), AppSettings.get().getIconPack());
    }
}
