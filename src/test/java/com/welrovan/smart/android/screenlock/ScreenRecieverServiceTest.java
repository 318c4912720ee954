/*
 * Runs ScreenRecieverService under Robolectric and checks what it does in response to screen
 * broadcasts, telephony call-state changes and its own disable action. Each test builds the
 * service with create() and startCommand(). It then sends broadcasts or changes the shadow
 * telephony state, and runs the main looper through idle() so the service's receivers fire before
 * the assertions. Running services are faked through the shadow ActivityManager's service list,
 * which decides whether the service starts something or only broadcasts. LockTestSupport holds the
 * shared state (started services, broadcasts), and setUp resets it for each test.
 */
package com.welrovan.smart.android.screenlock;

import static com.welrovan.smart.android.screenlock.LockTestSupport.app;
import static com.welrovan.smart.android.screenlock.LockTestSupport.broadcasts;
import static com.welrovan.smart.android.screenlock.LockTestSupport.idle;
import static com.welrovan.smart.android.screenlock.LockTestSupport.startedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * The screen-off watcher that starts the lock window.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecieverServiceTest {

    /**
     * Resets LockTestSupport's recorded state before the lock permissions are granted, so counts
     * of started services and broadcasts start at zero for each test.
     */
    @Before
    public void setUp() {
        LockTestSupport.reset();
        LockTestSupport.grantLockPermissions();
    }

    /**
     * Runs after every test and reflectively clears the WebViewFactory static flag, so later tests
     * in the same JVM can still create WebViews.
     */
    @After
    public void enableWebViewAgain() {
        // The watcher turns WebView off for its own process; the test JVM is one process.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.webkit.WebViewFactory"), "sWebViewDisabled", false);
    }

    /**
     * The idle() call lets every registered receiver handle the broadcast before the caller
     * asserts on started services or broadcasts.
     */
    private static void screenOff() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
    }

    @Test
    public void watcherRunsInTheForegroundAndStartsTheLockWhenTheScreenGoesOff() {
        // startCommand(0, 1) passes flags 0 and start id 1, so both onCreate and onStartCommand
        // run before the foreground and job checks.
        ServiceController<ScreenRecieverService> watcher = Robolectric.buildService(ScreenRecieverService.class).create().startCommand(0, 1);
        assertEquals(122, shadowOf(watcher.get()).getLastForegroundNotificationId());
        Notification notification = shadowOf(watcher.get()).getLastForegroundNotification();
        assertEquals("lock", notification.getChannelId());
        assertEquals("Lock Screen is Running", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // mLock is read reflectively; its keyguard stays disabled while the service lives and is
        // enabled again only after destroy().
        KeyguardManager.KeyguardLock keyguard = ReflectionHelpers.getField(watcher.get(), "mLock");
        assertFalse(shadowOf(keyguard).isEnabled());
        // Job id 1 must be pending after start, as a persisted periodic job that targets
        // LockResetSchedulerService.
        JobInfo job = ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(LockResetSchedulerService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPersisted());
        assertTrue(job.isPeriodic());

        // No LockService is listed as running yet, so this screen-off starts exactly one.
        screenOff();
        assertEquals(1, startedServices(LockService.class).size());

        // Once the lock runs, screen off is handed to it instead of a second start.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // Listing LockService as running is what makes the next screen-off send the lockerService
        // SCREEN_OFF broadcast, so the start count stays at one.
        running.service = new ComponentName(app(), LockService.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        screenOff();
        assertEquals(1, startedServices(LockService.class).size());
        assertEquals(1, broadcasts("com.welrovan.smart.android.screenlock.lockerService.SCREEN_OFF").size());
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(1, broadcasts("com.welrovan.smart.android.screenlock.lockerService.SCREEN_ON").size());

        // setPackage makes the disable broadcast explicit to this app; the service must stop
        // itself, and destroy() then re-enables the keyguard.
        app().sendBroadcast(new Intent("com.welrovan.smart.android.ScreenRecieverService.DISABLE").setPackage(app().getPackageName()));
        idle();
        assertTrue(shadowOf(watcher.get()).isStoppedBySelf());
        watcher.destroy();
        assertTrue(shadowOf(keyguard).isEnabled());
    }

    @Test
    public void callsHideTheLockAndNoLockStartsDuringACall() {
        ServiceController<ScreenRecieverService> watcher = Robolectric.buildService(ScreenRecieverService.class).create().startCommand(0, 1);
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);

        // RINGING must broadcast HIDE, and a screen-off during the call must start nothing.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertEquals(1, broadcasts("com.welrovan.smart.android.screenlock.lockerService.HIDE").size());
        screenOff();
        assertTrue(startedServices(LockService.class).isEmpty());

        // Going back to IDLE after ringing broadcasts SHOW.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertEquals(1, broadcasts("com.welrovan.smart.android.screenlock.lockerService.SHOW").size());

        // No idle() follows this call-state change; screenOff() idles once, and that single pass
        // must still see OFFHOOK and block the start.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        screenOff();
        assertTrue(startedServices(LockService.class).isEmpty());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        screenOff();
        assertEquals(1, startedServices(LockService.class).size());
        watcher.destroy();
    }

    @Test
    public void startServiceBringsTheWatcherUpInTheForegroundOnce() {
        // The static starter starts the service and lets its bootstrap bind go straight away,
        // which leaves exactly one unbound connection.
        ScreenRecieverService.startService(app());
        idle();
        assertFalse(startedServices(ScreenRecieverService.class).isEmpty());
        // The bind only bootstraps the start and is let go at once.
        assertEquals(1, shadowOf(app()).getUnboundServiceConnections().size());

        // Already running: nothing more is started or bound.
        shadowOf(app()).clearStartedServices();
        // The started-services list was cleared just before, so the empty check covers only this
        // second call, made while the service is listed as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), ScreenRecieverService.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        ScreenRecieverService.startService(app());
        idle();
        assertTrue(startedServices(ScreenRecieverService.class).isEmpty());
    }
}
