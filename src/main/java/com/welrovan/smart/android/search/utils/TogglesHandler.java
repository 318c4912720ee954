/*
 * Wraps the system services behind four quick toggles: each toggle has a getter that reads the
 * live system value and a setter that asks the system to change it. The constructor looks the
 * services up once. The Bluetooth adapter may be null, and the Bluetooth methods check for it.
 * Every setter catches and prints its exceptions and returns nothing, so a caller learns the
 * outcome only by calling the getter again.
 */
package com.welrovan.smart.android.search.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Reads and switches Wi-Fi, Bluetooth, auto-rotation and the ringer mode. A switch the system
 * refuses (missing permission, do-not-disturb access, or Wi-Fi on Android 10 and later, where apps
 * may no longer turn it) leaves the state as it is.
 */
public class TogglesHandler {

    private final Context mContext;
    private final WifiManager mWifiManager;
    private final AudioManager mAudioManager;
    private final BluetoothAdapter mBluetoothAdapter;

    public TogglesHandler(Context context) {
        mContext = context;
        // Taken from the application context so the long-lived manager does not keep the passed
        // context alive.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing BluetoothManager, or a device without Bluetooth, leaves the adapter null.
        mBluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
    }

    public boolean getWifiState() {
        // A missing WifiManager reads as off.
        return mWifiManager != null && mWifiManager.isWifiEnabled();
    }

    public void setWifiState(boolean enabled) {
        try {
            mWifiManager.setWifiEnabled(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean getBluetoothState() {
        try {
            // A null adapter, or an exception such as a missing Bluetooth permission, reads as
            // off.
            return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    public void setBluetoothState(boolean enabled) {
        // Without an adapter the call does nothing.
        if (mBluetoothAdapter == null) {
            return;
        }
        try {
            // enable and disable return at once while the adapter switches in the background, so
            // getBluetoothState can still show the old value right after this call.
            if (enabled) {
                mBluetoothAdapter.enable();
            } else {
                mBluetoothAdapter.disable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean getAutorotationState() {
        // The setting holds 1 for auto-rotate and 0 for locked; when the setting is missing the
        // default 0 applies and reads as off.
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public void setAutorotationState(boolean enabled) {
        try {
            // Writing system settings needs the write-settings permission; without it putInt
            // throws and the exception is only printed.
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One of AudioManager.RINGER_MODE_SILENT, RINGER_MODE_VIBRATE and RINGER_MODE_NORMAL.
     */
    public int getSoundMode() {
        return mAudioManager.getRingerMode();
    }

    public void setSoundMode(int mode) {
        try {
            // The mode is passed through unchecked, so callers should give one of the three
            // RINGER_MODE constants named on getSoundMode.
            mAudioManager.setRingerMode(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
