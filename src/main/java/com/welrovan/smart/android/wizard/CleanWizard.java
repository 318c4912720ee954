/*
 * Tracks memory-clean runs and rating answers in shared preferences, and shows a clean's result as
 * a toast, a ripple, or a fading result panel that may carry a rating prompt or a native ad.
 * onCleanCompleted records each clean and decides whether the rating prompt is due;
 * showBoostResult uses that answer to fill the panel through getRateView, or with an ad loaded
 * through InMobi or Appnext. The ad loaders share the static startTime, the main-thread handler
 * and one release runnable, so the time elapsed since a request decides when the panel hides and
 * when releaseAd destroys the held ads. The search UI path tries an AdMob inline banner no more
 * than once per five hours and falls back to InMobi, and InMobi falls back to Appnext.
 */
package com.welrovan.smart.android.wizard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;
import com.appnext.nativeads.MediaView;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdRequest;
import com.appnext.nativeads.NativeAdView;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.welrovan.smart.android.BuildConfig;
import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.blur.RippleLayout;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CleanWizard {
    /**
     * Bound to the main looper, so the release runnable always runs on the UI thread, where the ad
     * views live.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one shared instance so that removeCallbacks can drop an earlier scheduled release
     * before a new one is posted.
     */
    private static final Runnable mRunnableClean = CleanWizard::releaseAd;
    /**
     * Time of the latest ad request. It is reset by showBoostResult and loadAdnShowInMobi and read
     * by the load callbacks to work out how much of the display window is left.
     */
    static long startTime = System.currentTimeMillis();
    /**
     * The InMobi ad currently on screen, held so that releaseAd or the next getInMobiAdView can
     * destroy it.
     */
    private static InMobiNative _inMobiNativeAd;
    /**
     * The Appnext ad currently on screen, held for the same later destroy.
     */
    private static NativeAd _nativeAd;

    // ADMOB
    private static AdView inlineBannerView;
    /**
     * In-memory copy of the last inline banner load time. A value of 0 means it has not been read
     * from preferences yet.
     */
    private static long lastInlineLoadTime = 0;

    /**
     * Counts rating answers by kind and stamps the time of each answer; canShowRate reads these
     * four keys to space out later prompts.
     */
    public static void onRateUpdate(Context context, boolean state) {
        SharedPreferences preferences = context.getSharedPreferences("_clean_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (state) {
            long c = preferences.getLong("rate_count_yes", 0);
            editor.putLong("rate_count_yes", c + 1).putLong("rate_yes_time", System.currentTimeMillis()).apply();
        } else {
            long c = preferences.getLong("rate_count_no", 0);
            editor.putLong("rate_count_no", c + 1).putLong("rate_no_time", System.currentTimeMillis()).apply();
        }
    }

    /**
     * Decides whether enough time has passed since the last rating answer, with the wait growing
     * with how often the user answered. Each "no" adds 2 hours to the first test, each "yes" adds
     * 5 hours to the second, and the last test allows 1 hour per answer of either kind. Example:
     * noC=2, yesC=0, last answer 3 hours ago; the first test needs more than 4 hours and fails,
     * the second is skipped, and the third needs more than 2 hours, so it returns true.
     */
    private static boolean canShowRate(SharedPreferences preferences) {
        final long yesC = preferences.getLong("rate_count_yes", 0);
        final long noC = preferences.getLong("rate_count_no", 0);
        final long yesT = preferences.getLong("rate_yes_time", 0);
        final long noT = preferences.getLong("rate_no_time", 0);
        final long total = yesC + noC;
        final long lastTime = Math.max(yesT, noT);
        final long now = System.currentTimeMillis();
        if (noC > 0 && (now - lastTime) > 2 * 3600 * 1000 * noC) {
            return true;
        }
        if (yesC > 0 && (now - lastTime) > 5 * 3600 * 1000 * yesC) {
            return true;
        }
        // With no answers at all, total is 0 and lastTime is 0, so any positive elapsed time
        // returns true.
        return (now - lastTime) > 3600 * 1000 * total;
    }

    /**
     * Records one clean and returns whether the rating prompt should be offered. The clean is
     * saved in every case; the returned flag only gates the prompt.
     */
    public static boolean onCleanCompleted(Context context, long memory, boolean showRate) {

        final SharedPreferences preferences = context.getSharedPreferences("_clean_pref", Context.MODE_PRIVATE);
        long count = preferences.getLong("clean_count", 0);
        long totalSpace = preferences.getLong("clean_memory_total", 0);
        long lastTime = preferences.getLong("last_time", 0);
        // Count is bumped before the writes, so the n-th clean is stored under index n (for
        // example the third clean writes clean_memory_index_3 and time_clean_3).
        count = count + 1;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("clean_memory_total", totalSpace + memory)
                .putLong("clean_memory_index_" + count, memory)
                .putLong("time_clean_" + count, System.currentTimeMillis())
                .putLong("clean_count", count);
        // The prompt needs all of these: the caller allows it, memory is above 150, at least 5
        // hours since getRateView last wrote last_time, and the answer history in canShowRate
        // allows it. canShowRate reads the stored values, which the pending edit has not changed.
        if (showRate && memory > 150 && (System.currentTimeMillis() - lastTime) > 5 * 3600 * 1000 && canShowRate(preferences)) {
            editor.apply();
            return true;
        }
        editor.apply();
        return false;
    }

    /**
     * On Android 13 and later only the toast is shown; on older versions the ripple also spreads
     * from the given view behind the same toast.
     */
    public static void showBoostRipple(Launcher launcher, String cleanedString, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            new CustomToast.Builder(launcher).setMessage(cleanedString).setIcon(R.drawable.ic_cleaner_done).setTop().show();
        } else {
            RippleLayout rippleLayout = launcher.findViewById(R.id.ripple_layout);
            rippleLayout.setVisibility(View.VISIBLE);
            // initLayer runs before showRipple so the ripple starts from a freshly prepared layer.
            rippleLayout.initLayer();
            rippleLayout.showRipple(view);

            new CustomToast.Builder(launcher)
                    .setMessage(cleanedString)
                    .setIcon(R.drawable.ic_cleaner_done)
                    .setTop()
                    .show();
        }
    }

    /**
     * Shows the clean result in the booster panel, then fades it in and out. The length of the
     * fade and what fills the extra container depend on network, ad settings and showRate.
     */
    public static void showBoostResult(Launcher launcher, String cleanedString, boolean showRate, View view) {
        View boosterView = launcher.findViewById(R.id.booster_result);
        final int textColor = ThemeHelper.get().getTheme().getColor("booster_result_text", 0xFF3038C0);
        TextView result = boosterView.findViewById(R.id.boost_result);
        FrameLayout adContainer = boosterView.findViewById(R.id.booster_result_extra);
        result.setTextColor(textColor);
        result.setText(cleanedString);
        // The text is refreshed first, so a repeat call while the panel is showing only updates
        // the message and does not start another animation.
        if (boosterView.getVisibility() == View.VISIBLE) {
            return;
        }

        View cancel = boosterView.findViewById(R.id.booster_result_cancel);
        cancel.setVisibility(View.GONE);
        adContainer.removeAllViews();

        boosterView.setVisibility(View.VISIBLE);
        RippleLayout rippleLayout = launcher.findViewById(R.id.ripple_layout);
        rippleLayout.setVisibility(View.VISIBLE);
        rippleLayout.initLayer();

        boosterView.setAlpha(0f);
        final AnimatorSet animatorSet = new AnimatorSet();

        // Fades the panel in over one second, then starts the ripple from the given view once it
        // is fully shown.
        final Animator animator1 = ObjectAnimator.ofFloat(boosterView, "alpha", 0f, 1f);
        animator1.setDuration(1000);
        animator1.setInterpolator(new AccelerateDecelerateInterpolator());
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rippleLayout.setVisibility(View.VISIBLE);
                rippleLayout.showRipple(view);
            }
        });

        // Fade-out used in the fixed sequences (the rating path and the offline path), where it
        // runs as the last step of the set.
        final Animator animator2 = ObjectAnimator.ofFloat(boosterView, "alpha", 1f, 0f);
        animator2.setDuration(1000);
        animator2.setInterpolator(new DecelerateInterpolator());
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                boosterView.setVisibility(View.GONE);
            }
        });

        // Separate fade-out kept outside the set, so that the cancel button, the rating buttons
        // and the ad callbacks can start it on their own with their own delay.
        final Animator animator3 = ObjectAnimator.ofFloat(boosterView, "alpha", 1f, 0f);
        animator3.setDuration(1000);
        animator3.setInterpolator(new DecelerateInterpolator());
        animator3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                boosterView.setVisibility(View.GONE);
            }
        });

        boolean isNetworkAvailable = Utilities.isNetworkAvailable(launcher);
        // Ads or the rating prompt appear only with network, with ads enabled for the launcher,
        // and on Lollipop or later; otherwise the panel just fades in and out.
        if (isNetworkAvailable && LauncherApplication.LAUNCHER_SHOW_ADS() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.setAlpha(0f);
            Animator animator4 = ObjectAnimator.ofFloat(adContainer, "alpha", 0f, 1f);
            animator4.setDuration(1000);
            animator4.setInterpolator(new AccelerateDecelerateInterpolator());
            if (showRate) {
                cancel.setVisibility(View.VISIBLE);
                // Rating path: fade in (1 s), show the rating container (1 s), hold for 5 s, fade
                // out (1 s), so about 8 s in all unless a button ends it early.
                animator2.setStartDelay(5000);
                animatorSet.playSequentially(animator1, animator4, animator2);
                getRateView(launcher, adContainer, animator3, animatorSet);
            } else {
                // This delay is normally replaced by the load callbacks or by the 14 s fallback
                // that loadAdnShowInMobi sets.
                animator3.setStartDelay(5000);
                animatorSet.playSequentially(animator1, animator4);
                startTime = System.currentTimeMillis();
                // nextInt(4) gives 0 to 3, so Appnext is tried on one value out of four and InMobi
                // on the other three.
                int random = new Random().nextInt(4);
                if (random == 1) {
                    loadAdnShowAppnext(launcher, adContainer, cancel, animator3, animatorSet);
                } else {
                    loadAdnShowInMobi(launcher, adContainer, cancel, animator3, animatorSet);
                }
            }
            // The set starts while the ad is still loading; the load callbacks later start
            // animator3 to end the display.
            animatorSet.start();

            // Closing stops the running set and fades out almost at once. The release is posted at
            // once, replacing any delayed one, and a close while the rating prompt shows counts as
            // a "no".
            cancel.setOnClickListener(view1 -> {
                animatorSet.cancel();
                animator3.setStartDelay(10);
                animator3.start();
                mHandler.removeCallbacks(mRunnableClean);
                mHandler.post(mRunnableClean);
                if (showRate) {
                    onRateUpdate(launcher, false);
                }
            });

        } else {
            // Offline or without ads: fade in (1 s), hold 3 s, fade out (1 s).
            animator2.setStartDelay(3000);
            adContainer.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
            animatorSet.playSequentially(animator1, animator2);
            animatorSet.start();
        }
    }

    /**
     * Fills the container with the rating prompt and stamps last_time, which starts the 5-hour gap
     * that onCleanCompleted checks.
     */
    private static void getRateView(Launcher launcher, FrameLayout adContainer, Animator animator, AnimatorSet animatorSet) {
        SharedPreferences preferences = launcher.getSharedPreferences("_clean_pref", Context.MODE_PRIVATE);
        preferences.edit().putLong("last_time", System.currentTimeMillis()).apply();
        adContainer.removeAllViews();
        final LayoutInflater mInflater = launcher.getLayoutInflater();
        View root = mInflater.inflate(R.layout.layout_boost_rate, adContainer, false);
        root.findViewById(R.id.btn_boost_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons stop the running set and start the given fade-out after 10 ms, so
                // the panel closes as soon as the user answers.
                animatorSet.cancel();
                animator.setStartDelay(10);
                animator.start();
                // Opens the market page for this launcher's own package and counts the answer as a
                // "yes".
                ThemeUtils.openMarketPackage(launcher, launcher.getPackageName());
                onRateUpdate(launcher, true);
            }
        });
        root.findViewById(R.id.btn_boost_rate_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animatorSet.cancel();
                animator.setStartDelay(10);
                animator.start();
                onRateUpdate(launcher, false);
            }
        });
        adContainer.addView(root);
    }

    /**
     * Destroys each held ad (Appnext, InMobi, AdMob inline) that is present and clears its field.
     * It is safe to call again, because the null checks skip ads already released.
     */
    public static void releaseAd() {
        if (_nativeAd != null) {
            _nativeAd.destroy();
            _nativeAd = null;
        }
        if (_inMobiNativeAd != null) {
            _inMobiNativeAd.destroy();
            _inMobiNativeAd = null;
        }
        if (inlineBannerView != null) {
            inlineBannerView.destroy();
            Log.e("InlineBanner", "Destroy called");
            inlineBannerView = null;
        }
    }

    /**
     * Search UI path: an AdMob inline banner when AdMob is enabled and the 5-hour gap has passed,
     * otherwise an InMobi native ad when launcher ads are on.
     */
    public static void loadAdnShowSearchUi(Launcher launcher, FrameLayout frameLayout) {
        if (LauncherApplication.SHOW_ADMOB() && shouldShowAdMobInline(launcher)) {
            showInlineBanner(launcher, frameLayout, new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    Log.e("InlineBanner", "failed to load");
                    // The failure is handled on the UI thread, because it releases ads and changes
                    // the container's views before the InMobi fallback.
                    launcher.runOnUiThread(() -> {
                        CleanWizard.releaseAd();
                        frameLayout.removeAllViews();
                        // The null animator makes the InMobi path use its no-timer branch, so a
                        // further failure goes on to Appnext.
                        CleanWizard.loadAdnShowInMobi(launcher, frameLayout, null, null, null);
                    });
                }
            });
        } else if (LauncherApplication.LAUNCHER_SHOW_ADS()) {
            loadAdnShowInMobi(launcher, frameLayout, null, null, null);
        }
    }

    /**
     * Plain native ad without panel timing: the null cancel, animator and set leave visibility and
     * hiding to the caller.
     */
    public static void loadAdnShow(Launcher launcher, FrameLayout frameLayout) {
        if (LauncherApplication.LAUNCHER_SHOW_ADS()) {
            loadAdnShowInMobi(launcher, frameLayout, null, null, null);
        }
    }

    /**
     * Loads one static-only Appnext native ad into the container. When an animator is given, the
     * result also decides when that animator hides the panel; startTime must already have been set
     * by the caller.
     */
    private static void loadAdnShowAppnext(Launcher launcher, FrameLayout frameLayout, View cancel, Animator animator, AnimatorSet animatorSet) {
        if (launcher == null || launcher.isFinishing()) {
            return;
        }
        // The placement is chosen by whether this is a timed panel ad (animator present) or a
        // plain one.
        final String ID = animator == null ? "YOUR_APPNEXT_PLACEMENT_ID_NATIVE" : "YOUR_APPNEXT_PLACEMENT_ID_BOOST";
        final NativeAd appnextNativeAd = new NativeAd(launcher, ID);
        appnextNativeAd.setPrivacyPolicyColor(0);
        appnextNativeAd.setPrivacyPolicyPosition(1);
        appnextNativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(NativeAd appnextAds, AppnextAdCreativeType type) {
                super.onAdLoaded(appnextAds, type);
                if (cancel != null) {
                    cancel.setVisibility(View.VISIBLE);
                }
                // The cancel button is shown even if the activity is finishing, but the ad view is
                // built only for a live activity.
                if (launcher.isFinishing()) {
                    return;
                }
                getAppnextAdView(launcher, frameLayout, appnextAds);
                if (animator != null) {
                    // The panel stays until 10 s after the request. Example: a load after 3 s
                    // gives e = 7000, so the fade-out and the release both happen 7 s later.
                    long s = System.currentTimeMillis() - startTime;
                    long e = 10000 - s;
                    animator.setStartDelay(e);
                    animator.start();
                    mHandler.removeCallbacks(mRunnableClean);
                    mHandler.postDelayed(mRunnableClean, e);
                }
            }

            @Override
            public void onError(NativeAd appnextAds, AppnextError appnextError) {
                super.onError(appnextAds, appnextError);
                releaseAd();
                if (cancel != null) {
                    cancel.setVisibility(View.VISIBLE);
                }
                if (animator != null) {
                    long s = System.currentTimeMillis() - startTime;
                    // On error the panel ends 4 s after the request, with at least 10 ms of delay.
                    // Example: an error after 1.5 s gives 2500 ms; an error after 5 s gives -1000,
                    // which is raised to 10 ms.
                    long e = 4000 - s;
                    e = Math.max(e, 10);
                    animator.setStartDelay(e);
                    animator.start();
                }
            }
        });
        appnextNativeAd.loadAd(new NativeAdRequest()
                .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY));
    }

    /**
     * Requests one InMobi native ad, returning early if the activity is gone or the SDK is not
     * initialized. With an animator, success keeps the panel until 10 s after the request and
     * failure ends it at 4 s; without one, failure falls back to Appnext on Lollipop and later.
     */
    public static void loadAdnShowInMobi(final Launcher launcher, FrameLayout frameLayout, View cancel, Animator animator, AnimatorSet animatorSet) {
        // startTime is reset before the early return, so even a skipped request restarts the
        // timing window.
        startTime = System.currentTimeMillis();
        if (launcher == null || launcher.isFinishing() || !InMobiSdk.isSDKInitialized()) {
            return;
        }
        Log.e("INMOBI", "requested at" + startTime);
        InMobiNative inMobiNative = new InMobiNative(launcher, BuildConfig.PLACEMENT_ID_NATIVE, new NativeAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiNative ad, AdMetaInfo adMetaInfo) {
                super.onAdLoadSucceeded(ad, adMetaInfo);
                Log.e("INMOBI", "onAdFetchSuccessful at" + (System.currentTimeMillis() - startTime));
                if (cancel != null) {
                    cancel.setVisibility(View.VISIBLE);
                }
                if (launcher.isFinishing()) {
                    return;
                }
                getInMobiAdView(launcher, frameLayout, ad);
                if (animator != null) {
                    long s = System.currentTimeMillis() - startTime;
                    long e = 10000 - s;
                    animator.setStartDelay(e);
                    animator.start();
                    mHandler.removeCallbacks(mRunnableClean);
                    mHandler.postDelayed(mRunnableClean, e);
                }
            }

            @Override
            public void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status) {
                Log.e("INMOBI", status.getStatusCode() + " onAdLoadFailed " + status.getMessage());
                launcher.runOnUiThread(() -> {
                    releaseAd();
                    // The Appnext fallback is only for the untimed case; a timed panel instead
                    // closes early, so it never waits for a second network.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && animator == null) {
                        loadAdnShowAppnext(launcher, frameLayout, cancel, null, null);
                    } else if (animator != null) {
                        if (cancel != null) {
                            cancel.setVisibility(View.VISIBLE);
                        }
                        long s = System.currentTimeMillis() - startTime;
                        long e = 4000 - s;
                        e = Math.max(e, 10);
                        // The running set is stopped first so that its steps do not keep changing
                        // alpha while the fade-out runs.
                        if (animatorSet != null && animatorSet.isRunning()) {
                            animatorSet.cancel();
                        }
                        animator.setStartDelay(e);
                        animator.start();
                    }
                });
            }
        });
        inMobiNative.load(launcher);
        if (animator != null) {
            // A fallback hide is set right after the request, 14 s after startTime and at least 10
            // ms. The load callbacks later start the same animator again with their own delay.
            long e = 14000 - (System.currentTimeMillis() - startTime);
            e = Math.max(e, 10);
            animator.setStartDelay(e);
            animator.start();
        }
    }

    /**
     * Builds the InMobi view in the container and keeps the ad so it can be destroyed later. The
     * previous ad is destroyed first, so only one InMobi ad is held at a time.
     */
    private static void getInMobiAdView(final Launcher launcher, FrameLayout adContainer, InMobiNative inMobiNative) {
        if (launcher.isFinishing()) {
            return;
        }
        adContainer.removeAllViews();
        adContainer.setVisibility(View.VISIBLE);
        if (_inMobiNativeAd != null) {
            _inMobiNativeAd.destroy();
            _inMobiNativeAd = null;
        }

        // If the ad is not ready the container is left empty but visible, and the ad is not
        // stored.
        if (!inMobiNative.isReady()) {
            return;
        }

        final LayoutInflater mInflater = launcher.getLayoutInflater();
        View root = mInflater.inflate(R.layout.layout_inmobi_ad, adContainer, false);
        adContainer.addView(root);
        ImageView nativeAdIcon = root.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = root.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = root.findViewById(R.id.native_ad_body);
        Button nativeAdCallToAction = root.findViewById(R.id.native_ad_call_to_action);
        TextView nativeAdSocialContext = root.findViewById(R.id.native_ad_social_context);

        float rating = inMobiNative.getAdRating();
        // A rating of 0 hides the rating text while keeping its space in the layout (INVISIBLE,
        // not GONE).
        if (rating == 0.0) {
            nativeAdSocialContext.setVisibility(View.INVISIBLE);
        } else {
            nativeAdSocialContext.setText(String.valueOf(rating));
        }

        // Setting the native ad title
        nativeAdTitle.setText(inMobiNative.getAdTitle());
        nativeAdBody.setText(inMobiNative.getAdDescription());
        nativeAdCallToAction.setText(inMobiNative.getAdCtaText());
        FrameLayout adContent = root.findViewById(R.id.adContent);
        // The screen width in pixels is passed so that InMobi sizes its primary view to the full
        // display width.
        DisplayMetrics dm = new DisplayMetrics();
        launcher.getWindowManager().getDefaultDisplay().getMetrics(dm);
        final View primaryView = inMobiNative.getPrimaryViewOfWidth(launcher, adContent, adContainer, dm.widthPixels);
        if (null != primaryView) {
            adContent.addView(primaryView);
        }

        // Downloading and setting the ad icon.
        Glide.with(launcher.getApplicationContext())
                .load(inMobiNative.getAdIconUrl())
                .into(nativeAdIcon);

        // Only the call-to-action button reports the click and opens the landing page.
        nativeAdCallToAction.setOnClickListener(v -> inMobiNative.reportAdClickAndOpenLandingPage());

        // The ad is stored only after a successful build, so releaseAd and the next call destroy
        // just the ad that was shown.
        _inMobiNativeAd = inMobiNative;
    }

    /**
     * Builds the Appnext view and hands its views back to the SDK. Any earlier Appnext ad is
     * destroyed, so only one is kept.
     */
    private static void getAppnextAdView(Launcher launcher, FrameLayout adContainer, NativeAd appnextAds) {
        adContainer.removeAllViews();
        adContainer.setVisibility(View.VISIBLE);
        final LayoutInflater mInflater = launcher.getLayoutInflater();
        View root = mInflater.inflate(R.layout.layout_appnext_ad, adContainer, false);
        if (_nativeAd != null) {
            _nativeAd.destroy();
            _nativeAd = null;
        }

        ImageView nativeAdIcon = root.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = root.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = root.findViewById(R.id.native_ad_media);
        TextView nativeAdBody = root.findViewById(R.id.native_ad_body);
        Button nativeAdCallToAction = root.findViewById(R.id.native_ad_call_to_action);
        TextView nativeAdSocialContext = root.findViewById(R.id.native_ad_social_context);

        // The rating arrives as a string, so "0" after trimming is the case in which the rating
        // text is hidden.
        if (appnextAds.getStoreRating().trim().equals("0")) {
            nativeAdSocialContext.setVisibility(View.INVISIBLE);
        } else {
            nativeAdSocialContext.setText(appnextAds.getStoreRating());
        }

        // Setting the native ad title
        nativeAdTitle.setText(appnextAds.getAdTitle());
        nativeAdBody.setText(appnextAds.getAdDescription());
        nativeAdCallToAction.setText(appnextAds.getCTAText());
        appnextAds.setMediaView(nativeAdMedia);
        appnextAds.downloadAndDisplayImage(launcher, nativeAdIcon, appnextAds.getIconURL());
        // Only the media view and the call-to-action button are registered as clickable.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdCallToAction);
        // The root must be attached before the lookup of na_view below, because that lookup
        // searches the container, not the unattached root.
        adContainer.addView(root);
        appnextAds.registerClickableViews(clickableViews);

        NativeAdView nativeAdView = adContainer.findViewById(R.id.na_view);
        appnextAds.setNativeAdView(nativeAdView);
        _nativeAd = appnextAds;
    }

    /**
     * Adds an adaptive inline AdMob banner sized to the screen width and starts its load. It
     * returns false if building or starting the request throws; in that case neither the view nor
     * the load time is stored.
     */
    public static boolean showInlineBanner(Launcher launcher, FrameLayout container, AdListener adListener) {
        container.removeAllViews();
        DisplayMetrics displayMetrics = launcher.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        int adWidthPixels = displayMetrics.widthPixels;
        // AdMob takes the width in dp. Example: 1080 px at density 2.75 gives 392 dp, and d = 22
        // px of padding, with 44 px on top.
        int adWidth = (int) (adWidthPixels / density);
        int d = (int) (8 * density);
        container.setPadding(d, d * 2, d, d);
        AdSize adSize = AdSize.getPortraitInlineAdaptiveBannerAdSize(launcher, adWidth);
        AdView adView = new AdView(launcher);
        adView.setAdListener(adListener);
        adView.setAdUnitId("YOUR_ADMOB_INLINE_BANNER_UNIT_ID");
        adView.setAdSize(adSize);
        container.addView(adView);
        try {
            AdRequest.Builder builder = new AdRequest.Builder();
            final AdRequest adRequest = builder.build();
            adView.loadAd(adRequest);
        } catch (Exception exception) {
            return false;
        }
        // The load time is stamped when the request starts, not when it succeeds, so a failed load
        // still counts toward the 5-hour gap.
        inlineBannerView = adView;
        setAdMobLoadInline(launcher);
        return true;
    }

    /**
     * True when more than 5 hours have passed since the last inline load. Preferences are read
     * only while the cached value is 0. A device that has never loaded a banner reads 0, so the
     * test passes and the read repeats on the next call.
     */
    private static boolean shouldShowAdMobInline(Context context) {
        if (lastInlineLoadTime > 0) {
            return System.currentTimeMillis() - lastInlineLoadTime > 5 * 3600 * 1000;
        } else {
            SharedPreferences preferences = context.getSharedPreferences("_inline", Context.MODE_PRIVATE);
            lastInlineLoadTime = preferences.getLong("time", 0);
            return System.currentTimeMillis() - lastInlineLoadTime > 5 * 3600 * 1000;
        }
    }


    /**
     * Updates both the in-memory cache and the stored value, so the gap holds within this process
     * and after a restart.
     */
    private static void setAdMobLoadInline(Context context) {
        lastInlineLoadTime = System.currentTimeMillis();
        SharedPreferences preferences = context.getSharedPreferences("_inline", Context.MODE_PRIVATE);
        preferences.edit().putLong("time", lastInlineLoadTime).apply();
    }


}
