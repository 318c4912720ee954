/*
 * Works out whether the app holds the runtime permissions, the draw-over-other-apps grant and the
 * write-system-settings grant it wants, and sends the user to whichever one is missing.
 * checkPermission sorts each runtime permission into a PermissionState. It combines the platform
 * rationale flag with a per-permission "asked" flag kept in private SharedPreferences, which
 * onRequestPermissionsResult sets. The combined request methods give a pending runtime prompt
 * priority. Only when nothing can be prompted do they open the overlay, write-settings or
 * app-details screens, using the request codes in IOnPermissionActivity. The overlay screen comes
 * from the standard settings action when it resolves, otherwise from the nested per-manufacturer
 * classes, which read system properties by reflection; most alert helpers wrap these flows in
 * dialogs shown through runOnUiThread.
 */
package com.welrovan.smart.android.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.SplashActivity;
import com.welrovan.smart.android.settings.SearchSettings;
import com.welrovan.smart.android.widget.ExpandableLayout;
import com.welrovan.smart.android.wizard.WelcomeWizard;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static; the only state kept between calls is the "_permission" SharedPreferences
 * file, written by firstTimeAskingPermission and read by isPermissionAsked.
 */
public class PermisssionUtils {

    /**
     * On API 23+ this is the platform overlay check; below that it reports true, so older devices
     * get their real answer from canDraw instead.
     */
    public static boolean canDrawOverlays(Context context) {
        if (shouldAskPermission()) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * Reports the write-system-settings grant on API 23+ and true below, where the code treats it
     * as always held.
     */
    public static boolean canWrite(Context context) {
        if (shouldAskPermission()) {
            return Settings.System.canWrite(context);
        }
        return true;
    }

    /**
     * True only when the runtime permission model applies and the permission is not granted, so a
     * device below API 23 never reports a missing permission here.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean shouldAskPermission(Context context, String permission) {
        return shouldAskPermission() && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Worked trace for fine location on an Activity: never requested, no rationale and no stored
     * flag gives ASK. After one refusal the platform offers a rationale, giving DENY. After a
     * refusal that stops further prompts, the rationale is gone but the flag stored by
     * onRequestPermissionsResult remains, giving DISABLE.
     */
    public static PermissionState checkPermission(Context context, String permission) {
        if (PermisssionUtils.shouldAskPermission(context, permission)) {
            if (context instanceof Activity && !((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                if (!isPermissionAsked(context, permission)) {
                    return PermissionState.ASK;
                } else {
                    return PermissionState.DISABLE;
                }
            } else {
                return PermissionState.DENY;
            }
        } else {
            return PermissionState.PERMITTED;
        }
    }

    /**
     * Writes key "asked_first" plus the permission name as true for each entry; nothing in this
     * class sets it back to false. apply() updates the in-memory preferences at once, so an
     * immediate isPermissionAsked already sees the flag.
     */
    public static void firstTimeAskingPermission(Context context, String[] permission) {
        SharedPreferences sharedPreference = context.getSharedPreferences("_permission", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        for (String per : permission) {
            editor.putBoolean("asked_first" + per, true);
        }
        editor.apply();
    }

    /**
     * Defaults to false, so a permission with no stored entry counts as never requested.
     */
    public static boolean isPermissionAsked(Context context, String permission) {
        SharedPreferences sharedPreference = context.getSharedPreferences("_permission", Context.MODE_PRIVATE);
        return sharedPreference.getBoolean("asked_first" + permission, false);
    }

    //return true if permisoin dialog shown otherwise false
    public static boolean onLocationPermission(Activity context) {
        // Returns true whenever it either issued a runtime request or showed the settings alert;
        // below API 23, or when the permission is already granted, it returns false with no UI.
        // The request result arrives under REQUEST_CODE_PERMISSIONS_LOCATION.
        boolean shown = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
            PermissionState state = checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            // ASK and DENY both still allow the system prompt, so both lead to requestPermissions;
            // only DISABLE needs the user sent to settings through the alert.
            if (state == PermissionState.ASK || state == PermissionState.DENY) {
                shown = true;
                context.requestPermissions(permissions, IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_LOCATION);
            } else if (state == PermissionState.DISABLE) {
                showAlertForLocation(context);
                shown = true;
            }
        }
        return shown;
    }

    //return true if permisoin dialog shown otherwise false
    public static boolean onWallpaperPermission(Activity context) {
        // Limited to API 23 to 32, matching getAllPermission, which lists WRITE_EXTERNAL_STORAGE
        // only below API 33. On DISABLE it shows a toast and opens app details, and it returns
        // true even if startAppSetting launches nothing.
        boolean shown = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionState state = checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (state == PermissionState.ASK || state == PermissionState.DENY) {
                shown = true;
                context.requestPermissions(permissions, IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_WALL);
            } else if (state == PermissionState.DISABLE) {
                shown = true;
                Toast.makeText(context, "Allow Files and Media(Storage) Permission", Toast.LENGTH_LONG).show();
                startAppSetting(context);
            }
        }
        return shown;
    }

    /**
     * Checks only the runtime permissions from getAllPermission, unlike hasAllPermission, which
     * also needs the overlay and write-settings grants; the loop stops at the first missing one.
     */
    public static boolean hasAllPermissionEnabled(Activity context) {
        if (!shouldAskPermission()) {
            return true;
        }
        String[] permissions = getAllPermission();
        boolean permitted = true;
        for (String per : permissions) {
            permitted &= hasPermission(context, per);
            if (!permitted) {
                break;
            }
        }
        return permitted;
    }

    /**
     * The overlay is checked on every API level, but runtime permissions and write-settings only
     * from API 23, so a device below 23 passes exactly when canDraw does. Once a runtime
     * permission is missing, the result is already false whatever canWrite returns.
     */
    public static boolean hasAllPermission(Activity context) {
        boolean permitted = canDraw(context);
        if (!shouldAskPermission()) {
            return permitted;
        }
        String[] permissions = getAllPermission();
        for (String per : permissions) {
            permitted &= hasPermission(context, per);
            if (!permitted) {
                break;
            }
        }
        permitted &= canWrite(context);
        return permitted;
    }

    //return true only if every missing permission has been disabled by the user
    public static boolean onApplyAllPermissionRequest(Activity context) {
        // Below API 23 only the overlay screen can be opened. From 23, missing permissions that
        // can still be prompted for are requested together. When nothing is promptable and nothing
        // is disabled, the overlay screen opens, or failing that the write-settings screen.
        // Example: CAMERA in ASK and READ_CONTACTS in DISABLE gives one request for CAMERA. CAMERA
        // granted and READ_CONTACTS in DISABLE returns true and launches nothing, not even the
        // overlay or write-settings screen.
        boolean allDisabled = false;
        if (!shouldAskPermission()) {
            if (!canDraw(context)) {
                startOverdraw(context);
            }
        } else {
            List<String> asking = new ArrayList<>();
            List<String> disabled = new ArrayList<>();
            // Permissions already granted come back PERMITTED and land in neither list.
            for (String per : getAllPermission()) {
                PermissionState state = checkPermission(context, per);
                if (state == PermissionState.ASK || state == PermissionState.DENY) {
                    asking.add(per);
                } else if (state == PermissionState.DISABLE) {
                    disabled.add(per);
                }
            }
            if (disabled.size() > 0 && asking.size() == 0) {
                allDisabled = true;
            } else if (asking.size() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    context.requestPermissions(asking.toArray(new String[0]), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_ALL);
                }
            } else if (!canDraw(context)) {
                startOverdraw(context);
            } else if (!canWrite(context)) {
                startWrite(context);
            } else if (disabled.size() > 0) {
                startAppSetting(context);
            }
        }
        return allDisabled;
    }

    /**
     * Search needs READ_CONTACTS and the write-settings grant; below API 23 it always passes.
     */
    public static boolean hasAllSearchPermission(Launcher launcher) {
        if (!shouldAskPermission()) {
            return true;
        }
        boolean permitted = hasPermission(launcher, Manifest.permission.READ_CONTACTS);
        if (!permitted) {
            return false;
        }
        permitted &= canWrite(launcher);
        return permitted;
    }

    /**
     * Takes one step per call, in priority order: the contacts prompt, then the write-settings
     * alert, then app details when contacts is DISABLE. The contacts result arrives under
     * REQUEST_CODE_PERMISSIONS_SEARCH.
     */
    public static void onSearchPermissionRequest(Launcher launcher) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> asking = new ArrayList<>();
        List<String> disabled = new ArrayList<>();
        PermissionState state = checkPermission(launcher, Manifest.permission.READ_CONTACTS);
        if (state == PermissionState.ASK || state == PermissionState.DENY) {
            asking.add(Manifest.permission.READ_CONTACTS);
        } else if (state == PermissionState.DISABLE) {
            disabled.add(Manifest.permission.READ_CONTACTS);
        }
        if (asking.size() > 0) {
            launcher.requestPermissions(asking.toArray(new String[0]), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_SEARCH);
        } else if (!canWrite(launcher)) {
            showWriteSettingsAlert(launcher);
        } else if (disabled.size() > 0) {
            startAppSetting(launcher);
        }
    }

