package com.welrovan.smart.android.lock;

/**
 * The device admin component that lets the lock gesture turn the screen off
 * (res/xml/device_admin.xml asks for force-lock only).
 */
public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {
}
