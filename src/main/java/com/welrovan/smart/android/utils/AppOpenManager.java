/*
 * Gates an AdMob app-open ad behind timestamps when a listener's activity is a ThemesActivity.
 * showOpenAd tries showAdIfAvailable once 15 minutes have passed since the last show; otherwise it
 * may call fetchAd, and a show attempt without a usable ad also falls back to fetchAd. fetchAd
 * stores the loaded ad in appOpenAd, which isAdAvailable checks, while the full-screen callbacks
 * update the timestamps. The timestamps, skip counter and showing flag are static and shared by
 * every instance, while the ad and activity belong to one instance.
 */
package com.welrovan.smart.android.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.settings.ui.ThemesActivity;

public class AppOpenManager {

    public interface OnAdDismissListener {
        void onAdDismissed();
        void adShowed(boolean show);
        Activity getActivity();
    }

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final LauncherApplication myApplication;
    /**
     * Static, so an ad showing from one instance blocks showing from any other instance until it
     * is dismissed.
     */
    private static boolean isShowingAd = false;

    private static long lastLoadTime = 0;
    /**
     * Set when a load starts, whether or not it succeeds; shouldSkip uses it to space load
     * requests 10 minutes apart.
     */
    private static long lastRequestTime = 0;
    private static long lastShowTime = 0;
    private static int skipCount = 0;

    private Activity currentActivity;

    private static final String LOG_TAG = "AppOpenManager";

    /**
     * Constructor.
     */
    public AppOpenManager(LauncherApplication myApplication) {
        this.myApplication = myApplication;
    }

    /**
     * Shows or loads an ad when called from ThemesActivity.
     */

    public void showOpenAd(OnAdDismissListener onAdDismiss) {
        currentActivity = onAdDismiss.getActivity();
        if (currentActivity instanceof ThemesActivity) {
            skipCount++;
            // With lastShowTime still 0 on first run, this check passes at once.
            if (shouldShow()) {
                showAdIfAvailable(onAdDismiss);
            } else if (shouldLoad()) {
                fetchAd();
            }
        }
    }

    private static boolean shouldShow() {
        return System.currentTimeMillis() - lastShowTime > 15 * 60 * 1000;
        // Minutes * Seconds * Milliseconds
    }

    /**
     * Uses the load time first, else the show time, else the call count. A load 13 minutes old
     * gives true, a show 9 minutes ago with no load gives false, and with neither recorded it
     * needs a second call.
     */
    private static boolean shouldLoad() {
        if (lastLoadTime > 0) {
            return System.currentTimeMillis() - lastLoadTime > 12 * 60 * 1000;
            // Minutes * Seconds * Milliseconds
        } else if (lastShowTime > 0) {
            return System.currentTimeMillis() - lastShowTime > 10 * 60 * 1000;
        }

        return skipCount > 1;
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    private void showAdIfAvailable(final OnAdDismissListener onAdDismiss) {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            AppOpenManager.this.appOpenAd = null;
                            onAdDismiss.onAdDismissed();
                            isShowingAd = false;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Once the load time is cleared, isAdAvailable measures the kept ad's
                            // age from 0 and treats it as unavailable.
                            AppOpenManager.lastLoadTime = 0;
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                            // Clearing the load time stops the same ad counting as available, and
                            // the new lastShowTime restarts the 15-minute show gate.
                            AppOpenManager.lastShowTime = System.currentTimeMillis();
                            AppOpenManager.lastLoadTime = 0;
                            onAdDismiss.adShowed(true);
                            AppOpenManager.skipCount = 0;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);

        } else {
            Log.d(LOG_TAG, "Can not show ad.");
            fetchAd();
        }
    }

    /**
     * Request an ad.
     */
    private void fetchAd() {
        // Have unused ad, no need to fetch another.
        if (isAdAvailable() || shouldSkip()) {
            return;
        }

        // Stamped before the asynchronous load, so repeat calls within 10 minutes are refused by
        // shouldSkip even while this request is pending.
        lastRequestTime = System.currentTimeMillis();

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        // Called when an app open ad has loaded.
                        AppOpenManager.this.appOpenAd = ad;
                        AppOpenManager.lastLoadTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Called when an app open ad has failed to load.
                        AppOpenManager.lastLoadTime = 0;
                    }
                };
        AdRequest request = getAdRequest();
        AppOpenAd.load(
                myApplication, "ca-app-pub-0000000000000000/0000000000", request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Creates and returns ad request.
     */
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Utility method that checks if ad exists and can be shown.
     */
    private boolean isAdAvailable() {
        // An ad counts only if the shared load time is under 3 hours old; after a reset to 0 this
        // check never passes.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(3);
    }

    private static boolean wasLoadTimeLessThanNHoursAgo(int numHours) {
        long dateDifference = System.currentTimeMillis() - AppOpenManager.lastLoadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * True blocks a load: within 10 minutes of the last request, or, before any request, within 10
     * minutes of the last load.
     */
    private static boolean shouldSkip() {
        if (lastRequestTime > 0) {
            return System.currentTimeMillis() - AppOpenManager.lastRequestTime < 10 * 60 * 1000;
            // Minutes * Seconds * Milliseconds
        }

        return System.currentTimeMillis() - lastLoadTime < 10 * 60 * 1000;
        // Minutes * Seconds * Milliseconds
    }

    /**
     * Only drops the activity reference; an ad already on screen or a pending load is left as it
     * is.
     */
    public void hideAd() {
        currentActivity = null;
    }
}
