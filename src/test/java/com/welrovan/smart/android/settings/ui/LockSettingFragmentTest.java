/*
 * Drives the lock-screen settings page inside SettingsActivity under Robolectric by clicking the
 * locker row, then tapping rows, answering dialogs and replying to the activities the page starts
 * for a result. The answer helper takes the next started-for-result intent and feeds a chosen
 * result back to the activity, so a test can check which screen was asked for and also steer what
 * the page does next. LockSetting and AppSettings values are set before open or between two
 * answers, because the page reads them while it handles a result. Each outcome is checked on the
 * checkboxes and sublabels and also on the stored settings.
 */
package com.welrovan.smart.android.settings.ui;

import static com.welrovan.smart.android.screenlock.LockTestSupport.app;
import static com.welrovan.smart.android.screenlock.LockTestSupport.broadcasts;
import static com.welrovan.smart.android.screenlock.LockTestSupport.idle;
import static com.welrovan.smart.android.screenlock.LockTestSupport.startedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.ThemeTestSupport;
import com.welrovan.smart.android.blur.ProfileCropActivity;
import com.welrovan.smart.android.lock.PasscodeActivity;
import com.welrovan.smart.android.lock.PatternActivity;
import com.welrovan.smart.android.screenlock.LockTestSupport;
import com.welrovan.smart.android.screenlock.ScreenRecieverService;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The lock-screen settings page, opened from the settings list as the user does.
 */
@RunWith(RobolectricTestRunner.class)
public class LockSettingFragmentTest {

    /**
     * Both are set by open, so every test that touches the page must call open first.
     */
    private SettingsActivity activity;
    private View page;

    @Before
    public void setUp() {
        // Each test then sets the lock settings it needs itself, so no test relies on the state
        // another one left behind.
        LockTestSupport.reset();
    }

    private void open() {
        // setup() takes the activity through create, start and resume before the row is clicked
        // the way a user would click it.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.lin_locker).performClick();
        // Called before the fragment lookup so the page added by the click is there to be found.
        idle();
        // The same tag that SettingsActivityTest expects for the locker row; a null fragment here
        // would fail with a NullPointerException.
        page = activity.getSupportFragmentManager().findFragmentByTag("tag_lockscreen").getView();
    }