    /**
     * Entry shown in the permission read-more dialog
     */
    private static class Permission {

        /**
         * Holds two resource ids: textId is a string passed to TextView.setText and iconId a
         * drawable passed to ImageView.setImageResource by the read-more renderer.
         */
        public final int textId;
        public final int iconId;

        public Permission(int textId, int iconId) {
            this.textId = textId;
            this.iconId = iconId;
        }
    }

    /**
     * The request codes tie each requestPermissions or startActivityForResult call made here to
     * the handling an activity does when the result returns, so they must stay distinct from each
     * other and from any other codes that activity uses.
     */
    public interface IOnPermissionActivity {
        int REQUEST_CODE_PERMISSIONS_LOCATION = 985;
        int REQUEST_CODE_PERMISSIONS_WALL = 986;
        int REQUEST_CODE_PERMISSIONS_ALL = 987;
        int REQUEST_CODE_PERMISSIONS_SEARCH = 988;

        int REQUEST_CODE_PERMISSIONS_LOCK = 989;
        int REQUEST_CODE_PERMISSIONS_OVERLAY = 990;
        int REQUEST_CODE_PERMISSIONS_WRITE = 991;
        int REQUEST_CODE_PERMISSIONS_APPSETTING = 992;

        boolean hasPermissions();

        void requestPermisssion();

