/*
 * Shows an AdMob app-open ad on every third call from a ThemesActivity, provided the time gate in
 * shouldShow passes. showOpenAd counts calls and hands off to showAdIfAvailable, which shows a
 * loaded ad or falls back to fetchAd; dismissal also calls fetchAd to prepare the next ad. fetchAd
 * keeps the loaded ad in appOpenAd and stamps lastLoadTime, which isAdAvailable and shouldShow
 * both read. The timestamps, counter and showing flag are static and shared by every instance.
 */
package com.welrovan.smart.android.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.settings.ui.ThemesActivity;

public class AppOpenManager2 {
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final LauncherApplication myApplication;
    private static boolean isShowingAd = false;

    private static long lastLoadTime = 0;
    private static long lastRequestTime = 0;
    private static long lastShowTime = 0;
    /**
     * Counts showOpenAd calls from a ThemesActivity; it is reset only when a call at or past the
     * third also passes shouldShow.
     */
    private static int lastSkipCount = 0;

    private Activity currentActivity;

    public interface OnAdDismissListener {
        void onAdDismissed();
        void adShowed(boolean show);
        Activity getActivity();
    }

    private static final String LOG_TAG = "AppOpenManager";

    /**
     * Constructor.
     */
    public AppOpenManager2(LauncherApplication myApplication) {
        this.myApplication = myApplication;
    }

    /**
     * Shows an ad on every third call from ThemesActivity.
     */

    public void showOpenAd(OnAdDismissListener onAdDismiss) {
        currentActivity = onAdDismiss.getActivity();
        if (currentActivity instanceof ThemesActivity) {
            Log.d(LOG_TAG, "showOpenAd from ThemesActivity.");
            lastSkipCount++;
            // Example: calls one and two only raise the counter. On call three, with shouldShow
            // true, the counter resets to 0 and a show is attempted. If shouldShow is false, the
            // counter keeps rising and the next call that passes triggers the attempt.
            if (lastSkipCount > 2 && shouldShow()) {
                lastSkipCount = 0;
                showAdIfAvailable(onAdDismiss);
            }
        } else {
            Log.d(LOG_TAG, "showOpenAd currentActivity is not ThemesActivity.");
        }
    }

    /**
     * A recorded load must be over 5 minutes old. With no load time, the last show must be over 10
     * minutes ago, which holds from the start because lastShowTime begins at 0.
     */
    static boolean shouldShow() {
        if (lastLoadTime > 0) {
            // 5 minutes at least
            return System.currentTimeMillis() - lastLoadTime > 5 * 60 * 1000;
        }

        // At least 10 minutes since the last shown ad
        return System.currentTimeMillis() - lastShowTime > 10 * 60 * 1000;
        // Minutes * Seconds * Milliseconds
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable(OnAdDismissListener onAdDismiss) {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            AppOpenManager2.this.appOpenAd = null;
                            // The listener may be null because showAdIfAvailable is public and can
                            // be called directly.
                            if (onAdDismiss != null)
                                onAdDismiss.onAdDismissed();
                            isShowingAd = false;
                            // This reload is still subject to fetchAd's guards, so within 30
                            // minutes of the last request it does nothing.
                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                            AppOpenManager2.lastShowTime = System.currentTimeMillis();
                            // Clearing the load time makes isAdAvailable false for this ad and
                            // switches shouldShow to the 10-minute show-time rule.
                            AppOpenManager2.lastLoadTime = 0;
                            if (onAdDismiss != null)
                                onAdDismiss.adShowed(true);
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
        } else {
            Log.d(LOG_TAG, "Can not show ad.");
            fetchAd();
        }
    }

    public void fetchAd() {
        // Have unused ad, no need to fetch another.
        if (isAdAvailable() || shouldSkipToLoad()) {
            return;
        }

        // Stamped before the asynchronous load, so shouldSkipToLoad refuses further requests for
        // 30 minutes whether or not this one succeeds.
        lastRequestTime = System.currentTimeMillis();

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        // Called when an app open ad has loaded.
                        AppOpenManager2.this.appOpenAd = ad;
                        AppOpenManager2.lastLoadTime = System.currentTimeMillis();
                    }
                };
        AdRequest request = getAdRequest();
        AppOpenAd.load(
                myApplication, AD_UNIT_ID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Creates and returns ad request.
     */
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    private boolean wasLoadTimeLessThanNHoursAgo(int numHours) {
        long dateDifference = System.currentTimeMillis() - AppOpenManager2.lastLoadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Utility method that checks if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // The ad must have been loaded within 14400000 ms, which is 4 hours, of lastLoadTime.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    /**
     * True blocks a load: within 30 minutes of the last request, or, before any request, within 30
     * minutes of the last show.
     */
    static boolean shouldSkipToLoad() {
        if (lastRequestTime > 0) {
            return System.currentTimeMillis() - AppOpenManager2.lastRequestTime < 30 * 60 * 1000;
            // Minutes * Seconds * Milliseconds
        }

        return System.currentTimeMillis() - lastShowTime < 30 * 60 * 1000;
        // Minutes * Seconds * Milliseconds
    }

    public void hideAd() {
        currentActivity = null;
    }
}
