package com.welrovan.smart.android.config;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether this app is the default home screen, and the ways to make it one.
 */
public class HomeUtils {

    public static boolean isDefaultSet(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null && context.getPackageName().equals(info.activityInfo.packageName);
    }

    /**
     * Lets the user pick the default home: the system's home role request from API 29, the home
     * settings screen before that, and the home chooser where neither exists. The class names the
     * screen asking; these system screens return to it by themselves.
     */
    public static void selectHome(Activity activity, Class<?> cls) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = activity.getSystemService(RoleManager.class);
            if (roleManager != null && roleManager.isRoleAvailable(RoleManager.ROLE_HOME)) {
                try {
                    activity.startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_HOME), 0);
                    return;
                } catch (Exception ignored) {
                }
            }
        }
        try {
            activity.startActivity(new Intent(Settings.ACTION_HOME_SETTINGS));
            return;
        } catch (Exception ignored) {
        }
        cleanHome(activity);
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        activity.startActivity(Intent.createChooser(home, null));
    }

    /**
     * Drops a stale default-home choice this app holds, so the system asks again.
     */
    public static void cleanHome(Context context) {
        context.getPackageManager().clearPackagePreferredActivities(context.getPackageName());
    }
}
