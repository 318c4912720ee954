/*
 * Runs the lock screen as an overlay window added directly to the WindowManager from a service,
 * instead of as an activity. onStart checks the settings, the overlay permission and the device.
 * It then builds the view through LockScreenViewController and adds it with parameters from
 * buildLayoutParams, which are kept for later updates. onStop removes the window, fires any
 * PendingIntent saved by setPendingIntent, and can report the unlock to the service.
 * mWindowManager marks whether a window is attached, which keeps onStart from adding a second one.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.diy.Tool;
import com.welrovan.smart.android.screenlock.LockService;
import com.welrovan.smart.android.search.utils.CameraHandler;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;
import com.welrovan.smart.android.utils.PermisssionUtils;

public class ScreenLockImpl implements ScreenLock {

    private final Context mContext;
    private View mMainView;
    private final LockService.ILockerService service;
    private WindowManager.LayoutParams mLayoutParam;
    private WindowManager mWindowManager;
    private PendingIntent pendingIntent;

    public ScreenLockImpl(LockService.ILockerService service) {
        // The static _instance always points at the most recently built lock.
        ScreenLockImpl._instance = this;
        this.mContext = service.getContext();
        this.service = service;

        LockSetting.init(mContext);
        AppSettings.initInstance(mContext);
        ThemeHelper.init(mContext);
    }

    /**
     * Shows the lock screen, or unlocks when it is disabled or cannot be drawn.
     */
    @Override
    public void onStart(Intent intent) {
        // Each early exit calls service.onUnlock so the service is never left waiting for a lock
        // that will not appear.
        if (!LockSetting.get().isLockScreenEnable()) {
            service.onUnlock();
            return;
        }

        try {
            if (!PermisssionUtils.canDraw(mContext)) {
                PermisssionUtils.showAlertNotificationDrawPermission(mContext);
                service.onUnlock();
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            service.onUnlock();
            return;
        }

        if (Build.BRAND.contains("Amazon")) {
            service.onUnlock();
            return;
        }

        // A non-null window manager means the view is already attached, so a repeated start is
        // ignored.
        if (mWindowManager != null) {
            return;
        }

        LockService.isStarted = true;

        try {
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(237);

            // Assigned before buildLayoutParams runs, because that method reads it on API 19 to
            // 27.
            mWindowManager = (WindowManager) (mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));

            mMainView = LockScreenViewController.getInstance().initView(mContext, this);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                mMainView.findViewById(R.id.pager_lock).setPadding(0, 0, 0, Tool.getNavigationHeight(mContext, mWindowManager));// leave room for the navigation bar on Android 12 and above
            }
            // Any failure while building or adding the view is reported to the service as an
            // unlock. Nothing is attached then, so the half-built lock is released and forgotten:
            // onStop has no window to update and a later start tries again.
            mWindowManager.addView(mMainView, buildLayoutParams());
        } catch (Exception ex) {
            ex.printStackTrace();
            LockScreenViewController.getInstance().unregister();
            mMainView = null;
            mWindowManager = null;
            service.onUnlock();
        }
    }

    /**
     * Builds a full-screen, opaque window anchored at the top-left, with no sensor rotation. The
     * result is also stored in mLayoutParam, which onStop and updateLayoutParam reuse.
     */
    protected WindowManager.LayoutParams buildLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,

                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,

                PixelFormat.OPAQUE
        );

        params.dimAmount = 1;
        params.x = 0;
        params.y = 0;

        // Before API 26 without a secure lock, the window type is switched to TYPE_PHONE.
        if (!LockSetting.get().isSecLockEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Point realSize = new Point();
            mWindowManager.getDefaultDisplay().getRealSize(realSize);
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            // Above API 30 the flags are replaced, not combined, so the show-when-locked,
            // dismiss-keyguard and hardware-acceleration flags from the constructor do not apply
            // there.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

            // On API 30 itself no immersive flags are set.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.R) {
                params.systemUiVisibility = getFullScreenSystemUiVisibility();
            }
        }

        params.gravity = Gravity.TOP | Gravity.LEFT;

        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        if (!Build.BRAND.contains("Sony")) {
            params.windowAnimations = android.R.style.Animation_Toast;
        }
        mLayoutParam = params;
        return params;
    }

    @Override
    public void onStop(boolean withUnlockEvent) {
        if (mWindowManager != null) {
            if (mMainView != null) {
                LockScreenViewController.getInstance().unregister();

                // A saved notification intent is sent before the view is removed; failures such as
                // a cancelled intent are ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && pendingIntent != null) {
                    try {
                        pendingIntent.send();
                    } catch (Exception ignore) {
                    }
                }

                // The system UI flags are cleared and applied before removal, so hidden bars are
                // restored.
                mLayoutParam.systemUiVisibility = 0;
                mWindowManager.updateViewLayout(mMainView, mLayoutParam);
                mWindowManager.removeView(mMainView);

                mMainView = null;
            }

            CameraHandler.getCameraHandler().setTorchState(false);
            // Clearing this lets a later onStart attach the view again.
            mWindowManager = null;
        }
        // The started flag is cleared even when no window was attached.
        LockService.isStarted = false;

        if (service != null && withUnlockEvent) {
            service.onUnlock();
        }
    }

    @Override
    public void onScreenOn() {
        LockScreenViewController.getInstance().onScreenOn();
    }

    @Override
    public void onScreenOff() {
        LockScreenViewController.getInstance().onScreenOff();
    }

    @Override
    public void hide() {
        LockService.isStarted = false;
        LockScreenViewController.getInstance().onScreenOff();
        if (mMainView != null) {
            mMainView.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        if (mMainView != null) {
            mMainView.setVisibility(View.VISIBLE);
        }

        LockService.isStarted = true;
        LockScreenViewController.getInstance().onScreenOn();
    }

    protected int getFullScreenSystemUiVisibility() {
        // From API 19 on, the bars are hidden with sticky immersive mode; older versions only hide
        // the status bar.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) : (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return mLayoutParam;
    }

    @Override
    public void setPendingIntent(PendingIntent pIntent) {
        pendingIntent = pIntent;
    }

    /**
     * Stores the parameters and applies them only while a view is attached, so they take effect
     * when one is.
     */
    public void updateLayoutParam(WindowManager.LayoutParams layoutParam) {
        mLayoutParam = layoutParam;
        if (mMainView != null && mWindowManager != null) {
            mWindowManager.updateViewLayout(mMainView, layoutParam);
        }
    }

    public static ScreenLockImpl _instance;
}
