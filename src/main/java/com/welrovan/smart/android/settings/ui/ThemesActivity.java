/*
 * Extends the theme collection screen with ads, a storage permission gate and a once-a-day theme
 * recommendation dialog. On Android versions before 13, onCreate can hold back init until the
 * permission dialog returns through onResume. init finds the banner container that every banner
 * loader writes into. onStart may show an app-open ad, and contentLoaded waits until both the
 * content has loaded and that ad is dismissed before initAds starts the banner fallback chain
 * (AdMob, InMobi, IronSource, AppNext) and the interstitial preloads. Interstitials are offered
 * after onActivityResult, rewarded ads come from startWatch through a RewardAdCallback, and static
 * timestamps throttle AdMob requests for every instance of the activity in the process.
 */
package com.welrovan.smart.android.settings.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.welrovan.smart.android.BuildConfig;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.gcm.ThemeNotificationReceiver;
import com.welrovan.smart.android.theme.ThemesCollectionActivity;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.utils.AppOpenManager;
import com.welrovan.smart.android.utils.ConsentHelper;
import com.welrovan.smart.android.utils.InMobiManager;
import com.welrovan.smart.android.utils.PermisssionUtils;
import com.welrovan.smart.android.wizard.DialogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

public class ThemesActivity extends ThemesCollectionActivity {

    protected static final String TAG = "TAG";
    static int bannerCounter = 0;
    /**
     * Current AdMob banner view; cleared to null when its load fails so the next network can take
     * the container.
     */
    private AdView mBannerAdmob;
    /**
     * Time of the last AdMob banner load failure, or 0 when the last attempt succeeded; static, so
     * it carries over to new instances of this activity.
     */
    private static long lastAdMobBannerAdTimeError = 0;
    private static long lastAdMobBannerAdTime = 0;
    /**
     * Interstitial counterparts of the banner timestamps, read by shouldShowAdMobInterstitial.
     */
    private static long lastAdMobInterstitialAdTimeError = 0;
    private static long lastAdMobInterstitialAdTime = 0;
    private InMobiBanner mBannerInMobi;
    private IronSourceBannerLayout mBannerIronSource;
    private BannerView mBannerAppNext;
    /**
     * AppNext interstitial built by loadOtherInterstitial; showInterstitials and
     * loadAppNextInterstitials only use it when it is non-null.
     */
    private Interstitial interstitialAppNext;
    /**
     * Loaded AdMob interstitial waiting to be shown; it becomes null after it is dismissed.
     */
    private InterstitialAd mInterstitialAdMob;

    /**
     * Banner container from R.id.ad_parent, set in init; stays null while init is held back by the
     * permission dialog, which initSplashAd checks.
     */
    private FrameLayout bannerParentLayout;

    /**
     * A recent failure backs off for 5 minutes and a success for 2 minutes. For example, a load at
     * time t blocks requests until t + 120 s, while an error at t blocks them until t + 300 s.
     * With both timestamps still 0, the difference is the whole current epoch time, so the first
     * request is always allowed.
     */
    static boolean shouldShowAdMobInterstitial() {
        if (lastAdMobInterstitialAdTimeError > 0) {
            return System.currentTimeMillis() - lastAdMobInterstitialAdTimeError > 1000 * 60 * 5;
        } else {
            return System.currentTimeMillis() - lastAdMobInterstitialAdTime > 1000 * 60 * 2;
        }
    }

    /**
     * Clearing the error time makes shouldShowAdMobInterstitial go back to the 2-minute rule
     * measured from now.
     */
    static void setAdMobInterstitialLoaded() {
        lastAdMobInterstitialAdTimeError = 0;
        lastAdMobInterstitialAdTime = System.currentTimeMillis();
    }

    static void setAdMobInterstitialError() {
        lastAdMobInterstitialAdTimeError = System.currentTimeMillis();
    }

    /**
     * Same backoff as shouldShowAdMobInterstitial, using the banner timestamps.
     */
    static boolean shouldShowAdMobBanner() {
        if (lastAdMobBannerAdTimeError > 0) {
            return System.currentTimeMillis() - lastAdMobBannerAdTimeError > 1000 * 60 * 5;
        } else {
            return System.currentTimeMillis() - lastAdMobBannerAdTime > 1000 * 60 * 2;
        }
    }

