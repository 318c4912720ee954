/*
 * Shows the current lock mode for hidden apps and lets the user pick another from a dialog.
 * Leaving passcode or pattern while one is stored first sends the user to PasscodeActivity or
 * PatternActivity to verify it. Picking a lock with nothing stored creates one there first.
 * onActivityResult completes either path, so LockSetting changes only after the lock activity
 * returns RESULT_OK, or at once when no check is needed.
 */
package com.welrovan.smart.android.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.lock.PasscodeActivity;
import com.welrovan.smart.android.lock.PatternActivity;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;

/**
 * Picks the lock (none, passcode or pattern) that must be passed before the hidden apps show. It
 * is the lock mode SettingsFragment checks; leaving an active lock first asks for it.
 */
public class LockHiddenFragment extends BaseSettingFragment {
    /**
     * The verify request carries the chosen mode: REQUEST_VERIFY_NONE plus the mode.
     */
    private static final int REQUEST_VERIFY_NONE = 16;
    /**
     * Request codes for creating a new passcode or pattern; they lie above the verify range of 16
     * to 18.
     */
    private static final int REQUEST_CREATE_PASSCODE = 20;
    private static final int REQUEST_CREATE_PATTERN = 21;

    private TextView mLockType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lock_hidden, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLockType = (TextView) view.findViewById(R.id.tv_hidden_lock_type);
        showMode();
        view.findViewById(R.id.lin_hidden_lock_type).setOnClickListener(v -> new AlertDialog.Builder(getActivity())
                .setTitle(R.string.setting_title_hidden_lock)
                .setSingleChoiceItems(R.array.hidden_lock_type, LockSetting.get().getLockMode(), (dialog, which) -> {
                    dialog.dismiss();
                    int mode = LockSetting.get().getLockMode();
                    if (mode == which) return;
                    // Example: in mode 1 with a passcode stored, picking pattern starts
                    // PasscodeActivity with request 16 + 2 = 18. On success onActivityResult
                    // receives 18 and applies mode 2.
                    if (mode == 1 && !AppSettings.get().getRecoveryPasscode().isEmpty()) {
                        startActivityForResult(new Intent(getActivity(), PasscodeActivity.class), REQUEST_VERIFY_NONE + which);
                    } else if (mode == 2 && !AppSettings.get().getRecoveryPattern().isEmpty()) {
                        startActivityForResult(new Intent(getActivity(), PatternActivity.class), REQUEST_VERIFY_NONE + which);
                    } else {
                        applyMode(which);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show());
    }

    /**
     * A passcode or pattern that is not stored yet is created first; the mode is set once that
     * succeeds.
     */
    private void applyMode(int mode) {
        if (mode == 1 && AppSettings.get().getRecoveryPasscode().isEmpty()) {
            startActivityForResult(new Intent(getActivity(), PasscodeActivity.class), REQUEST_CREATE_PASSCODE);
            return;
        }
        if (mode == 2 && AppSettings.get().getRecoveryPattern().isEmpty()) {
            startActivityForResult(new Intent(getActivity(), PatternActivity.class), REQUEST_CREATE_PATTERN);
            return;
        }
        LockSetting.get().setLockMode(mode);
        showMode();
    }

    private void showMode() {
        // mLockType is null until onViewCreated runs, and until then nothing is shown.
        if (mLockType == null) return;
        // The mode is used directly as an index into the hidden_lock_type names.
        mLockType.setText(getResources().getStringArray(R.array.hidden_lock_type)[LockSetting.get().getLockMode()]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled verify or create leaves the mode as it was.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode >= REQUEST_VERIFY_NONE && requestCode <= REQUEST_VERIFY_NONE + 2) {
            // Applying the mode after verification can still lead to a create request when the new
            // mode has nothing stored.
            applyMode(requestCode - REQUEST_VERIFY_NONE);
        } else if (requestCode == REQUEST_CREATE_PASSCODE) {
            if (data != null && data.hasExtra("length")) {
                // The stored digit count changes only when the result carries "length"; 4 is used
                // if that extra is not an int.
                AppSettings.get().setRecoveryPasscodeDigit(data.getIntExtra("length", 4));
            }
            LockSetting.get().setLockMode(1);
            showMode();
        } else if (requestCode == REQUEST_CREATE_PATTERN) {
            LockSetting.get().setLockMode(2);
            showMode();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) getActivity().setTitle(R.string.setting_title_hidden_lock);
    }
}
