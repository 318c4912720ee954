package com.welrovan.smart.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.welrovan.smart.android.utils.PermisssionUtils;

/**
 * First screen of the app. While permissions are missing it explains them and asks for them,
 * then it opens the launcher.
 */
public class SplashActivity extends Activity implements PermisssionUtils.IOnPermissionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasPermissions()) {
            start();
        } else if (savedInstanceState == null) {
            PermisssionUtils.showReadMoreDialog(this);
        }
    }

    @Override
    public boolean hasPermissions() {
        return PermisssionUtils.hasAllPermissionEnabled(this);
    }

    /**
     * Asks for all the permissions the launcher uses. When each missing one was refused for good,
     * nothing can be asked and the launcher opens.
     */
    @Override
    public void requestPermisssion() {
        if (PermisssionUtils.onApplyAllPermissionRequest(this)) {
            start();
        }
    }

    /**
     * Asks for storage only, which the launcher needs below API 33 for the wallpaper.
     */
    public void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSIONS_WALL);
        } else {
            start();
        }
    }

    public void start() {
        startActivity(new Intent(this, Launcher.class));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onRequestPermissionsResultHandle(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onRequestPermissionsResultHandle(int requestCode, String[] permisoins, int[] grantResults) {
        PermisssionUtils.onRequestPermissionsResult(this, requestCode, permisoins, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS_ALL || requestCode == REQUEST_CODE_PERMISSIONS_WALL) {
            start();
            return true;
        }
        return false;
    }

    @Override
    public boolean onActivityResultHandle(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
