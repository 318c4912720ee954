/*
 * Drives the profile crop screen with a picture file passed as intent data and checks what each
 * way out leaves in the app's files directory. One test writes a 400x200 red PNG to the cache and
 * opens the screen on it twice. It cancels the first time and confirms the second, expecting no
 * avatar file after cancelling and a non-empty one after confirming. The other test points the
 * screen at a file that was never written and expects it to finish at once, cancelled, with no
 * avatar.
 */
package com.welrovan.smart.android.blur;

import static com.welrovan.smart.android.screenlock.LockTestSupport.app;
import static com.welrovan.smart.android.screenlock.LockTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.welrovan.smart.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ProfileCropActivityTest {

    @Before
    public void setUp() {
        com.welrovan.smart.android.screenlock.LockTestSupport.reset();
    }

    @Test
    public void doneWritesTheAvatarAndCancelWritesNothing() throws IOException {
        // The picture is written out as a real PNG first, so the screen reads actual bytes through
        // a file Uri.
        File picked = new File(app().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app(), ProfileCropActivity.class).setData(Uri.fromFile(picked));
        // The avatar path the test checks: it must be absent after cancel and have a non-zero
        // length after done.
        File avatar = new File(app().getFilesDir(), "_avatar.png");

        // setup() takes the activity through create, start and resume; idle() then lets queued
        // main-thread work finish before any button is clicked.
        ProfileCropActivity activity = Robolectric.buildActivity(ProfileCropActivity.class, intent).setup().get();
        idle();
        // Cancel is tried first, because once done has written the avatar, its absence after
        // cancel could no longer be checked.
        activity.findViewById(R.id.btn_crop_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(avatar.exists());

        // A second, fresh activity on the same intent, since the first one has already finished.
        activity = Robolectric.buildActivity(ProfileCropActivity.class, intent).setup().get();
        idle();
        activity.findViewById(R.id.btn_crop_done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // length() is 0 for a missing file, so this one check shows both that the file exists and
        // that data was written to it.
        assertTrue(avatar.length() > 0);
    }

    @Test
    public void anUnreadablePictureEndsWithoutAvatar() {
        // Nothing is ever written at this path, so the picture cannot be read.
        Intent intent = new Intent(app(), ProfileCropActivity.class).setData(Uri.fromFile(new File(app().getCacheDir(), "missing.png")));
        ProfileCropActivity activity = Robolectric.buildActivity(ProfileCropActivity.class, intent).setup().get();
        // No idle() runs before these checks, so the screen is expected to finish during setup
        // itself.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(new File(app().getFilesDir(), "_avatar.png").exists());
    }
}
