/*
 * Drives PatternActivity under Robolectric in its three flows: creating a pattern, verifying the
 * stored one, and verifying the stored one before taking a new one. Each test opens the activity
 * with or without the verify_n_create extra and draws cells as digit strings through
 * LockTestSupport.drawPattern. After each draw it idles the looper and reads the prompt from the
 * pattern_message view. The outcome is read from the activity's finishing state, its result code
 * and the recovery pattern kept in AppSettings.
 */
package com.welrovan.smart.android.lock;

import static com.welrovan.smart.android.screenlock.LockTestSupport.drawPattern;
import static com.welrovan.smart.android.screenlock.LockTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.lock.pattern.LockPatternView;
import com.welrovan.smart.android.screenlock.LockTestSupport;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PatternActivityTest {

    @Before
    public void setUp() {
        // Runs before every test so lock state left by an earlier test, such as a stored recovery
        // pattern, does not change which flow the next activity opens in.
        LockTestSupport.reset();
    }

    /**
     * setup() takes the activity through create, start and resume, and idle() then runs posted UI
     * work so the first prompt is in place. Passing false leaves the extra out altogether rather
     * than setting it to false.
     */
    private static PatternActivity open(boolean verifyNCreate) {
        Intent intent = new Intent(LockTestSupport.app(), PatternActivity.class);
        if (verifyNCreate) {
            intent.putExtra("verify_n_create", true);
        }
        PatternActivity activity = Robolectric.buildActivity(PatternActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Cells are a string of digits in drawing order. Idling afterwards lets any reaction the
     * activity posts to a finished pattern, such as new prompt text or finish(), run before the
     * caller checks it.
     */
    private static void draw(Activity activity, String cells) {
        drawPattern(activity.findViewById(R.id.pattern_view), cells);
        idle();
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.pattern_message)).getText().toString();
    }

    @Test
    public void createTakesTheSamePatternTwice() {
        PatternActivity activity = open(false);
        assertEquals(activity.getString(R.string.lock_pattern_draw_new), message(activity));
        // Two cells are rejected as too short, while the four cells of "0124" are taken as a first
        // drawing and move the prompt on to confirm.
        draw(activity, "01");
        assertEquals(activity.getString(R.string.lock_pattern_too_short), message(activity));
        draw(activity, "0124");
        assertEquals(activity.getString(R.string.lock_pattern_confirm), message(activity));
        // A confirming drawing that differs from the first one ("0125" against "0124") gets the
        // not-match message and the activity keeps running.
        draw(activity, "0125");
        assertEquals(activity.getString(R.string.lock_pattern_not_match), message(activity));
        assertFalse(activity.isFinishing());
        // Two more draws of "0124" follow the mismatch before the finish is checked, and the
        // pattern saved with RESULT_OK is the one drawn in them.
        draw(activity, "0124");
        draw(activity, "0124");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("0124", AppSettings.get().getRecoveryPattern());
    }

    @Test
    public void verifyAcceptsOnlyTheStoredPatternDrawnHiddenWhenAsked() {
        // With a pattern stored, a plain open without the extra verifies instead of creating, and
        // the hidden setting should put the view into stealth mode.
        AppSettings.get().setRecoveryPattern("0124");
        LockSetting.get().setPatternHidden(true);
        PatternActivity activity = open(false);
        LockPatternView view = activity.findViewById(R.id.pattern_view);
        // Reads the view's private mInStealthMode field by reflection, so renaming that field
        // breaks this check.
        assertTrue((Boolean) ReflectionHelpers.getField(view, "mInStealthMode"));
        draw(activity, "0125");
        assertEquals(activity.getString(R.string.lock_pattern_wrong), message(activity));
        assertFalse(activity.isFinishing());
        draw(activity, "0124");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void verifyNCreateChecksTheOldPatternThenTakesANewOne() {
        AppSettings.get().setRecoveryPattern("0124");
        PatternActivity activity = open(true);
        // With verify_n_create the first drawing must match the stored "0124". Once it does, the
        // prompt switches to draw-new and the flow runs like create, replacing the stored pattern
        // with "3458".
        draw(activity, "0124");
        assertEquals(activity.getString(R.string.lock_pattern_draw_new), message(activity));
        draw(activity, "3458");
        draw(activity, "3458");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("3458", AppSettings.get().getRecoveryPattern());
    }
}
