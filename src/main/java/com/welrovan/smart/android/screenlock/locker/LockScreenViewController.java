/*
 * Builds the lock screen's view tree and reacts to the user's input on it, through one shared
 * controller instance. initView inflates the ServiceLayout and wires a three-page pager: page 1 is
 * the home page, page 0 holds the security layout and page 2 unlocks. From the settings it
 * installs a pattern layout, a passcode layout or no security at all. Unlock, camera and
 * calculator actions reach ScreenLock through setPendingIntent followed by onStop(true). The
 * fields attempt and startTime, with mHandler and mRunnable, drive a 30 second lockout. The screen
 * callbacks only act once initView has stored the context and views.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.animation.ArgbEvaluator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.SlidingUpPanelLayout;
import com.welrovan.smart.android.diy.LockPack;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.lock.pattern.LockPatternView;
import com.welrovan.smart.android.screenlock.views.BlurringView;
import com.welrovan.smart.android.screenlock.views.ShimmerTextView;
import com.welrovan.smart.android.screenlock.views.StateCheckBox;
import com.welrovan.smart.android.screenlock.widget.DisableViewPager;
import com.welrovan.smart.android.screenlock.widget.ParallaxPageTransformer;
import com.welrovan.smart.android.screenlock.widget.PasscodeLockLayout;
import com.welrovan.smart.android.screenlock.widget.PatternLockLayout;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;

import java.io.File;
import java.util.List;

/**
 * The single static instance keeps its state between initView calls, so initView resets the
 * counters and both lock layouts before it rebuilds the view.
 */
public class LockScreenViewController {
    private ImageView lockImage;
    private View mProtectionLayout;
    private View mDynamicView;

    private BlurringView mBlurView;
    private ShimmerTextView mUnlockBar;
    private DisableViewPager mPager;
    private ImageView handleCp, handleLock;
    private PasscodeLockLayout mPasscodeLockLayout;
    private PatternLockLayout mPatternLockLayout;
    private SlidingUpPanelLayout panelLayout;

