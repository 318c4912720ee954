/*
 * Feeds data-only RemoteMessage bundles to MyFirebaseMessagingService and reads back what is
 * posted under notification id 1 through Robolectric's notification shadow. setUp takes a fresh
 * app from ThemeTestSupport, goes offline and builds the service; tests that name a theme first
 * place themes in the store with ThemeTestSupport.store. Theme pushes are checked by polling with
 * waitFor, and messages carrying images go through receive, which runs the service on its own
 * thread and joins it. Every notification shares id 1, so each later message replaces the earlier
 * one, and several tests check that replacement.
 */
package com.welrovan.smart.android.gcm;

import static com.welrovan.smart.android.ThemeTestSupport.theme;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.ThemeTestSupport;
import com.welrovan.smart.android.settings.ui.ThemesActivity;
import com.welrovan.smart.android.theme.api.AppExecutors;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private Application app;
    private ShadowNotificationManager notifications;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        app = ThemeTestSupport.fresh();
        ThemeTestSupport.goOffline();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * Reads the arguments as key/value pairs: ("a", "1", "b", "2") puts a=1 and b=2 into the
     * bundle; an odd count reaches past the end at keyValues[i + 1] and throws.
     */
    private static RemoteMessage message(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) bundle.putString(keyValues[i], keyValues[i + 1]);
        return new RemoteMessage(bundle);
    }

    /** Delivers the message on a worker thread, as the messaging service does: Glide loads only there. */
    private void receive(RemoteMessage message) throws InterruptedException {
        Thread worker = new Thread(() -> service.onMessageReceived(message));
        worker.start();
        // The join is bounded at 15 s: if loading hangs, the test goes on and fails on its
        // assertions instead of blocking forever.
        worker.join(15000);
    }

    @Test
    public void aThemePushOpensTheThemeInTheStore() throws Exception {
        // Both themes are stored so that the second push below names a theme that is also in the
        // store.
        ThemeTestSupport.store(theme("org.example.theme.amber", "Amber", 100, "DARK"),
                theme("org.example.theme.dusk", "Dusk", 50, "DARK"));

        // The "gcm.n." keys carry the notification's title and body; the test expects both to
        // appear exactly as sent.
        service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.title", "New theme", "gcm.n.body", "Amber is out",
                "theme_package", "org.example.theme.amber"));
        // Polls because the notification is posted only after the theme lookup finishes, off the
        // test thread.
        ThemeTestSupport.waitFor(() -> notifications.getNotification(1) != null);

        Notification n = notifications.getNotification(1);
        assertNotNull(n);
        assertEquals("New theme", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Amber is out", n.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent unwraps the PendingIntent, so the tap target and its extras can be
        // checked.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ThemesActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("PROMO_NOTIFICATION", tap.getStringExtra("FROM"));
        // contains, not equals: the THEME extra only has to mention the package.
        assertTrue(tap.getStringExtra("THEME").contains("org.example.theme.amber"));

        // A second theme's push, before the first was tapped: its tap opens the second theme.
        service.onMessageReceived(message("theme_package", "org.example.theme.dusk"));
        // The wait ends when id 1 holds a different Notification object than n, meaning the second
        // push has replaced the first.
        ThemeTestSupport.waitFor(() -> notifications.getNotification(1) != n);
        tap = shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent();
        assertTrue(tap.getStringExtra("THEME").contains("org.example.theme.dusk"));
    }

    @Test
    public void aMessageWithoutImagesShowsNoneOfTheLastOnes() throws Exception {
        // One local asset Uri serves as both the large icon and the big picture, so neither load
        // needs the network.
        String cover = "file:///android_asset/preview/cover.png";
        receive(message("imgicon", cover, "imgurl", cover));
        Notification n = notifications.getNotification(1);
        assertNotNull(n.getLargeIcon());
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));

        // This message has no image keys; the notification replacing the first must carry neither
        // of its images.
        receive(message("news", "1"));
        n = notifications.getNotification(1);
        assertNull(n.getLargeIcon());
        assertNull(n.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void anUnknownThemeShowsNothingAndAPlainMessageOpensTheLauncher() throws Exception {
        service.onMessageReceived(message("theme_package", "org.example.theme.none"));
        // The lookup runs on the IO executor, then on the main thread; a marker queued behind it
        // tells when it is done. The installed-theme fallback answers null: no notification.
        AtomicBoolean done = new AtomicBoolean();
        AppExecutors.INSTANCE.executeOnIoThread(() -> AppExecutors.INSTANCE.executeOnMainThread(() -> done.set(true)));
        ThemeTestSupport.waitFor(done::get);
        assertNull(notifications.getNotification(1));

        // No wait here: the test expects a plain message to post its notification before
        // onMessageReceived returns.
        service.onMessageReceived(message("news", "1"));
        Notification n = notifications.getNotification(1);
        assertNotNull(n);
        // With no title key in the message, the title is expected to be the application name.
        assertEquals(app.getString(R.string.application_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Launcher.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
