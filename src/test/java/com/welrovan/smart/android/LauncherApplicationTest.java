/*
 * Checks what starting the application leaves behind: the crash handler and its directory, no pro
 * status, and ads off without consent. It also checks that the crash and analytics opt-outs in
 * settings are read when onCreate runs again.
 */
package com.welrovan.smart.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welrovan.smart.android.backup.CustomExceptionHandler;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.FreshSettings;
import com.welrovan.smart.android.settings.ui.SettingsActivity;
import com.welrovan.smart.android.utils.ConsentHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LauncherApplicationTest {

    @Before
    public void setUp() {
        FreshSettings.start();
    }


    @Test
    public void startInstallsTheCrashHandlerAndLeavesAdsOff() {
        // Robolectric has already created this application before the test, so only the effects of
        // its start are checked.
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler);
        assertTrue(new File(app.getFilesDir(), "CMM_crash").isDirectory());
        assertFalse(LauncherApplication.isProInstalled);
        assertFalse(LauncherApplication.LAUNCHER_SHOW_ADS());

        // The settings screen runs the consent flow: no consent here, so no ads.
        AtomicReference<Boolean> consent = new AtomicReference<>();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The callback stores its answer in the reference, and idling the looper lets it run; if
        // it never runs, the null left there fails the check below on unboxing.
        ConsentHelper.initConsentForm(activity, consent::set);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(consent.get());
        assertFalse(LauncherApplication.LAUNCHER_SHOW_ADS());
        assertFalse(LauncherApplication.SHOW_ADMOB());
    }

    @Test
    public void startReadsTheOptOutsAndThePremiumCheck() {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        AppSettings.get().setCrash(false);
        AppSettings.get().setAnalytics(false);
        // The pro app installed but not verified by its validator: still not pro.
        LauncherTest.installApp("com.welrovan.smart.android.pro", "Pro");
        try {
            // onCreate runs a second time on the same application, so it reads the settings just
            // changed.
            app.onCreate();
            assertFalse(LauncherApplication.LAUNCHER_SEND_CRASH);
            assertFalse(LauncherApplication.LAUNCHER_SEND_STATS);
            assertFalse(LauncherApplication.isProInstalled);
        } finally {
            LauncherApplication.LAUNCHER_SEND_CRASH = true;
            LauncherApplication.LAUNCHER_SEND_STATS = true;
        }
    }
}
