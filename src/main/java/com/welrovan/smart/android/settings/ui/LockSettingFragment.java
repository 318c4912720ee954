/*
 * Settings screen for the lock screen. It shows the stored LockSetting and AppSettings values in
 * check boxes and text rows, and writes the user's changes back. Switching the lock off, or
 * changing the style while a passcode or pattern is active, first opens PasscodeActivity or
 * PatternActivity for verification; onActivityResult applies the change only when that returns
 * RESULT_OK, and it tells the flows apart by the request codes declared at the top. A missing
 * recovery passcode or pattern is created along the way, and the avatar goes through a picker and
 * then a crop activity. Turning the lock on runs a chain of permission prompts whose callbacks
 * tick the box again, and code-driven box changes go through setCheck so they never re-enter
 * onCheckedChanged.
 */
package com.welrovan.smart.android.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.blur.ProfileCropActivity;
import com.welrovan.smart.android.lock.PasscodeActivity;
import com.welrovan.smart.android.lock.PatternActivity;
import com.welrovan.smart.android.screenlock.ScreenRecieverService;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;
import com.welrovan.smart.android.utils.PermisssionUtils;

import java.io.File;

public class LockSettingFragment extends BaseSettingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PermisssionUtils.IOnPermissionActivity {

    /**
     * Key of the secure setting that isEnabled reads: a colon-separated list of flattened
     * component names.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     * REQUEST_VERIFY_NONE, _PASS and _PATT must stay consecutive, because onLockType builds the
     * code as REQUEST_VERIFY_NONE plus the chosen list index.
     */
    private static final int REQUEST_CHANGE_PASSCODE = 2;
    private static final int REQUEST_CREATE_PASSCODE = 3;
    private static final int REQUEST_CHANGE_PATTERN = 4;
    private static final int REQUEST_CREATE_PATTERN = 5;
    private static final int REQUEST_VERIFY_LOCK = 7;
    private static final int REQUEST_OPEN_NOTIFICATIONSETTINGS = 8;
    private static final int REQUEST_VERIFY_NONE = 16;
    private static final int REQUEST_VERIFY_PASS = 17;
    private static final int REQUEST_VERIFY_PATT = 18;
    private static final int REQUEST_PICK_IMAGE = 21;
    private static final int REQUEST_CROP_IMAGE = 22;

    /**
     * Bound in onViewCreated; the result handlers and dialogs update them so the rows match the
     * stored settings without rebuilding the view.
     */
    private TextView tvSecureType, tvPasscodeLength;
    private ImageView imgAvatar;

