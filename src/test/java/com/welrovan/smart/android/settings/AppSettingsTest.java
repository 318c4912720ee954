/*
 * Checks that a stored icon pack survives a restart only while its package is installed. restart
 * drops the AppSettings singleton and builds a new one, so what it returns comes from the stored
 * preferences rather than cached fields.
 */
package com.welrovan.smart.android.settings;

import static com.welrovan.smart.android.LauncherTest.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welrovan.smart.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private Application app;

    @Before
    public void setUp() {
        FreshSettings.start();
        app = RuntimeEnvironment.getApplication();
    }


    /** The settings as the next process start reads them. */
    private static AppSettings restart(Application app) {
        // Clearing _instance first lets initInstance set up a new instance that reads the stored
        // values again.
        ReflectionHelpers.setStaticField(AppSettings.class, "_instance", null);
        return AppSettings.initInstance(app);
    }

    @Test
    public void iconPackFallsBackToTheLauncherWhenUninstalled() {
        installApp("com.welrovan.smart.theme.ocean", "Ocean");
        AppSettings.get().setString(R.string.pref_key__icon_pack, "com.welrovan.smart.theme.ocean");
        assertEquals("com.welrovan.smart.theme.ocean", restart(app).getIconPack());

        // The pack was removed: the next start goes back to the launcher's own icons.
        AppSettings.get().setString(R.string.pref_key__icon_pack, "com.welrovan.smart.theme.gone");
        // The "gone" package is not installed, so this restart falls back to the app's own package
        // name.
        AppSettings settings = restart(app);
        assertEquals(app.getPackageName(), settings.getIconPack());
        // The fallback also records a theme change time, checked here as being within five seconds
        // of now.
        assertTrue(System.currentTimeMillis() - settings.getLastThemeChange() < 5000);
    }
}