    private View bottom;
    private LockPack lp;
    /**
     * Counts the wrong entries since the last reset; the fifth wrong entry (attempt reaches 5)
     * starts the lockout.
     */
    private int attempt = 0;
    private View mControlPanel;
    /**
     * True only when a pattern or passcode layout was installed; the camera, calculator and lock
     * handle then go through the security page instead of stopping the lock at once.
     */
    private boolean isSecured = false;
    /**
     * Holds the start of the lockout in milliseconds; 0 means no lockout is running, and the
     * attempt checks rely on that to avoid restarting one.
     */
    private long startTime = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class,
     * because the instance is created statically.
     */
    private Handler mHandler = new Handler();
    // Counts down the 30 second lockout after too many wrong attempts, then re-enables input
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Once 30 seconds have passed, the counters are cleared and the installed layout is
            // returned to its normal input stage.
            if (System.currentTimeMillis() - startTime >= 1000 * 30) {
                attempt = 0;
                startTime = 0;
                // initView installs at most one of the two layouts, so only one branch applies.
                if (mPatternLockLayout != null) {
                    mPatternLockLayout.setEnable(true);
                    mPatternLockLayout.updateStage(PatternLockLayout.Stage.Unlock);
                } else if (mPasscodeLockLayout != null) {
                    mPasscodeLockLayout.setEnable(true);
                    mPasscodeLockLayout.setNewMode(PasscodeLockLayout.MODE.MODE_VERIFY);
                }
            } else {
                // Worked example: a lockout started 12.4 s ago gives 12400/1000 = 12 whole
                // seconds, so the message shows 30 - 12 = 18.
                int times = (int) (30 - ((System.currentTimeMillis() - startTime) / 1000));
                String msg = mContext.getString(R.string.more_wait, times);
                if (mPatternLockLayout != null) {
                    mPatternLockLayout.setMessage(msg);
                } else if (mPasscodeLockLayout != null) {
                    mPasscodeLockLayout.setMessage(msg);
                }
                // The runnable reposts itself each second until the time is up, which refreshes
                // the countdown message.
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private static final LockScreenViewController instance = new LockScreenViewController();

    private LockScreenViewController() {
        this.attempt = 0;
    }

    private ArgbEvaluator mArgbEvaluator;

    private Context mContext;


    /**
     * Returns the root ServiceLayout and must run before onScreenOn and onScreenOff, which act on
     * the views stored here.
     */
    public View initView(Context context, final ScreenLock neonLock) {
        this.mContext = context;
        this.attempt = 0;
        this.startTime = 0;
        this.mPatternLockLayout = null;
        this.mPasscodeLockLayout = null;
        lp = ThemeHelper.get().getLockPack(context);
        ServiceLayout sl = ServiceLayout.getView(context);
        sl.setClickable(true);
        lockImage = sl.findViewById(R.id.image_lock_background);
        mProtectionLayout = sl.findViewById(R.id.securiy_parent);
        mBlurView = sl.findViewById(R.id.blurView);
        mDynamicView = sl.findViewById(R.id.layout_dynamic_content);
        // A tap on the dynamic content area closes the control panel if it is open.
        mDynamicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelLayout != null && panelLayout.isExpanded()) {
                    panelLayout.collapsePane();
                }
            }
        });

        FrameLayout frameLayout = sl.findViewById(R.id.securiy_container);
        mUnlockBar = sl.findViewById(R.id.slide_lock_text);
        mPager = sl.findViewById(R.id.pager_lock);
        panelLayout = sl.findViewById(R.id.page1);
        // The adapter creates no pages. It hands back the pager's existing children in position
        // order, so the layout must hold three children; destroyItem is empty, so the pages stay
        // attached.
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return mPager.getChildAt(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object view) {

            }
        });

        final boolean secEnable = LockSetting.get().isSecLockEnabled();
        // A limit of 3 keeps every page alive, in line with the adapter never creating or removing
        // pages.
        mPager.setOffscreenPageLimit(3);
        // Starts on the middle home page, without animation.
        mPager.setCurrentItem(1, false);
        mPager.setPageTransformer(true, new ParallaxPageTransformer());
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // While moving between pages 0 and 1, v goes from 0 to 1 as page 1 comes in. The
                // blur and the protection layer fade out and the dynamic content fades in; at v =
                // 0.25 the blur alpha is 0.75. Between pages 1 and 2 the blur fades in and the
                // dynamic content fades out.
                if (i == 0) {
                    mBlurView.setAlpha(1 - v);
                    mProtectionLayout.setAlpha(1 - v);
                    mDynamicView.setAlpha(v);
                } else if (i == 1) {
                    mBlurView.setAlpha(v);
                    mDynamicView.setAlpha(1 - v);
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Landing on home resets the fades and clears any pending intent set by the camera
                // or calculator buttons.
                if (i == 1) {
                    mDynamicView.setAlpha(1);
                    mBlurView.setAlpha(0);
                    neonLock.setPendingIntent(null);
                } else
                    if (secEnable && (mPasscodeLockLayout != null || mPatternLockLayout != null)) {
                    if (i == 0) {
                        openPasscodeLock();
                    } else {
                        mPager.setCurrentItem(1, true);
                    }
                } else {
                    neonLock.onStop(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Mode 2 selects the pattern and mode 1 the passcode, each only if a recovery value is
        // stored. Otherwise the lock is unsecured and the layout's listener becomes neonLock.
        int mode = LockSetting.get().getLockMode();

        if (mode == 2 && !AppSettings.get().getRecoveryPattern().isEmpty()) {
            isSecured = true;
            mPatternLockLayout = new PatternLockLayout(mContext);
            // Empties the container before adding the new layout, so repeated initView calls do
            // not stack layouts.
            frameLayout.removeAllViews();
            frameLayout.addView(mPatternLockLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mPatternLockLayout.setIOnPatternListener(new PatternLockLayout.IOnPatternListener() {
                @Override
                public void onPatternWrong(PatternLockLayout.Stage stage) {
                    if (stage == PatternLockLayout.Stage.Unlock) {
                        doVibration(100);
                    }
                    // Every wrong pattern counts toward the lockout; the vibration only happens in
                    // the Unlock stage.
                    attempt++;
                    checkAttemptPattern();
                }

                @Override
                public void onPatternSuccess(PatternLockLayout.Stage stage, List<LockPatternView.Cell> pattern) {
                    neonLock.onStop(true);
                }
            });
            mPatternLockLayout.setViewPager(mPager);
            mPatternLockLayout.initView(PatternLockLayout.Stage.Unlock);
            mProtectionLayout.setVisibility(View.VISIBLE);
            mPatternLockLayout.loadTheme();
        } else if (mode == 1 && !AppSettings.get().getRecoveryPasscode().isEmpty()) {
            isSecured = true;
            mPasscodeLockLayout = new PasscodeLockLayout(mContext);
            frameLayout.removeAllViews();
            frameLayout.addView(mPasscodeLockLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // The keypad is rebuilt with or without random key order, depending on the setting.
            mPasscodeLockLayout.reloadLock(LockSetting.get().isRandomKeyboardEnabled());
            mPasscodeLockLayout.setListener(new PasscodeLockLayout.IPasscodeListener() {
                @Override
                public void onPasscodeWrong(PasscodeLockLayout.MODE mode) {
                    if (mode == PasscodeLockLayout.MODE.MODE_VERIFY)
                        doVibration(100);
                    attempt++;
                    checkAttempt();
                }

                @Override
                public void onPasscodeSuccess(PasscodeLockLayout.MODE mode) {
                    neonLock.onStop(true);
                }

                @Override
                public void onPasscodeCancel() {
                    // Cancelling drops any queued camera or calculator intent and returns to the
                    // home page.
                    neonLock.setPendingIntent(null);
                    closeLock();
                }

                @Override
                public void onPasscodeDot(PasscodeLockLayout.MODE mode) {
                    // Each entered digit gets a shorter 50 ms pulse, against 100 ms for a wrong
                    // code.
                    if (mode == PasscodeLockLayout.MODE.MODE_VERIFY)
                        doVibration(50);
                }
            });
            mPasscodeLockLayout.init(PasscodeLockLayout.MODE.MODE_VERIFY);
            mProtectionLayout.setVisibility(View.VISIBLE);
        } else {
            isSecured = false;
            sl.setListener(neonLock);
        }

        View cameraIcon = sl.findViewById(R.id.image_camera);
        cameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Request code 23 is used for the camera intent. Any exception while building
                    // it is swallowed, and the unlock step below still runs.
                    Intent intent = camera().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    int mFlag = PendingIntent.FLAG_UPDATE_CURRENT;
                    // From API 31 a PendingIntent must declare mutability; cancel-current replaces
                    // any earlier request code 23 intent. Immutable, because the intent may be the
                    // plain implicit camera action, which a mutable one may not carry.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        mFlag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                    }
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 23, intent, mFlag);
                    neonLock.setPendingIntent(pendingIntent);
                } catch (Exception e) {
                }
                // A secured lock shows the security page first; an unsecured one stops at once, so
                // the queued camera intent can follow.
                if (isSecured) {
                    openPasscodeLock();
                } else {
                    neonLock.onStop(true);
                }
            }
        });

        bottom = sl.findViewById(R.id.bottom);
        mControlPanel = sl.findViewById(R.id.control_panel);
        handleLock = sl.findViewById(R.id.passcode_handler_open);
        handleCp = sl.findViewById(R.id.control_panel_handler_open);
        // INVISIBLE rather than GONE keeps the handle's space in the layout when security is off.
        handleLock.setVisibility(secEnable ? View.VISIBLE : View.INVISIBLE);

        handleLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock handle does nothing while the security page is already showing.
                if (isSecured && mPager.getCurrentItem() != 0) {
                    openPasscodeLock();
                }
            }
        });
        handleCp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!panelLayout.isExpanded()) panelLayout.expandPane();
                else panelLayout.collapsePane();
            }
        });
        mArgbEvaluator = new ArgbEvaluator();

        // Theme colors, with fixed defaults when the pack has no entry for them.
        final int cpBgColor = lp.getColor("lock_control_bg", 0xFF0A45A8);

        final int arrowColor = lp.getColor("lock_control_arrow", 0xFFFFFFFF);
        // Splits the background color once, so each slide event only rescales the alpha.
        final int[] values = new int[]{
                Color.alpha(cpBgColor),
                Color.red(cpBgColor),
                Color.green(cpBgColor),
                Color.blue(cpBgColor)
        };

        panelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset, boolean move) {
                // Worked example: with the default background alpha of 255 and slideOffset 0.4,
                // offset2 is 0.6 and the alpha becomes 153. The dynamic content alpha never drops
                // below 0.25, and the bottom bar's alpha follows slideOffset directly.
                float offset2 = 1 - slideOffset;
                int color = Color.argb((int) (values[0] * offset2), values[1], values[2], values[3]);
                mControlPanel.setBackgroundColor(color);
                float offset3 = Math.max(0.25f, slideOffset);
                updateHandleIcon(offset2, arrowColor);
                mBlurView.setAlpha(offset2);
                mDynamicView.setAlpha(offset3);
                bottom.setAlpha(slideOffset);
            }

            @Override
            public void onPanelExpanded(View panel) {
                // While the panel is open, paging and the camera are disabled so that swipes and
                // taps stay with the panel.
                mBlurView.setBlurEnabled(true);
                mPager.setPagingEnabled(false);
                cameraIcon.setEnabled(false);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                mPager.setPagingEnabled(true);
                // After the panel closes, the blur stays only when the pager is off the home page.
                mBlurView.setBlurEnabled(mPager.getCurrentItem() != 1);
                cameraIcon.setEnabled(true);

            }

            @Override
            public void onPanelAnchored(View panel) {
                mPager.setPagingEnabled(true);
            }
        });

        initThemes(sl);
        ControlPanelHanlder._instance.init(mContext, mControlPanel, sl.findViewById(R.id.booster_result));
        DynamicHandler._instance.onInit(mContext, sl);
        NotificationViewController.getInstance().init(mContext, sl, neonLock);

        View calcIcon = mControlPanel.findViewById(R.id.btn_control_calc);
        calcIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result ends the click with no effect; otherwise it follows the same
                // secured or unsecured path as the camera.
                PendingIntent pendingIntent = ControlPanelHanlder.getCalcApp(mContext);
                if (pendingIntent == null) return;
                neonLock.setPendingIntent(pendingIntent);
                if (isSecured) {
                    openPasscodeLock();
                } else {
                    neonLock.onStop(true);
                }
            }
        });

        return sl;
    }

    /**
     * Starts from the still-image camera action and may replace it with the launch intent of the
     * resolved camera package. Any exception leaves the plain action in place.
     */
    private Intent camera() {
        Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
        try {
            PackageManager pm = mContext.getPackageManager();
            // Falls back to the plain still-image action when no handler resolves or the resolved
            // package has no launch intent (the chooser, when several cameras have no default);
            // otherwise the resolved camera package's launch intent is used.
            ResolveInfo r = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (r != null && r.activityInfo != null) {
                // The launch intent is used only when at least one matching activity exists and
                // the resolved package has a launch intent.
                List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                Intent launch = pm.getLaunchIntentForPackage(r.activityInfo.packageName);
                if (list.size() > 0 && launch != null) {
                    intent = launch;
                }
            }
        } catch (Exception e) {
        }
        return intent;
    }

    /**
     * An offset of 0 gives no rotation and a fully transparent black color. An offset of 1 turns
     * the handle by -180 degrees and reaches colorEnd; 0.5 gives -90 degrees and a halfway blend.
     */
    private void updateHandleIcon(float offset, int colorEnd) {
        handleCp.setRotation(-180 * offset);
        int newColor = (int) mArgbEvaluator.evaluate(offset, 0, colorEnd);
        handleCp.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Applies the wallpaper, then pack-themed images and colors; everything after the wallpaper is
     * skipped when there is no lock pack.
     */
    private void initThemes(View currentView) {
        setImage(ThemeHelper.get().getThemeWallpaper(), currentView);
        ImageView avatar = currentView.findViewById(R.id.image_avatar1);
        if (lp != null) {
            final File photo = new File(mContext.getFilesDir(), "_avatar.png");
            if (photo.exists()) {
                // A user avatar file takes precedence over the pack image; skipping Glide's disk
                // cache means a replaced file at the same path is not served from a stale disk
                // entry.
                Glide.with(mContext).asBitmap().load(photo).diskCacheStrategy(DiskCacheStrategy.NONE).into(avatar);
            } else {
                lp.setImageDrawable(avatar, "avatar", R.drawable.lock_profile_avatar);
            }

            lp.setImageDrawable(handleCp, "arrow", R.drawable.lock_arrow_open);
            lp.setImageDrawable(handleLock, "lock", R.drawable.lock_open_lock);
            Drawable slide = lp.loadDrawable("slide_bg");
            if (slide != null) {
                ((ImageView) currentView.findViewById(R.id.slide_lock_bg)).setImageDrawable(slide);
            }

            // These are static fields, so the colors apply to every StateCheckBox, not only to
            // those in this view.
            StateCheckBox.colorSelect = lp.getColor("lock_control_enable", 0xFFFFFFFF);
            StateCheckBox.colorDeselect = lp.getColor("lock_control_disable", 0xFFFFFFFF);
            ControlPanelHanlder._instance.setTheme(mControlPanel, lp);
        }
    }

    /**
     * A null wallpaper leaves the current images in place. Otherwise the blur view starts
     * transparent, and the pager and panel listeners fade it in.
     */
    private void setImage(Bitmap bitmap, View view) {
        if (bitmap == null) {
            return;
        }
        lockImage.setImageBitmap(bitmap);
        mBlurView.setBlurredView(bitmap);
        mBlurView.setAlpha(0);
        mBlurView.invalidate();
    }

    /**
     * If the panel is open, it is closed and the pager jumps to the lock page without animation;
     * otherwise the pager scrolls there with animation and the blur is turned on.
     */
    private void openPasscodeLock() {
        if (panelLayout.isExpanded()) {
            panelLayout.collapsePane();
            mPager.setCurrentItem(0, false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                }
            }, 400);
        } else {
            mPager.setCurrentItem(0);
            mBlurView.setBlurEnabled(true);
        }
    }

    /**
     * Returns to the home page, turns the blur off and makes the dynamic content fully opaque.
     */
    private void closeLock() {
        mPager.setCurrentItem(1);
        mBlurView.setBlurEnabled(false);
        mDynamicView.setAlpha(1);
    }

    /**
     * Below the fifth wrong entry, or while a lockout is already running, this does nothing.
     * Removing earlier callbacks before posting keeps a single countdown chain, whose first tick
     * comes one second later.
     */
    private void checkAttempt() {
        if (this.attempt <= 4) {
            return;
        }
        if (this.startTime > 0) {
            return;
        }
        this.mPasscodeLockLayout.setEnable(false);
        this.startTime = System.currentTimeMillis();
        this.mPasscodeLockLayout.setNewMode(PasscodeLockLayout.MODE.MODE_WAIT);
        this.mHandler.removeCallbacks(this.mRunnable);
        this.mHandler.postDelayed(this.mRunnable, 1000);
    }

    /**
     * Same lockout rule as checkAttempt, applied to the pattern layout, which is moved to its Wait
     * stage.
     */
    private void checkAttemptPattern() {
        if (this.attempt <= 4) {
            return;
        }
        if (this.startTime > 0) {
            return;
        }
        this.mPatternLockLayout.setEnable(false);
        this.startTime = System.currentTimeMillis();
        this.mHandler.removeCallbacks(this.mRunnable);
        this.mHandler.postDelayed(this.mRunnable, 1000);
        this.mPatternLockLayout.updateStage(PatternLockLayout.Stage.Wait);
    }

    /**
     * The null checks make this a no-op until initView has run.
     */
    public void onScreenOn() {
        if (mUnlockBar != null && mContext != null) {
            mUnlockBar.start();
            DynamicHandler._instance.register(mContext);
        }
    }

    /**
     * Resets to the home page, with paging on, the panel closed and no blur, so the next screen-on
     * starts from a known state.
     */
    public void onScreenOff() {
        if (mUnlockBar != null && mContext != null) {

            mUnlockBar.stop();
            DynamicHandler._instance.unRegister(mContext);
            closeLock();
            mPager.setPagingEnabled(true);
            if (panelLayout.isExpanded()) {
                panelLayout.collapsePane();
            }
            mBlurView.setBlurEnabled(false);
        }
    }

    /**
     * Stops the shimmer and releases the dynamic content and notification registrations made
     * during initView.
     */
    public void unregister() {
        if (mUnlockBar != null) {
            mUnlockBar.stop();
        }
        if (mContext != null) {
            DynamicHandler._instance.unRegister(mContext);
            NotificationViewController.getInstance().unregister(mContext);
        }
    }

    /**
     * Returns silently with no context or when vibration is turned off in the settings. From API
     * 26 a one-shot VibrationEffect at default amplitude is used; older versions use the plain
     * duration call.
     */
    public void doVibration(long mills) {
        if (mContext == null) {
            return;
        }
        if (!LockSetting.get().isVibrationEnabled()) {
            return;
        }
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(mills, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(mills);
            }
        }
    }

    /**
     * Returns the eagerly created instance; callers share its state.
     */
    public static LockScreenViewController getInstance() {
        return instance;
    }
}
