/*
 * Turns a gesture's action code into a launcher action. runAction switches on the code and either
 * starts the settings, themes or weather screen, calls into the Launcher, opens the wallpaper
 * chooser, or opens a status bar panel through expandStatusBar. The device admin helpers check and
 * give up the admin rights that the screen-lock action needs, and both build the same admin
 * component from DeviceAdminReceiver. Code 0, like any other code without a case, does nothing.
 */
package com.welrovan.smart.android.settings;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.lock.DeviceAdminReceiver;
import com.welrovan.smart.android.settings.ui.SettingsActivity;
import com.welrovan.smart.android.settings.ui.ThemesActivity;
import com.welrovan.smart.android.weather.WeatherActivity;

/**
 * Launcher gesture actions. Action codes are the positions in R.array.action_gestures; code 1,
 * locking the screen, needs the app to be a device admin.
 */
public class LauncherAction {

    public static boolean isDeviceAdminEnabled(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A missing DevicePolicyManager counts as not being an admin.
        return dpm != null && dpm.isAdminActive(new ComponentName(context, DeviceAdminReceiver.class));
    }

    /**
     * Gives up device admin. Returns whether the app is no longer an admin.
     */
    public static boolean setDeviceAdminDeactivated(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Without the service there is nothing to remove from, so the result is false.
        if (dpm == null) return false;
        ComponentName admin = new ComponentName(context, DeviceAdminReceiver.class);
        try {
            // Called even when the app is not an admin; any return without a SecurityException
            // yields true.
            dpm.removeActiveAdmin(admin);
        } catch (SecurityException e) {
            return false;
        }
        return true;
    }

    /**
     * Runs the gesture action stored by GestureFragment.
     */
    public static void runAction(Launcher launcher, int action) {
        switch (action) {
            case 1:
                // Checked first because lockNow throws a SecurityException when the app is not an
                // active admin; without admin rights the gesture does nothing.
                if (isDeviceAdminEnabled(launcher)) {
                    ((DevicePolicyManager) launcher.getSystemService(Context.DEVICE_POLICY_SERVICE)).lockNow();
                }
                break;
            case 2:
                launcher.startActivity(new Intent(launcher, SettingsActivity.class));
                break;
            case 3:
                expandStatusBar(launcher, "expandNotificationsPanel");
                break;
            case 4:
                launcher.getWorkspace().snapToPage(launcher.getWorkspace().getDefaultPage());
                break;
            case 5:
                expandStatusBar(launcher, "expandSettingsPanel");
                break;
            case 6:
                launcher.startActivity(new Intent(launcher, ThemesActivity.class));
                break;
            case 7:
                launcher.startActivity(new Intent(launcher, WeatherActivity.class));
                break;
            case 8:
                launcher.boost();
                break;
            case 9:
                launcher.showSearch();
                break;
            case 10:
                // Opens the same screen as code 2, with EXTRA_ID carrying R.id.lin_hideapps for
                // SettingsActivity.
                launcher.startActivity(new Intent(launcher, SettingsActivity.class)
                        .putExtra(SettingsActivity.EXTRA_ID, R.id.lin_hideapps));
                break;
            case 11:
                // The chooser lets the user pick which app handles ACTION_SET_WALLPAPER.
                Utilities.startActivitySafely(launcher, Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null));
                break;
            case 12:
                launcher.showEffectLayout(true);
                break;
        }
    }

    private static void expandStatusBar(Context context, String method) {
        try {
            // "statusbar" is not a public Context constant, so its panel methods are reached by
            // reflection: the no-argument method named by the caller, such as
            // "expandNotificationsPanel", is looked up on the service's class and invoked. A null
            // service, a missing method and a refused call all end in the catch, and the panel
            // stays closed.
            Object statusBar = context.getSystemService("statusbar");
            statusBar.getClass().getMethod(method).invoke(statusBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
