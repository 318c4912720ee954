/*
 * Robolectric tests of the home screen, plus helpers other tests share. installApp registers a
 * launchable app with the shadow package manager. startLauncher builds and shows the launcher,
 * then waits until the Notes icon appears. iconLabels and findIcon walk the view tree. An app
 * labelled Notes must be installed first, or startLauncher returns after the polling limit. The
 * tests cover hidden apps, the left news page, tapping an icon and the double-tap gesture.
 */
package com.welrovan.smart.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import com.welrovan.smart.android.search.SearchTestSupport;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.FreshSettings;
import com.welrovan.smart.android.settings.ui.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Installs a launchable app in the test's package manager.
     */
    public static void installApp(String packageName, String label) {
        // The default activity class is the package name plus .Main, e.g. org.example.notes.Main,
        // which hidden-app entries and started intents refer to.
        installApp(packageName, packageName + ".Main", label);
    }

    public static void installApp(String packageName, String className, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = app;
        pm.installPackage(pkg);
        ComponentName component = new ComponentName(packageName, className);
        ActivityInfo activity = pm.addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = app;
        // The MAIN action with the LAUNCHER category is what makes the activity show up when
        // launchable apps are queried.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
    }

    /**
     * Runs the main looper until the condition holds; the apps load on a background thread.
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up without failing after 200 rounds of 25 ms, about five seconds; callers that
        // need the condition assert it afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static List<String> iconLabels(View view) {
        List<String> labels = new ArrayList<>();
        // Counts only BubbleTextViews tagged with ShortcutInfo and returns the labels in
        // depth-first view order, which the ordering assertion relies on.
        if (view instanceof BubbleTextView && view.getTag() instanceof ShortcutInfo) {
            labels.add(String.valueOf(((BubbleTextView) view).getText()));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                labels.addAll(iconLabels(group.getChildAt(i)));
            }
        }
        return labels;
    }

    static Launcher startLauncher() throws InterruptedException {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        waitFor(() -> iconLabels(launcher.getWorkspace()).contains("Notes"));
        return launcher;
    }

    /**
     * Unlike iconLabels, this matches any BubbleTextView whatever its tag and returns the first
     * depth-first match, or null.
     */
    static View findIcon(View view, String label) {
        if (view instanceof BubbleTextView && label.equals(String.valueOf(((BubbleTextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findIcon(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        FreshSettings.start();
        // Search state is reset along with the settings, so a feed cached by one test does not
        // reach the next.
        SearchTestSupport.resetSearchState();
    }

    @Test
    public void homeScreenShowsTheInstalledAppsButTheHiddenOnes() throws InterruptedException {
        installApp("org.example.mail", "Mail");
        installApp("org.example.camera", "Camera");
        installApp("org.example.notes", "Notes");
        installApp("org.example.diary", "Diary");
        // Hidden apps are keyed as package/class, matching the default .Main class from
        // installApp.
        AppSettings.get().setHiddenAppsList(new ArrayList<>(List.of("org.example.diary/org.example.diary.Main")));

        Launcher launcher = startLauncher();

        List<String> labels = iconLabels(launcher.getWorkspace());
        assertTrue(labels.toString(), labels.containsAll(List.of("Camera", "Mail", "Notes")));
        // Camera before Mail shows the icons are ordered by label, not by install order, since
        // Mail was installed first.
        assertTrue(labels.indexOf("Camera") < labels.indexOf("Mail"));
        assertTrue(labels.toString(), !labels.contains("Diary"));
    }

    @Test
    public void leftPageShowsTheNewsFeedHeaderWithItsTrendingTags() throws InterruptedException {
        SearchTestSupport.cacheTrendsFeed("{\"item\":[{\"title\":\"alpha\"}]}");
        installApp("org.example.notes", "Notes");
        Launcher launcher = startLauncher();

        View feed = launcher.findViewById(R.id.left_page).findViewById(R.id.news_layout);
        // The feed fills in asynchronously from the cached trends JSON, so the test waits for its
        // one title before checking the tag list.
        waitFor(() -> SearchTestSupport.texts(feed, View.NO_ID).contains("alpha"));
        assertEquals(List.of("alpha"), SearchTestSupport.texts(feed.findViewById(R.id.trending_tags), View.NO_ID));
        feed.findViewById(R.id.btn_open_settings).performClick();
        // The settings button's intent carries the search section's id as its section extra.
        assertEquals(R.id.lin_search, shadowOf(launcher).getNextStartedActivity().getIntExtra(SettingsActivity.EXTRA_ID, 0));
    }

    @Test
    public void tapOnAnIconStartsItsApp() throws InterruptedException {
        installApp("org.example.notes", "Notes");
        Launcher launcher = startLauncher();

        findIcon(launcher.getWorkspace(), "Notes").performClick();

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(new ComponentName("org.example.notes", "org.example.notes.Main"), started.getComponent());
    }

    @Test
    public void doubleTapOnTheDesktopRunsTheStoredGesture() throws InterruptedException {
        installApp("org.example.notes", "Notes");
        // Value 2 is checked only through its effect: the started activity must be
        // SettingsActivity.
        AppSettings.get().setGestureDoubleTap(2);
        Launcher launcher = startLauncher();
        Workspace workspace = launcher.getWorkspace();
        float x = workspace.getWidth() / 2f;
        float y = workspace.getHeight() - 10;

        long t = SystemClock.uptimeMillis();
        // Two taps 150 ms apart, each held 30 ms, make the double tap. The events carry explicit
        // times, so the gesture detector sees that spacing and not real time.
        for (long at : new long[]{t, t + 150}) {
            workspace.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
            workspace.dispatchTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }
}
