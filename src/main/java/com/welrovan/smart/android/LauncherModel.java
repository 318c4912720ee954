/*
 * Builds the sorted list of launchable apps on the IO executor and delivers it on the main thread
 * to the Callbacks last set by initialize, held weakly. As a broadcast receiver it runs the same
 * load again on each package add, remove or change, so bindApps may be called many times.
 */
package com.welrovan.smart.android;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.welrovan.smart.android.config.MyAppFilter;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.theme.api.AppExecutors;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the launchable apps off the main thread and hands them to the Launcher. Package changes
 * reach it as a broadcast receiver and load the list again.
 */
public class LauncherModel extends BroadcastReceiver {

    public interface Callbacks {
        void bindApps(ArrayList<ShortcutInfo> apps);
    }

    private final Context mContext;
    private final IconCache mIconCache;
    /**
     * Weak, so a destroyed launcher is not kept alive; a load that finishes after it is gone is
     * dropped.
     */
    private WeakReference<Callbacks> mCallbacks;

    public LauncherModel(Context context, IconCache iconCache) {
        mContext = context;
        mIconCache = iconCache;
    }

    public void initialize(Callbacks callbacks) {
        mCallbacks = new WeakReference<>(callbacks);
    }

    public void startLoader() {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            final ArrayList<ShortcutInfo> apps = loadApps();
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                // Read on the main thread after the load, so the most recent initialize receives
                // the list.
                Callbacks callbacks = mCallbacks != null ? mCallbacks.get() : null;
                if (callbacks != null) {
                    callbacks.bindApps(apps);
                }
            });
        });
    }

    public void forceReload() {
        startLoader();
    }

    /**
     * Hidden apps and those MyAppFilter rejects are left out; the rest are sorted by title.
     */
    private ArrayList<ShortcutInfo> loadApps() {
        PackageManager pm = mContext.getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
        // Hidden entries are matched as flattened component strings.
        List<String> hidden = AppSettings.get().getHiddenAppsList();
        MyAppFilter filter = new MyAppFilter();
        ArrayList<ShortcutInfo> apps = new ArrayList<>();
        for (ResolveInfo info : list) {
            ComponentName component = getComponentNameFromResolveInfo(info);
            if (hidden.contains(component.flattenToString()) || !filter.shouldShowApp(component)) {
                continue;
            }
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(component);
            // Each app starts in its own task, which is reset if needed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            ShortcutInfo app = new ShortcutInfo(info.loadLabel(pm), intent);
            // The icon is filled in while still on the IO thread, so IconCache lookups and theme
            // drawing stay off the main thread.
            app.updateIcon(mIconCache);
            apps.add(app);
        }
        final Collator collator = Collator.getInstance();
        // Collator orders titles by the device locale rather than by raw character codes.
        Collections.sort(apps, (a, b) -> collator.compare(a.title.toString(), b.title.toString()));
        return apps;
    }

    public static ComponentName getComponentNameFromResolveInfo(ResolveInfo info) {
        if (info.activityInfo != null) {
            return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        } else {
            // Falls back to the service info when the match has no activity.
            return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
    }

    /**
     * An app installed, removed or changed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        forceReload();
    }
}
