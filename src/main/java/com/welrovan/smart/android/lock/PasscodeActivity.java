/*
 * Hosts a PasscodeLockLayout and reacts to its callbacks to verify, create, or verify-then-create
 * the recovery passcode. onCreate reads the extras, installs the listener, and then starts either
 * MODE_VERIFY or the create flow. A passcode is stored only when the layout reports success in
 * MODE_CONFIRM, and it is saved together with the length used. A success in any other mode saves
 * nothing.
 */
package com.welrovan.smart.android.lock;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.screenlock.widget.PasscodeLockLayout;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;

/**
 * Checks or sets the passcode. Without extras a stored passcode is verified, or one is created
 * when none is stored. "verify_n_create" verifies the stored passcode and then takes a new one.
 * "length" creates a passcode of that many digits and returns the length under the same extra.
 * Success ends with RESULT_OK, cancel with RESULT_CANCELED.
 */
public class PasscodeActivity extends LocalizationActivity {

    private PasscodeLockLayout mPasscodeLockLayout;
    private boolean createAfterVerify = false;
    private int length;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);

        final Intent intent = getIntent();
        // Without a "length" extra the digit count comes from the stored recovery setting.
        length = intent.getIntExtra("length", AppSettings.get().getRecoveryPasscodeDigit());
        createAfterVerify = intent.getBooleanExtra("verify_n_create", false);

        mPasscodeLockLayout = new PasscodeLockLayout(this);
        ((FrameLayout) findViewById(R.id.lock_container)).addView(mPasscodeLockLayout, new FrameLayout.LayoutParams(-1, -1));
        // Applies the random-keyboard option before any mode is started.
        mPasscodeLockLayout.reloadLock(LockSetting.get().isRandomKeyboardEnabled());
        mPasscodeLockLayout.setListener(new PasscodeLockLayout.IPasscodeListener() {
            @Override
            public void onPasscodeWrong(PasscodeLockLayout.MODE mode) {
            }

            @Override
            public void onPasscodeSuccess(PasscodeLockLayout.MODE mode) {
                if (mode == PasscodeLockLayout.MODE.MODE_VERIFY) {
                    if (createAfterVerify) {
                        // Clearing the flag makes the switch to create happen once.
                        createAfterVerify = false;
                        startCreate();
                        return;
                    }
                    setResult(RESULT_OK);
                    finish();
                } else if (mode == PasscodeLockLayout.MODE.MODE_CONFIRM) {
                    // Saving waits for MODE_CONFIRM, so a mismatched or abandoned confirmation
                    // stores nothing.
                    AppSettings.get().setRecoveryPasscode(mPasscodeLockLayout.getPasscode(), length);
                    setResult(RESULT_OK, new Intent().putExtra("length", length));
                    finish();
                }
            }

            @Override
            public void onPasscodeCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onPasscodeDot(PasscodeLockLayout.MODE mode) {
            }
        });

        // A "length" extra forces creation even when a passcode exists; an empty stored passcode
        // counts as none.
        if (!intent.hasExtra("length") && !AppSettings.get().getRecoveryPasscode().isEmpty()) {
            mPasscodeLockLayout.init(PasscodeLockLayout.MODE.MODE_VERIFY);
        } else {
            startCreate();
        }
    }

    private void startCreate() {
        // The length must be set before init so the create step expects that many digits.
        mPasscodeLockLayout.setLength(length);
        mPasscodeLockLayout.init(PasscodeLockLayout.MODE.MODE_CREATE);
    }
}
