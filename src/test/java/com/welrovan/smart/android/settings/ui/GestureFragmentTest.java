/*
 * Drives the gesture section of SettingsActivity, opened through EXTRA_ID, by clicking its rows
 * and the list dialogs they open. pick clicks a row, chooses an item by index in the latest
 * AlertDialog and runs the main looper after each step, so listeners have run before the asserts.
 * The tests cover a picked index being stored and shown, lock being held back until device admin
 * is granted through ACTION_ADD_DEVICE_ADMIN, and turning admin off setting the row that holds
 * lock to 0.
 */
package com.welrovan.smart.android.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.lock.DeviceAdminReceiver;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.FreshSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GestureFragmentTest {

    /**
     * This is reassigned by one test that needs a screen built from settings changed after setUp.
     */
    private SettingsActivity activity;

    @Before
    public void setUp() {
        FreshSettings.start();
        activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra(SettingsActivity.EXTRA_ID, R.id.lin_gesture)).setup().get();
        // Work posted during setup, such as fragment transactions, runs here before the first
        // assertion.
        idle();
    }


    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String summary(int rowId) {
        LinearLayout row = activity.findViewById(rowId);
        // This depends on the row layout, where child 1 is a LinearLayout whose child 1 is the
        // summary text, and it fails with a cast or index error if that changes.
        return ((TextView) ((LinearLayout) row.getChildAt(1)).getChildAt(1)).getText().toString();
    }

    private void pick(int rowId, int which) {
        activity.findViewById(rowId).performClick();
        idle();
        // which is an index into the dialog's list, and the stored value then equals it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle();
    }

    @Test
    public void pickedActionIsStoredAndShown() {
        String[] actions = activity.getResources().getStringArray(R.array.action_gestures);
        // Defaults: double tap opens search (9), swipe up the drawer (4).
        assertEquals(actions[9], summary(R.id.lin_gesture_double_tap));
        assertEquals(actions[4], summary(R.id.lin_gesture_up));

        pick(R.id.lin_gesture_up, 6);
        assertEquals(6, AppSettings.get().getGestureSwipeUp());
        // The summary shows the text at the stored index of action_gestures.
        assertEquals(actions[6], summary(R.id.lin_gesture_up));
        pick(R.id.lin_gesture_unpinch, 0);
        assertEquals(0, AppSettings.get().getGestureUnpinch());

        // The feedback row switches feedback off and covers the gesture rows.
        activity.findViewById(R.id.lin_gesture_feedback).performClick();
        assertEquals(false, AppSettings.get().isGestureFeedback());
        // The overlay over the gesture rows becomes visible after the click.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gesture_overlay).getVisibility());
    }

    @Test
    public void lockActionWaitsForDeviceAdmin() {
        // Admin is not active yet, so the admin row starts hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.lin_gesture_dm).getVisibility());
        activity.findViewById(R.id.lin_gesture_down).performClick();
        idle();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.gesture_action_lock_perm),
                choices.getListView().getAdapter().getItem(1).toString());
        shadowOf(choices).clickOnItem(1);
        idle();
        // Nothing is stored yet: the admin request is explained first.
        assertEquals(3, AppSettings.get().getGestureSwipeDown());
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button of the explanation dialog is what starts the admin request.
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = new ComponentName(activity, DeviceAdminReceiver.class);
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // Admin granted: the row takes the lock action and the admin row shows.
        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The admin is marked active before the result is delivered, so the result handler already
        // sees it as granted.
        shadowOf(dpm).setActiveAdmin(admin);
        // A RESULT_OK result is delivered as if the system screen had returned, and only after
        // this is 1 stored.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        assertEquals(1, AppSettings.get().getGestureSwipeDown());
        assertEquals(activity.getString(R.string.gesture_action_lock), summary(R.id.lin_gesture_down));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_gesture_dm).getVisibility());

        // Switching admin off puts that row back to "none".
        activity.findViewById(R.id.lin_gesture_dm).performClick();
        idle();
        // The click removed the active admin.
        assertTrue(!dpm.isAdminActive(admin));
        assertEquals(0, AppSettings.get().getGestureSwipeDown());
        assertEquals(View.GONE, activity.findViewById(R.id.lin_gesture_dm).getVisibility());
    }

    @Test
    public void adminOffResetsTheRowThatNowHoldsLock() {
        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(activity, DeviceAdminReceiver.class));
        AppSettings.get().setGestureSwipeDown(1);
        // The activity is built again so that it starts with admin active and swipe down already
        // at 1.
        activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra(SettingsActivity.EXTRA_ID, R.id.lin_gesture)).setup().get();
        idle();

        // With admin on, the lock moves from swipe down to swipe up.
        pick(R.id.lin_gesture_up, 1);
        pick(R.id.lin_gesture_down, 6);
        activity.findViewById(R.id.lin_gesture_dm).performClick();
        idle();
        assertEquals(0, AppSettings.get().getGestureSwipeUp());
        assertEquals(6, AppSettings.get().getGestureSwipeDown());
    }
}
