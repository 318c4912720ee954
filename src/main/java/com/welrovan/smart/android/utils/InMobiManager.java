/*
 * Holds one InMobi interstitial for BuildConfig.PLACEMENT_ID and treats it as stale 10 minutes
 * after its last successful load. init and show both route through loadAd, which creates a new
 * interstitial when none exists or the old one is stale, then requests a load. The listener sets
 * isInMobiLoaded and stamps lastLoadTime. show displays only a ready ad and keeps a 30-second gap
 * using the static SettingsActivity.lastInterstitialTime, which it updates after showing.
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

public class InMobiManager {

    private InMobiInterstitial inMobiInterstitial;
    private boolean isInMobiLoaded = false;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The single instance: the constructor is private, and instance returns this object.
     */
    static final InMobiManager _inmobi = new InMobiManager();

    private InMobiManager() {
    }

    private long lastLoadTime = 0;

    public void init(final Activity activity) {
        if (inMobiInterstitial != null && isInMobiLoaded && System.currentTimeMillis() - lastLoadTime < 10 * 60 * 1000) {
            // already loaded
            return;
        }

        loadAd(activity.getApplicationContext());
    }

    public static boolean isInMobiLoaded() {
        // True when the SDK is initialized but no interstitial exists yet, or when the last
        // successful load is over 10 minutes old, including when no load has succeeded.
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

        // A missing or stale interstitial is replaced along with its listener; a fresh one is kept
        // and only reloaded.
        if (inMobiInterstitial == null || System.currentTimeMillis() - lastLoadTime > 10 * 60 * 1000) {
            inMobiInterstitial = new InMobiInterstitial(context, BuildConfig.PLACEMENT_ID, new InterstitialAdEventListener() {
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
                    // Posted to the main looper so the flag change and reload run on the UI
                    // thread. Clearing the flag keeps show from reusing the dismissed ad until the
                    // reload succeeds.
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
            // A missing, unloaded or stale ad triggers a load and this call returns false; a later
            // call can show the ad.
            loadAd(activity.getApplicationContext());
            return false;
        }

        // Example: if lastInterstitialTime is 20 seconds old, the 30000 ms gap fails and false is
        // returned even though the ad is ready.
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

    public static InMobiManager instance() {
        return _inmobi;
    }
}
