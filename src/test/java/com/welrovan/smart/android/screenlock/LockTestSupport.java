package com.welrovan.smart.android.screenlock;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.lock.pattern.LockPatternView;
import com.welrovan.smart.android.screenlock.locker.ScreenLockImpl;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared set-up of the lock-screen tests: the singletons are bound to this test's application
 * (they outlive one test otherwise), and the lock's permissions are granted.
 */
public final class LockTestSupport {

    private LockTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void reset() {
        ReflectionHelpers.setStaticField(LockSetting.class, "_instance", null);
        ReflectionHelpers.setStaticField(AppSettings.class, "_instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ScreenLockImpl._instance = null;
        LockService.isStarted = false;
        NLService._notifications.clear();
        AppSettings.initInstance(app());
        LockSetting.init(app());
    }

    /** Overlay, phone state, camera and write-settings, as PermisssionUtils.canDrawLock asks. */
    public static void grantLockPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Gives this app notification-listener access, as the system settings screen does. */
    public static void grantListenerAccess() {
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app(), NLService.class).flattenToString());
    }

    /** The views the app has added to the window manager (the lock window). */
    public static List<View> windows() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The started services whose component is the given class. */
    public static List<Intent> startedServices(Class<?> service) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getAllStartedServices()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** The broadcasts sent with the given action. */
    public static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** The first view of the given class under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Draws a pattern with the finger: cells are the digits row * 3 + column, as stored.
     */
    public static void drawPattern(LockPatternView view, String cells) {
        float cw = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float ch = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long time = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < cells.length(); i++) {
            int cell = cells.charAt(i) - '0';
            x = view.getPaddingLeft() + (cell % 3 + 0.5f) * cw;
            y = view.getPaddingTop() + (cell / 3 + 0.5f) * ch;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
    }
}
