package com.welrovan.smart.android.screenlock.locker;

/**
 * Marker for the classes that take part in the lock-screen actions.
 */
public interface ActionConsts {
}
