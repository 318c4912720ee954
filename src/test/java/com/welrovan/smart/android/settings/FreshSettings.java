package com.welrovan.smart.android.settings;

import android.app.Application;

import com.welrovan.smart.android.LauncherAppState;
import com.welrovan.smart.android.provider.DatabaseHandler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings singletons outlive a test's Application (the first one keeps its context and its
 * cached preferences, and LauncherAppState its receiver); each test starts them again on its own
 * Application.
 */
public final class FreshSettings {
    private FreshSettings() {
    }

    public static void start() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(AppSettings.class, "_instance", null);
        ReflectionHelpers.setStaticField(LockSetting.class, "_instance", null);
        ReflectionHelpers.setStaticField(SearchSettings.class, "_instance", null);
        ReflectionHelpers.setStaticField(DatabaseHandler.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LauncherAppState.class, "INSTANCE", null);
        LauncherAppState.setApplicationContext(app);
        LauncherAppState.getInstance();
        AppSettings.initInstance(app);
        LockSetting.init(app);
    }

    /**
     * Drops LauncherAppState after a test class, so that the next class starts it on its own
     * Application.
     */
    public static void end() {
        ReflectionHelpers.setStaticField(LauncherAppState.class, "INSTANCE", null);
    }
}