    private boolean checked(int id) {
        // The cast throws if the id is not a CheckBox, so only checkbox ids are passed.
        return ((CheckBox) page.findViewById(id)).isChecked();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The activity the page started for a result, answered with the given result. */
    private Intent answer(int resultCode, Intent data) {
        // Each call takes the entry off the queue, so consecutive calls walk through the page's
        // requests in order; the assert fails the test if the page started nothing.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        // receiveResult hands the result to the activity with the request code that was recorded,
        // so the page's own result handling runs as on a device.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle();
        return started.intent;
    }

    private static void chooseItem(int which) {
        // Clicks the list row at index which in the newest dialog; in the security-type dialog the
        // indexes follow R.array.lock_type.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
        idle();
    }

    @Test
    public void enablingAsksForThePermissionsThenStartsTheWatcher() {
        open();
        // The first click only brings up the explanation dialog, so the box and the stored flag
        // both stay off.
        page.findViewById(R.id.lin_lock_enable).performClick();
        idle();
        assertFalse(checked(R.id.cb__lock_enable));
        assertFalse(LockSetting.get().isLockScreenEnable());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button goes on to the permission request that is answered below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The user grants what the lock needs; the page turns the lock on by itself.
        LockTestSupport.grantLockPermissions();
        // The grants are made before the reply is delivered, so the page's own permission check
        // passes once the result arrives.
        activity.onRequestPermissionsResult(989, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.CAMERA"}, new int[]{0, 0});
        idle();
        assertTrue(checked(R.id.cb__lock_enable));
        assertTrue(LockSetting.get().isLockScreenEnable());
        assertFalse(startedServices(ScreenRecieverService.class).isEmpty());
        // Exactly one ENABLE broadcast shows the watcher is told once, not once per granted
        // permission.
        assertEquals(1, broadcasts("com.welrovan.smart.android.ScreenRecieverService.ENABLE").size());
    }

    @Test
    public void aPermanentlyRefusedPhonePermissionLeadsToTheAppSettings() {
        // Everything except the phone permission is granted and overlays are allowed, so the phone
        // permission is the only thing the page can ask for.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_CONTACTS);
        ShadowSettings.setCanDrawOverlays(true);
        open();
        // Pass 0 gets the denial; on pass 1 the same click can no longer ask the system, which
        // leads the page to the app's details settings.
        for (int i = 0; i < 2; i++) {
            page.findViewById(R.id.lin_lock_enable).performClick();
            idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            if (i == 0) {
                // Refused with "don't ask again": the system shows no rationale from now on.
                activity.onRequestPermissionsResult(989, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
            }
        }
        // Even a cancelled return from the settings screen leaves the lock off, because the phone
        // permission is still missing.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, answer(Activity.RESULT_CANCELED, null).getAction());
        assertFalse(LockSetting.get().isLockScreenEnable());
    }

    @Test
    public void turningASecuredLockOffNeedsThePasscode() {
        LockTestSupport.grantLockPermissions();
        // Lock mode 1 with a stored four-digit passcode makes switching the lock off a secured
        // action.
        LockSetting.get().setLockScreenEnable(true);
        AppSettings.get().setRecoveryPasscode("1234", 4);
        LockSetting.get().setLockMode(1);
        open();
        assertTrue(checked(R.id.cb__lock_enable));

        page.findViewById(R.id.lin_lock_enable).performClick();
        // A cancelled passcode check must leave both the checkbox and the stored flag on.
        Intent verify = answer(Activity.RESULT_CANCELED, null);
        assertEquals(PasscodeActivity.class.getName(), verify.getComponent().getClassName());
        assertTrue(checked(R.id.cb__lock_enable));
        assertTrue(LockSetting.get().isLockScreenEnable());

        page.findViewById(R.id.lin_lock_enable).performClick();
        // The second attempt passes the check, which turns the lock off and sends a single DISABLE
        // broadcast.
        answer(Activity.RESULT_OK, null);
        assertFalse(checked(R.id.cb__lock_enable));
        assertFalse(LockSetting.get().isLockScreenEnable());
        assertEquals(1, broadcasts("com.welrovan.smart.android.ScreenRecieverService.DISABLE").size());
    }

    @Test
    public void securityTypeCreatesTheSecretFirstAndVerifiesBeforeAChange() {
        open();
        // With no lock mode set the passcode rows are hidden.
        assertEquals(View.GONE, page.findViewById(R.id.lin_lock_passcode).getVisibility());
        String[] types = app().getResources().getStringArray(R.array.lock_type);

        page.findViewById(R.id.lin_lock_security_type).performClick();
        // Row 1 is the passcode type; with no passcode stored yet the page goes straight to
        // creating one.
        chooseItem(1);
        // Stored before the answer, as PasscodeActivity would have done, because the page reads it
        // while handling the result.
        AppSettings.get().setRecoveryPasscode("1234", 4);
        Intent create = answer(Activity.RESULT_OK, new Intent().putExtra("length", 4));
        assertEquals(PasscodeActivity.class.getName(), create.getComponent().getClassName());
        // The create request carries no length extra here; only the length row passes one.
        assertFalse(create.hasExtra("length"));
        assertEquals(1, LockSetting.get().getLockMode());
        assertEquals(types[1], text(R.id.tvsub_lock_security_type));
        assertEquals(View.VISIBLE, page.findViewById(R.id.lin_lock_passcode).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.lin_set_avatar).getVisibility());

        // Pattern: the passcode is checked, then a pattern is drawn.
        page.findViewById(R.id.lin_lock_security_type).performClick();
        chooseItem(2);
        // Leaving the passcode type first needs the current passcode, and the mode stays 1 until
        // the pattern drawing also returns OK.
        Intent verify = answer(Activity.RESULT_OK, null);
        assertEquals(PasscodeActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals(1, LockSetting.get().getLockMode());
        AppSettings.get().setRecoveryPattern("0124");
        Intent draw = answer(Activity.RESULT_OK, null);
        assertEquals(PatternActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals(2, LockSetting.get().getLockMode());
        assertEquals(types[2], text(R.id.tvsub_lock_security_type));
        assertEquals(View.GONE, page.findViewById(R.id.lin_lock_passcode).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.lin_lock_pattern).getVisibility());
        page.findViewById(R.id.lin_lock_pattern_change).performClick();
        Intent change = answer(Activity.RESULT_OK, null);
        assertEquals(PatternActivity.class.getName(), change.getComponent().getClassName());
        // Changing the pattern uses one screen flagged verify_n_create, so the old pattern is
        // checked and a new one drawn without a separate check step.
        assertTrue(change.getBooleanExtra("verify_n_create", false));
        assertEquals(2, LockSetting.get().getLockMode());

        // None: the pattern is checked; a refused check changes nothing.
        page.findViewById(R.id.lin_lock_security_type).performClick();
        chooseItem(0);
        // A cancelled pattern check leaves mode 2 in place.
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(2, LockSetting.get().getLockMode());
        page.findViewById(R.id.lin_lock_security_type).performClick();
        chooseItem(0);
        // Leaving the pattern type is checked against the pattern, not the passcode.
        assertEquals(PatternActivity.class.getName(), answer(Activity.RESULT_OK, null).getComponent().getClassName());
        assertEquals(0, LockSetting.get().getLockMode());
        assertEquals(types[0], text(R.id.tvsub_lock_security_type));
        assertEquals(View.GONE, page.findViewById(R.id.lin_lock_pattern).getVisibility());
        // The avatar row is hidden again once there is no lock.
        assertEquals(View.GONE, page.findViewById(R.id.lin_set_avatar).getVisibility());
    }

    @Test
    public void passcodeLengthAndChangeRows() {
        AppSettings.get().setRecoveryPasscode("1234", 4);
        LockSetting.get().setLockMode(1);
        open();
        String digit = app().getString(R.string.lock_title_digit);
        // The sublabel joins the stored digit count and the digit string with one space.
        assertEquals("4 " + digit, text(R.id.tvsub_lock_passcode_length));

        page.findViewById(R.id.lin_lock_passcode_length).performClick();
        chooseItem(1);
        AppSettings.get().setRecoveryPasscode("12345", 5);
        // Picking row 1, which is five digits, opens creation with length 5; the new passcode is
        // stored before the result so the sublabel reads 5.
        Intent create = answer(Activity.RESULT_OK, new Intent().putExtra("length", 5));
        assertEquals(5, create.getIntExtra("length", 0));
        assertEquals(5, AppSettings.get().getRecoveryPasscodeDigit());
        assertEquals("5 " + digit, text(R.id.tvsub_lock_passcode_length));

        // Back to 4 digits: that passcode exists, so nothing is asked.
        page.findViewById(R.id.lin_lock_passcode_length).performClick();
        chooseItem(0);
        // No started-for-result entry proves the switch back to four digits happened with no
        // screen shown.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(4, AppSettings.get().getRecoveryPasscodeDigit());
        assertEquals("4 " + digit, text(R.id.tvsub_lock_passcode_length));

        page.findViewById(R.id.lin_lock_passcode_change).performClick();
        Intent change = answer(Activity.RESULT_OK, null);
        assertEquals(PasscodeActivity.class.getName(), change.getComponent().getClassName());
        // As with the pattern, a change opens one screen flagged verify_n_create and leaves the
        // mode at 1.
        assertTrue(change.getBooleanExtra("verify_n_create", false));
        assertEquals(1, LockSetting.get().getLockMode());
    }

    @Test
    public void checkboxRowsStoreTheirSettings() {
        open();
        // Vibration starts on, while random keyboard and hidden pattern start off, so one click
        // each flips all three.
        assertTrue(checked(R.id.cb__lock_vibration));
        page.findViewById(R.id.lin_lock_vibration).performClick();
        page.findViewById(R.id.lin_lock_passcode_random).performClick();
        page.findViewById(R.id.lin_lock_pattern_hide).performClick();
        // Each row click stores the new value at once, with no dialog and no result to answer.
        assertFalse(LockSetting.get().isVibrationEnabled());
        assertTrue(LockSetting.get().isRandomKeyboardEnabled());
        assertTrue(LockSetting.get().isPatternHidden());
        assertFalse(checked(R.id.cb__lock_vibration));
    }

    @Test
    public void notificationsNeedListenerAccess() {
        open();
        page.findViewById(R.id.lin_lock_notification).performClick();
        idle();
        // The negative button leaves notifications off and the box unticked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(LockSetting.get().isNotificationEnabled());
        assertFalse(checked(R.id.cb__lock_notification));

        page.findViewById(R.id.lin_lock_notification).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Access is granted before the settings screen returns, and the cancelled result still
        // turns the setting on, so the page decides by the access it finds rather than by the
        // result code.
        LockTestSupport.grantListenerAccess();
        Intent settings = answer(Activity.RESULT_CANCELED, null);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());
        assertTrue(LockSetting.get().isNotificationEnabled());
        assertTrue(checked(R.id.cb__lock_notification));

        // With access, the box alone turns it off and on.
        page.findViewById(R.id.lin_lock_notification).performClick();
        assertFalse(LockSetting.get().isNotificationEnabled());
    }

    @Test
    public void avatarIsPickedCroppedAndRemoved() throws IOException {
        // A lock mode is set because the avatar row is shown only while a lock is active.
        LockSetting.get().setLockMode(1);
        AppSettings.get().setRecoveryPasscode("1234", 4);
        open();
        page.findViewById(R.id.lin_avatar).performClick();
        Uri picked = Uri.parse("content://media/external/images/1");
        // With no avatar yet, the click starts a chooser; the picked image Uri comes back as its
        // result data.
        Intent chooser = answer(Activity.RESULT_OK, new Intent().setData(picked));
        // The chooser wraps the real request, an image GET_CONTENT intent, in EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // The file is written before the crop returns, so the page finds an avatar when it handles
        // that result.
        File avatar = new File(activity.getFilesDir(), "_avatar.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            out.write(1);
        }
        Intent crop = answer(Activity.RESULT_OK, null);
        assertEquals(ProfileCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen gets the picked Uri as its data.
        assertEquals(picked, crop.getData());

        // With an avatar the row offers change and remove.
        page.findViewById(R.id.lin_avatar).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Change Photo", popup.getMenu().findItem(2).getTitle().toString());
        // Item 3 is the remove entry; calling the listener with it deletes the avatar file.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(3));
        assertFalse(avatar.exists());
    }

    private static void writeAvatar(File avatar, int color) throws IOException {
        // A solid 8 by 8 bitmap, so any pixel read back gives the color that was written.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static int shownColor(ImageView view) {
        // Returns 0 while no bitmap is shown, which matches neither RED nor BLUE, so waitFor keeps
        // polling until the image loads.
        return view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewCropReplacesTheShownAvatar() throws Exception {
        LockSetting.get().setLockMode(1);
        AppSettings.get().setRecoveryPasscode("1234", 4);
        File avatar = new File(app().getFilesDir(), "_avatar.png");
        writeAvatar(avatar, Color.RED);
        open();
        ImageView shown = page.findViewById(R.id.im_avatar);
        // The avatar can appear after open returns, so the test waits for red before checking it.
        ThemeTestSupport.waitFor(() -> shownColor(shown) == Color.RED);
        assertEquals(Color.RED, shownColor(shown));

        // Change Photo: the new crop overwrites the same file.
        page.findViewById(R.id.lin_avatar).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Item 2, Change Photo, starts the picker, then the crop; the file is overwritten before
        // the crop returns so the page reloads blue from the same path.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(2));
        answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/2")));
        writeAvatar(avatar, Color.BLUE);
        answer(Activity.RESULT_OK, null);
        ThemeTestSupport.waitFor(() -> shownColor(shown) == Color.BLUE);
        assertEquals(Color.BLUE, shownColor(shown));
    }

    @Test
    public void visibilityHintBeforeAttachingIsKept() {
        LockSettingFragment fragment = new LockSettingFragment();
        // Setting the hint on a fragment that is not attached yet must keep the value rather than
        // drop it.
        fragment.setUserVisibleHint(false);
        assertFalse(fragment.getUserVisibleHint());
    }
}
