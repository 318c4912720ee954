/*
 * Hosts a PatternLockLayout to check or set the recovery pattern kept in AppSettings. The first
 * stage depends on the stored string: Unlock when a pattern is stored, NewPattern when it is
 * empty. The listener handles a successful Unlock in one of two ways: with verify_n_create it
 * switches to NewPattern once, otherwise it returns RESULT_OK. A successful ConfirmPattern stores
 * the pattern in its digit form and returns RESULT_OK.
 */
package com.welrovan.smart.android.lock;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.lock.pattern.LockPatternView;
import com.welrovan.smart.android.screenlock.widget.PatternLockLayout;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;

import java.util.List;

/**
 * Checks or sets the pattern. Without extras a stored pattern is verified, or one is created when
 * none is stored; "verify_n_create" verifies the stored pattern and then takes a new one. Success
 * ends with RESULT_OK, back with RESULT_CANCELED.
 */
public class PatternActivity extends LocalizationActivity {

    private PatternLockLayout mPatternLockLayout;
    private boolean createAfterVerify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        // Set first, so that back, or any exit before a success, reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        createAfterVerify = getIntent().getBooleanExtra("verify_n_create", false);

        mPatternLockLayout = new PatternLockLayout(this);
        ((FrameLayout) findViewById(R.id.lock_container)).addView(mPatternLockLayout, new FrameLayout.LayoutParams(-1, -1));
        mPatternLockLayout.setIOnPatternListener(new PatternLockLayout.IOnPatternListener() {
            @Override
            public void onPatternWrong(PatternLockLayout.Stage stage) {
            }

            @Override
            public void onPatternSuccess(PatternLockLayout.Stage stage, List<LockPatternView.Cell> pattern) {
                if (stage == PatternLockLayout.Stage.Unlock) {
                    if (createAfterVerify) {
                        // Cleared before the switch, so a later Unlock success finishes instead of
                        // starting over.
                        createAfterVerify = false;
                        mPatternLockLayout.initView(PatternLockLayout.Stage.NewPattern);
                        return;
                    }
                    setResult(RESULT_OK);
                    finish();
                } else if (stage == PatternLockLayout.Stage.ConfirmPattern) {
                    // The pattern is stored only here, after the confirm stage, as
                    // patternToString's digit string.
                    AppSettings.get().setRecoveryPattern(LockPatternView.patternToString(pattern));
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        mPatternLockLayout.initView(AppSettings.get().getRecoveryPattern().isEmpty()
                ? PatternLockLayout.Stage.NewPattern : PatternLockLayout.Stage.Unlock);
    }
}
