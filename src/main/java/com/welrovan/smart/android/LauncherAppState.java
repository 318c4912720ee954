package com.welrovan.smart.android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Process-wide holder of the application context, the IconCache and the LauncherModel.
 */
public class LauncherAppState {
    private static final String SHARED_PREFERENCES_KEY = "com.welrovan.smart.android.prefs";

    private static Context sContext;
    private static LauncherAppState INSTANCE;

    private final IconCache mIconCache;
    private final LauncherModel mModel;

    /**
     * Keeps the application context even when an Activity is passed.
     */
    public static void setApplicationContext(Context context) {
        Context app = context.getApplicationContext();
        // A new application gets a new icon cache and model.
        if (app != sContext) {
            INSTANCE = null;
        }
        sContext = app;
    }

    public static LauncherAppState getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LauncherAppState();
        }
        return INSTANCE;
    }

    private LauncherAppState() {
        mIconCache = new IconCache(sContext);
        mModel = new LauncherModel(sContext, mIconCache);

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        sContext.registerReceiver(mModel, filter);
    }

    public Context getContext() {
        return sContext;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    /**
     * The launcher shows no widgets, so there is no widget preview database to rebuild.
     */
    public void recreateWidgetPreviewDb() {
    }

    public void onTerminate() {
        sContext.unregisterReceiver(mModel);
    }

    public static String getSharedPreferencesKey() {
        return SHARED_PREFERENCES_KEY;
    }
}
