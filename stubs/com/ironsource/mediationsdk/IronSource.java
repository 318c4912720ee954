// Stand-in for the ironSource (LevelPlay) mediation SDK: it loads no ads.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

/**
 * No ad is ever loaded or shown here, unlike the ironSource SDK; init, onResume, onPause,
 * loadInterstitial and showInterstitial do nothing.
 */
public class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO, INTERSTITIAL, BANNER
    }

    private static LevelPlayRewardedVideoListener rewardedVideoListener;

    public static void init(Context context, String appKey, AD_UNIT... adUnits) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadRewardedVideo() {
        final LevelPlayRewardedVideoListener listener = rewardedVideoListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onAdUnavailable);
        }
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static void showRewardedVideo(String placementName) {
    }

    public static void loadInterstitial() {
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial(String placementName) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /**
     * Posts a no-ads failure to the banner's listener, if one is set, instead of loading a banner.
     */
    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        final LevelPlayBannerListener listener = banner.levelPlayBannerListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoadFailed(new IronSourceError(
                    IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show: this build has no ad SDK")));
        }
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroyed = true;
    }
}