    private void initUserImeage() {

        // Same fixed file name under internal storage that onProfileClick tests and deletes, so
        // both methods must agree on it.
        File avatarFile = new File(getActivity().getFilesDir(), "_avatar.png");
        if (avatarFile.exists()) {
            // Disk and memory caching are turned off because a new crop overwrites the same file
            // path. A cached copy would show the old picture.
            Glide.with(getActivity()).asBitmap().load(avatarFile).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imgAvatar);
        } else
            imgAvatar.setImageResource(R.drawable.lock_profile_avatar);
    }

    /**
     * With a saved avatar it offers Change or Remove in a popup; without one it goes straight to
     * the picker, since there is nothing to remove.
     */
    public void onProfileClick(View view) {

        final Context context = view.getContext();
        final File avatarFile = new File(context.getFilesDir(), "_avatar.png");
        PopupMenu popup = new PopupMenu(getActivity(), view);


        if (avatarFile.exists()) {
            // Item ids 2 and 3 are the values tested in the click listener below, so they must
            // change together.
            popup.getMenu().add(0, 2, 2, "Change Photo");
            popup.getMenu().add(0, 3, 3, "Remove Photo");
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    int i = item.getItemId();
                    if (i == 2) {
                        pickImage();
                    } else if (i == 3) {
                        // A failed delete is ignored; initUserImeage then shows whatever file
                        // state remains, the stored photo or the default drawable.
                        try {
                            if (avatarFile.exists())
                                avatarFile.delete();
                        } catch (Exception e) {

                        }
                        initUserImeage();
                    }
                    return false;
                }
            });
            popup.show();
        } else {
            pickImage();
        }
    }

    /**
     * Any image provider can answer the chooser. The returned URI comes back under
     * REQUEST_PICK_IMAGE and is handed on to ProfileCropActivity in onActivityResult.
     */
    private void pickImage() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_PICK_IMAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_screenlock, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The title is set whenever visibility changes and again on resume, so it stays correct
        // when paged in or returned to. A pager may call this before the fragment is attached.
        if (getActivity() != null)
            getActivity().setTitle(R.string.setting_title_locker);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.setting_title_locker);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvSecureType = (TextView) view.findViewById(R.id.tvsub_lock_security_type);
        tvPasscodeLength = (TextView) view.findViewById(R.id.tvsub_lock_passcode_length);
        imgAvatar = (ImageView) view.findViewById(R.id.im_avatar);

        // Rows that wrap a check box are handled in onClick by toggling that box; the rest open
        // dialogs or activities.
        view.findViewById(R.id.lin_lock_enable).setOnClickListener(this);
        view.findViewById(R.id.lin_avatar).setOnClickListener(this);
        view.findViewById(R.id.lin_lock_vibration).setOnClickListener(this);
        view.findViewById(R.id.lin_lock_security_type).setOnClickListener(this);
        // Hidden below API 18, which matches isEnabled always reporting false there.
        view.findViewById(R.id.lin_lock_notification).setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.lin_lock_notification).setOnClickListener(this);
        view.findViewById(R.id.lin_lock_passcode_random).setOnClickListener(this);
        view.findViewById(R.id.lin_lock_passcode_length).setOnClickListener(this);
        view.findViewById(R.id.lin_lock_passcode_change).setOnClickListener(this);
        view.findViewById(R.id.lin_lock_pattern_change).setOnClickListener(this);
        view.findViewById(R.id.lin_lock_pattern_hide).setOnClickListener(this);

        // setCheck is used so that loading the saved states does not fire onCheckedChanged and
        // start permission or verification flows.
        setCheck(R.id.cb__lock_enable, LockSetting.get().isLockScreenEnable());
        setCheck(R.id.cb__lock_vibration, LockSetting.get().isVibrationEnabled());
        setCheck(R.id.cb__lock_passcode_random, LockSetting.get().isRandomKeyboardEnabled());
        setCheck(R.id.cb__lock_pattern_hide, LockSetting.get().isPatternHidden());
        setCheck(R.id.cb__lock_notification, LockSetting.get().isNotificationEnabled());

        // Lock mode 0, 1 or 2 shows no extra section, the passcode section or the pattern section,
        // and also indexes the lock_type label array. For example, mode 2 shows only the pattern
        // rows plus the avatar row.
        int mode = LockSetting.get().getLockMode();
        view.findViewById(R.id.lin_lock_passcode).setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.lin_lock_pattern).setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.lin_set_avatar).setVisibility(mode == 0 ? View.GONE:View.VISIBLE);
        tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[mode]);
        tvPasscodeLength.setText(AppSettings.get().getRecoveryPasscodeDigit() + " " + getString(R.string.lock_title_digit));
        initUserImeage();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picking only starts the crop step. A null intent ends here, and a picked image reaches
        // no later branch because its request code matches none of them.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (null == data) return;
            startActivityForResult(new Intent(getActivity(), ProfileCropActivity.class).setData(data.getData()), REQUEST_CROP_IMAGE);
        } else if (requestCode == REQUEST_CROP_IMAGE && resultCode == Activity.RESULT_OK) {
            initUserImeage();
            return;
        }
        // The three verify codes come from onLockType after the current lock was checked. Each
        // applies the newly chosen mode only on RESULT_OK; a cancelled verification leaves the
        // mode as it was.
        if (REQUEST_VERIFY_NONE == requestCode && Activity.RESULT_OK == resultCode) {
            LockSetting.get().setLockMode(0);
            getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.GONE);
            getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.GONE);
            getView().findViewById(R.id.lin_set_avatar).setVisibility(View.GONE);
            tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[0]);
            return;
        }
        if (REQUEST_VERIFY_PASS == requestCode && Activity.RESULT_OK == resultCode) {
            // The user chose passcode but no recovery passcode is stored, so one is created first;
            // the mode is then set when REQUEST_CREATE_PASSCODE returns.
            if (AppSettings.get().getRecoveryPasscode().isEmpty()) {
                startActivityForResult(new Intent(getActivity(), PasscodeActivity.class), REQUEST_CREATE_PASSCODE);
                return;
            }
            LockSetting.get().setLockMode(1);
            getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.GONE);
            getView().findViewById(R.id.lin_set_avatar).setVisibility(View.VISIBLE);
            tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[1]);
            return;
        }
        if (REQUEST_VERIFY_PATT == requestCode && Activity.RESULT_OK == resultCode) {
            if (AppSettings.get().getRecoveryPattern().isEmpty()) {
                startActivityForResult(new Intent(getActivity(), PatternActivity.class), REQUEST_CREATE_PATTERN);
                return;
            }
            LockSetting.get().setLockMode(2);
            getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.GONE);
            getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.lin_set_avatar).setVisibility(View.VISIBLE);
            tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[2]);
            return;
        }
        // Handled whatever the result. RESULT_OK means the user proved the current lock, so the
        // box stays off and the lock is disabled. Any other result puts the box back on and keeps
        // the lock enabled.
        if (REQUEST_VERIFY_LOCK == requestCode) {

            setCheck(R.id.cb__lock_enable, Activity.RESULT_OK != resultCode);
            handleLock(Activity.RESULT_OK != resultCode);
            return;
        }
        // Checked before the RESULT_OK filter below, so the real listener access is read again
        // however the settings screen was left, and both the flag and the box follow it.
        if (requestCode == REQUEST_OPEN_NOTIFICATIONSETTINGS) {
            boolean enabled = isEnabled(getActivity());
            LockSetting.get().setNotificationEnabled(enabled);
            setCheck(R.id.cb__lock_notification, enabled);
            return;
        }
        // From here only successful results from the create and change activities remain.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CREATE_PASSCODE:
                // A length extra comes back when the passcode was created for a chosen digit count
                // (see onPasswordLength). Without it the stored digit count is left alone.
                if (data != null && data.hasExtra("length")) {
                    int length = data.getIntExtra("length", 4);
                    tvPasscodeLength.setText(length + " Digit");
                    AppSettings.get().setRecoveryPasscodeDigit(length);
                }
            // REQUEST_CREATE_PASSCODE falls through to this case on purpose, so a new passcode
            // also switches the mode to passcode.
            case REQUEST_CHANGE_PASSCODE:
                LockSetting.get().setLockMode(1);
                getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.GONE);
                getView().findViewById(R.id.lin_set_avatar).setVisibility(View.VISIBLE);
                tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[1]);
                return;

            case REQUEST_CREATE_PATTERN:
            case REQUEST_CHANGE_PATTERN:
                getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.GONE);
                getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.lin_set_avatar).setVisibility(View.VISIBLE);
                LockSetting.get().setLockMode(2);
                tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[2]);
                return;

            default:
                return;
        }
    }


    /**
     * Mirrors the tail of onCheckedChanged for the case where the verification result decides the
     * state. The service is started only when enabling, and the broadcast is limited to this app's
     * package.
     */
    private void handleLock(boolean enable) {
        LockSetting.get().setLockScreenEnable(enable);
        if (enable) {
            ScreenRecieverService.startService(getActivity().getApplicationContext());
        }
        getActivity().sendBroadcast(new Intent(enable ? "com.welrovan.smart.android.ScreenRecieverService.ENABLE" : "com.welrovan.smart.android.ScreenRecieverService.DISABLE").setPackage(getActivity().getPackageName()));
    }

    /**
     * Returns true only when some entry in the listener list, once unflattened, belongs to this
     * app's package. An empty or missing setting, a null context, or an API level below 18 gives
     * false; entries that fail to parse are skipped.
     */
    public static boolean isEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || context == null) {
            return false;
        }
        String packageName = context.getPackageName();
        String listeners = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(listeners)) {
            for (String flattened : listeners.split(":")) {
                ComponentName componentName = ComponentName.unflattenFromString(flattened);
                if ((componentName != null) && (TextUtils.equals(packageName, componentName.getPackageName())))
                    return true;
            }
        }
        return false;
    }

    /**
     * Called when the user ticks the notification box without listener access. The stored flag is
     * set only once the outcome is known, after the settings screen returns or the user picks
     * Later.
     */
    private void handlerNotificationAlert() {
        if (isEnabled(getActivity())) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_notification_enable)
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.dialog_message_notification_enable, getString(R.string.application_title)))
                .setPositiveButton(R.string.btn_allow, (dialog, which) -> {
                    try {
                        // The result comes back under REQUEST_OPEN_NOTIFICATIONSETTINGS, where the
                        // access is read again.
                        startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), REQUEST_OPEN_NOTIFICATIONSETTINGS);
                    } catch (Exception e) {
                        // No settings screen: the box and the stored flag follow the actual access.
                        boolean enabled = isEnabled(getActivity());
                        LockSetting.get().setNotificationEnabled(enabled);
                        setCheck(R.id.cb__lock_notification, enabled);
                    }

                })
                .setNegativeButton(R.string.btn_later, (dialog, which) -> {
                    // Later leaves things as they are, so the box is set back to the real access
                    // state, normally unticked.
                    boolean enabled = isEnabled(getActivity());
                    LockSetting.get().setNotificationEnabled(enabled);
                    setCheck(R.id.cb__lock_notification, enabled);
                }).create().show();
    }

    /**
     * Checks the user against the lock in use, passcode for mode 1 and pattern for any other mode.
     * Callers only use it while a lock is set, and the caller's request code says what to do once
     * it succeeds.
     */
    private void openVerify(int defaultRequest) {
        if (null == getActivity()) return;
        if (LockSetting.get().getLockMode() == 1)
            startActivityForResult(new Intent(getActivity(), PasscodeActivity.class), defaultRequest);
        else
            startActivityForResult(new Intent(getActivity(), PatternActivity.class), defaultRequest);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.cb__lock_enable) {
            // Switching the lock off while a passcode or pattern is set first needs verification.
            // The box stays unticked until the REQUEST_VERIFY_LOCK result sets it one way or the
            // other.
            if (!isChecked && LockSetting.get().isLockScreenEnable() && LockSetting.get().getLockMode() > 0) {
                openVerify(REQUEST_VERIFY_LOCK);
                return;
            }
            // Without the needed permissions the box is unticked and the permission chain starts;
            // its callbacks call enableLock, which ticks the box again and brings control back
            // here.
            if (isChecked && !hasPermissions()) {
                buttonView.setChecked(false);
                requestPermisssion();
                return;
            }
            LockSetting.get().setLockScreenEnable(isChecked);
            if (isChecked) {
                ScreenRecieverService.startService(getActivity().getApplicationContext());
            }
            getActivity().sendBroadcast(new Intent(isChecked ? "com.welrovan.smart.android.ScreenRecieverService.ENABLE" : "com.welrovan.smart.android.ScreenRecieverService.DISABLE").setPackage(getActivity().getPackageName()));
        } else if (id == R.id.cb__lock_vibration) {
            LockSetting.get().setVibrationEnabled(isChecked);
        } else if (id == R.id.cb__lock_passcode_random) {
            LockSetting.get().setRandomKeyboardEnabled(isChecked);

        } else if (id == R.id.cb__lock_pattern_hide) {
            LockSetting.get().setPatternHidden(isChecked);
        } else if (id == R.id.cb__lock_notification) {
            // Turning it on without listener access opens the explanation dialog instead of
            // saving. Turning it off, or turning it on when access is already granted, is saved at
            // once.
            if (!isEnabled(getActivity()) && isChecked) {
                handlerNotificationAlert();
            } else {
                LockSetting.get().setNotificationEnabled(isChecked);
            }

        }
    }

    @Override
    public void onClick(View view) {
        // A row laid out as a label plus a CheckBox in second place toggles that box, so
        // onCheckedChanged does the work as if the box itself were tapped.
        if (view instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) view;
            if (linearLayout.getChildCount() == 2) {
                View mView = linearLayout.getChildAt(1);
                if (mView instanceof CheckBox) {
                    ((CheckBox) mView).toggle();
                    return;
                }
            }

        }
        if (view.getId() == R.id.lin_lock_security_type)
            onLockType(view);
        else if (view.getId() == R.id.lin_avatar)
            onProfileClick(view);
        else if (view.getId() == R.id.lin_lock_passcode_change)
            startActivityForResult(new Intent(getActivity(), PasscodeActivity.class).putExtra("verify_n_create", true), REQUEST_CHANGE_PASSCODE);
        else if (view.getId() == R.id.lin_lock_passcode_length)
            onPasswordLength(view);
        else if (view.getId() == R.id.lin_lock_pattern_change)
            startActivityForResult(new Intent(getActivity(), PatternActivity.class).putExtra("verify_n_create", true), REQUEST_CHANGE_PATTERN);


    }

    /**
     * Detaches the listener while setting the state so the change does not trigger
     * onCheckedChanged, then attaches this fragment again. The id must name a CheckBox in the
     * current view.
     */
    public void setCheck(int id, boolean check) {
        CheckBox checkBox = (CheckBox) getView().findViewById(id);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(check);
        checkBox.setOnCheckedChangeListener(this);
    }

    private void onPasswordLength(View view) {
        // Maps the stored digit count to a list index: 4 gives 0, 5 gives 1, 6 gives 2.
        int checkedItem = AppSettings.get().getRecoveryPasscodeDigit() - 4;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.lock_title_passcode_digit);

        builder.setPositiveButton(R.string.btn_cancel, null);
        String digitText = getResources().getString(R.string.lock_title_digit);
        String items[] = new String[]{
                ("4 " + digitText),
                ("5 " + digitText),
                ("6 " + digitText)
        };
        builder.setSingleChoiceItems(items, checkedItem, (dialog, which) -> {
            // Index back to length. For example, choosing 6 Digit gives 6. If no passcode is
            // stored for 6 digits, one is created with length 6, and the REQUEST_CREATE_PASSCODE
            // handler saves that length.
            int length = which + 4;
            if (AppSettings.get().getRecoveryPasscode(length).isEmpty()) {
                startActivityForResult(new Intent(getActivity(), PasscodeActivity.class).putExtra("length", length), REQUEST_CREATE_PASSCODE);
            } else {
                AppSettings.get().setRecoveryPasscodeDigit(length);
                tvPasscodeLength.setText(length + " " + digitText);
            }
            dialog.dismiss();
        });
        builder.create().show();
    }

    private void onLockType(View view) {
        int checkedItem = LockSetting.get().getLockMode();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.lock_title_select_style);
        builder.setPositiveButton(R.string.btn_cancel, null);
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.lock_type), checkedItem, (dialog, which) -> {
            // With any lock already set, every choice, even the current one, is verified first.
            // For example, choosing pattern (index 2) sends REQUEST_VERIFY_NONE + 2, which is
            // REQUEST_VERIFY_PATT.
            if (LockSetting.get().getLockMode() > 0) {
                dialog.dismiss();
                openVerify((REQUEST_VERIFY_NONE + which));
                return;
            }
            // With no lock set, passcode or pattern with nothing stored goes through creation
            // first; the create result then sets the mode.
            if (which == 1) {
                if (AppSettings.get().getRecoveryPasscode().isEmpty()) {
                    startActivityForResult(new Intent(getActivity(), PasscodeActivity.class), REQUEST_CREATE_PASSCODE);
                    dialog.dismiss();
                    return;
                }
            } else if (which == 2) {
                if (AppSettings.get().getRecoveryPattern().isEmpty()) {
                    startActivityForResult(new Intent(getActivity(), PatternActivity.class), REQUEST_CREATE_PATTERN);
                    dialog.dismiss();
                    return;
                }
            }

            LockSetting.get().setLockMode(which);
            // The dialog can outlive the fragment's view; the mode is already saved, so only the
            // view update is skipped.
            if (null == getView()) {
                dialog.dismiss();
                return;
            }
            getView().findViewById(R.id.lin_lock_passcode).setVisibility(which == 1 ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.lin_lock_pattern).setVisibility(which == 2 ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.lin_set_avatar).setVisibility(which == 0 ? View.GONE:View.VISIBLE);
            tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[which]);
            dialog.dismiss();
        });
        builder.create().show();
    }


    @Override
    public void requestPermisssion() {
        PermisssionUtils.showAlertForLockScreen(getActivity());
    }

    @Override
    public boolean hasPermissions() {
        // The lock is treated as allowed only when PermisssionUtils.canDrawLock says so; it is
        // checked both before enabling and at the end of each permission step.
        return PermisssionUtils.canDrawLock(getActivity());
    }

    @Override
    public boolean onRequestPermissionsResultHandle(int requestCode, String permissions[], int[] grantResults) {
        // Asks for the remaining permissions in a fixed order: overlay, then write settings, then
        // the rest. Once none is missing the box is ticked. It always returns false.
        if (requestCode == REQUEST_CODE_PERMISSIONS_LOCK && PermisssionUtils.hasLockerPermission(getActivity())) {
            //ask for alert window permission
            if (!PermisssionUtils.canDraw(getActivity())) {
                PermisssionUtils.showAlertForLockScreenOverlay(getActivity());
            } else if (!PermisssionUtils.canWrite(getActivity())) {
                PermisssionUtils.showAlertForLockScreenWrite(getActivity());
            } else if (!hasPermissions()) {
                PermisssionUtils.showAlertForLockScreenOther(getActivity());
            } else {
                enableLock();

            }
        }
        return false;
    }


    /**
     * Ticking the box with its listener attached runs onCheckedChanged again, which checks
     * hasPermissions before turning the lock on. Any failure, such as having no view, is ignored.
     */
    private void enableLock() {
        try {
            ((CheckBox) getView().findViewById(R.id.cb__lock_enable)).setChecked(true);
        } catch (Exception e) {

        }
    }


    @Override
    public boolean onActivityResultHandle(int requestCode, int resultCode, Intent data) {
        // 990, 991 and 992 are the overlay, write-settings and lock-screen permission requests
        if ((requestCode != REQUEST_CODE_PERMISSIONS_OVERLAY && requestCode != REQUEST_CODE_PERMISSIONS_WRITE && requestCode != REQUEST_CODE_PERMISSIONS_APPSETTING))
            return false;
        // Each return asks only for the permission steps after the one it came back from, so a
        // step the user just turned down is not asked for again right away. Returning true marks
        // these codes as handled here.
        if (PermisssionUtils.hasLockerPermission(getActivity())) {
            //ask for alert window permission
            if (!PermisssionUtils.canDraw(getActivity()) && requestCode < REQUEST_CODE_PERMISSIONS_OVERLAY) {
                PermisssionUtils.showAlertForLockScreenOverlay(getActivity());
            } else if (!PermisssionUtils.canWrite(getActivity()) && requestCode < REQUEST_CODE_PERMISSIONS_WRITE) {
                PermisssionUtils.showAlertForLockScreenWrite(getActivity());
            } else if (!hasPermissions() && requestCode < REQUEST_CODE_PERMISSIONS_APPSETTING) {
                PermisssionUtils.showAlertForLockScreenOther(getActivity());
            } else if (hasPermissions()) {

                enableLock();
            }
        }
        return true;
    }
}
