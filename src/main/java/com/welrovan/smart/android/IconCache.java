package com.welrovan.smart.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.welrovan.smart.android.blur.RippleLayout;
import com.welrovan.smart.android.diy.ThemeHelper;

import java.util.HashMap;

/**
 * Caches the icon of each activity, as drawn by the applied theme's icon pack. flush() empties it,
 * so the next lookup draws every icon again with the theme loaded then.
 */
public class IconCache {
    private final Context mContext;
    private final HashMap<ComponentName, Bitmap> mCache = new HashMap<>();

    public IconCache(Context context) {
        mContext = context;
    }

    public synchronized Bitmap getIcon(Intent intent) {
        ComponentName component = intent.getComponent();
        Bitmap icon = mCache.get(component);
        if (icon != null) {
            return icon;
        }
        PackageManager pm = mContext.getPackageManager();
        Drawable drawable;
        try {
            ActivityInfo info = pm.getActivityInfo(component, 0);
            drawable = info.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            drawable = pm.getDefaultActivityIcon();
        }
        // The theme pack may replace the icon or mask it; without one the app's own icon stays.
        icon = ThemeHelper.get().load(RippleLayout.drawableToBitmap(drawable), component);
        mCache.put(component, icon);
        return icon;
    }

    public synchronized void flush() {
        mCache.clear();
    }
}