        boolean onRequestPermissionsResultHandle(int requestCode, String[] permisoins, int[] grantResults);

        boolean onActivityResultHandle(int requestCode, int resultCode, Intent data);
    }

    /**
     * Covers camera and phone state only, without overlay or write-settings; hasPermission makes
     * both pass below API 23.
     */
    public static boolean hasLockerPermission(Context activity) {
        boolean has = true;
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
        for (String perm : permissions) {
            if (!hasPermission(activity, perm)) {
                has = false;
                break;
            }
        }
        return has;
    }

    /**
     * The full lock-screen check: overlay on every API level, plus camera, phone state and
     * write-settings from API 23. The lock-screen alerts use it as their guard and show no dialog
     * when it holds.
     */
    public static boolean canDrawLock(Context activity) {
        boolean has = canDraw(activity);
        if (!shouldAskPermission()) {
            return has;
        }
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
        for (String perm : permissions) {
            if (!hasPermission(activity, perm)) {
                has = false;
                break;
            }
        }
        has &= canWrite(activity);
        return has;
    }

    // 잠금화면에 필요한 권한 중 아직 없는 권한을 요청한다.
    private static void onApplyLockerPermission(Activity context) {
        // Uses the same priority as the other apply methods: a runtime prompt for camera and phone
        // state first, then overlay, then write-settings, then app details for DISABLE
        // permissions. Results come back under REQUEST_CODE_PERMISSIONS_LOCK, OVERLAY, WRITE and
        // APPSETTING respectively.
        if (!shouldAskPermission()) {
            if (!canDraw(context)) {
                startOverdraw(context);
            }
        } else {
            boolean overlayed = canDraw(context);
            boolean canwrite = canWrite(context);
            List<String> asking = new ArrayList<>();
            List<String> disabled = new ArrayList<>();
            String[] phperm = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

            for (String perm : phperm) {
                PermissionState state = checkPermission(context, perm);
                if (state == PermissionState.ASK || state == PermissionState.DENY) {
                    asking.add(perm);
                } else if (state == PermissionState.DISABLE) {
                    disabled.add(perm);
                }
            }

            if (asking.size() > 0) {
                context.requestPermissions(asking.toArray(new String[0]), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_LOCK);
            } else if (!overlayed) {
                startOverdraw(context);
            } else if (!canwrite) {
                startWrite(context);
            } else if (disabled.size() > 0) {
                startAppSetting(context);
            }
        }
    }

