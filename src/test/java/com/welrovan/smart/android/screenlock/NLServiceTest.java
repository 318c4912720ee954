/*
 * Tests how notifications reach the lock window's list, its ordering, removal, swipe, clear-all
 * and hidden cases. Each test rebinds the singletons, grants the lock's permissions and listener
 * access, turns on the lock screen and its notifications, then builds the listener service.
 * Notifications are placed in the listener's active list with post; startLock then starts
 * LockService and takes the lock window. Anything posted after the window exists reaches it only
 * when the test calls onNotificationPosted or onNotificationRemoved itself.
 */
package com.welrovan.smart.android.screenlock;

import static com.welrovan.smart.android.screenlock.LockTestSupport.app;
import static com.welrovan.smart.android.screenlock.LockTestSupport.idle;
import static com.welrovan.smart.android.screenlock.LockTestSupport.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.screenlock.locker.NotificationViewController;
import com.welrovan.smart.android.settings.LockSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Notifications on the lock screen: the listener service feeds the lock window's list.
 */
@RunWith(RobolectricTestRunner.class)
public class NLServiceTest {

    /**
     * Rebuilt in every setUp. lockService stays null until startLock runs, so only tests that
     * start the lock can destroy it.
     */
    private ServiceController<NLService> listener;
    private ServiceController<LockService> lockService;

    @Before
    public void setUp() {
        // Must come first: reset re-creates LockSetting for this application, so the
        // LockSetting.get() calls below must follow it.
        LockTestSupport.reset();
        LockTestSupport.grantLockPermissions();
        LockTestSupport.grantListenerAccess();
        LockSetting.get().setLockScreenEnable(true);
        LockSetting.get().setNotificationEnabled(true);
        listener = Robolectric.buildService(NLService.class).create();
    }

    /**
     * Puts the static WebViewFactory flag back to false after every test, so its value does not
     * carry into the next test in the same process.
     */
    @After
    public void enableWebViewAgain() {
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.webkit.WebViewFactory"), "sWebViewDisabled", false);
    }

    /**
     * Adds the notification to the shadow listener's active list, then returns the
     * StatusBarNotification the service itself reports under the returned key. Later calls to
     * onNotificationPosted, onNotificationRemoved and the adapter rows all work from this object.
     */
    private StatusBarNotification post(String packageName, int id, Notification notification) {
        String key = shadowOf(listener.get()).addActiveNotification(packageName, id, notification);
        for (StatusBarNotification sbn : listener.get().getActiveNotifications()) {
            if (sbn.getKey().equals(key)) {
                return sbn;
            }
        }
        // The key was not among the active notifications; failing with the key shows which post
        // went missing.
        throw new AssertionError(key);
    }

    private static Notification notification(String title, String app) {
        // The tap test checks the started activity's package, so each notification opens a
        // component named after its own package, such as org.example.mail/org.example.mail.Main.
        Intent open = new Intent().setClassName(app, app + ".Main").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return new Notification.Builder(app(), "test")
                .setSmallIcon(R.drawable.ic_menu_lock)
                .setContentTitle(title)
                .setContentText("text of " + title)
                .setContentIntent(PendingIntent.getActivity(app(), 0, open, PendingIntent.FLAG_IMMUTABLE))
                .build();
    }

    private View startLock() {
        // startCommand(0, 1) passes no flags and start id 1. The idle lets queued main-looper work
        // add the lock window before it is read.
        lockService = Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        idle();
        // Takes the first view the app added to the window manager, which is taken to be the lock
        // window.
        return windows().get(0);
    }

    private static NotificationViewController.NTBean row(ListView list, int position) {
        // Adapter items are NTBean rows, and position 0 holds the newest notification.
        return (NotificationViewController.NTBean) list.getAdapter().getItem(position);
    }

