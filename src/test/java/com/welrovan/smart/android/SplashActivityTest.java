/*
 * Checks the splash screen's permission flow. An explainer dialog comes first, and Continue asks
 * for camera, location and contacts. Once they are refused, the launcher opens and the refusals
 * are stored, so a second visit asks nothing and opens the launcher at once.
 */
package com.welrovan.smart.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.welrovan.smart.android.settings.FreshSettings;
import com.welrovan.smart.android.utils.PermisssionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        FreshSettings.start();
    }


    /**
     * Builds a new splash, runs posted work so the explainer is showing, and presses its positive
     * button. The looper runs again so that whatever Continue sets off has happened before the
     * caller looks.
     */
    private static SplashActivity continueFromExplainer() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog explainer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(explainer.isShowing());
        explainer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void permissionsAreAskedOnceThenTheLauncherOpens() {
        SplashActivity splash = continueFromExplainer();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        List<String> asked = Arrays.asList(request.requestedPermissions);
        assertTrue(asked.toString(), asked.containsAll(List.of(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS)));
        // Before any answer, the camera permission still reads as askable.
        assertEquals(PermisssionUtils.PermissionState.ASK, PermisssionUtils.checkPermission(splash, Manifest.permission.CAMERA));

        // All refused: the launcher opens, and the refusals are remembered as final.
        int[] denied = new int[asked.size()];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The result callback is called directly with the denials, as the system would call it
        // after its dialog.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals(Launcher.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(PermisssionUtils.PermissionState.DISABLE, PermisssionUtils.checkPermission(splash, Manifest.permission.CAMERA));

        // Next time nothing can be asked: Continue opens the launcher at once.
        SplashActivity again = continueFromExplainer();
        // No request is recorded on the new activity: the stored refusals keep Continue from
        // asking.
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(Launcher.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
