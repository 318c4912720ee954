package com.welrovan.smart.android.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.settings.FreshSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;

/**
 * The upload goes to a host that does not resolve here; these tests check what runs on the device:
 * the report file, the restart alarm, and the rules deciding whether a report is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    /** Thrown instead of ending the JVM when the code under test calls System.exit. */
    static class Exit extends SecurityException {
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }

    private Application app;
    private File dir;

    @Before
    public void setUp() {
        FreshSettings.start();
        app = RuntimeEnvironment.getApplication();
        dir = new File(app.getFilesDir(), "CMM_crash");
        dir.mkdirs();
        for (File f : dir.listFiles()) f.delete();
        ReflectionHelpers.setStaticField(Crash.class, "lastCrash", 0L);
        ReflectionHelpers.setStaticField(Crash.class, "sID", null);
        LauncherApplication.LAUNCHER_SEND_CRASH = true;
    }

    @After
    public void tearDown() {
        LauncherApplication.LAUNCHER_SEND_CRASH = true;
    }


    /** Runs the code, returning the status it exits with, or -1 when it returns. */
    @SuppressWarnings("removal")
    private static int exitOf(Runnable code) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        try {
            code.run();
            return -1;
        } catch (Exit exit) {
            return exit.status;
        } finally {
            System.setSecurityManager(before);
        }
    }

    private static File write(File file, String text) throws IOException {
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
        return file;
    }

    private static long lastCrash() {
        return ReflectionHelpers.getStaticField(Crash.class, "lastCrash");
    }

    @Test
    public void uncaughtCrashWritesTheReportSendsItAndRestarts() throws Exception {
        app.getSharedPreferences("GameZop", Context.MODE_PRIVATE).edit().putString("token", "tok-1").commit();
        CustomExceptionHandler handler = new CustomExceptionHandler(app, dir.getAbsolutePath(), "");

        int status = exitOf(() -> handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom at start")));

        assertEquals(2, status);
        File[] reports = dir.listFiles();
        assertEquals(1, reports.length);
        assertTrue(reports[0].getName(), reports[0].getName().matches("File_\\w{3}_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.stacktrace"));
        String report = new String(Files.readAllBytes(reports[0].toPath()));
        assertTrue(report, report.contains("Version: 1.0\n") && report.contains("Package: com.welrovan.smart.android\n")
                && report.contains("IllegalStateException: boom at start"));
        // The signed-in user's token stays out of the report that is uploaded.
        assertFalse(report, report.contains("tok-1"));
        // The upload was built (the body carries the install's user id) and started.
        assertTrue(lastCrash() > 0);
        String userId = new String(Files.readAllBytes(new File(app.getFilesDir(), "user.lock").toPath()));
        assertEquals(userId, Crash.getUserid(app));

        // The restart broadcast, 100 ms later, to this package only.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.welrovan.smart.android.action.THEME_LOADED_NEED_RESTART", restart.getAction());
        assertEquals(app.getPackageName(), restart.getPackage());
        assertTrue(restart.getBooleanExtra("from_crash", false));
        // When it goes off, the app's receiver starts the home screen again.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Launcher.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondCrashWithinTenSecondsStopsTheApp() {
        // The last report went out 11 s ago (stored by a former process): this one is sent.
        app.getSharedPreferences("crash", Context.MODE_PRIVATE).edit()
                .putLong("time", System.currentTimeMillis() - 11000).commit();
        assertEquals(-1, exitOf(() -> Crash.postContent(app, "first report", null)));
        assertTrue(System.currentTimeMillis() - lastCrash() < 1000);
        // The next one, at once: the app stops without reporting or restarting.
        assertEquals(0, exitOf(() -> Crash.postContent(app, "second report", null)));
    }

    @Test
    public void nextStartSendsOnlyAReportOfThisVersion() throws IOException {
        File other = write(new File(dir, "File_old.stacktrace"), "Information :\nVersion: 0.9\nStack:\n");
        Crash.onStart(app, dir);
        // Another version's report is left on disk, unsent.
        assertTrue(other.exists());
        assertEquals(0L, lastCrash());

        // An empty report is dropped.
        other.delete();
        File empty = write(new File(dir, "File_empty.stacktrace"), "");
        Crash.onStart(app, dir);
        assertFalse(empty.exists());
        assertEquals(0L, lastCrash());

        // A report older than 36 hours is not sent.
        File old = write(new File(dir, "File_stale.stacktrace"), "Version: 1.0\n");
        old.setLastModified(System.currentTimeMillis() - 37L * 3600 * 1000);
        Crash.onStart(app, dir);
        assertEquals(0L, lastCrash());

        // This version's report is sent; it stays until the server confirms it.
        old.delete();
        File mine = write(new File(dir, "File_new.stacktrace"), "Information :\nVersion: 1.0\nStack:\n");
        Crash.onStart(app, dir);
        assertTrue(lastCrash() > 0);
        assertTrue(mine.exists());
    }

    @Test
    public void nothingIsSentWhenCrashReportsAreOff() throws IOException {
        LauncherApplication.LAUNCHER_SEND_CRASH = false;
        File empty = write(new File(dir, "File_empty.stacktrace"), "");
        Crash.onStart(app, dir);
        assertTrue(empty.exists());
        assertEquals(-1, exitOf(() -> Crash.postContent(app, "report", null)));
        assertEquals(0L, lastCrash());
    }
}
