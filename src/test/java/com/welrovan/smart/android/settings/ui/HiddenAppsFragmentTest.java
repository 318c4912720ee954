/*
 * Goes through hiding apps in SettingsActivity. The hidden-apps fragment first shows one empty
 * row, tapping it opens the picker fragment, and btn_hide stores the checked apps in AppSettings,
 * after which the hidden list reloads and launches an app on tap. The activity is not attached to
 * a window, so grid measures and lays out the RecyclerView by hand before each read, and labels
 * and row walk its child views for app names. The test polls until each fragment's button bar is
 * visible before reading its grid.
 */
package com.welrovan.smart.android.settings.ui;

import static com.welrovan.smart.android.LauncherTest.installApp;
import static com.welrovan.smart.android.LauncherTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.FreshSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class HiddenAppsFragmentTest {

    @Before
    public void setUp() {
        FreshSettings.start();
    }


    /**
     * The grid of a settings screen, laid out (the activity is not attached to a window).
     */
    private static RecyclerView grid(Fragment fragment) {
        RecyclerView grid = fragment.getView().findViewById(R.id.app_grid);
        // A fixed 1080 by 1920 size lets the RecyclerView lay out children, and labels and row
        // only see children placed in this area.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    private static List<String> labels(Fragment fragment) {
        List<String> labels = new ArrayList<>();
        RecyclerView grid = grid(fragment);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.TVappName);
            // Children without TVappName, such as the empty row, are skipped, so labels is empty
            // when nothing is hidden.
            if (name != null) labels.add(name.getText().toString());
        }
        return labels;
    }

    private static View row(Fragment fragment, String label) {
        RecyclerView grid = grid(fragment);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.TVappName);
            if (name != null && label.equals(name.getText().toString())) return grid.getChildAt(i);
        }
        // If no child shows the label, the test fails with the label as the message.
        throw new AssertionError(label);
    }

    @Test
    public void appsPickedAreHiddenListedAndLaunched() throws InterruptedException {
        installApp("org.example.mail", "Mail");
        installApp("org.example.camera", "Camera");
        installApp("org.example.notes", "Notes");

        // Not attached to a window (on this class path, core-ktx 1.2.0 lacks what a RecyclerView
        // detached from a window calls), so the grids are laid out by hand.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra(SettingsActivity.EXTRA_ID, R.id.lin_hideapps)).create().start().resume().get();
        Fragment hidden = activity.getSupportFragmentManager().findFragmentByTag("tag_hiddenapps");
        View bar = hidden.getView().findViewById(R.id.button_bar);
        // The bar turning visible is the sign that the fragment has finished loading its list.
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        // Nothing hidden yet: one "empty" row, which opens the picker.
        RecyclerView grid = grid(hidden);
        assertEquals(1, grid.getChildCount());
        assertTrue(labels(hidden).isEmpty());
        grid.getChildAt(0).performClick();
        // This commits the transaction the click started right away, so findFragmentByTag can find
        // the picker.
        activity.getSupportFragmentManager().executePendingTransactions();

        Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("tag_hideapps");
        View pickerBar = picker.getView().findViewById(R.id.button_bar);
        waitFor(() -> pickerBar.getVisibility() == View.VISIBLE);
        // With these three apps, the picker lists them by name in alphabetical order.
        assertEquals(List.of("Camera", "Mail", "Notes"), labels(picker));
        row(picker, "Camera").performClick();
        row(picker, "Notes").performClick();
        // A second click on Notes unchecks it, leaving only Camera and Mail checked.
        row(picker, "Notes").performClick();
        row(picker, "Mail").performClick();
        assertTrue(((CheckBox) row(picker, "Mail").findViewById(R.id.CBappSelect)).isChecked());
        assertTrue(!((CheckBox) row(picker, "Notes").findViewById(R.id.CBappSelect)).isChecked());

        picker.getView().findViewById(R.id.btn_hide).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The stored list is copied into a TreeSet so its order does not matter, and each entry is
        // package, "/" and activity class.
        Set<String> stored = new TreeSet<>(AppSettings.get().getHiddenAppsList());
        assertEquals(Set.of("org.example.camera/org.example.camera.Main", "org.example.mail/org.example.mail.Main"), stored);

        // Back on the hidden apps, which reloaded: the two apps, by name; a tap starts the app.
        waitFor(() -> labels(hidden).size() == 2);
        assertEquals(List.of("Camera", "Mail"), labels(hidden));
        row(hidden, "Mail").performClick();
        // Running the main looper lets the launch started by the click happen before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.example.mail.Main", started.getComponent().getClassName());
    }
}
