package com.welrovan.smart.android.theme.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens links in a Custom Tab when a browser offering them is installed.
 */
public class CustomTabActivityHelper {

    /**
     * The package of a browser that provides Custom Tabs (the default browser first), or null.
     */
    public static String getCustomTabsPackage(Context context) {
        return CustomTabsClient.getPackageName(context, null);
    }

    /**
     * True when a Custom Tab can show the link; the caller then launches the tab itself.
     */
    public static boolean canChromeTabOpen(Activity activity, CustomTabsIntent customTabsIntent, String uri) {
        return uri != null && uri.startsWith("http") && getCustomTabsPackage(activity) != null;
    }

    /**
     * Opens the link in a Custom Tab. Returns true when none could open it, so the caller shows
     * the link its own way.
     */
    public static boolean openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri) {
        String packageName = getCustomTabsPackage(activity);
        if (packageName == null) {
            return true;
        }
        customTabsIntent.intent.setPackage(packageName);
        try {
            customTabsIntent.launchUrl(activity, uri);
        } catch (ActivityNotFoundException e) {
            return true;
        }
        return false;
    }
}
