// Stands in for CustomTabsHelper of the Chromium custom tabs client sample
// (org.chromium.customtabsclient.shared): a small replacement written for this project.
package org.chromium.customtabsclient.shared;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the browser that opens Custom Tabs.
 */
public class CustomTabsHelper {

    private static final String STABLE_PACKAGE = "com.android.chrome";
    private static final String BETA_PACKAGE = "com.chrome.beta";
    private static final String DEV_PACKAGE = "com.chrome.dev";
    private static final String LOCAL_PACKAGE = "com.google.android.apps.chrome";
    private static final String[] CHROME_PACKAGES = {STABLE_PACKAGE, BETA_PACKAGE, DEV_PACKAGE, LOCAL_PACKAGE};

    /**
     * The package of a browser that supports Custom Tabs: the default browser when it does, else
     * Chrome (stable, beta, dev, local build), else the first other one; null when none does.
     */
    public static String getPackageNameToUse(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0);
        String defaultViewHandlerPackageName = null;
        if (defaultViewHandlerInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
        }

        List<String> packagesSupportingCustomTabs = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(activityIntent, 0)) {
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }

        if (packagesSupportingCustomTabs.isEmpty()) return null;
        if (packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
            return defaultViewHandlerPackageName;
        }
        for (String chrome : CHROME_PACKAGES) {
            if (packagesSupportingCustomTabs.contains(chrome)) return chrome;
        }
        return packagesSupportingCustomTabs.get(0);
    }

    /**
     * Whether a Chrome build (stable, beta, dev or local) is installed and enabled.
     */
    public static boolean isChromeInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String chrome : CHROME_PACKAGES) {
            try {
                if (pm.getApplicationInfo(chrome, 0).enabled) return true;
            } catch (PackageManager.NameNotFoundException e) {
                // Not installed; tries the next build.
            }
        }
        return false;
    }
}
