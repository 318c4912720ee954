/*
 * Offers switch results whose names are matched against the query. Wi-Fi and Bluetooth appear only
 * on devices that report those features; rotation and silent mode are always listed. Each toggle's
 * settingName is the key Result uses to pick the TogglesHandler call.
 */
package com.welrovan.smart.android.search.provider;

import android.content.pm.PackageManager;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.search.model.TogglesModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick switches found by their name: Wi-Fi, Bluetooth, auto-rotation and silent mode. The
 * switching itself is done by TogglesHandler when the result is launched.
 */
public class TogglesProvider extends Provider<TogglesModel> {

    @Override
    protected String getScheme() {
        return "toggle://";
    }

    @Override
    protected List<TogglesModel> load() {
        ArrayList<TogglesModel> toggles = new ArrayList<>();
        PackageManager manager = context.getPackageManager();
        // Checked at load time, so a device without Wi-Fi never offers that toggle.
        if (manager.hasSystemFeature(PackageManager.FEATURE_WIFI)) {
            toggles.add(createToggle("wifi", R.string.toggle_wifi));
        }
        if (manager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            toggles.add(createToggle("bluetooth", R.string.toggle_bluetooth));
        }
        toggles.add(createToggle("rotation", R.string.toggle_rotation));
        toggles.add(createToggle("silent", R.string.toggle_silent));
        return toggles;
    }

    private TogglesModel createToggle(String settingName, int nameRes) {
        TogglesModel model = new TogglesModel();
        model.settingName = settingName;
        model.name = context.getString(nameRes);
        model.id = "toggle://" + settingName;
        return model;
    }
}
