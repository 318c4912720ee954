/*
 * Builds the About screen once, in onCreate. It picks the dark or light theme from
 * SettingsActivity.isDark, shows the version, links three rows to WebActivity with an "action_"
 * code, and binds the analytics and crash switches to AppSettings. Each switch change saves the
 * choice and also sets a static flag on LauncherApplication, so the running process follows it at
 * once. The home button acts like back.
 */
package com.welrovan.smart.android.settings.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.AppSettings;

/**
 * About screen: the version, the privacy policy, terms and licence pages, and the opt-outs of
 * usage statistics and crash reports.
 */
public class AboutusActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the views are
        // inflated with the theme from the manifest.
        setTheme(SettingsActivity.isDark ? R.style.Theme_Settings_Dark : R.style.Theme_Settings_Light);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.setting_title_about);

        ((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.about_version, getString(R.string.version_name)));

        // WebActivity's "action_" values: 0 privacy policy, 1 terms, 2 the bundled licence.
        findViewById(R.id.lin_about_privacy).setOnClickListener(v -> openPage(0));
        findViewById(R.id.lin_about_terms).setOnClickListener(v -> openPage(1));
        findViewById(R.id.lin_about_licence).setOnClickListener(v -> openPage(2));

        // LauncherApplication reads both choices at start; crash uploads also stop at once.
        bindSwitch(R.id.lin_about_analytics, R.id.sw_about_analytics, AppSettings.get().getAnalytics(), (buttonView, isChecked) -> {
            AppSettings.get().setAnalytics(isChecked);
            LauncherApplication.LAUNCHER_SEND_STATS = isChecked;
        });
        bindSwitch(R.id.lin_about_crash, R.id.sw_about_crash, AppSettings.get().getCrash(), (buttonView, isChecked) -> {
            AppSettings.get().setCrash(isChecked);
            LauncherApplication.LAUNCHER_SEND_CRASH = isChecked;
        });
    }

    private void openPage(int action) {
        startActivity(new Intent(this, WebActivity.class).putExtra("action_", action));
    }

    /**
     * The saved value is set before the listener is attached, so this first setChecked neither
     * writes the setting back nor changes the static flags.
     */
    private void bindSwitch(int rowId, int switchId, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        final CompoundButton button = (CompoundButton) findViewById(switchId);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
        // Toggling from the row fires the listener just as a tap on the switch itself does.
        findViewById(rowId).setOnClickListener(v -> button.toggle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is handled as back, which returns to the screen underneath.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
