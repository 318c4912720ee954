package com.welrovan.smart.android.config;

import android.content.ComponentName;

import com.welrovan.smart.android.BuildConfig;

/**
 * Decides which launchable activities the app lists: all but the launcher's own.
 */
public class MyAppFilter {

    public boolean shouldShowApp(ComponentName app) {
        return !BuildConfig.APPLICATION_ID.equals(app.getPackageName());
    }
}
