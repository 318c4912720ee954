/*
 * Makes the user watch a rewarded video before a reward is granted, using AdMob or IronSource
 * depending on LauncherApplication.SHOW_ADMOB(). startWatch is the entry point. If AdMob is off,
 * it shows an IronSource video or reports false while another loads. In AdMob mode it shows a
 * loaded RewardedAd, or falls back to IronSource, or calls loadRewardVideo, whose success
 * re-enters startWatch. AdMob results reach the callback from the full-screen callbacks.
 * IronSource results reach it from the listener set in initRewardListener, through mISCallback,
 * which cancelRewardCallback clears.
 */
package com.welrovan.smart.android.settings.ui;

import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.theme.SearchThemeActivity;
import com.welrovan.smart.android.theme.ThemesCollectionActivity;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;

public class SearchThemesActivity extends SearchThemeActivity {

    private RewardedAd mRewardedAd;
    /**
     * Set while an AdMob load is running, so repeated taps do not start a second load.
     */
    private boolean loadingRewarded = false;
    private boolean hasRewardVideoLoaded = false;
    private boolean rewardEarned = false;
    /**
     * Makes the first AdMob-mode attempt without a loaded ad try an AdMob load even when
     * IronSource has a video ready.
     */
    private boolean isFirstTimeReward = true;
    /**
     * Set by the IronSource reward event and read when that video closes.
     */
    private boolean ironSourceRewardEarned = false;
    /**
     * Callback for the IronSource video now showing; while it is null, IronSource events are
     * ignored.
     */
    private ThemesCollectionActivity.RewardAdCallback mISCallback;

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();

        // Every IronSource call in this class is guarded by the same KitKat check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO);

        initRewardListener();
    }

    protected void loadRewardVideo(ThemesCollectionActivity.RewardAdCallback callback) {

        // A call made while loading returns here, so only the first caller's callback is tied to
        // the load.
        if (loadingRewarded) {
            return;
        }
        // When an ad is already loaded, ads are off or there is no network, nothing is loaded and
        // the callback is not called.
        if (!isRewardVideoLoaded() && LauncherApplication.LAUNCHER_SHOW_ADS() && RequestServiceImpl.isNetworkAvailable(getApplicationContext())) {
            loadingRewarded = true;
            AdRequest adRequest = new AdRequest.Builder().build();

            RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000000",
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error.
                            mRewardedAd = null;
                            hasRewardVideoLoaded = false;
                            // Clearing the flag lets the next call try again.
                            loadingRewarded = false;
                            callback.onComplete(false);
                            Toast.makeText(SearchThemesActivity.this, "Ad not loaded yet", Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onAdLoaded(RewardedAd rewardedAd) {
                            SearchThemesActivity.this.mRewardedAd = rewardedAd;
                            hasRewardVideoLoaded = true;
                            loadingRewarded = false;
                            // mRewardedAd is now set, so this startWatch call takes the show
                            // branch.
                            startWatch(callback);
                        }
                    });
        }
    }

    @Override
    protected void startWatch(ThemesCollectionActivity.RewardAdCallback callback) {
        // Dropping an earlier callback keeps late IronSource events from an old show from
        // completing this request.
        mISCallback = null;
        if (!LauncherApplication.SHOW_ADMOB()) {
            ironSourceRewardEarned = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && IronSource.isRewardedVideoAvailable()) {
                mISCallback = callback;
                IronSource.showRewardedVideo("PremiumTheme");
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    IronSource.loadRewardedVideo();
                // Reports failure now while asking IronSource to load, so a later tap may find a
                // video ready.
                callback.onComplete(false);
                Toast.makeText(this, "Ad not loaded yet", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (mRewardedAd != null) {

            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    super.onAdDismissedFullScreenContent();
                    // rewardEarned is true only if the reward lambda ran during this show. The ad
                    // is then discarded because each RewardedAd is shown once.
                    callback.onComplete(rewardEarned);
                    hasRewardVideoLoaded = false;
                    mRewardedAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    super.onAdFailedToShowFullScreenContent(adError);
                    callback.onComplete(false);
                    hasRewardVideoLoaded = false;
                    // The ad cannot be shown again either, so the next watch loads a new one.
                    mRewardedAd = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    super.onAdShowedFullScreenContent();
                }
            });

            // Reset before each show so a reward from an earlier video does not carry over.
            rewardEarned = false;

            mRewardedAd.show(this, rewardItem -> {
                hasRewardVideoLoaded = false;
                rewardEarned = true;
            });
        } else {
            rewardEarned = false;
            hasRewardVideoLoaded = false;
            if (RequestServiceImpl.isNetworkAvailable(getApplicationContext())) {
                ironSourceRewardEarned = false;
                // Example: on the first watch, isFirstTimeReward is true, so both networks load.
                // On a later watch with no AdMob ad but an IronSource video available, the
                // IronSource video is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && IronSource.isRewardedVideoAvailable() && !isFirstTimeReward) {
                    mISCallback = callback;
                    IronSource.showRewardedVideo("PremiumTheme");
                } else {
                    isFirstTimeReward = false;
                    loadRewardVideo(callback);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        IronSource.loadRewardedVideo();
                }
            } else {
                // Without network only a toast is shown, and the callback is not called.
                Toast.makeText(this, com.welrovan.smart.android.R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initRewardListener() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {
                Log.e("ISADS", "onAdAvailable");
            }

            @Override
            public void onAdUnavailable() {
                Log.e("ISADS", "onAdUnavailable");
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                Log.e("ISADS", "onAdOpened");
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                // A reward only counts while a request from startWatch is pending.
                if (mISCallback != null)
                    ironSourceRewardEarned = true;
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                Log.e("ISADS", "onAdClosed");
                if (mISCallback != null) {
                    // Listener events may arrive off the main thread; the callback is posted to
                    // the UI thread, taken now in case it is cleared before the post runs.
                    ThemesCollectionActivity.RewardAdCallback callback = mISCallback;
                    runOnUiThread(() -> {
                        callback.onComplete(ironSourceRewardEarned);
                    });
                }
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                if (mISCallback != null) {
                    // Same snapshot-and-post as onAdClosed, but a failed show always reports
                    // false.
                    ThemesCollectionActivity.RewardAdCallback callback = mISCallback;
                    runOnUiThread(() -> {
                        callback.onComplete(false);
                    });
                }
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {

            }
        });
    }

    @Override
    protected void cancelRewardCallback() {
        // This only stops IronSource events from reaching the callback; a running AdMob show still
        // reports through its own callbacks.
        mISCallback = null;
    }

    public boolean isRewardVideoLoaded() {
        // Both are needed: after a reward or a failed show the flag is false even though the ad
        // object may still exist.
        return hasRewardVideoLoaded && mRewardedAd != null;
    }
}
