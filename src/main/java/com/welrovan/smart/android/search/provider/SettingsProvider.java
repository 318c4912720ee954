/*
 * Offers a fixed list of fourteen system settings screens, each found by its localized name and
 * opened through its Settings intent action. load builds the list on the worker thread from string
 * resources, so the names follow the locale in effect at load time. The action string serves
 * twice: as settingName, which Result.launch turns into an Intent, and as the suffix of the id.
 */
package com.welrovan.smart.android.search.provider;

import android.provider.Settings;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.search.model.SettingsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screens of the system settings, found by their name.
 */
public class SettingsProvider extends Provider<SettingsModel> {

    @Override
    protected String getScheme() {
        return "setting://";
    }

    @Override
    protected List<SettingsModel> load() {
        ArrayList<SettingsModel> settings = new ArrayList<>();
        // This order is the order in which getResults returns the matching settings.
        settings.add(createSetting(Settings.ACTION_SETTINGS, R.string.settings_home));
        settings.add(createSetting(Settings.ACTION_WIFI_SETTINGS, R.string.settings_wifi));
        settings.add(createSetting(Settings.ACTION_BLUETOOTH_SETTINGS, R.string.settings_bluetooth));
        settings.add(createSetting(Settings.ACTION_AIRPLANE_MODE_SETTINGS, R.string.settings_airplane));
        settings.add(createSetting(Settings.ACTION_DISPLAY_SETTINGS, R.string.settings_display));
        settings.add(createSetting(Settings.ACTION_SOUND_SETTINGS, R.string.settings_sound));
        settings.add(createSetting(Settings.ACTION_APPLICATION_SETTINGS, R.string.settings_applications));
        settings.add(createSetting(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, R.string.settings_storage));
        settings.add(createSetting(Settings.ACTION_LOCATION_SOURCE_SETTINGS, R.string.settings_location));
        settings.add(createSetting(Settings.ACTION_SECURITY_SETTINGS, R.string.settings_security));
        settings.add(createSetting(Settings.ACTION_DATE_SETTINGS, R.string.settings_date));
        settings.add(createSetting(Settings.ACTION_LOCALE_SETTINGS, R.string.settings_language));
        settings.add(createSetting(Settings.ACTION_ACCESSIBILITY_SETTINGS, R.string.settings_accessibility));
        settings.add(createSetting(Settings.ACTION_DEVICE_INFO_SETTINGS, R.string.settings_about));
        return settings;
    }

    private SettingsModel createSetting(String action, int nameRes) {
        SettingsModel model = new SettingsModel();
        model.settingName = action;
        model.name = context.getString(nameRes);
        model.id = "setting://" + action;
        return model;
    }
}
