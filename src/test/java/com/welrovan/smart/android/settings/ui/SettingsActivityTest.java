/*
 * Covers SettingsActivity's navigation: list rows open fragments found by tag, back leaves the
 * list with its title, and other rows start screens or store pages. The hidden-apps row is gated
 * by the stored lock mode and secret, the locker row is refused when the device brand is Amazon,
 * and the dark switch is stored in the "_theme" preferences and read again on the next start. Each
 * test starts from fresh settings; helpers idle the main looper after each step and run pending
 * fragment transactions before a lookup by tag.
 */
package com.welrovan.smart.android.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.lock.PasscodeActivity;
import com.welrovan.smart.android.lock.PatternActivity;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.FreshSettings;
import com.welrovan.smart.android.settings.LockSetting;
import com.welrovan.smart.android.weather.WeatherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() {
        FreshSettings.start();
    }


    private static SettingsActivity open(Intent intent) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(SettingsActivity activity, String tag) {
        // Pending transactions are run first so the lookup reflects what was committed, including
        // a fragment just removed by back.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void rowsOpenTheirScreensAndBackReturnsToTheList() {
        SettingsActivity activity = open(new Intent());
        assertTrue(shown(activity, "tag_main") instanceof SettingsFragment);

        // Each entry holds the row id, the fragment tag it should show and that fragment's class.
        Object[][] rows = {
                {R.id.lin_display, "tag_display", DisplayFragment.class},
                {R.id.lin_desktop, "tag_desktop", DesktopFragment.class},
                {R.id.lin_app_drawer, "tag_drawer", AppDrawerFragment.class},
                {R.id.lin_locker, "tag_lockscreen", LockSettingFragment.class},
                {R.id.lin_search, "tag_search", SearchFragment.class},
                {R.id.lin_gesture, "tag_gesture", GestureFragment.class},
                {R.id.lin_iconsize, "tag_iconsize", IconSizeFragment.class},
                {R.id.lin_help, "tag_help", HelpFragment.class},
        };
        for (Object[] row : rows) {
            click(activity, (int) row[0]);
            Fragment fragment = shown(activity, (String) row[1]);
            // The fragment must be of the expected class and also resumed, not merely added.
            assertTrue(row[1] + " " + fragment, ((Class<?>) row[2]).isInstance(fragment) && fragment.isResumed());
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            // After back the fragment is gone and the title is the settings list's title again.
            assertNull(row[1].toString(), shown(activity, (String) row[1]));
            assertEquals(activity.getString(R.string.title_cmm_setting), activity.getTitle().toString());
        }

        Object[][] screens = {
                {R.id.lin_themes, ThemesActivity.class},
                {R.id.lin_about, AboutusActivity.class},
                {R.id.lin_weather, WeatherActivity.class},
        };
        for (Object[] screen : screens) {
            click(activity, (int) screen[0]);
            // Each of these rows starts a screen with a plain start, and getNextStartedActivity
            // takes it off the queue, so every row is checked on its own intent.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) screen[1]).getName(), started.getComponent().getClassName());
        }

        // Not pro: the buy row shows and opens the pro app's store page; the rate row opens ours.
        assertFalse(LauncherApplication.isProInstalled);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_buy_pro).getVisibility());
        click(activity, R.id.lin_buy_pro);
        assertTrue(String.valueOf(shadowOf(activity).getNextStartedActivity().getData()).contains("id=com.welrovan.smart.android.pro"));
        click(activity, R.id.lin_rate);
        // endsWith rather than contains, because the pro link also contains this id and would
        // otherwise pass.
        assertTrue(String.valueOf(shadowOf(activity).getNextStartedActivity().getData()).endsWith("id=com.welrovan.smart.android"));
    }

    @Test
    public void extraIdOpensThatRow() {
        SettingsActivity activity = open(new Intent().putExtra(SettingsActivity.EXTRA_ID, R.id.lin_gesture));
        assertTrue(shown(activity, "tag_gesture") instanceof GestureFragment);
        assertEquals(activity.getString(R.string.setting_title_gestures), activity.getTitle().toString());
    }

    @Test
    public void hiddenAppsAskForTheLockFirst() {
        // Mode 1 with a stored passcode makes the row ask for the passcode before showing
        // anything.
        LockSetting.get().setLockMode(1);
        AppSettings.get().setRecoveryPasscode("1234", 4);
        SettingsActivity activity = open(new Intent());

        click(activity, R.id.lin_hideapps);
        Intent check = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), check.getComponent().getClassName());
        assertNull(shown(activity, "tag_hiddenapps"));
        shadowOf(activity).receiveResult(check, Activity.RESULT_CANCELED, null);
        // A cancelled check leaves the hidden-apps page closed.
        assertNull(shown(activity, "tag_hiddenapps"));

        // A pattern lock asks for the pattern.
        LockSetting.get().setLockMode(2);
        AppSettings.get().setRecoveryPattern("0-1-2-5");
        click(activity, R.id.lin_hideapps);
        check = shadowOf(activity).getNextStartedActivity();
        assertEquals(PatternActivity.class.getName(), check.getComponent().getClassName());
        // A passed pattern check opens the page once the looper runs.
        shadowOf(activity).receiveResult(check, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, "tag_hiddenapps") instanceof HiddenAppsFragment);
    }

    @Test
    public void hiddenAppsOpenAtOnceWithoutAStoredLock() {
        // Lock mode 1 with no passcode stored, as the "hidden apps" gesture opens it.
        LockSetting.get().setLockMode(1);
        SettingsActivity activity = open(new Intent().putExtra(SettingsActivity.EXTRA_ID, R.id.lin_hideapps));
        // No check screen is started when no passcode is stored, and the page opens straight away.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shown(activity, "tag_hiddenapps") instanceof HiddenAppsFragment);
        assertEquals(activity.getString(R.string.setting_title_hidden), activity.getTitle().toString());
    }

    @Test
    public void lockScreenRowIsRefusedOnAmazonDevices() {
        String brand = Build.BRAND;
        // BRAND is a static field shared across tests, so it is restored in the finally block.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Amazon");
        try {
            SettingsActivity activity = open(new Intent());
            click(activity, R.id.lin_locker);
            assertNull(shown(activity, "tag_lockscreen"));
            View toast = ShadowToast.getLatestToast().getView();
            // The refusal shows a toast with a custom view whose message names the brand.
            assertTrue(((TextView) toast.findViewById(R.id.message_toast)).getText().toString().contains("Amazon"));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        }
    }

    @Test
    public void darkSwitchIsStoredAndTheSettingsOpenDark() {
        // isDark is static and survives between tests, so it is cleared first; its turning true
        // below then comes from the stored choice.
        SettingsActivity.isDark = false;
        SettingsActivity activity = open(new Intent());
        click(activity, R.id.lin_display);
        click(activity, R.id.lin_display_dark);
        assertTrue(activity.getSharedPreferences("_theme", 0).getBoolean("dark", false));

        // The next start reads the stored choice.
        SettingsActivity again = open(new Intent());
        assertTrue(SettingsActivity.isDark);
        // The second activity applies the dark settings theme from the stored preference.
        assertEquals(R.style.Theme_Settings_Dark, (int) shadowOf(again).callGetThemeResId());
    }
}
