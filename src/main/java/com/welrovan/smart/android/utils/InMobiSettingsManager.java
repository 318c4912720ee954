/*
 * Keeps a single InMobi interstitial for the BuildConfig.PLACEMENT_ID_SETTING placement and
 * reloads it when it is missing or its last successful load is over 10 minutes old. init and show
 * call loadAd, and the listener records success in isInMobiLoaded and lastLoadTime. Dismissal
 * clears the flag and reloads on the main thread. show returns true only after displaying a ready
 * ad, and it enforces a 30-second gap through the static SettingsActivity.lastInterstitialTime,
 * which it updates.
 */
package com.welrovan.smart.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.welrovan.smart.android.BuildConfig;
import com.welrovan.smart.android.settings.ui.SettingsActivity;

public class InMobiSettingsManager {

    private InMobiInterstitial inMobiInterstitial;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean isInMobiLoaded = false;

    static final InMobiSettingsManager _inmobi = new InMobiSettingsManager();

    private InMobiSettingsManager() {
    }

    private long lastLoadTime = 0;

    public void init(final Activity activity) {
        // 600000L is 10 minutes in milliseconds, the same staleness limit used in loadAd and show.
        if (inMobiInterstitial != null && isInMobiLoaded && System.currentTimeMillis() - lastLoadTime < 600000L) {
            // already loaded
            return;
        }

        loadAd(activity.getApplicationContext());
    }

    public static boolean isInMobiLoaded() {
        // Reads the singleton's fields. Returns true if the SDK is initialized with no
        // interstitial created, or if more than 10 minutes have passed since a successful load,
        // which also holds while lastLoadTime is still 0.
        return (InMobiSdk.isSDKInitialized() && _inmobi.inMobiInterstitial == null) ||
                System.currentTimeMillis() - _inmobi.lastLoadTime > 10 * 60 * 1000;
    }

    private void runOnUiThread(Runnable runnable) {
        main.post(runnable);
    }

    private void loadAd(Context context) {
        if (!InMobiSdk.isSDKInitialized()) {
            // SDK must be initialized first
            return;
        }

        // Only a missing or stale interstitial is rebuilt with a new listener; otherwise the
        // existing one is asked to load again.
        if (inMobiInterstitial == null || System.currentTimeMillis() - lastLoadTime > 10 * 60 * 1000) {
            inMobiInterstitial = new InMobiInterstitial(context, BuildConfig.PLACEMENT_ID_SETTING, new InterstitialAdEventListener() {
                @Override
                public void onAdLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                    super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
                    isInMobiLoaded = false;
                }

                @Override
                public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                    super.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
                    isInMobiLoaded = true;
                    lastLoadTime = System.currentTimeMillis();
                }

                @Override
                public void onAdDismissed(@NonNull InMobiInterstitial ad) {
                    super.onAdDismissed(ad);
                    // The flag is cleared before reloading, so show refuses the dismissed ad until
                    // onAdLoadSucceeded sets the flag again.
                    runOnUiThread(() -> {
                        isInMobiLoaded = false;
                        ad.load();
                    });
                }

                @Override
                public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
                    super.onAdDisplayFailed(inMobiInterstitial);
                }
            });
        }
        inMobiInterstitial.load();
    }

    public boolean show(Activity activity) {
        if (!InMobiSdk.isSDKInitialized()) {
            // SDK must be initialized first
            return false;
        }

        // Check if interstitial is reloaded.
        // it should reloaded every 10 minutes
        if (inMobiInterstitial == null || !isInMobiLoaded || System.currentTimeMillis() - lastLoadTime > 10 * 60 * 1000) {
            // Starts a load and returns false, so the caller must try again later to show the ad.
            loadAd(activity.getApplicationContext());
            return false;
        }

        // Example: a lastInterstitialTime 25 seconds old fails the 30000 ms gap. The remaining
        // checks repeat the earlier ones and add the isReady test.
        if (System.currentTimeMillis() - SettingsActivity.lastInterstitialTime <= 30 * 1000 ||
                // Double check
                !isInMobiLoaded ||
                inMobiInterstitial == null ||
                !inMobiInterstitial.isReady()) {
            return false;
        }

        inMobiInterstitial.show();
        SettingsActivity.lastInterstitialTime = System.currentTimeMillis();
        return true;
    }

    public static InMobiSettingsManager instance() {
        return _inmobi;
    }
}
