package com.welrovan.smart.android.screenlock.locker;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * The lock window as seen by LockService and the lock views: shown on start, removed on stop, and
 * told about the screen turning on and off and about calls hiding it for a while.
 */
public interface ScreenLock {

    void onStart(Intent intent);

    /**
     * Removes the lock window; with true the unlock is reported to the service.
     */
    void onStop(boolean withUnlockEvent);

    void onScreenOn();

    void onScreenOff();

    void hide();

    void show();

    /**
     * The intent to send once the lock is gone; null drops a pending one.
     */
    void setPendingIntent(PendingIntent pIntent);
}
