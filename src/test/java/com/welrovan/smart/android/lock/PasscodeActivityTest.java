/*
 * Exercises PasscodeActivity through its keypad, reading the prompt text after each entry and the
 * stored recovery passcode from AppSettings. open builds the activity with optional extras, type
 * clicks keypad buttons found by integer tags, and message reads the prompt. The tests cover four
 * modes: creating a code that is entered twice, verifying a stored one, "verify_n_create" (the old
 * code, then a new one twice), and a "length" extra that sets the digit count. A finished code
 * ends with RESULT_OK; tag -1 cancels, and tag -2 removes the last digit entered.
 */
package com.welrovan.smart.android.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.screenlock.LockTestSupport;
import com.welrovan.smart.android.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasscodeActivityTest {

    @Before
    public void setUp() {
        LockTestSupport.reset();
    }

    /**
     * Extras are copied only when given; with none, the tests show the mode depends on storage: a
     * "new" prompt when no code is stored, an "enter" prompt when one is.
     */
    private static PasscodeActivity open(Intent extras) {
        Intent intent = new Intent(LockTestSupport.app(), PasscodeActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(PasscodeActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, String digits) {
        ViewGroup keypad = activity.findViewById(R.id.passcode_keypad);
        for (char c : digits.toCharArray()) {
            // c - '0' turns the digit character into its number ('7' becomes 7); the boxed Integer
            // is then matched against each key's tag.
            keypad.findViewWithTag(c - '0').performClick();
        }
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.passcode_message)).getText().toString();
    }

    @Test
    public void createTakesTheSamePasscodeTwice() {
        PasscodeActivity activity = open(null);
        assertEquals(activity.getString(R.string.lock_passcode_new), message(activity));
        type(activity, "1234");
        assertEquals(activity.getString(R.string.lock_passcode_confirm), message(activity));
        type(activity, "5678");
        // A confirmation that differs from the first entry shows the not-match prompt and keeps
        // the screen open.
        assertEquals(activity.getString(R.string.lock_passcode_not_match), message(activity));
        assertFalse(activity.isFinishing());

        // After the mismatch the test enters 1234 twice more and expects the screen to finish only
        // then.
        type(activity, "1234");
        type(activity, "1234");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent reports how many digits the new code has under "length".
        assertEquals(4, shadowOf(activity).getResultIntent().getIntExtra("length", 0));
        assertEquals("1234", AppSettings.get().getRecoveryPasscode());
    }

    @Test
    public void verifyAcceptsOnlyTheStoredPasscodeAndCancelGivesUp() {
        // Stores a 4-digit code directly, so the screen opens in verify mode.
        AppSettings.get().setRecoveryPasscode("1234", 4);
        PasscodeActivity activity = open(null);
        assertEquals(activity.getString(R.string.lock_passcode_enter), message(activity));
        type(activity, "9999");
        assertEquals(activity.getString(R.string.lock_passcode_wrong), message(activity));
        assertFalse(activity.isFinishing());
        type(activity, "12");
        // Tag -2 deletes one digit: "12" becomes "1", then "234" completes "1234", which matches
        // and finishes.
        activity.findViewById(R.id.passcode_keypad).findViewWithTag(-2).performClick();
        type(activity, "234");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Verifying does not change the stored code.
        assertEquals("1234", AppSettings.get().getRecoveryPasscode());

        activity = open(null);
        // Tag -1 gives up at once, with no digits typed.
        activity.findViewById(R.id.passcode_keypad).findViewWithTag(-1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void verifyNCreateChecksTheOldPasscodeThenTakesANewOne() {
        AppSettings.get().setRecoveryPasscode("1234", 4);
        Intent extras = new Intent().putExtra("verify_n_create", true);
        PasscodeActivity activity = open(extras);
        type(activity, "4321");
        assertEquals(activity.getString(R.string.lock_passcode_wrong), message(activity));
        // Once the old code matches, the prompt switches to asking for a new one.
        type(activity, "1234");
        assertEquals(activity.getString(R.string.lock_passcode_new), message(activity));
        type(activity, "4321");
        type(activity, "4321");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("4321", AppSettings.get().getRecoveryPasscode());
    }

    @Test
    public void lengthCreatesAPasscodeOfThatManyDigits() {
        AppSettings.get().setRecoveryPasscode("1234", 4);
        // A 4-digit code is already stored, yet with "length" 6 the screen takes a new code twice
        // and then finishes.
        PasscodeActivity activity = open(new Intent().putExtra("length", 6));
        // One dot view per digit of the requested length.
        assertEquals(6, ((ViewGroup) activity.findViewById(R.id.passcode_dots)).getChildCount());
        type(activity, "123456");
        type(activity, "123456");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(6, shadowOf(activity).getResultIntent().getIntExtra("length", 0));
        // Codes are stored per length: saving the 6-digit code leaves the 4-digit one in place.
        assertEquals("123456", AppSettings.get().getRecoveryPasscode(6));
        assertEquals("1234", AppSettings.get().getRecoveryPasscode(4));
    }
}
