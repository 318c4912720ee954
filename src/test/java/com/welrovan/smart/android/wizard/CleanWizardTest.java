/*
 * Robolectric tests of the cleaning flow: the launcher's boost result panel, and CleanWizard's
 * choice of whether to show the rate prompt. Both tests also check the statistics kept in the
 * "_clean_pref" preferences. FreshSettings.start() runs before each test, and the asserted counts
 * and totals assume those preferences start empty.
 */
package com.welrovan.smart.android.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.FreshSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CleanWizardTest {

    @Before
    public void setUp() {
        FreshSettings.start();
    }


    @Test
    public void boostShowsTheResultAndRecordsTheClean() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The asserts that follow run with no looper idle, so the panel and the stored count must
        // already be set when boost() returns.
        launcher.boost();
        View panel = launcher.findViewById(R.id.booster_result);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(((TextView) panel.findViewById(R.id.boost_result)).getText().toString().endsWith("MB freed"));
        // No ads here: neither an ad nor a close button.
        assertEquals(View.GONE, panel.findViewById(R.id.booster_result_extra).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.booster_result_cancel).getVisibility());
        SharedPreferences stats = launcher.getSharedPreferences("_clean_pref", Context.MODE_PRIVATE);
        // One boost is recorded as exactly one clean.
        assertEquals(1, stats.getLong("clean_count", 0));

        // The panel fades out by itself.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        // Six seconds of main-looper time are enough for the panel's own timed fade-out to hide
        // it.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void ratePromptNeedsABigCleanAndBacksOffAfterAnAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        // Each call records a clean and returns whether to prompt. Here 150 with true gives false,
        // 400 with false gives false, and 400 with true gives true, so a prompt needs both the
        // flag and the larger amount.
        assertFalse(CleanWizard.onCleanCompleted(app, 150, true));
        assertFalse(CleanWizard.onCleanCompleted(app, 400, false));
        assertTrue(CleanWizard.onCleanCompleted(app, 400, true));
        // Answered "later" just now: not asked again for a while.
        CleanWizard.onRateUpdate(app, false);
        // After the onRateUpdate(app, false) answer, the same call that returned true just before
        // now returns false.
        assertFalse(CleanWizard.onCleanCompleted(app, 400, true));
        SharedPreferences stats = app.getSharedPreferences("_clean_pref", Context.MODE_PRIVATE);
        // All four calls were recorded whatever they returned: the count is 4, the total is 150 +
        // 400 * 3 = 1350, and the entry at index 2 holds 400.
        assertEquals(4, stats.getLong("clean_count", 0));
        assertEquals(150 + 400 * 3, stats.getLong("clean_memory_total", 0));
        assertEquals(400, stats.getLong("clean_memory_index_2", 0));
    }
}