    @Test
    public void postedNotificationsAreListedNewestFirstAndOpenAfterUnlock() {
        post("org.example.mail", 7, notification("Inbox", "org.example.mail"));
        View lock = startLock();
        ListView list = lock.findViewById(R.id.list_noti);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.notifiation_container).getVisibility());

        StatusBarNotification chat = post("org.example.chat", 3, notification("Hello", "org.example.chat"));
        listener.get().onNotificationPosted(chat);
        idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("org.example.chat", row(list, 0).packageName);
        assertEquals("Hello", row(list, 0).title);
        StatusBarNotification news = post("org.example.news", 5, notification("Headline", "org.example.news"));
        listener.get().onNotificationPosted(news);
        idle();
        // The three titles read from position 0 down are news, chat, then mail, the reverse of the
        // order they were posted.
        assertEquals("Headline Hello Inbox", row(list, 0).title + " " + row(list, 1).title + " " + row(list, 2).title);

        listener.get().onNotificationRemoved(chat);
        listener.get().onNotificationRemoved(news);
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("org.example.mail", row(list, 0).packageName);

        // A tap unlocks (no passcode) and opens the notification's own intent.
        list.performItemClick(list, 0, 0);
        idle();
        // An empty window list means the tap removed the lock window before the notification's
        // intent was started.
        assertTrue(windows().isEmpty());
        assertEquals("org.example.mail", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
    }

    private static void swipeFirstRow(ListView list) {
        // The 100 ms idle lets the list lay out its rows, so getChildAt(0) and its bounds are
        // real.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getChildAt(0);
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        // The touch starts at the first row's centre in screen coordinates: the list's screen
        // position plus the row's offset plus half its size.
        float x = at[0] + row.getLeft() + row.getWidth() / 2f;
        float y = at[1] + row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger moves right by 30% and then 60% of the list width over 300 ms. With a 360 px
        // list that is 108 px and then 216 px. The 2 s idle afterwards lets the dismissal finish
        // before the test asserts.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x + list.getWidth() * 0.3f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_MOVE, x + list.getWidth() * 0.6f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, x + list.getWidth() * 0.6f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aRowSwipedAwayCancelsItsNotification() {
        post("org.example.mail", 7, notification("Inbox", "org.example.mail"));
        post("org.example.chat", 3, notification("Hello", "org.example.chat"));
        View lock = startLock();
        ListView list = lock.findViewById(R.id.list_noti);
        swipeFirstRow(list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, list.getChildCount());
        // The swipe also cancelled the notification in the listener, not just the row: one active
        // notification is left.
        assertEquals(1, listener.get().getActiveNotifications().length);

        // The last row swiped away empties the panel, which hides.
        swipeFirstRow(list);
        assertEquals(0, list.getChildCount());
        assertEquals(0, listener.get().getActiveNotifications().length);
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.notifiation_container).getVisibility());
    }

    @Test
    public void anUpdateEmptiesTheListAndHidesThePanel() {
        View lock = startLock();
        ListView list = lock.findViewById(R.id.list_noti);
        listener.get().onNotificationPosted(post("org.example.mail", 7, notification("Inbox", "org.example.mail")));
        // Here the lock starts with nothing listed, and the mail notification arrives while the
        // window is already showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, list.getChildCount());

        // The listener's UPDATE, which it sends before re-posting what is active, with nothing
        // active to follow it.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("com.welrovan.smart.android.NLService.UPDATE"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After UPDATE with nothing re-posted, the row is gone and the panel is hidden.
        assertEquals(0, list.getChildCount());
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.notifiation_container).getVisibility());
    }

    @Test
    public void clearAllCancelsTheNotifications() {
        post("org.example.mail", 7, notification("Inbox", "org.example.mail"));
        View lock = startLock();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.im_clear_all_notification).getVisibility());
        lock.findViewById(R.id.im_clear_all_notification).performClick();
        idle();
        assertEquals(0, listener.get().getActiveNotifications().length);
    }

    @Test
    public void theLockScreensOwnRunningNoticeIsNotListed() {
        ServiceController<ScreenRecieverService> watcher = Robolectric.buildService(ScreenRecieverService.class).create();
        // Creating the service puts up its foreground notification. It is posted under the app's
        // own package, id 122, to check that it is left out of the list.
        Notification running = shadowOf(watcher.get()).getLastForegroundNotification();
        post(app().getPackageName(), 122, running);
        post("org.example.mail", 7, notification("Inbox", "org.example.mail"));
        View lock = startLock();
        ListView list = lock.findViewById(R.id.list_noti);
        // Only the mail notification is counted, even though two are active.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("org.example.mail", row(list, 0).packageName);
        watcher.destroy();
    }

    @Test
    public void listStaysHiddenWhenTurnedOffOrWithoutListenerAccess() {
        post("org.example.mail", 7, notification("Inbox", "org.example.mail"));
        // First case: notifications are turned off in the lock settings while listener access is
        // still granted.
        LockSetting.get().setNotificationEnabled(false);
        View lock = startLock();
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.notifiation_container).getVisibility());
        // Ends the first lock service before the second case starts another one.
        lockService.destroy();

        LockSetting.get().setNotificationEnabled(true);
        // Listener access now names a different component, so the app's own listener is not
        // enabled, as the assertion below confirms.
        android.provider.Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners", "org.example.other/.Listener");
        assertFalse(NotificationViewController.isEnabled(app()));
        lock = startLock();
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.notifiation_container).getVisibility());
    }
}
