/*
 * Sticky service that owns a ScreenLockImpl and drives it from start intents and four app-internal
 * broadcast actions. onStartCommand creates the lock if needed and forwards each start intent to
 * it. The receiver registered in onCreate maps SHOW and HIDE to show and hide, gated on isStarted,
 * and maps the screen actions to the screen callbacks. ILockerService lets the lock get the
 * application context and stop the service on unlock. onDestroy stops the lock, clears it and
 * unregisters the receiver.
 */
package com.welrovan.smart.android.screenlock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.akexorcist.localizationactivity.ui.LocalizationService;
import com.welrovan.smart.android.screenlock.locker.ScreenLock;
import com.welrovan.smart.android.screenlock.locker.ScreenLockImpl;
import androidx.core.content.ContextCompat;

public class LockService extends LocalizationService {
    /**
     * Static and public, so every instance and other classes share it; this class only reads it
     * and resets it to false in onDestroy.
     */
    public static boolean isStarted = false;
    private ScreenLock mScreenLock;

    /**
     * Static field, so only one receiver reference is held per process; onDestroy unregisters and
     * clears it.
     */
    private static BroadcastReceiver mBroadcastReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service runs only through start requests.
        return null;
    }

    private final ILockerService mLockerService = new ILockerService() {
        @Override
        public void onUnlock() {
            // Stopping the service on unlock triggers onDestroy, which tears down the lock and the
            // receiver.
            stopSelf();
        }

        @Override
        public Context getContext() {
            return getApplicationContext();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mScreenLock = new ScreenLockImpl(mLockerService);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welrovan.smart.android.screenlock.lockerService.HIDE");
        filter.addAction("com.welrovan.smart.android.screenlock.lockerService.SHOW");
        filter.addAction("com.welrovan.smart.android.screenlock.lockerService.SCREEN_ON");
        filter.addAction("com.welrovan.smart.android.screenlock.lockerService.SCREEN_OFF");

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that arrive after onDestroy has cleared the lock are dropped.
                if (mScreenLock == null) {
                    return;
                }
                String action = intent.getAction();
                if (action.equals("com.welrovan.smart.android.screenlock.lockerService.SHOW")) {
                    // isStarted keeps SHOW from showing an already-started lock and HIDE from
                    // hiding one that is not started.
                    if (!isStarted) {
                        mScreenLock.show();
                    }
                } else if (action.equals("com.welrovan.smart.android.screenlock.lockerService.HIDE")) {
                    if (isStarted) {
                        mScreenLock.hide();
                    }
                } else if (action.equals("com.welrovan.smart.android.screenlock.lockerService.SCREEN_ON")) {
                    if (mScreenLock != null)
                        mScreenLock.onScreenOn();
                } else if (action.equals("com.welrovan.smart.android.screenlock.lockerService.SCREEN_OFF")) {
                    if (mScreenLock != null)
                        mScreenLock.onScreenOff();
                    else {
                        mScreenLock = new ScreenLockImpl(mLockerService);
                        mScreenLock.onStart(intent);
                    }
                }
            }

        };
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        ContextCompat.registerReceiver(LockService.this, mBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent, which is
        // forwarded to onStart unchanged.
        if (mScreenLock == null) {
            mScreenLock = new ScreenLockImpl(mLockerService);
        }
        mScreenLock.onStart(intent);
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        isStarted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            stopForeground(true);
        if (mScreenLock != null) {
            mScreenLock.onStop(false);
            mScreenLock = null;
        }
        // A failure to unregister is ignored; in that case the field keeps its value because the
        // exception skips the assignment.
        try {
            if (mBroadcastReceiver != null)
                unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        } catch (Exception ignored) {

        }
        super.onDestroy();
    }

    /**
     * Callback given to ScreenLockImpl: onUnlock stops this service, and getContext returns the
     * application context.
     */
    public interface ILockerService {
        void onUnlock();

        Context getContext();
    }
}
