package com.welrovan.smart.android.settings;

import android.app.Application;

import com.welrovan.smart.android.provider.DatabaseHandler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings singletons outlive a test's Application (the first one keeps its context and its
 * cached preferences); each test starts them again on its own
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
        AppSettings.initInstance(app);
        LockSetting.init(app);
    }
}
