/*
 * Starts LockService under Robolectric as the screen-off watcher does and checks the overlay
 * window it adds, read through LockTestSupport.windows. Before each test the lock settings are
 * reset, the lock permissions granted and the lock enabled. startLock then builds, creates and
 * start-commands the service and returns its first window, or null if there is none. From that
 * view the tests unlock by swipe, volume keys, passcode and pattern, and drive the camera and
 * calculator shortcuts, the control panel switches, the battery and clock readouts, and the
 * watcher's hide, show and screen-off broadcasts. Unlocking is seen as no windows left and the
 * service having stopped itself.
 */
package com.welrovan.smart.android.screenlock;

import static com.welrovan.smart.android.screenlock.LockTestSupport.app;
import static com.welrovan.smart.android.screenlock.LockTestSupport.drawPattern;
import static com.welrovan.smart.android.screenlock.LockTestSupport.find;
import static com.welrovan.smart.android.screenlock.LockTestSupport.idle;
import static com.welrovan.smart.android.screenlock.LockTestSupport.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.booster.DigitalClockView;
import com.welrovan.smart.android.lock.pattern.LockPatternView;
import com.welrovan.smart.android.screenlock.locker.LockScreenViewController;
import com.welrovan.smart.android.screenlock.locker.ScreenLockImpl;
import com.welrovan.smart.android.screenlock.widget.PasscodeLockLayout;
import com.welrovan.smart.android.screenlock.widget.PatternLockLayout;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * The lock window (LockService + ScreenLockImpl + LockScreenViewController) as the screen-off
 * watcher starts it: a plain start of LockService.
 */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

    /**
     * Controller of the latest startLock, so destroy and the stopped-by-self checks act on the
     * service built last.
     */
    private ServiceController<LockService> service;

    @Before
    public void setUp() {
        LockTestSupport.reset();
        LockTestSupport.grantLockPermissions();
        // Enabled up front because a disabled lock never adds a window.
        LockSetting.get().setLockScreenEnable(true);
    }

    private View startLock() {
        // Builds a new service on every call. startCommand(0, 1) passes flags 0 and start id 1,
        // and idle() lets work posted from onStartCommand add the window.
        service = Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        idle();
        return windows().isEmpty() ? null : windows().get(0);
    }

    private boolean unlocked() {
        // Both parts are needed: the window gone and the service having called stopSelf.
        return windows().isEmpty() && shadowOf(service.get()).isStoppedBySelf();
    }

    /**
     * Keys are found by tag through equals, and c - '0' boxes to an Integer (for '3' that gives
     * 3). The keypad must therefore tag its keys with Integers, not Strings.
     */
    private static void type(View lock, String digits) {
        View keypad = lock.findViewById(R.id.passcode_keypad);
        for (char c : digits.toCharArray()) {
            keypad.findViewWithTag(c - '0').performClick();
        }
    }

    @Test
    public void lockWindowOpensOnlyWhenEnabledAndAllowedToDraw() {
        View lock = startLock();
        assertNotNull(lock);
        // The window must be an application overlay spanning the full width.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) lock.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertTrue(LockService.isStarted);
        // Destroying the service must remove its window.
        service.destroy();
        assertTrue(windows().isEmpty());

        // Without the overlay permission the user is told so by notification 237, and the
        // service stops.
        ShadowSettings.setCanDrawOverlays(false);
        // With overlays refused, no window is added, the service stops itself and notification 237
        // is posted.
        assertNull(startLock());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(237));

        // The overlay back, the notice goes away with the next lock; a disabled lock never shows.
        ShadowSettings.setCanDrawOverlays(true);
        assertNotNull(startLock());
        // A successful start cancels notification 237.
        assertNull(shadowOf(nm).getNotification(237));
        service.destroy();
        LockSetting.get().setLockScreenEnable(false);
        // With the lock disabled, the service stops without adding a window even though overlays
        // are allowed.
        assertNull(startLock());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aRefusedWindowIsForgottenSoTheNextStartShowsTheLock() {
        // The system refuses the overlay window once, as when its token is rejected.
        WindowManager real = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        // A proxy WindowManager whose addView throws BadTokenException and which passes every
        // other call to the real manager. It unwraps InvocationTargetException so the real
        // exception reaches the caller.
        shadowOf(app()).setSystemService(Context.WINDOW_SERVICE, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView")) {
                        throw new WindowManager.BadTokenException("token rejected");
                    }
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
        // The first start runs while addView fails, and the real manager is restored right after,
        // so only this start is refused.
        service = Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        shadowOf(app()).setSystemService(Context.WINDOW_SERVICE, real);
        assertTrue(windows().isEmpty());

        // A second start with a new start id must add the window, which shows the failed add was
        // not kept as an attached window.
        service.startCommand(0, 2);
        idle();
        assertEquals(1, windows().size());
        service.destroy();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void withoutSecurityASwipeOrTwoVolumePressesUnlock() {
        View lock = startLock();
        ViewPager pager = lock.findViewById(R.id.pager_lock);
        // The lock opens on page 1, the idle page. With no security, moving to page 2 unlocks, and
        // the passcode handle stays INVISIBLE.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.passcode_handler_open).getVisibility());
        pager.setCurrentItem(2, false);
        idle();
        assertTrue(unlocked());

        lock = startLock();
        // A single volume press leaves the lock up; a second press, here on the other volume key,
        // unlocks.
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(windows().isEmpty());
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(unlocked());
    }

    @Test
    public void passcodeUnlocksAndFiveWrongEntriesLockOutForThirtySeconds() {
        AppSettings.get().setRecoveryPasscode("1234", 4);
        // Mode 1 with a four-digit passcode brings up the passcode layout and a visible handle.
        LockSetting.get().setLockMode(1);
        View lock = startLock();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.securiy_parent).getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.passcode_handler_open).getVisibility());
        PasscodeLockLayout passcode = find(lock.findViewById(R.id.securiy_container), PasscodeLockLayout.class);
        TextView message = lock.findViewById(R.id.passcode_message);

        // A swipe to the free page bounces back; the lock handle opens the passcode page.
        ViewPager pager = lock.findViewById(R.id.pager_lock);
        // With security set, a move to page 2 is pushed back to page 1. The handle moves to page
        // 0, the passcode page.
        pager.setCurrentItem(2, false);
        idle();
        assertEquals(1, pager.getCurrentItem());
        lock.findViewById(R.id.passcode_handler_open).performClick();
        assertEquals(0, pager.getCurrentItem());

        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        // Five wrong entries of "1111" start the lockout: a 100 ms vibration and the
        // too-many-attempts message.
        for (int i = 0; i < 5; i++) {
            type(passcode, "1111");
        }
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        assertEquals(app().getString(R.string.lock_too_many_attempts), message.getText().toString());
        // While locked out, even the right code leaves the window up.
        type(passcode, "1234");
        assertFalse(windows().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of looper time the countdown shows. The expected text is more_wait
        // formatted with 12345, with those digits swapped for \d+ so any count of seconds matches.
        assertTrue(message.getText().toString().matches(app().getString(R.string.more_wait, 12345).replace("12345", "\\d+")));
        // The lockout is timed by the wall clock: let its 30 seconds be over.
        ReflectionHelpers.setField(LockScreenViewController.getInstance(), "startTime", System.currentTimeMillis() - 30_000L);
        // Another second of looper time lets the countdown see the moved startTime and restore the
        // enter-passcode prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app().getString(R.string.lock_passcode_enter), message.getText().toString());

        // Outside the lockout, the right code unlocks.
        type(passcode, "1234");
        idle();
        assertTrue(unlocked());
    }

    @Test
    public void patternUnlocks() {
        AppSettings.get().setRecoveryPattern("0124");
        // Mode 2 with a stored pattern brings up the pattern layout. The view needs a non-zero
        // width before drawPattern can hit its cells.
        LockSetting.get().setLockMode(2);
        View lock = startLock();
        assertNotNull(find(lock.findViewById(R.id.securiy_container), PatternLockLayout.class));
        LockPatternView pattern = lock.findViewById(R.id.pattern_view);
        assertTrue(pattern.getWidth() > 0);

        // A wrong pattern shows the wrong-pattern message and leaves the window up.
        drawPattern(pattern, "0125");
        idle();
        assertEquals(app().getString(R.string.lock_pattern_wrong), ((TextView) lock.findViewById(R.id.pattern_message)).getText().toString());
        assertFalse(windows().isEmpty());
        drawPattern(pattern, "0124");
        idle();
        assertTrue(unlocked());
    }

    /**
     * Installs two packages, each with a temporary file as sourceDir and an exported MAIN/LAUNCHER
     * activity. The calculator uses the com.android.calculator2 package whose launch the test
     * expects. The camera activity also answers STILL_IMAGE_CAMERA with the DEFAULT category, so
     * it resolves as the camera.
     */
    private static void installCameraAndCalculator() throws java.io.IOException {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        for (String[] app : new String[][]{{"org.example.camera", "org.example.camera.Main"},
                {"com.android.calculator2", "com.android.calculator2.Calculator"}}) {
            ApplicationInfo info = new ApplicationInfo();
            info.packageName = app[0];
            info.sourceDir = java.io.File.createTempFile("app", ".apk").getPath();
            PackageInfo pkg = new PackageInfo();
            pkg.packageName = app[0];
            pkg.applicationInfo = info;
            pm.installPackage(pkg);
            ComponentName component = new ComponentName(app[0], app[1]);
            ActivityInfo activity = pm.addActivityIfNotPresent(component);
            activity.exported = true;
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(component, launcher);
        }
        IntentFilter camera = new IntentFilter("android.media.action.STILL_IMAGE_CAMERA");
        camera.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(new ComponentName("org.example.camera", "org.example.camera.Main"), camera);
    }

    @Test
    public void cameraAndCalculatorOpenAfterUnlock() throws java.io.IOException {
        installCameraAndCalculator();
        View lock = startLock();
        // With no security, the camera button unlocks and then starts the camera package's
        // activity.
        lock.findViewById(R.id.image_camera).performClick();
        idle();
        assertTrue(unlocked());
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals("org.example.camera", started.getComponent().getPackageName());

        lock = startLock();
        lock.findViewById(R.id.btn_control_calc).performClick();
        idle();
        assertTrue(unlocked());
        assertEquals("com.android.calculator2", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());

        // With a passcode the camera waits for it: the passcode page opens instead.
        AppSettings.get().setRecoveryPasscode("1234", 4);
        LockSetting.get().setLockMode(1);
        lock = startLock();
        // With a passcode set, the camera button turns to the passcode page (page 0) and starts
        // nothing; the camera is started only once the right code unlocks.
        lock.findViewById(R.id.image_camera).performClick();
        idle();
        assertEquals(0, ((ViewPager) lock.findViewById(R.id.pager_lock)).getCurrentItem());
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Passing the whole lock view works because type searches it for the keypad.
        type(lock, "1234");
        idle();
        assertTrue(unlocked());
        assertEquals("org.example.camera", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aCameraWithoutLaunchEntryOpensThroughTheCameraAction() {
        // The resolved camera has no launch intent, as the chooser has when several cameras
        // have no default.
        ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Capture");
        // Only an exported activity with a STILL_IMAGE_CAMERA filter is added, with no installed
        // package or launcher entry, so the camera must be started by that action rather than by
        // component.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera).exported = true;
        IntentFilter still = new IntentFilter("android.media.action.STILL_IMAGE_CAMERA");
        still.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, still);
        View lock = startLock();
        lock.findViewById(R.id.image_camera).performClick();
        idle();
        assertTrue(unlocked());
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void controlPanelSwitchesWriteTheSystemSettings() {
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // Manual mode and a brightness of 200 are set so the seek bar starts at 200.
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        View lock = startLock();
        SeekBar brightness = lock.findViewById(R.id.control_seek_brightness);
        assertEquals(200, brightness.getProgress());

        // The rotate switch writes ACCELEROMETER_ROTATION as 1.
        lock.findViewById(R.id.check_control_rotate).performClick();
        assertEquals(1, Settings.System.getInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));

        brightness.setProgress(51);
        // setProgress alone writes nothing; the write happens in onStopTrackingTouch, called here
        // through the shadow's listener. The window takes progress/255, so 51/255 gives 0.2.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        assertEquals(51, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(0.2f, ScreenLockImpl._instance.getWindowLayoutParams().screenBrightness, 0.001f);
        // Without the write-settings permission the system refuses the write with a
        // SecurityException (an observer of the setting stands in for that refusal): the window
        // still takes the value.
        app().getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                throw new SecurityException("WRITE_SETTINGS");
            }
        });
        brightness.setProgress(102);
        // 102/255 gives 0.4, which the window takes even though the settings write now throws.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        assertEquals(0.4f, ScreenLockImpl._instance.getWindowLayoutParams().screenBrightness, 0.001f);

        // Auto-brightness writes the AUTOMATIC mode and disables the slider.
        lock.findViewById(R.id.check_control_auto_bright).performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertFalse(brightness.isEnabled());

        View ring = lock.findViewById(R.id.check_control_ring);
        // Each click moves the ringer mode one step: normal to silent, silent to vibrate, vibrate
        // to normal.
        ring.performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        ring.performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        ring.performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void clockAndBatteryFollowTheirBroadcasts() {
        // The sticky broadcast is in place before the lock starts, so the first readout comes from
        // it: level 45 shows "45%" with the lock_battery_40 drawable.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        View lock = startLock();
        TextView battery = lock.findViewById(R.id.text_battery_value);
        assertEquals("45%", battery.getText().toString());
        assertEquals(R.drawable.lock_battery_40, shadowOf(((android.widget.ImageView) lock.findViewById(R.id.image_battery_indicator)).getDrawable()).getCreatedFromResId());
        // The clock must read as H:MM or HH:MM.
        assertTrue(((DigitalClockView) lock.findViewById(R.id.digitalClockView)).getText().toString().matches("\\d{1,2}:\\d\\d"));

        // A later, non-sticky broadcast updates the readout: 80% while charging shows the charging
        // drawable instead of a level one.
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
        assertEquals("80%", battery.getText().toString());
        assertEquals(R.drawable.lock_battery_charging, shadowOf(((android.widget.ImageView) lock.findViewById(R.id.image_battery_indicator)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void watcherBroadcastsHideShowAndResetTheLock() {
        AppSettings.get().setRecoveryPasscode("1234", 4);
        LockSetting.get().setLockMode(1);
        View lock = startLock();
        ViewPager pager = lock.findViewById(R.id.pager_lock);

        // A ringing call hides the lock, the end of the call shows it again.
        app().sendBroadcast(new Intent("com.welrovan.smart.android.screenlock.lockerService.HIDE").setPackage(app().getPackageName()));
        idle();
        assertEquals(View.GONE, lock.getVisibility());
        app().sendBroadcast(new Intent("com.welrovan.smart.android.screenlock.lockerService.SHOW").setPackage(app().getPackageName()));
        idle();
        assertEquals(View.VISIBLE, lock.getVisibility());

        // Screen off goes back to the idle page.
        pager.setCurrentItem(0, false);
        // From the passcode page (page 0), SCREEN_OFF sends the pager back to the idle page 1 and
        // keeps the window.
        app().sendBroadcast(new Intent("com.welrovan.smart.android.screenlock.lockerService.SCREEN_OFF").setPackage(app().getPackageName()));
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(windows().isEmpty());
    }
}
