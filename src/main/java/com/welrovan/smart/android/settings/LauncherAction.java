package com.welrovan.smart.android.settings;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.welrovan.smart.android.lock.DeviceAdminReceiver;

/**
 * Launcher gesture actions. Action codes are the positions in R.array.action_gestures; code 1,
 * locking the screen, needs the app to be a device admin.
 */
public class LauncherAction {

    public static boolean isDeviceAdminEnabled(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.isAdminActive(new ComponentName(context, DeviceAdminReceiver.class));
    }

    /**
     * Gives up device admin. Returns whether the app is no longer an admin.
     */
    public static boolean setDeviceAdminDeactivated(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm == null) return false;
        ComponentName admin = new ComponentName(context, DeviceAdminReceiver.class);
        try {
            dpm.removeActiveAdmin(admin);
        } catch (SecurityException e) {
            return false;
        }
        return true;
    }
}
