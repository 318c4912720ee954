// Stand-in for the InMobi SDK: it loads no ads.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * init always reports success with a null error, and setLocation is ignored.
 */
public class InMobiSdk {
    private static boolean initialized = false;

    public static void init(Context context, String accountId, JSONObject consent, SdkInitializationListener listener) {
        initialized = true;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(null));
    }

    public static boolean isSDKInitialized() {
        return initialized;
    }

    public static void setLocation(Location location) {
    }
}
