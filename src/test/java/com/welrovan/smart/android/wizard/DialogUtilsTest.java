/*
 * Robolectric test of DialogUtils.showThemeDialog: the dialog appears only once the offered theme
 * package is installed and known to ProUtils. Its apply button makes the launcher start
 * ApplyThemeActivity with that package name as an extra. installTheme registers a fake package
 * whose activity answers the apply-theme action. The test refreshes ProUtils' installed-theme list
 * after each package change and before asking for the dialog, so the dialog sees the current
 * state.
 */
package com.welrovan.smart.android.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.welrovan.smart.android.ApplyThemeActivity;
import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.FreshSettings;
import com.welrovan.smart.android.theme.utils.ProUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    /**
     * Package name of the fake theme; the same string is expected back as the "package" extra.
     */
    private static final String THEME = "com.welrovan.smart.theme.ocean";

    @Before
    public void setUp() {
        FreshSettings.start();
    }


    /** An installed theme pack: it answers the launcher's apply-theme intent. */
    private static void installTheme(Application app) {
        // Registers the package, an activity named THEME + ".Apply", and an intent filter for the
        // apply-theme action. CATEGORY_DEFAULT is added because an implicit intent started as an
        // activity only matches filters that declare it.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = THEME;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = THEME;
        pkg.applicationInfo = info;
        pm.installPackage(pkg);
        ComponentName apply = new ComponentName(THEME, THEME + ".Apply");
        // The returned ActivityInfo gets the same ApplicationInfo, so the activity resolves to the
        // installed package.
        pm.addActivityIfNotPresent(apply).applicationInfo = info;
        IntentFilter filter = new IntentFilter("com.welrovan.smart.android.intent.action.APPLY_THEME");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(apply, filter);
    }

    @Test
    public void themeDialogAppliesTheOfferedTheme() {
        Application app = RuntimeEnvironment.getApplication();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Not installed: nothing is offered.
        ProUtils.INSTANCE.getInstalledThemesInBackground(app);
        DialogUtils.showThemeDialog(launcher, "Ocean", THEME);
        // Either no dialog was ever created or the latest one is not showing; both mean nothing
        // was offered.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        installTheme(app);
        ProUtils.INSTANCE.getInstalledThemesInBackground(app);
        DialogUtils.showThemeDialog(launcher, "Ocean", THEME);
        // The previous call showed nothing, so the latest dialog here is the one this call
        // created.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_theme_name)).getText().toString().contains("Ocean"));

        // Apply asks the launcher for the theme, which hands it to ApplyThemeActivity.
        dialog.findViewById(R.id.dialog_apply).performClick();
        // Idling the main looper runs the work the click posted, including the dismissal and any
        // activity starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        Intent started;
        // The launcher may start other activities as well, so the started intents are drained
        // until one targets ApplyThemeActivity. If none does, started ends as null and the extra
        // lookup below throws, failing the test.
        do {
            started = shadowOf(launcher).getNextStartedActivity();
        } while (started != null && !ApplyThemeActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()));
        assertEquals(THEME, started.getStringExtra("package"));
    }
}
