/*
 * Two switches. One stores the dark-theme flag in the private "_theme" preferences and recreates
 * the activity so the new theme takes effect. The other stores the 24-hour clock choice through
 * AppSettings.
 */
package com.welrovan.smart.android.settings.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.AppSettings;

/**
 * Dark or light settings screens, and the 24-hour clock.
 */
public class DisplayFragment extends BaseSettingFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_display, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When no "dark" value is stored yet, the switch shows SettingsActivity.isDark.
        final SharedPreferences themePrefs = getActivity().getApplicationContext().getSharedPreferences("_theme", Context.MODE_PRIVATE);
        bindSwitch(view, R.id.lin_display_dark, R.id.sw_display_dark, themePrefs.getBoolean("dark", SettingsActivity.isDark), (buttonView, isChecked) -> {
            // SettingsActivity reads this flag when it resumes and rebuilds itself in the other
            // theme.
            themePrefs.edit().putBoolean("dark", isChecked).apply();
            // apply updates the in-memory preferences at once, so the rebuilt fragment already
            // reads the new flag.
            getActivity().recreate();
        });
        // is24Time takes the activity as its context; the setter takes none.
        bindSwitch(view, R.id.lin_display_24h, R.id.sw_display_24h, AppSettings.get().is24Time(getActivity()),
                (buttonView, isChecked) -> AppSettings.get().set24Time(isChecked));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) getActivity().setTitle(R.string.setting_title_display);
    }
}
