/*
 * Follows the theme reminder from its broadcast to the posted notification and on to its
 * dismissal. The receiver is expected to start ThemeNotificationService for the reminder action.
 * The test builds that service, calls onHandleIntent directly with the same intent and waits for
 * notification 109. Of the two stored themes only Dusk carries "RECOM", and it is expected both as
 * the title and in the recommended-packages set in the "_theme" preferences. Feeding the
 * notification's delete intent back to the receiver must then schedule exactly one alarm and start
 * no service.
 */
package com.welrovan.smart.android.gcm;

import static com.welrovan.smart.android.ThemeTestSupport.theme;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.welrovan.smart.android.ThemeTestSupport;
import com.welrovan.smart.android.theme.FallbackThemeDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ThemeNotificationServiceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ThemeTestSupport.fresh();
        ThemeTestSupport.goOffline();
    }

    @Test
    public void theReminderRecommendsANewThemeOnce() throws Exception {
        ThemeTestSupport.store(
                theme("org.example.theme.amber", "Amber", 100, "DARK"),
                theme("org.example.theme.dusk", "Dusk", 50, "DARK", "RECOM"));

        new ThemeNotificationReceiver().onReceive(app, new Intent("com.welrovan.smart.android.action.THEME_REMINDER"));
        // getNextStartedService takes the intent the receiver started off the queue; it is reused
        // below as the service's own intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ThemeNotificationService.class.getName(), started.getComponent().getClassName());

        // The service is built through Robolectric and onHandleIntent is called directly on the
        // test thread instead of through a worker.
        ThemeNotificationService service = Robolectric.buildIntentService(ThemeNotificationService.class, started).create().get();
        service.onHandleIntent(started);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Polls because the notification may be posted after onHandleIntent has returned.
        ThemeTestSupport.waitFor(() -> notifications.getNotification(109) != null);

        Notification n = notifications.getNotification(109);
        assertNotNull(n);
        assertEquals("Dusk", n.extras.getString(Notification.EXTRA_TITLE));
        // A tap clears it, and an update does not alert again.
        assertEquals(Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE,
                n.flags & (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(tap.getStringExtra("THEME").contains("org.example.theme.dusk"));
        // The tap opens the theme's detail screen.
        ResolveInfo detail = app.getPackageManager().resolveActivity(tap, 0);
        assertEquals(FallbackThemeDetailActivity.class.getName(), detail.activityInfo.name);
        // The recommended package is recorded, which is what lets the reminder avoid offering the
        // same theme again.
        assertTrue(app.getSharedPreferences("_theme", Context.MODE_PRIVATE)
                .getStringSet("packages_recommeded", null).contains("org.example.theme.dusk"));

        // Dismissing it moves the next reminder a day away instead of starting the service.
        Intent dismissed = shadowOf(n.deleteIntent).getSavedIntent();
        new ThemeNotificationReceiver().onReceive(app, dismissed);
        // The earlier service intent was already taken off the queue above, so null here shows the
        // dismissal started nothing new.
        assertEquals(null, shadowOf(app).getNextStartedService());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The single scheduled alarm is the postponed reminder.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }
}