    /**
     * Nothing is shown when canDrawLock already holds. The dialog is built on the calling thread
     * and shown through runOnUiThread, so a caller off the UI thread still gets it displayed
     * there.
     */
    public static void showAlertForLockScreen(final Activity activity) {
        if (canDrawLock(activity)) {
            return;
        }
        final Dialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.permission_dialog_title_lockscreen).setMessage(R.string.permission_dialog_msg_lockscreen_first).setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermisssionUtils.onApplyLockerPermission(activity);
            }
        }).setNegativeButton(R.string.btn_cancel, null).create();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * Follows the same flow as showAlertForLockScreen with a different message resource; the
     * continue handler also dismisses the dialog explicitly.
     */
    public static void showAlertForLockScreenOther(Activity activity) {
        if (canDrawLock(activity)) {
            return;
        }
        final Dialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.permission_dialog_title_lockscreen).setMessage(R.string.permission_dialog_msg_lockscreen).setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermisssionUtils.onApplyLockerPermission(activity);
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.btn_cancel, null).create();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * Guards on canWrite alone; continue opens the write-settings screen through startWrite, whose
     * result arrives under REQUEST_CODE_PERMISSIONS_WRITE.
     */
    public static void showAlertForLockScreenWrite(Activity activity) {
        if (canWrite(activity)) {
            return;
        }
        final Dialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.permission_title_writesetting).setMessage(R.string.permission_dialog_msg_lockscreen_write).setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermisssionUtils.startWrite(activity);
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.btn_cancel, null).create();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * The overlay counterpart of showAlertForLockScreenWrite, guarded by canDraw and opening the
     * overlay screen through startOverdraw.
     */
    public static void showAlertForLockScreenOverlay(Activity activity) {
        if (canDraw(activity)) {
            return;
        }
        final Dialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.permission_title_overlay).setMessage(R.string.permission_dialog_msg_lockscreen_overlay).setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermisssionUtils.startOverdraw(activity);
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.btn_cancel, null).create();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * Has no guard of its own; onLocationPermission calls it only for DISABLE, where the system
     * prompt can no longer appear, so continue sends the user to app details. The title joins two
     * strings with a space.
     */
    public static void showAlertForLocation(Activity activity) {
        String title = activity.getString(R.string.permission_dialog_title) + " " + activity.getString(R.string.permission_title_location);
        final Dialog dialog2 = new AlertDialog.Builder(activity).setTitle(title).setMessage(R.string.permission_desc_location).setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermisssionUtils.startAppSetting(activity);
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.btn_cancel, null).create();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog2.show();
            }
        });
    }

    /**
     * Guarded by hasAllPermission; the boolean returned by onApplyAllPermissionRequest is not used
     * here.
     */
    public static void showAlertForAllOther(final Activity activity) {
        if (hasAllPermission(activity)) {
            return;
        }
        final Dialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.permission_dialog_title_other).setMessage(R.string.permission_dialog_msg_other).setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermisssionUtils.onApplyAllPermissionRequest(activity);
            }
        }).setNegativeButton(R.string.btn_cancel, null).create();
        activity.runOnUiThread(() -> {
            dialog.show();
        });
    }

    /**
     * Unlike the other alerts, this dialog is created and shown directly on the calling thread, so
     * callers must already be on the UI thread. It returns early below API 23 and when the grant
     * is already held.
     */
    public static void showWriteSettingsAlert(final Activity activity) {
        if (!shouldAskPermission()) {
            return;
        }
        if (canWrite(activity)) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(R.string.permission_title_writesetting).setMessage(R.string.permission_dialog_msg_search_write).setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermisssionUtils.startWrite(activity);
            }
        }).setNegativeButton(R.string.btn_not_now, null).create().show();
    }

    /**
     * ASK means never requested and no rationale; DENY means a rationale is offered or the context
     * is not an Activity; DISABLE means requested before with no rationale; PERMITTED means
     * granted, or below API 23. Callers treat ASK and DENY alike as promptable.
     */
    public enum PermissionState {
        ASK, DENY, DISABLE, PERMITTED
    }

    /**
     * Posts a notification whose tap opens the overlay settings screen; when no screen resolves,
     * the notification has no tap action. Exceptions from building or posting are caught and
     * dropped, so any failure is silent.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void showAlertNotificationDrawPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context == null) {
                return;
            }
            try {
                NotificationCompat.Builder notiBuilder;
                // From API 26 a notification needs a channel; its id comes from
                // WelcomeWizard.getNotificationChannelId.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelId = WelcomeWizard.getNotificationChannelId(context.getApplicationContext(), "_set_permission_channel", "Permission Alert");
                    notiBuilder = new NotificationCompat.Builder(context, channelId);
                } else {
                    notiBuilder = new NotificationCompat.Builder(context);
                }
                notiBuilder.setAutoCancel(true); //터치하면 삭제되도록
                notiBuilder.setContentText(context.getString(R.string.perm_notification_content)); //내용
                notiBuilder.setContentTitle(context.getString(R.string.perm_notification_title)); //제목
                notiBuilder.setSmallIcon(R.drawable.ic_launcher_home);
                Intent intent = getScreenOverlayIntent(context);
                if (intent != null) {
                    // A pending intent can be started outside any activity task, which needs
                    // NEW_TASK. setFlags replaces the no-history and no-recents flags that
                    // getScreenOverlayIntent had set.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // API 31+ requires an explicit mutability flag on a PendingIntent, hence
                    // FLAG_MUTABLE there; FLAG_UPDATE_CURRENT puts the new intent's extras into an
                    // existing matching pending intent.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 41, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                    notiBuilder.setContentIntent(pendingIntent);
                }
                Notification notification = notiBuilder.build();
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // A fixed id means a repeat call replaces the posted notification instead of
                // adding a second one.
                manager.notify(237, notification);
            } catch (Exception e) {
            }
        } else {
            return;
        }
    }

    /**
     * True only while the "show_search_permission" setting is on (default true) and
     * hasAllSearchPermission fails.
     */
    public static boolean showSearch(Launcher launcher) {
        return SearchSettings.get().getBool("show_search_permission", true, new SharedPreferences[0]) && !hasAllSearchPermission(launcher);
    }

    /**
     * Builds an expandable list with one row per permission group: each parent is a Permission
     * with a title and icon, and each child is the id of a description string. It then offers
     * continue, cancel and skip buttons.
     */
    public static void showReadMoreDialog(final SplashActivity activity) {
        final View view = activity.getLayoutInflater().inflate(R.layout.inclide_layout_permission, null);
        final ExpandableLayout el = view.findViewById(R.id.el);
        // renderParent and updateState pick the arrow from isExpanded the same way, so the arrow
        // is correct both on first draw and after a toggle.
        el.setRenderer(R.layout.layout_parent, R.layout.layout_child, new ExpandableLayout.Renderer<Permission, Integer>() {
            @Override
            public void renderParent(View view, Permission model, boolean isExpanded, int parentPosition) {
                TextView parentText = view.findViewById(R.id.tvParent);
                parentText.setText(model.textId);
                ImageView image = view.findViewById(R.id.icon);
                image.setImageResource(model.iconId);
                view.findViewById(R.id.arrow).setBackgroundResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);
            }

            @Override
            public void renderChild(View view, Integer model, int parentPosition) {
                TextView childText = view.findViewById(R.id.tvChild);
                childText.setText(model);
            }

            @Override
            public void updateState(int parentPosition, boolean isExpanded, View view) {
                view.findViewById(R.id.arrow).setBackgroundResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);
            }
        });

        ExpandableLayout.Section<Permission, Integer> section;
        // The storage row exists only below API 33, matching getAllPermission; it is added first
        // and starts expanded.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            section = new ExpandableLayout.Section<>();
            section.parent = new Permission(R.string.permission_title_storage, R.drawable.ic_folder_black_24dp);
            section.children = R.string.permission_desc_storage;
            section.expanded = true;
            el.addSection(section);
        }

        section = new ExpandableLayout.Section<>();
        section.parent = new Permission(R.string.permission_title_phone, R.drawable.ic_call_black_24dp);
        section.children = R.string.permission_desc_phone;
        el.addSection(section);

        section = new ExpandableLayout.Section<>();
        section.parent = new Permission(R.string.permission_title_location, R.drawable.ic_place_black_24dp);
        section.children = R.string.permission_desc_location;
        el.addSection(section);

        section = new ExpandableLayout.Section<>();
        section.parent = new Permission(R.string.permission_title_contact, R.drawable.ic_contacts_black_24dp);
        section.children = R.string.permission_desc_contact;
        el.addSection(section);

        section = new ExpandableLayout.Section<>();
        section.parent = new Permission(R.string.permission_title_camera, R.drawable.ic_camera_alt_black_24dp);
        section.children = R.string.permission_desc_camera;
        el.addSection(section);

        section = new ExpandableLayout.Section<>();
        section.parent = new Permission(R.string.permission_title_overlay, R.drawable.ic_layers_black_24dp);
        section.children = R.string.permission_desc_overlay;
        el.addSection(section);

        section = new ExpandableLayout.Section<>();
        section.parent = new Permission(R.string.permission_title_writesetting, R.drawable.ic_settings_applications_black_24dp);
        section.children = R.string.permission_desc_writesetting;
        el.addSection(section);

        final Dialog dialog2 = new AlertDialog.Builder(activity).setView(view).setTitle(R.string.permission_dialog_title).setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.requestPermisssion();
            }
        }).setNegativeButton(R.string.btn_cancel, null).setNeutralButton(R.string.btn_skip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On API 33+, skip goes straight to start(). Below that, from API 23 a missing
                // storage permission still routes to requestPermission(), so storage is asked for
                // even on skip; below 23 hasPermission is true, so start() runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.start();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermisssionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        activity.requestPermission();
                    } else {
                        activity.start();
                    }

                }
            }
        }).create();

        activity.runOnUiThread(() -> {
            dialog2.show();
        });
    }


    /**
     * Decides by API level: from 23 the platform check; from 19 to 22 an app-op check through
     * reflection. Below 19 the result is true exactly when getScreenOverlayIntent finds no screen.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean canDraw(Context context) {
        context = context.getApplicationContext();
        if (shouldAskPermission()) {
            return canDrawOverlays(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // 24 is the system alert window app op
                Method checkOp = AppOpsManager.class.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                checkOp.setAccessible(true);
                // Outside an incoming binder call, Binder.getCallingUid() returns this process's
                // own uid, so the op is checked for the app itself.
                int res = (int) checkOp.invoke(appOpsMgr, 24, Binder.getCallingUid(), context.getPackageName());
                // Any other mode, such as ignored or errored, counts as not allowed.
                return (res == AppOpsManager.MODE_ALLOWED);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return true;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return true;
            } catch (ClassCastException e) {
                e.printStackTrace();
                return true;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return true;
            }

        }
        return getScreenOverlayIntent(context) == null;
    }

    /**
     * From API 23, runtime permissions, the overlay grant and the write-settings grant need user
     * action; every "should ask" branch in this class keys on this.
     */
    public static boolean shouldAskPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static class Oppo {
        /**
         * Returns an intent only when the vendor OS version property starts with "V3", and null
         * otherwise, which isCallable then rejects. getVersion's "1.0" fallback also leads to
         * null.
         */
        public static Intent getOverlay() {
            String colorOsVersion = getVersion("ro.build.version.opporom");
            if (colorOsVersion.startsWith("V3")) {
                Intent intent = new Intent();
                intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.floatwindow.FloatWindowListActivity");
                return intent;
            }
            return null;
        }
    }

    public static class ZTE {
        /**
         * An action-only intent with no package; whether anything handles it is decided later by
         * isCallable.
         */
        public static Intent getOverlay() {
            Intent intent = new Intent();
            intent.setAction("com.zte.heartyservice.intent.action.startActivity.PERMISSION_SCANNER");
            return intent;
        }
    }


    public static class Huawei {

        /**
         * Maps the known version prefixes to the short codes e3, e4 and e5; any other value,
         * including getVersion's "1.0" fallback, comes back unchanged.
         */
        public static String getEmui() {
            String emuiVersion = getVersion("ro.build.version.emui");
            if (emuiVersion.startsWith("EmotionUI_3")) {
                return "e3";
            } else if (emuiVersion.startsWith("EmotionUI_4")) {
                return "e4";
            } else if (emuiVersion.startsWith("EmotionUI_5")) {
                return "e5";
            }
            return emuiVersion;
        }

        public static Intent overlay(Context context) {

            // e4 has no case of its own and, like any unknown value, gets the permission manager
            // intent; the "1.0" fallback gets the app details screen.
            switch (getEmui()) {
                case "e3": // EmotionUI 3
                    return systemMngrIntent(context);
                case "e5": // EmotionUI 5
                    return perIntent();
                case "1.0":
                    return PermisssionUtils.getAppSettings(context);
                default:
                    return perIntent();
            }
        }


        public static Intent startupListIntent() {
            Intent intent = new Intent();
            intent.setPackage("com.huawei.systemmanager");
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            return intent;
        }

        private static Intent perIntent() {
            Intent intent = new Intent();
            intent.setPackage("com.huawei.systemmanager");
            intent.setClassName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            return intent;
        }

        /**
         * getLaunchIntentForPackage returns null when that package is absent or has no launcher
         * entry, and the null passes straight through to the caller.
         */
        private static Intent systemMngrIntent(Context context) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.huawei.systemmanager");
            if (intent != null) {
                return intent;
            }
            return null;
        }

    }

    public static class Meizu {
        /**
         * Sends this app's package name in the "packageName" extra with the default category.
         */
        public static Intent getOverlay(Context context) {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", context.getPackageName());
            return intent;
        }
    }


    public static class Xiaomi {


        public static Intent getOverlay(Context context) {

            // Only "V5" uses the app details screen; "V8" and every other value, including the
            // "1.0" fallback, use the permission editor.
            switch (getVersion("ro.miui.ui.version.name")) {
                case "V5":
                    return appInfoDetail(context);
                case "V8":
                    return permEditor(context);
                default:
                    return permEditor(context);
            }
        }

        public static Intent appInfoDetail(Context context) {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            return intent;
        }

        private static Intent permEditor(Context context) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.addFlags(0);
            intent.putExtra("extra_pkgname", context.getPackageName());
            return intent;
        }

    }


    /**
     * Compares Build.MANUFACTURER case-insensitively against the nested vendor classes; any other
     * manufacturer yields null, which getScreenOverlayIntent treats as no screen.
     */
    public static Intent getOverlayIntentOther(Context context) {
        String manufacturer = android.os.Build.MANUFACTURER;
        if (manufacturer.equalsIgnoreCase("Huawei")) {
            return Huawei.overlay(context);
        } else if (manufacturer.equalsIgnoreCase("meizu")) {
            return Meizu.getOverlay(context);
        } else if (manufacturer.equalsIgnoreCase("oppo")) {
            return Oppo.getOverlay();
        } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
            return Xiaomi.getOverlay(context);
        } else if (manufacturer.equalsIgnoreCase("zte")) {
            return ZTE.getOverlay();
        }
        return null;
    }

    /**
     * Returns whether any activity can handle the intent.
     */
    public static boolean isCallable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that declare CATEGORY_DEFAULT, the ones an
        // implicit startActivity can reach. A null intent, such as one from a vendor class with no
        // match, gives false.
        if (intent == null) return false;
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    /**
     * Calls the hidden static SystemProperties.get(String) through reflection; because the method
     * is static, the receiver argument is ignored. Any reflection failure leaves the "1.0" default
     * in place, and the vendor classes handle that value explicitly.
     */
    public static String getVersion(String propName) {
        String ver = "1.0";
        Class<?> classType = null;
        try {
            classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getDeclaredMethod("get", new Class<?>[]{String.class});
            ver = (String) getMethod.invoke(classType, propName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * From API 23 the standard overlay action is tried first, and the vendor intent only if the
     * standard one does not resolve; below 23 only the vendor intent is tried. A null result means
     * no screen resolves, which canDraw and the notification rely on.
     */
    public static Intent getScreenOverlayIntent(Context context) {
        if (shouldAskPermission()) {
            Intent intent = getOverayIntentMarshMallow(context);
            if (isCallable(context, intent)) {
                return intent;
            }
        }
        Intent intent = getOverlayIntentOther(context);
        if (isCallable(context, intent)) {
            // setFlags replaces any flags the vendor intent already carried with the same
            // no-history and no-recents pair used for the standard intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            return intent;
        }
        return null;
    }

    public static Intent getOverayIntentMarshMallow(Context context) {
        // The package: URI opens the overlay screen on this app's entry rather than on the full
        // list.
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    public static Intent getWriteSettingsIntent(Context context) {
        // Uses the same package: URI and flags as the overlay intent, for the write-settings
        // screen.
        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return settingsIntent;
    }

    public static Intent getAppSettings(Context context) {
        // If building the intent throws, the catch branch returns one with only the action set: no
        // package data and no flags.
        try {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            return intent;
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            return intent;
        }
    }


    /**
     * Returns false without launching when the overlay is already allowed, and also when the
     * launch throws, for example when nothing handles the intent. True means a screen was started,
     * and its result comes back under REQUEST_CODE_PERMISSIONS_OVERLAY.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean startOverdraw(Activity context) {
        if (canDraw(context)) {
            return false;
        } else {
            Intent settingsIntent = getScreenOverlayIntent(context);
            try {
                context.startActivityForResult(settingsIntent, IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_OVERLAY);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * The write-settings counterpart of startOverdraw, with the same return rule; its result comes
     * back under REQUEST_CODE_PERMISSIONS_WRITE.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean startWrite(Activity context) {
        if (canWrite(context)) {
            return false;
        } else {
            Intent settingsIntent = getWriteSettingsIntent(context);
            try {
                context.startActivityForResult(settingsIntent, IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_WRITE);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false without launching anything when hasAllPermission and hasLockerPermission
     * already hold, and also when the launch fails.
     */
    public static boolean startAppSetting(Activity context) {
        if (hasAllPermission(context) && hasLockerPermission(context)) {
            return false;
        } else {
            Intent settingsIntent = getAppSettings(context);
            try {
                // The activity hears back from the settings screen under
                // REQUEST_CODE_PERMISSIONS_APPSETTING.
                context.startActivityForResult(settingsIntent, IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_APPSETTING);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * True below API 23 without asking the platform.
     */
    public static boolean hasPermission(Context context, String permission) {
        return !shouldAskPermission() || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Marks every requested permission as asked, whatever grantResults holds. Without this call,
     * checkPermission keeps reporting ASK for a permission the system will no longer prompt for,
     * and each request comes back denied at once.
     */
    public static void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        PermisssionUtils.firstTimeAskingPermission(context, permissions);
    }

    /*
     * 필요 권한 리스트
     */
    private static String[] getAllPermission() {
        // Returns a fresh array on each call. On API 33+ POST_NOTIFICATIONS replaces
        // WRITE_EXTERNAL_STORAGE, and the order here is the order in which checks and requests
        // visit the permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
                    , Manifest.permission.POST_NOTIFICATIONS
                    , Manifest.permission.READ_CONTACTS};
        } else {
            return new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
                    , Manifest.permission.READ_CONTACTS
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }

}
