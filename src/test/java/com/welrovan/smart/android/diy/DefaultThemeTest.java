package com.welrovan.smart.android.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;

import com.welrovan.smart.android.ThemeTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own package is its default theme: its appfilter, config and lockscreen XML are read
 * like any theme pack's.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultThemeTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ThemeTestSupport.fresh();
    }

    @Test
    public void theDefaultThemeIsParsedFromTheAppsOwnXml() {
        ThemeHelper.init(app);
        ThemeHelper helper = ThemeHelper.get();
        assertTrue(helper.isLoaded());
        assertEquals(app.getPackageName(), helper.getTheme().getPackageName());

        // appfilter: the wallpaper and the component -> icon mapping
        assertEquals("single_wallpaper", helper.getTheme().wallpaper);
        assertNotNull(helper.getThemeWallpaper());
        Bitmap fallback = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        Bitmap calculator = helper.load(fallback,
                new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator"));
        assertNotNull(calculator);
        assertNotSame(fallback, calculator);
        // No icon back or mask in the default theme: unmapped apps keep their own icon.
        assertSame(fallback, helper.load(fallback, new ComponentName("org.example.mail", "org.example.mail.Main")));

        // config: the all-apps drawable
        assertNotNull(helper.getAllAppsIcon());

        // lockscreen: one font for time and date, loaded once
        LockPack lockPack = helper.getLockPack(app);
        assertNotNull(lockPack.getTimeTypeface());
        assertSame(lockPack.getTimeTypeface(), lockPack.getDateTypeface());
        assertEquals(0x123456, lockPack.getColor("clock_color", 0x123456));
    }

    @Test
    public void aPackThatCannotBeReadLeavesAnEmptyTheme() {
        assertTrue(!ThemeHelper.get().loadTheme(app, "org.example.theme.missing"));
        assertSame(null, ThemeHelper.get().getThemeWallpaper());
        Bitmap fallback = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        assertSame(fallback, ThemeHelper.get().load(fallback, new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator")));
        assertSame(null, LockPack.loadAndGetLockPack(app, "org.example.theme.missing").getTimeTypeface());
    }
}
