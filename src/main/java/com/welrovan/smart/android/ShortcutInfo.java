package com.welrovan.smart.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

/**
 * One icon on the workspace: its title, the intent a tap starts and the icon taken from the
 * IconCache.
 */
public class ShortcutInfo {
    public CharSequence title;
    public Intent intent;
    private Bitmap mIcon;

    public ShortcutInfo(CharSequence title, Intent intent) {
        this.title = title;
        this.intent = intent;
    }

    public ComponentName getComponentName() {
        return intent.getComponent();
    }

    /**
     * The icon is fetched from the cache on first use and kept until updateIcon runs again.
     */
    public Bitmap getIcon(IconCache iconCache) {
        if (mIcon == null) {
            updateIcon(iconCache);
        }
        return mIcon;
    }

    public void updateIcon(IconCache iconCache) {
        mIcon = iconCache.getIcon(intent);
    }

    /**
     * Returns null when the package is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