    static void setAdMobBannerLoaded() {
        lastAdMobBannerAdTime = System.currentTimeMillis();
        lastAdMobBannerAdTimeError = 0;
    }

    static void setAdMobBannerError() {
        lastAdMobBannerAdTimeError = System.currentTimeMillis();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result coming back from an activity started here counts as one step toward the next
        // interstitial.
        super.onActivityResult(requestCode, resultCode, data);

        maybeShowInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        // Ad views are destroyed before super.onDestroy so they are released while the activity
        // still exists. The application is then asked to dismiss any open ad it is showing.
        destroyAd();
        Application app = getApplication();
        if (app instanceof LauncherApplication) {
            ((LauncherApplication) app).dismissOpenAd();
        }
        super.onDestroy();
    }

    @Override
    public Intent getSearchIntent() {
        return new Intent(this, SearchThemesActivity.class);
    }

    /**
     * Counts steps toward an interstitial; it starts at 1 and is incremented before the check, so
     * an ad is tried on the 2nd result, then on every 3rd (5th, 8th, and so on).
     */
    private int count = 1;

    /**
     * Returns without a dialog when PermisssionUtils says not to ask. Otherwise it shows a dialog
     * that cannot be cancelled: continue starts the wallpaper permission flow, and "not now"
     * closes the screen.
     */
    private void requestPermission() {

        if (!PermisssionUtils.shouldAskPermission()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_dialog_title_other)
                .setCancelable(false)
                .setMessage(R.string.permission_desc_storage)
                .setPositiveButton(R.string.btn_continue, (dialog, which) -> {
                    // The flag is set only when the helper reports that it started a request, so
                    // onResume knows it is returning from that request.
                    if (PermisssionUtils.onWallpaperPermission(this)) {
                        permissionRequested = true;
                    }
                })
                .setNegativeButton(R.string.btn_not_now, (dialog, which) -> finish())
                .create()
                .show();
    }

