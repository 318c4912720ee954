/*
 * Robolectric tests of WelcomeWizard, which runs on each launcher start once apps are bound. The
 * tests expect it to ask to set this launcher as the default home no sooner than 15 minutes after
 * the previous launch. They also expect a set-default reminder notification while another home is
 * the default, and a request for notification-listener access from lock-screen users. setUp stamps
 * last_theme_time with the current time so these launches fetch no theme catalogue. The launches
 * go through launch(), which waits for launch_count to rise by one and then idles the main looper.
 * Results are read back through the "_welcome" preferences, ShadowDialog and the shadow
 * notification manager.
 */
package com.welrovan.smart.android.wizard;

import static com.welrovan.smart.android.LauncherTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.LauncherTest;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.config.HomeUtils;
import com.welrovan.smart.android.settings.FreshSettings;
import com.welrovan.smart.android.settings.LockSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class WelcomeWizardTest {

    private Application app;
    /**
     * The wizard keeps its counters and timestamps here; the tests preset some of them to put the
     * wizard into a given case.
     */
    private SharedPreferences welcome;

    @Before
    public void setUp() {
        FreshSettings.start();
        app = RuntimeEnvironment.getApplication();
        welcome = app.getSharedPreferences("_welcome", Context.MODE_PRIVATE);
        // The theme catalogue was fetched just now: no fetch on these launches.
        welcome.edit().putLong("last_theme_time", System.currentTimeMillis()).commit();
    }


    /** Another app is the default home screen. */
    private void otherHomeIsDefault() {
        // Installs another package with a HOME and DEFAULT activity at priority 100. While it is
        // present, HomeUtils.isDefaultSet is false; the reminder test removes it to make it true.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "org.example.home";
        pm.installPackage(pkg);
        ComponentName home = new ComponentName("org.example.home", "org.example.home.Home");
        ActivityInfo info = pm.addActivityIfNotPresent(home);
        info.applicationInfo = pkg.applicationInfo;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.setPriority(100);
        pm.addIntentFilterForActivity(home, filter);
    }

    /** Starts the launcher and waits until its apps are bound (the wizard runs then). */
    private Launcher launch() throws InterruptedException {
        // The count before starting; a rise of exactly one is the sign that the wizard ran for
        // this launch.
        long count = welcome.getLong("launch_count", 0);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // waitFor is needed because the wizard runs after the apps are bound, not within setup().
        // The assert that follows fails the test if waitFor returned without the count having
        // risen.
        waitFor(() -> welcome.getLong("launch_count", 0) == count + 1);
        assertEquals(count + 1, welcome.getLong("launch_count", 0));
        // Idling lets dialogs and notifications the wizard posted appear before the caller
        // inspects them.
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    private static boolean setDefaultDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The set-default dialog is told apart from the notification-access dialog by its
        // theme_icon view, which the access dialog lacks (the third test asserts this).
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.theme_icon) != null;
    }

    @Test
    public void setDefaultDialogWaitsFifteenMinutesBetweenLaunches() throws InterruptedException {
        otherHomeIsDefault();
        // Precondition: with the other home installed, this launcher is not the default.
        assertFalse(HomeUtils.isDefaultSet(app));

        // Neither of the first two launches brings up the dialog; the second comes moments after
        // the first.
        launch();
        assertFalse(setDefaultDialogShown());
        // Launched again at once: not asked again so soon.
        launch();
        assertFalse(setDefaultDialogShown());

        // The last launch was 16 minutes ago: asked to set the default home.
        welcome.edit().putLong("last_launch_time", System.currentTimeMillis() - 16 * 60 * 1000).commit();
        // last_launch_time now lies 16 minutes back, past the 15-minute gap, so this launch asks.
        Launcher launcher = launch();
        assertTrue(setDefaultDialogShown());
        // Pressing OK closes the dialog and starts some activity; only the fact that one was
        // started is checked, not which one.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void setDefaultReminderIsNotifiedUntilTheLauncherIsDefault() throws InterruptedException {
        otherHomeIsDefault();
        // The first launch posts reminder id 234 on channel set_default_channel_1, which has no
        // sound. Its content intent opens Launcher with the int extra setDefault = 1.
        Launcher launcher = launch();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(nm).getNotification(234);
        assertNotNull(reminder);
        assertEquals("set_default_channel_1", reminder.getChannelId());
        NotificationChannel channel = nm.getNotificationChannel("set_default_channel_1");
        assertNull(channel.getSound());
        assertEquals(app.getString(R.string.setting_title_home), shadowOf(reminder).getContentTitle().toString());
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(Launcher.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("setDefault", 0));

        // Once this launcher is the default home, the reminder goes.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("org.example.home", "org.example.home.Home"));
        // With the other HOME activity removed, this launcher counts as the default, and a further
        // showNotification leaves no notification with id 234.
        assertTrue(HomeUtils.isDefaultSet(app));
        WelcomeWizard.showNotification(launcher);
        assertNull(shadowOf(nm).getNotification(234));
    }

    @Test
    public void lockScreenUsersAreAskedForNotificationAccessEvery18Hours() throws InterruptedException {
        // The launcher is the default home; this is the third launch.
        assertTrue(HomeUtils.isDefaultSet(app));
        // Both counters at 2 make the coming launch the third; combined with lock screen enabled
        // and the launcher already default, the access dialog is expected.
        welcome.edit().putLong("launch_count", 2).putLong("anim_launch_count", 2).commit();
        LockSetting.get().setLockScreenEnable(true);

        Launcher launcher = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No theme_icon view, so this is the notification-access dialog and not the set-default
        // one.
        assertNull(dialog.findViewById(R.id.theme_icon));
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(launcher).getNextStartedActivity().getAction());
        // OK opens the notification-listener settings screen and stamps last_notification_time,
        // which starts the 18-hour wait.
        assertTrue(welcome.getLong("last_notification_time", 0) > 0);

        // Asked just now: the next launch asks nothing.
        launch();
        // No new dialog was created: the latest one is still the dialog from the previous launch.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
