/*
 * Builds the app results from the activities that answer the launcher intent, skipping any
 * component whose flattened name is in the SearchSettings exclusion list. Each activity becomes
 * one AppModel, named by its label, and getAllApps hands out a copy of the loaded list.
 */
package com.welrovan.smart.android.search.provider;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.welrovan.smart.android.search.model.AppModel;
import com.welrovan.smart.android.settings.SearchSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Every launchable activity, except those excluded from search in SearchSettings.
 */
public class AppProvider extends Provider<AppModel> {

    @Override
    protected String getScheme() {
        return "app://";
    }

    @Override
    protected List<AppModel> load() {
        ArrayList<AppModel> apps = new ArrayList<>();
        PackageManager manager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Read once per load, so a change to the exclusion list shows only after the next reload.
        List<String> excluded = SearchSettings.get().excludeAppInSearch();
        for (ResolveInfo info : manager.queryIntentActivities(mainIntent, 0)) {
            ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            // Compared as flattened component strings, e.g. "pkg/pkg.Main" for package pkg and
            // activity pkg.Main.
            if (excluded.contains(component.flattenToString())) {
                continue;
            }
            AppModel app = new AppModel();
            app.packageName = info.activityInfo.packageName;
            app.activityName = info.activityInfo.name;
            // The same form DataHandler.addToHistory(Intent) records.
            app.id = "app://" + app.packageName + "/" + app.activityName;
            CharSequence label = info.loadLabel(manager);
            // Falls back to the package name when there is no label, so the name is never null.
            app.name = label == null ? app.packageName : label.toString();
            apps.add(app);
        }
        return apps;
    }

    public ArrayList<AppModel> getAllApps() {
        // A copy, so callers can change the list without touching the provider's own pojos.
        return new ArrayList<>(pojos);
    }
}