    /**
     * True while a permission request started from requestPermission is pending. onResume consumes
     * it.
     */
    private boolean permissionRequested = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only once after the permission request. Granted means init runs now with no saved
        // state and IronSource is resumed; denied means the screen closes because init never ran.
        if (permissionRequested && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissionRequested = false;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                init(null);
                onResumeX();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below Android 13, a missing storage permission holds back init until onResume confirms
        // the grant. On every other path init runs immediately with the saved state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                PermisssionUtils.shouldAskPermission() &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
            requestPermission();
        } else {
            init(savedInstanceState);
        }
    }

    /**
     * Private "_theme" preferences holding the last recommendation time and the packages already
     * recommended; set in init and read by onLoadCompleted.
     */
    private SharedPreferences mPreferences;

    /**
     * super.init is called first, and the banner container is looked up afterwards. The consent
     * form callback ignores the result it receives.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        mPreferences = getApplicationContext().getSharedPreferences("_theme", MODE_PRIVATE);
        ThemeNotificationReceiver.initNotification(this, 0);
        bannerParentLayout = findViewById(R.id.ad_parent);
        ConsentHelper.initConsentForm(this, status -> {
        });
    }

    /**
     * Gate shared by initSplashAd and contentLoaded. It starts at 1, drops to 0 when an open ad is
     * shown, and rises by one on each contentLoaded. Once it reaches 2 the open ad is not offered
     * again.
     */
    private int counting = 1;


    @Override
    protected void onStart() {
        super.onStart();
        // Screens started with the "from_theme" extra skip the app-open ad.
        if (getIntent().hasExtra("from_theme")) {
            return;
        }

        if (LauncherApplication.SHOW_ADMOB()) {
            initSplashAd();
        }
    }

    /**
     * True while the app-open ad reported as shown; contentLoaded uses it to defer ads until the
     * ad has been dismissed.
     */
    private boolean openAdShowing = false;

    /**
     * The open ad is offered only after init has found the banner container and before
     * contentLoaded has completed its gate, and only when the application is a
     * LauncherApplication.
     */
    private void initSplashAd() {
        if (bannerParentLayout == null) return;
        if (counting >= 2) return;
        Application app = getApplication();
        if (app instanceof LauncherApplication) {
            ((LauncherApplication) app).showOpenAd(new AppOpenManager.OnAdDismissListener() {
                @Override
                public void onAdDismissed() {
                    contentLoaded();
                }

                @Override
                public void adShowed(boolean show) {
                    // Trace: counting 1 becomes 0 here. The content load then raises it to 1 and
                    // is deferred, and the dismissal raises it to 2 and completes. The two events
                    // can arrive in either order.
                    openAdShowing = show;
                    if (show) {
                        counting--;
                    }
                }

                @Override
                public Activity getActivity() {
                    return ThemesActivity.this;
                }
            });
        }
    }

    /**
     * Set once the AdMob interstitial has been dismissed and never reset in this class, so later
     * shows in this instance use the other networks.
     */
    private boolean isAdMobClosed = false;

    /**
     * Called both by the content loading and by the open ad's dismissal. With an open ad showing,
     * only the second of these calls passes the gate. Without one, the first call raises counting
     * from 1 to 2 and passes. Ads start only after super.contentLoaded.
     */
    @Override
    protected void contentLoaded() {
        counting++;
        if (openAdShowing && counting < 2) {
            return;
        }
        super.contentLoaded();

        if (LauncherApplication.LAUNCHER_SHOW_ADS()) {
            initAds();
        }
    }

    private void initAds() {
        loadBanner();
        loadInterstitials();

    }

    /**
     * Interstitials are suppressed for 2 minutes after a rewarded ad was opened, shown or closed.
     * When showInterstitials finds no network ready, the AppNext interstitial is reloaded for the
     * next chance.
     */
    private void maybeShowInterstitialAd() {
        if (System.currentTimeMillis() - lastRewardedShowTime < 2 * 60 * 1000)
            return;
        count++;
        if (count % 3 == 0 && Utilities.isNetworkAvailable(this)) {
            if (!showInterstitials()) {
                loadAppNextInterstitials();
            }
        }
    }

    /**
     * First step of the banner chain: AdMob, then InMobi, then IronSource, then AppNext. Each step
     * clears the container and falls through to the next one on failure. The container is emptied
     * before the ads check, so turning ads off also removes any old banner.
     */
    private void loadBanner() {
        bannerParentLayout.removeAllViews();
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // IronSource is initialised here for banner, interstitial and rewarded units, before
            // any IronSource banner, interstitial or rewarded call made later from this screen.
            IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.BANNER, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
        }
        // The rewarded listener is registered on every banner load, replacing the one IronSource
        // already holds.
        initRewardListener();
        bannerCounter++;
        if (LauncherApplication.SHOW_ADMOB() && shouldShowAdMobBanner()) {
            try {
                mBannerAdmob = new AdView(this);

                // 16 dp of top padding; at density 2.75 this is 44 px.
                int px = dpToPx(16);
                AdSize size = getAdSize();
                mBannerAdmob.setAdSize(size);
                mBannerAdmob.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
                bannerParentLayout.setPadding(0, px, 0, 0);
                bannerParentLayout.addView(mBannerAdmob, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
                mBannerAdmob.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        setAdMobBannerLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        setAdMobBannerError();
                        // Failure callbacks may arrive off the main thread, so view removal and
                        // the fallback run on the UI thread.
                        runOnUiThread(() -> {
                            bannerParentLayout.removeAllViews();
                            if (mBannerAdmob != null) {
                                mBannerAdmob.destroy();
                            }
                            mBannerAdmob = null;

                            loadInMobiBanner();
                        });
                    }
                });
                mBannerAdmob.loadAd(new AdRequest.Builder().build());
                // Returns so InMobi is not loaded alongside AdMob. An exception while building the
                // AdMob view falls through to InMobi instead.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loadInMobiBanner();

    }

    private void loadInMobiBanner() {
        // Without an initialised InMobi SDK the chain goes straight to IronSource.
        if (!InMobiSdk.isSDKInitialized()) {
            loadIronSourceBanner();
            return;
        }

        bannerParentLayout.removeAllViews();


        mBannerInMobi = new InMobiBanner(this, BuildConfig.PLACEMENT_ID_BANNER);
        mBannerInMobi.setListener(new BannerAdEventListener() {
            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);
                runOnUiThread(() -> {
                    bannerParentLayout.removeAllViews();
                    if (mBannerInMobi != null) {
                        mBannerInMobi.destroy();
                    }
                    mBannerInMobi = null;
                    loadIronSourceBanner();
                });

            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);


        // Scales a 320x50 banner to the screen width. For example, 1080 px wide gives a factor of
        // 3.375, a width of 1080 and a height of 168, so the banner fills the width at the same
        // aspect ratio.
        float density = outMetrics.widthPixels / 320f;
        int width = (int) (320 * density);
        int height = (int) (50 * density);
        mBannerInMobi.setBannerSize(width, height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        bannerParentLayout.addView(mBannerInMobi, params);
        mBannerInMobi.load();

    }

    /**
     * Last step of the banner chain. A load error only empties the container, and no further
     * network is tried.
     */
    private void loadAppNextBanner() {
        bannerParentLayout.removeAllViews();
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return;
        }


        mBannerAppNext = new BannerView(this);
        mBannerAppNext.setPlacementId("YOUR_APPNEXT_BANNER_PLACEMENT_ID"); // set Placement ID
        mBannerAppNext.setBannerSize(BannerSize.BANNER); // set banner size

        mBannerAppNext.setBannerListener(new BannerListener() {
            @Override
            public void onError(AppnextError error) {
                super.onError(error);
                bannerParentLayout.removeAllViews();
            }

            @Override
            public void onAdLoaded(String bannerID, AppnextAdCreativeType creativeType)
            {
                super.onAdLoaded(bannerID, creativeType);
            }
        });

        BannerAdRequest request = new BannerAdRequest();
        mBannerAppNext.loadAd(request);
        // Padding and background are reset because earlier steps may have added padding or a
        // background to the container.
        bannerParentLayout.setPadding(0, 0, 0, 0);
        bannerParentLayout.setBackgroundColor(Color.TRANSPARENT);
        bannerParentLayout.addView(mBannerAppNext, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));


    }

    /**
     * AdMob is tried only when allowed and past its backoff. On dismissal or failure, and when
     * AdMob is skipped, the other networks are preloaded instead.
     */
    private void loadInterstitials() {

        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return;
        }
        if (LauncherApplication.SHOW_ADMOB() && shouldShowAdMobInterstitial()) {
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    setAdMobInterstitialLoaded();
                    mInterstitialAdMob = interstitialAd;
                    mInterstitialAdMob.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // Marks the AdMob interstitial as used so showInterstitials moves on
                            // to the other networks.
                            isAdMobClosed = true;
                            try {
                                runOnUiThread(() -> {
                                    // Skips preloading if the activity is finishing by the time
                                    // the callback runs.
                                    if (!isFinishing()) {
                                        loadOtherInterstitial();
                                    }
                                });
                                mInterstitialAdMob = null;
                            } catch (Exception e) {
                            }
                        }

                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    setAdMobInterstitialError();
                    try {
                        runOnUiThread(() -> {
                            if (!isFinishing()) {
                                loadOtherInterstitial();
                            }
                        });
                    } catch (Exception ignore) {
                    }
                }
            });
        } else {
            loadOtherInterstitial();
        }

    }

    /**
     * Prepares every fallback interstitial: the InMobi manager, IronSource (only if not already
     * ready) and a new AppNext instance that reloads itself each time it is closed.
     */
    private void loadOtherInterstitial() {
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return;
        }

        InMobiManager.instance().init(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!IronSource.isInterstitialReady()) {
                IronSource.loadInterstitial();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            interstitialAppNext = new Interstitial(this, "YOUR_APPNEXT_INTERSTITIAL_PLACEMENT_ID"); // set placement id
            interstitialAppNext.setOnAdClosedCallback(() -> {
                interstitialAppNext.loadAd();
            });
            interstitialAppNext.setOrientation("portrait");
            interstitialAppNext.setBackButtonCanClose(true);
            interstitialAppNext.loadAd();
        }
    }


    /**
     * Retries only an AppNext instance that already exists; if loadOtherInterstitial never ran,
     * nothing happens.
     */
    private void loadAppNextInterstitials() {
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) return;

        if (interstitialAppNext != null) {
            if (!interstitialAppNext.isAdLoaded()) {
                interstitialAppNext.loadAd();
            }
        }
    }

    /**
     * Returns true when an ad was shown. Any interstitial shown less than 30 s ago, tracked in the
     * static SettingsActivity.lastInterstitialTime, blocks a new one. The priority is AdMob (while
     * not yet dismissed), then InMobi, then IronSource, then AppNext. Only the AdMob and AppNext
     * branches record the show time.
     */
    private boolean showInterstitials() {
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return false;
        }

        if (System.currentTimeMillis() - SettingsActivity.lastInterstitialTime < 30 * 1000)
            return false;

        if (!isAdMobClosed && mInterstitialAdMob != null) {
            mInterstitialAdMob.show(this);
            SettingsActivity.lastInterstitialTime = System.currentTimeMillis();
            // After showing AdMob, IronSource is preloaded when InMobi has nothing loaded, so a
            // fallback is ready for the next call.
            if (!InMobiManager.isInMobiLoaded() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                IronSource.loadInterstitial();
            }
        } else {
            if (InMobiManager.instance().show(this)) {
                if (!IronSource.isInterstitialReady() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    IronSource.loadInterstitial();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && IronSource.isInterstitialReady()) {
                IronSource.showInterstitial("ThemeScreenInterstitial");
            } else if (interstitialAppNext != null && interstitialAppNext.isAdLoaded()) {
                interstitialAppNext.showAd();
                SettingsActivity.lastInterstitialTime = System.currentTimeMillis();
            } else {
                Log.i(TAG, "Unable to show interstitial ad content, InterstitialAd instance is null.");
                return false;
            }
        }

        return true;
    }


    /**
     * Releases whatever ad objects exist; each field may be null depending on how far the chains
     * went. IronSource banners are destroyed only if the SDK has not already destroyed them.
     */
    private void destroyAd() {
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return;
        }

        if (mBannerInMobi != null) {
            mBannerInMobi.destroy();
        }

        if (interstitialAppNext != null) {
            interstitialAppNext.destroy();
        }

        if (mBannerAdmob != null) {
            mBannerAdmob.destroy();
        }

        if (mBannerAppNext != null) {
            mBannerAppNext.destroy();
        }

        if (mBannerIronSource != null && !mBannerIronSource.isDestroyed()) {
            IronSource.destroyBanner(mBannerIronSource);
        }

    }

    /**
     * Example: 1080 px at density 2.75 gives an ad width of 392 dp, from which AdMob picks an
     * adaptive height for the current orientation.
     */
    private AdSize getAdSize() {
        // Screen width in dp is used as the adaptive banner width.
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Rounds to the nearest pixel, for example 16 dp at density 2.625 gives 42 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * True between a successful AdMob rewarded load and its show or failure; isRewardVideoLoaded
     * also requires mRewardedAd to be set.
     */
    private boolean hasRewardVideoLoaded = false;
    /**
     * Guards against starting a second AdMob rewarded load while one is in flight.
     */
    private boolean loadingRewarded = false;

    /**
     * Without AdMob the callback gets false at once. When a load is already running, an ad is
     * already loaded, ads are off or there is no network, it returns without calling the callback.
     * A successful load goes straight to startWatch, which shows the ad.
     */
    protected void loadRewardVideo(final RewardAdCallback callback) {
        if (!LauncherApplication.SHOW_ADMOB()) {
            callback.onComplete(false);
            return;
        }
        if (!loadingRewarded
                && !isRewardVideoLoaded()
                && LauncherApplication.LAUNCHER_SHOW_ADS() && RequestServiceImpl.isNetworkAvailable(getApplicationContext())) {
            loadingRewarded = true;
            AdRequest adRequest = new AdRequest.Builder().build();

            RewardedAd.load(this, "YOUR_ADMOB_REWARDED_AD_UNIT_ID",
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.getCode() + "-" + loadAdError.getMessage());
                            mRewardedAd = null;
                            hasRewardVideoLoaded = false;
                            loadingRewarded = false;
                            // The callback and the toast run on the UI thread because the load
                            // callback's thread is not assumed.
                            runOnUiThread(() -> {
                                callback.onComplete(false);
                                Toast.makeText(ThemesActivity.this, "Ad not loaded yet", Toast.LENGTH_SHORT).show();
                            });
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            mRewardedAd = ad;
                            hasRewardVideoLoaded = true;
                            loadingRewarded = false;
                            startWatch(callback);
                        }
                    });
        }
    }

    /**
     * Rewarded ad loaded by loadRewardVideo and consumed by startWatch.
     */
    private RewardedAd mRewardedAd;
    /**
     * Callback for the current IronSource rewarded show. The global IronSource listener reports
     * only while it is set, so AdMob shows do not trigger it.
     */
    private RewardAdCallback mISCallback;
    /**
     * Last time a rewarded ad was opened, shown, rewarded or closed; maybeShowInterstitialAd uses
     * it for its 2-minute quiet period.
     */
    private long lastRewardedShowTime = 0L;
    /**
     * Set by the AdMob reward callback during a show, and passed to the callback on dismissal.
     */
    private boolean rewardEarned = false;
    /**
     * Makes the first request without a loaded AdMob ad try AdMob even when IronSource has a video
     * ready. Later requests prefer IronSource.
     */
    private boolean isFirstTimeReward = true;

    /**
     * Clears any earlier IronSource callback so a stale one is not completed. When AdMob is off,
     * only IronSource is tried.
     */
    @Override
    protected void startWatch(RewardAdCallback callback) {
        mISCallback = null;
        if (!LauncherApplication.SHOW_ADMOB()) {
            ironSourceRewardEarned = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && IronSource.isRewardedVideoAvailable()) {
                mISCallback = callback;
                IronSource.showRewardedVideo("PremiumTheme");
                lastRewardedShowTime = System.currentTimeMillis();
            } else {
                callback.onComplete(false);
                Toast.makeText(this, "Ad not loaded yet", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (mRewardedAd != null) {
            // On dismissal the callback gets whether the reward fired during this show;
            // rewardEarned is reset just before show so an earlier show does not leak into this
            // one.
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    Log.d(TAG, "onAdDismissedFullScreenContent");
                    callback.onComplete(rewardEarned);
                    hasRewardVideoLoaded = false;
                    mRewardedAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    callback.onComplete(false);
                    hasRewardVideoLoaded = false;
                    Log.d(TAG, "onAdFailedToShowFullScreenContent");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    lastRewardedShowTime = System.currentTimeMillis();
                    Log.d(TAG, "onAdShowedFullScreenContent");
                }
            });
            rewardEarned = false;
            mRewardedAd.show(this, rewardItem -> {
                // Handle the reward.
                hasRewardVideoLoaded = false;
                rewardEarned = true;
                Log.d(TAG, "The user earned the reward.");
            });
        } else {
            // No AdMob ad is loaded. Either IronSource shows one now, or an AdMob load starts that
            // calls back into startWatch when it succeeds, with an IronSource preload for next
            // time. Without a network the callback is not called.
            hasRewardVideoLoaded = false;

            if (RequestServiceImpl.isNetworkAvailable(getApplicationContext())) {
                ironSourceRewardEarned = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && IronSource.isRewardedVideoAvailable() && !isFirstTimeReward) {
                    mISCallback = callback;
                    IronSource.showRewardedVideo("PremiumTheme");
                    lastRewardedShowTime = System.currentTimeMillis();
                } else {
                    isFirstTimeReward = false;
                    loadRewardVideo(callback);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        IronSource.loadRewardedVideo();
                    }
                }
            } else {
                Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
            Log.d(TAG, "The rewarded ad wasn't ready yet. loading =" + loadingRewarded);
        }
    }

    /**
     * The status color is updated only on the first load. The recommendation dialog is offered at
     * most once per 24 h (86,400,000 ms) with a network available. The first run only stores a
     * timestamp, so no dialog appears then.
     */
    @Override
    protected void onLoadCompleted(boolean isAppMenu) {
        if (!statusColorSet) {
            updateStatusColor();
            statusColorSet = true;
        }
        if (!getIntent().hasExtra("from_theme") && !isDestroyed() && !isFinishing()) {
            long lastTime = mPreferences.getLong("time_theme_dialog", 0);
            if (lastTime == 0) {
                mPreferences.edit().putLong("time_theme_dialog", System.currentTimeMillis()).apply();
                return;
            }

            if (System.currentTimeMillis() - lastTime > 24 * 60 * 60 * 1000 && Utilities.isNetworkAvailable(this)) {
                // Packages already recommended are passed along so the recommender can avoid
                // repeating them. The stored set is copied into a list because the lambda adds to
                // it.
                List<String> packagesChecked = new ArrayList<>(mPreferences.getStringSet("packages_recommeded", new TreeSet<>()));
                ThemeUtils.get().getRecommendTheme(getApplicationContext(), packagesChecked, themeEntity -> {
                    // Installed themes get no dialog and no timestamp update, so the check runs
                    // again on the next load.
                    if (!themeEntity.isInstalled()) {
                        packagesChecked.add(themeEntity.getPackageName());
                        DialogUtils.showNewThemeDialog(this, themeEntity, themeEntity.getIcon(), themeEntity.getPromo());
                        mPreferences.edit().putLong("time_theme_dialog", System.currentTimeMillis())
                                .putStringSet("packages_recommeded", new HashSet<>(packagesChecked)).apply();
                    }
                });
            }
        }
    }

    boolean statusColorSet = false;

    /**
     * Forwards resume to IronSource; in the shown code it is called only after permission is
     * granted in onResume.
     */
    protected void onResumeX() {
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IronSource.onResume(this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IronSource.onPause(this);
        }
    }

    /**
     * Needs KitKat; below it the banner chain ends here with an empty container. The SMART banner
     * is inserted at index 0 with full width.
     */
    private void loadIronSourceBanner() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        bannerParentLayout.removeAllViews();
        mBannerIronSource = IronSource.createBanner(this, ISBannerSize.SMART);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerParentLayout.addView(mBannerIronSource, 0, params);
        mBannerIronSource.setLevelPlayBannerListener(new LevelPlayBannerListener() {
            @Override
            public void onAdLoaded(AdInfo adInfo) {
                Log.e("ISADS", "Banner:onAdLoaded");
            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                Log.e("ISADS", "Banner:onAdLoadFailed " + ironSourceError.getErrorMessage());
                // On failure the banner is destroyed and dropped, and on Lollipop and later
                // AppNext is tried as the last step.
                runOnUiThread(() -> {
                    bannerParentLayout.setBackgroundColor(Color.TRANSPARENT);
                    bannerParentLayout.removeAllViews();
                    if (mBannerIronSource != null && !mBannerIronSource.isDestroyed()) {
                        IronSource.destroyBanner(mBannerIronSource);
                    }
                    mBannerIronSource = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        loadAppNextBanner();
                    }
                });
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {

            }

            @Override
            public void onAdScreenPresented(AdInfo adInfo) {
                Log.e("ISADS", "Banner:onAdScreenPresented");
            }

            @Override
            public void onAdScreenDismissed(AdInfo adInfo) {

            }

            @Override
            public void onAdLeftApplication(AdInfo adInfo) {

            }
        });
        IronSource.loadBanner(mBannerIronSource, "ThemeBanner");
    }

    /**
     * A single global IronSource rewarded listener; it completes mISCallback only when startWatch
     * set it, and always on the UI thread.
     */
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
                lastRewardedShowTime = System.currentTimeMillis();
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                if (mISCallback != null) {
                    runOnUiThread(() -> mISCallback.onComplete(false));
                }
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {

            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                // Reward is only recorded here; the callback is completed in onAdClosed with this
                // flag.
                if (mISCallback != null) {
                    ironSourceRewardEarned = true;
                    lastRewardedShowTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                Log.e("ISADS", "onAdClosed");
                if (mISCallback != null) {
                    runOnUiThread(() -> {
                        mISCallback.onComplete(ironSourceRewardEarned);
                        lastRewardedShowTime = System.currentTimeMillis();
                    });
                }
            }
        });
    }

    /**
     * Set by onAdRewarded and reset in startWatch before each IronSource attempt.
     */
    private boolean ironSourceRewardEarned = false;

    /**
     * Dropping the IronSource callback stops a pending rewarded show from reporting back.
     */
    @Override
    protected void cancelRewardCallback() {
        mISCallback = null;
    }

    /**
     * Both the flag and the ad object must be present, since failure paths clear them separately.
     */
    public boolean isRewardVideoLoaded() {
        return hasRewardVideoLoaded && (mRewardedAd != null);
    }
}
