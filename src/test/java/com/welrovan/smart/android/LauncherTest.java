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
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Installs a launchable app in the test's package manager.
     */
    public static void installApp(String packageName, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = app;
        pm.installPackage(pkg);
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo activity = pm.addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = app;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
    }

    /**
     * Runs the main looper until the condition holds; the apps load on a background thread.
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static List<String> iconLabels(View view) {
        List<String> labels = new ArrayList<>();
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

    @Test
    public void homeScreenShowsTheInstalledApps() throws InterruptedException {
        installApp("org.example.mail", "Mail");
        installApp("org.example.camera", "Camera");
        installApp("org.example.notes", "Notes");

        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        waitFor(() -> iconLabels(launcher.getWorkspace()).contains("Notes"));

        List<String> labels = iconLabels(launcher.getWorkspace());
        assertTrue(labels.toString(), labels.containsAll(List.of("Camera", "Mail", "Notes")));
        assertTrue(labels.indexOf("Camera") < labels.indexOf("Mail"));
    }
}
