/*
 * Sets up process-wide state when the launcher process starts: WorkManager, per-process WebView
 * data folders, analytics and crash settings, a premium check, ad SDKs, theme and launcher state,
 * a crash-log folder with a default uncaught exception handler, and the lock-screen notification
 * listener. onCreate runs these steps in order. isProInstalled together with consentGranted
 * decides, through LAUNCHER_SHOW_ADS and SHOW_ADMOB, whether any ad SDK starts.
 * initializeMobileAdsSdk sets consentGranted itself, and the AtomicBoolean limits its Mobile Ads
 * step to one run per process. showOpenAd and dismissOpenAd do nothing until that step has created
 * the AppOpenManager.
 */
package com.welrovan.smart.android;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.akexorcist.localizationactivity.ui.LocalizationApplication;
import com.appnext.base.Appnext;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.inmobi.sdk.InMobiSdk;
import com.welrovan.smart.android.backup.Crash;
import com.welrovan.smart.android.backup.CustomExceptionHandler;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.news.NewsLayout;
import com.welrovan.smart.android.screenlock.NLService;
import com.welrovan.smart.android.screenlock.locker.NotificationViewController;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;
import com.welrovan.smart.android.utils.AppOpenManager;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class LauncherApplication extends LocalizationApplication implements androidx.work.Configuration.Provider {

    static final boolean LAUNCHER_SHOW_UNREAD_NUMBER = true;
    public static boolean LAUNCHER_SEND_CRASH = true;
    public static boolean LAUNCHER_SEND_STATS = true;
    public static FirebaseAnalytics mFirebaseAnalytics;
    public static boolean isProInstalled = false;
    public static boolean consentGranted = false;

    /**
     * Flipped by getAndSet in initializeMobileAdsSdk so that MobileAds.initialize and the
     * AppOpenManager creation happen at most once, even when calls overlap.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    /**
     * Null until initializeMobileAdsSdk reaches its Mobile Ads step, which is why both open-ad
     * methods check for null first.
     */
    private AppOpenManager appOpenManager;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before any class in them is loaded, so it must follow
        // super and run before onCreate.
        MultiDex.install(this);
    }

    @NonNull
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        // Used when WorkManager initializes on demand; it uses the same INFO level as the explicit
        // initialize call in onCreate.
        return new androidx.work.Configuration.Builder()
                .setMinimumLoggingLevel(android.util.Log.INFO)
                .build();
    }

    public static boolean showGameZop(Context context) {
        // Reads the boolean "enable" from a private preferences file; it is true when the key has
        // never been written.
        return context.getSharedPreferences("GameZop", Context.MODE_PRIVATE).getBoolean("enable", true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // WorkManager.initialize throws if WorkManager is already set up in this process; the
            // empty catch lets startup continue in that case.
            Configuration configuration = new Configuration.Builder().setMinimumLoggingLevel(android.util.Log.INFO).build();
            WorkManager.initialize(this, configuration);
        } catch (Exception e) {
        }
        // From Android P a WebView data folder cannot be shared between processes. Any process
        // whose name differs from the package name gets its own suffix and has WebView disabled.
        // If that fails, onCreate returns and skips the rest of setup for that process. On
        // success, setup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String app = getProcessName(this);
            if (!getPackageName().equals(app)) {
                try {
                    WebView.setDataDirectorySuffix(app);
                    WebView.disableWebView();
                } catch (Exception e) {
                    return;
                }
            }
        }

        // initInstance must run before AppSettings.get() on the next line.
        LAUNCHER_SEND_STATS = AppSettings.initInstance(getApplicationContext()).getAnalytics();
        LAUNCHER_SEND_CRASH = AppSettings.get().getCrash();

        // Must be set before initAdSdk, because both ad flags test isProInstalled.
        isProInstalled = checkPremium();

        FirebaseApp.initializeApp(getApplicationContext());
        // mFirebaseAnalytics stays null when statistics are turned off, so any use of it must
        // allow for null.
        if (LAUNCHER_SEND_STATS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                } catch (Exception e) {
                }
            }
        }
        initAdSdk();
        NewsLayout.initTaboola();

        AppSettings.initInstance(this);
        LauncherAppState.setApplicationContext(this);
        LauncherAppState.getInstance();
        ThemeHelper.init(getApplicationContext());
        Crash.checkCountry(getApplicationContext());
        try {
            File path;
            // Below Android R, with write permission, the crash folder goes on shared external
            // storage; otherwise it goes under app-private files. On Android 11 the else branch
            // runs whatever the permission.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                path = Environment.getExternalStorageDirectory();
            } else {
                path = getFilesDir();
            }
            File crash = new File(path, "CMM_crash");
            if (!crash.exists()) crash.mkdirs();
            Crash.onStart(getApplicationContext(), crash);
            // The handler is installed only when the current default is not already a
            // CustomExceptionHandler, so an existing one is kept.
            if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
                CustomExceptionHandler handler = new CustomExceptionHandler(getApplicationContext(), crash.getAbsolutePath(), "");
                Thread.setDefaultUncaughtExceptionHandler(handler);
            }
        } catch (Exception e) {
        }

        LockSetting.init(getApplicationContext());
        // The listener service starts only when the lock screen, its notifications and
        // notification access are all enabled; a failure to start is ignored.
        if (LockSetting.get().isLockScreenEnable() && LockSetting.get().isNotificationEnabled()) {
            if (NotificationViewController.isEnabled(getApplicationContext())) {
                try {
                    NLService.startService(getApplicationContext());
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Pro users get no ad SDK. Otherwise this starts ads only below Lollipop, and on later API
     * levels it starts nothing.
     */
    private void initAdSdk() {
        if (isProInstalled) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            initializeMobileAdsSdk();
        }
    }

    /**
     * Sets consent before checking LAUNCHER_SHOW_ADS, so that check passes unless pro is
     * installed. The Mobile Ads part also needs SHOW_ADMOB, which requires Lollipop or later. On
     * the pre-Lollipop path from initAdSdk, only InMobi and Appnext start.
     */
    public void initializeMobileAdsSdk() {
        consentGranted = true;
        if (LAUNCHER_SHOW_ADS()) {
            enableInMobi();
            try {
                Appnext.init(getApplicationContext()); // Initialize the AppNext SDK
            } catch (Exception e) {
            }
            if (SHOW_ADMOB()) {
                try {
                    // getAndSet returns the previous value, so only the first call sees false and
                    // goes on; every later call returns here.
                    if (isMobileAdsInitializeCalled.getAndSet(true)) {
                        return;
                    }

                    // Initialize the Google Mobile Ads SDK.
                    MobileAds.initialize(getApplicationContext(), initializationStatus -> {});
                    appOpenManager = new AppOpenManager(this);
                } catch (Exception e) {
                    Log.e("GGL", "Error initializing the Ad SDK", e);
                }
            }
        }
    }

    public void showOpenAd(AppOpenManager.OnAdDismissListener listener) {
        if (appOpenManager != null) {
            appOpenManager.showOpenAd(listener);
        }
    }

    public void dismissOpenAd() {
        if (appOpenManager != null) {
            appOpenManager.hideAd();
        }
    }

    /**
     * Finds this process's name by matching its pid against the running app processes; returns an
     * empty string for a null context, no match, or any exception.
     */
    private static String getProcessName(Context context) {
        if (context == null) return "";
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public void onLowMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
        super.onLowMemory();
    }

    // Asks the pro app's validator provider whether the pro license is verified.
    private boolean checkPremium() {
        // Returns true only when the pro package exists and the first row's verified column equals
        // 1; a missing package, a null or empty cursor, or any exception gives false.
        try {
            if (ShortcutInfo.getPackageInfo(this, "com.welrovan.smart.android.pro") == null) {
                android.util.Log.e("PRO", "pro not installed");
                return false;
            }
            Uri uri = Uri.parse("content://com.welrovan.smart.android.pro.validator.provider/validator");
            // Appends id 1, so the query targets the validator/1 row.
            uri = ContentUris.withAppendedId(uri, 1);
            final String columns[] = new String[]{"verified"};
            Cursor c = getContentResolver().query(uri, columns, null, null, null);
            if (c == null || c.getCount() <= 0 || !c.moveToFirst()) {
                return false;
            }
            boolean res = c.getInt(0) == 1;
            c.close();
            return res;
        } catch (Exception ex) {
        }
        return false;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LauncherAppState.getInstance().onTerminate();
    }

    private void enableInMobi() {
        // Returns at once if the SDK is already running, so repeated calls to
        // initializeMobileAdsSdk initialize it only once.
        if (InMobiSdk.isSDKInitialized()) return;
        // Consent
        JSONObject consent = new JSONObject();
        try {
            // JSONObject.put can throw JSONException, which the same catch as the init call
            // handles.
            consent.put("gdpr_consent_available", true);
            consent.put("gdpr", "0");
            InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID", consent, aBoolean -> {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public Locale getDefaultLanguage(@NonNull Context context) {
        // Uses the device's current default locale as the base language for localization.
        return Locale.getDefault();
    }

    /**
     * False until consentGranted is set, and always false while pro is installed.
     */
    public static boolean LAUNCHER_SHOW_ADS() {
        return !isProInstalled && consentGranted;
    }

    public static boolean SHOW_ADMOB() {
        // Adds an API floor to LAUNCHER_SHOW_ADS. For example, on API 19 with consent and no pro,
        // LAUNCHER_SHOW_ADS is true but this returns false.
        return !isProInstalled && consentGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
