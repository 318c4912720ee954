/*
 * Runs the settings screen and the ads around it. Before any view is inflated, it picks a light or
 * dark theme from the stored "_theme" preference, falling back to the system night mode. On first
 * creation it adds SettingsFragment, and once the consent helper reports it is initialized it
 * loads one banner and the interstitials. The banner moves down a chain of networks (AdMob,
 * InMobi, IronSource, AppNext) through failure callbacks, and every step shares the ad_parent
 * container. Interstitials are tried on a back press to the root list and on every second
 * unhandled activity result, no more than once per two minutes. Back presses, results and
 * permission results are also passed to fragments found by their tags.
 */
package com.welrovan.smart.android.settings.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.welrovan.smart.android.BuildConfig;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.utils.ConsentHelper;
import com.welrovan.smart.android.utils.InMobiSettingsManager;
import com.welrovan.smart.android.utils.PermisssionUtils;

import java.security.SecureRandom;

public class SettingsActivity extends LocalizationFragmentActivity{

    public static String EXTRA_ID = "_EXTRA_RESID";

    protected static final String TAG = "TAG";
    /**
     * Set once the AdMob interstitial is dismissed, after which showInterstitials skips AdMob for
     * the rest of this instance.
     */
    private boolean isAdMobClosed = false;
    private Interstitial interstitialAppNext;
    private InterstitialAd mInterstitialAdMob;
    private AdView mBannerAdmob;
    private BannerView mBannerAppNext;
    private IronSourceBannerLayout mBannerIronSource;
    private FrameLayout bannerParentLayout;
    /**
     * Static, so the two-minute gap holds across every instance in the process; it starts at 0, so
     * the first check always passes.
     */
    public static long lastInterstitialTime;
    private InMobiBanner mBannerInMobi;
    /**
     * Counts loadBanner calls that get past the ads switch, across all instances in the process.
     */
    static int bannerCounter = 0;
    /**
     * Static, so a recreated instance keeps the value that onResume set before it called recreate.
     */
    public static boolean isDark;
    /**
     * Per-instance count of activity results the lock fragment did not consume; it drives the
     * every-second-time interstitial attempt.
     */
    private int count = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Masks uiMode with UI_MODE_NIGHT_MASK, so only the night bits are compared; before Lollipop
     * it reports false.
     */
    private boolean isSystemNightMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preference is read only on a fresh start; on restore the static isDark is reused as
        // it stands.
        if (savedInstanceState == null) {
            SharedPreferences sp = getApplicationContext().getSharedPreferences("_theme", MODE_PRIVATE);
            isDark = sp.getBoolean("dark", isSystemNightMode());
            RequestServiceImpl.time = 0;
        }
        // The theme must be set before super.onCreate and setContentView, or the views are
        // inflated with the default theme.
        setTheme(isDark ? R.style.Theme_Settings_Dark : R.style.Theme_Settings_Light);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Only on a fresh start, because on restore the FragmentManager brings the fragment back
        // itself and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
            // Display the fragment as the main content.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = new SettingsFragment();
            fragmentTransaction.add(R.id.content_settings, fragment, "tag_main");
            fragmentTransaction.commit();
        }
        // Ads load only when the callback reports initialized; if it reports false, this instance
        // shows no banner and loads no interstitial.
        ConsentHelper.initConsentForm(this, (initialized) -> {
            if (initialized) {
                loadBanner();
                loadInterstitials();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = getApplicationContext().getSharedPreferences("_theme", MODE_PRIVATE);
        // If the preference changed while another screen was in front, isDark is updated first and
        // then recreate rebuilds with the new theme, because onCreate will not read the preference
        // again on a restore.
        boolean storedDark = sp.getBoolean("dark", isSystemNightMode());
        if (isDark != storedDark) {
            isDark = storedDark;
            SettingsActivity.this.recreate();
        }
        onResumeX();
    }

    @Override
    public void onBackPressed() {
        // A count of 1 means the pop returns to the root list, so the title and up arrow are reset
        // and an interstitial is tried half of the time through SecureRandom.nextBoolean. With
        // more entries, onResume is called directly on the tag_hideapps and tag_search fragments,
        // and HiddenAppsFragment is reloaded, before the pop. With 0 entries only the super call
        // runs.
        int mCount = getSupportFragmentManager().getBackStackEntryCount();
        if (mCount == 1) {
            setTitle(R.string.title_cmm_setting);
            if (getActionBar() != null) getActionBar().setDisplayHomeAsUpEnabled(false);
            if (new SecureRandom().nextBoolean()) showInterstitials();
        } else if (mCount > 1) {
            Fragment frg = getSupportFragmentManager().findFragmentByTag("tag_hideapps");
            if (frg != null) {
                frg.onResume();
            }
            frg = getSupportFragmentManager().findFragmentByTag("tag_hiddenapps");
            if (frg instanceof HiddenAppsFragment) {
                ((HiddenAppsFragment)frg).reload();
            }

            frg = getSupportFragmentManager().findFragmentByTag("tag_search");
            if (frg != null) {
                frg.onResume();
            }
        }
        super.onBackPressed();
    }

    /**
     * The lock fragment gets the result first; if it returns true the result is consumed and no ad
     * is tried.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LockSettingFragment frg = getLockSettingsFragment();
        if (frg != null) {
            if(frg.onActivityResultHandle(requestCode, resultCode, data)){
                return;
            }
        }
        maybeShowInterstitialAd();
    }

    /**
     * Returns null when no fragment carries the tag "tag_lockscreen".
     */
    LockSettingFragment getLockSettingsFragment(){
        return (LockSettingFragment) getSupportFragmentManager().findFragmentByTag("tag_lockscreen");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Recorded as asked, so a permanent refusal reads as DISABLE and leads to the app settings.
        PermisssionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // Passed to the lock fragment only after PermisssionUtils has recorded the request.
        LockSettingFragment frg = getLockSettingsFragment();
        if (frg != null) {
            frg.onRequestPermissionsResultHandle(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // Ad views and listeners are released before the activity is torn down.
        destroyAd();
        super.onDestroy();
    }


    /**
     * Trace: the first result makes count 1 and is skipped; the second makes it 2 and tries to
     * show an ad. If nothing shows, including when the two-minute gap blocks it, an existing
     * AppNext interstitial that is not loaded is asked to load again.
     */
    private void maybeShowInterstitialAd() {
        count++;
        if(count % 2 == 0) {
            if (Utilities.isNetworkAvailable(this)) {
                if (showInterstitials()) {
                    return;
                }
                loadAppNextInterstitials();
            }
        }
    }

    private void loadBanner() {
        // The container is cleared even when ads are off, so no stale banner stays. The other
        // banner loaders use this field, so this method must run first.
        bannerParentLayout = (FrameLayout) SettingsActivity.this.findViewById(R.id.ad_parent);
        bannerParentLayout.removeAllViews();

        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return;
        }
        bannerCounter++;
        // IronSource is initialized for both interstitial and banner; every later IronSource call
        // is guarded by the same KitKat check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER);
        }
        // On the AdMob path the method returns once the load starts, and a failure moves to InMobi
        // through the listener. An exception while building the view falls through to
        // loadInMobiBanner below.
        if (LauncherApplication.SHOW_ADMOB() && ThemesActivity.shouldShowAdMobBanner()) {
            try {
                mBannerAdmob = new AdView(SettingsActivity.this);
                int dp16 = dpToPx(16);
                AdSize adSize = getAdSize();
                mBannerAdmob.setAdSize(adSize);
                mBannerAdmob.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
                // The 16 dp top padding is applied only for AdMob; loadAppNextBanner sets it back
                // to 0.
                bannerParentLayout.setPadding(0, dp16, 0, 0);
                bannerParentLayout.addView(mBannerAdmob, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL));
                mBannerAdmob.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        ThemesActivity.setAdMobBannerLoaded();
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        ThemesActivity.setAdMobBannerError();
                        // On the UI thread it removes and destroys the view and nulls the field,
                        // so destroyAd will not destroy it a second time, then tries the next
                        // network.
                        SettingsActivity.this.runOnUiThread(() -> {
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
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loadInMobiBanner();
    }

    private void loadInMobiBanner() {
        // If the InMobi SDK is not initialized, the chain goes straight to IronSource.
        if (!InMobiSdk.isSDKInitialized()) {
            loadIronSourceBanner();
            return;
        }
        bannerParentLayout.removeAllViews();
        mBannerInMobi = new InMobiBanner(SettingsActivity.this, BuildConfig.PLACEMENT_ID_BANNER);
        mBannerInMobi.setListener(new BannerAdEventListener() {
            @Override
            public void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status) {
                super.onAdLoadFailed(ad, status);
                SettingsActivity.this.runOnUiThread(() -> {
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
        // The banner fills the screen width at a 320:50 ratio. For example, with 1080 px: density
        // = 3.375, width = 1080 and height = (int) 168.75 = 168.
        float density = outMetrics.widthPixels / 320f;
        int width = (int) (320 * density);
        int height = (int) (50 * density);
        // Set the width and height and add to the view group here
        mBannerInMobi.setBannerSize(width, height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        bannerParentLayout.addView(mBannerInMobi,params);
        mBannerInMobi.load();
    }

    /**
     * Last step of the chain: an error only clears the container and does not try another network.
     * The load starts before the view is added.
     */
    private void loadAppNextBanner() {
        bannerParentLayout.removeAllViews();
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) return;
        mBannerAppNext = new BannerView(SettingsActivity.this);
        mBannerAppNext.setPlacementId("YOUR_APPNEXT_BANNER_PLACEMENT_ID");
        mBannerAppNext.setBannerSize(BannerSize.BANNER);
        mBannerAppNext.setBannerListener(new BannerListener() {
            @Override
            public void onError(AppnextError appnextError) {
                super.onError(appnextError);
                bannerParentLayout.removeAllViews();
            }
            @Override
            public void onAdLoaded(String bannerId, AppnextAdCreativeType creativeType) {
                super.onAdLoaded(bannerId, creativeType);
            }
        });
        mBannerAppNext.loadAd(new BannerAdRequest());
        bannerParentLayout.setPadding(0, 0, 0, 0);
        bannerParentLayout.setBackgroundColor(Color.TRANSPARENT);
        bannerParentLayout.addView(mBannerAppNext, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL));
    }

    /**
     * AdMob is tried first when it is allowed, and the method returns while that load is pending.
     * Both a dismissal and a load failure then start loadOtherInterstitial, so the other networks
     * load only after AdMob is resolved. Without AdMob they load at once.
     */
    private void loadInterstitials() {
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return;
        }
        if (LauncherApplication.SHOW_ADMOB() && ThemesActivity.shouldShowAdMobInterstitial()) { //admob first
            InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        ThemesActivity.setAdMobInterstitialLoaded();
                        mInterstitialAdMob = interstitialAd;
                        mInterstitialAdMob.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                try {
                                    isAdMobClosed = true;
                                    // Posted to the UI thread and skipped if the activity is
                                    // finishing, so no new ads load for a screen that is closing.
                                    runOnUiThread(() -> {
                                        if(!isFinishing()) {
                                            loadOtherInterstitial();
                                        }
                                    });
                                    // Nulled after the dismissal, so showInterstitials cannot show
                                    // the same AdMob ad again.
                                    mInterstitialAdMob = null;
                                }catch (Exception e){}
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        ThemesActivity.setAdMobInterstitialError();
                        try {
                            runOnUiThread(() -> {
                                if(!isFinishing()) {
                                    loadOtherInterstitial();
                                }
                            });
                        }catch (Exception e){}
                    }
                });
            return;
        }

        loadOtherInterstitial();
    }

    /**
     * Each call builds a new AppNext Interstitial and replaces the previous one. That ad loads
     * itself again after it is closed, so a next ad is ready. IronSource is asked to load only if
     * it has nothing ready.
     */
    private void loadOtherInterstitial(){
        InMobiSettingsManager.instance().init(SettingsActivity.this);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!IronSource.isInterstitialReady()) {
                IronSource.loadInterstitial();
            }
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            interstitialAppNext = new Interstitial(SettingsActivity.this, "YOUR_APPNEXT_INTERSTITIAL_PLACEMENT_ID");
            interstitialAppNext.setOnAdClosedCallback(() -> interstitialAppNext.loadAd());
            interstitialAppNext.setOrientation("portrait");
            interstitialAppNext.setBackButtonCanClose(true);
            interstitialAppNext.loadAd();
        }
    }

    /**
     * Only reloads an AppNext instance that already exists; it does nothing if
     * loadOtherInterstitial has not run, for example while AdMob is still pending or below
     * Lollipop.
     */
    private void loadAppNextInterstitials(){
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) return;
        if (interstitialAppNext != null && !interstitialAppNext.isAdLoaded()) {
            interstitialAppNext.loadAd();
        }
    }

    /**
     * Checks in order: the ads switch, the 120000 ms gap, AdMob, InMobi, IronSource and then
     * AppNext, and returns true at the first one shown. Example: after an ad at time t, a call at
     * t + 90 s computes 90000, which is below the gap, so it returns false. Only the AdMob and
     * AppNext branches set lastInterstitialTime here.
     */
    private boolean showInterstitials() {
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return false;
        }
        long sinceLastInterstitial = System.currentTimeMillis() - lastInterstitialTime;
        if (sinceLastInterstitial < 2 * 60 * 1000) {
            return false;
        }
        if (!isAdMobClosed && mInterstitialAdMob != null) {
            mInterstitialAdMob.show(SettingsActivity.this);
            lastInterstitialTime = System.currentTimeMillis();
            // After AdMob shows, an IronSource interstitial is loaded as a backup when InMobi has
            // nothing loaded.
            if(!InMobiSettingsManager.isInMobiLoaded()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (!IronSource.isInterstitialReady()) {
                        IronSource.loadInterstitial();
                    }
                }
            }
            return true;
        }
        // A true result is taken to mean InMobi showed an ad; IronSource is then asked to load so
        // one is ready next time.
        if(InMobiSettingsManager.instance().show(SettingsActivity.this)){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (!IronSource.isInterstitialReady()) {
                    IronSource.loadInterstitial();
                }
            }
            return true;
        }

        if (showIronInterstitial()) return true;

        if (interstitialAppNext != null && interstitialAppNext.isAdLoaded()) {
            interstitialAppNext.showAd();
            lastInterstitialTime = System.currentTimeMillis();
            return true;
        }
        Log.i(TAG, "Unable to show interstitial ad content, InterstitialAd instance is null.");
        return false;
    }

    /**
     * Each object is destroyed only if it was created; the IronSource banner is released only if
     * it is not already destroyed.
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
        if (mBannerIronSource != null) {
            if(!mBannerIronSource.isDestroyed()) {
                IronSource.destroyBanner(mBannerIronSource);
            }
        }
    }

    /**
     * Converts the screen width to dp for the adaptive size. For example, 1080 px at density 2.625
     * gives (int) 411.4 = 411 dp.
     */
    private AdSize getAdSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int adWidth = (int) (dm.widthPixels / dm.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Rounds to the nearest pixel; 16 dp at density 2.625 gives Math.round(42.0) = 42 px.
     */
    private int dpToPx(int dpValue) {
        return Math.round(dpValue * getResources().getDisplayMetrics().density);
    }

    /**
     * Passes resume to IronSource under the same checks that onPause uses when it passes pause.
     */
    protected void onResumeX() {
        if (LauncherApplication.LAUNCHER_SHOW_ADS()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                IronSource.onResume(SettingsActivity.this);
            }
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (LauncherApplication.LAUNCHER_SHOW_ADS()) {
                IronSource.onPause(SettingsActivity.this);
            }
        }

    }

    /**
     * Below KitKat or with ads off nothing is created, so the container stays empty. The SMART
     * banner is added at index 0 across the full width and loaded under the "SettingBanner"
     * placement.
     */
    private void loadIronSourceBanner(){
        if (LauncherApplication.LAUNCHER_SHOW_ADS()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bannerParentLayout.removeAllViews();
                mBannerIronSource = IronSource.createBanner(SettingsActivity.this, ISBannerSize.SMART);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bannerParentLayout.addView(mBannerIronSource, 0, layoutParams);
                mBannerIronSource.setLevelPlayBannerListener(new LevelPlayBannerListener() {

                    @Override
                    public void onAdLoaded(AdInfo adInfo) {
                        Log.e("IronSource","Loaded banner");
                    }

                    @Override
                    public void onAdLoadFailed(IronSourceError ironSourceError) {
                        // On failure it clears the container, releases the banner if it is still
                        // alive and nulls the field, then falls back to AppNext, but only on
                        // Lollipop or later.
                        SettingsActivity.this.runOnUiThread(() -> {
                            Log.e("IronSource", ironSourceError.getErrorCode() + " - banner error:" + ironSourceError.getErrorMessage());
                            bannerParentLayout.setBackgroundColor(Color.TRANSPARENT);
                            bannerParentLayout.removeAllViews();
                            if (mBannerIronSource != null) {
                                if (!mBannerIronSource.isDestroyed()) {
                                    IronSource.destroyBanner(mBannerIronSource);
                                }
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

                    }

                    @Override
                    public void onAdScreenDismissed(AdInfo adInfo) {

                    }

                    @Override
                    public void onAdLeftApplication(AdInfo adInfo) {

                    }
                });
                IronSource.loadBanner(mBannerIronSource, "SettingBanner");
            }
        }
    }


    /**
     * Shows the "SettingScreenIntrestial" placement only when IronSource reports an ad ready, and
     * returns whether it did.
     */
    private boolean showIronInterstitial(){
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) return false;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT && IronSource.isInterstitialReady()) {
            IronSource.showInterstitial("SettingScreenIntrestial");
            return true;
        }
        return false;
    }

}
