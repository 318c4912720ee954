/*
 * Wraps a LockPatternView and routes each finished pattern through onPattern, which acts by mStage
 * and reports to an IOnPatternListener. Patterns are compared as strings from
 * LockPatternView.patternToString: against the stored recovery pattern when unlocking, or against
 * mFirstPattern when confirming. A wrong entry marks the pattern wrong and clears it after a
 * second through mClearPattern; starting a new drawing or changing stage cancels that pending
 * clear. An attached ViewPager is told not to intercept touches while a pattern is being drawn.
 */
package com.welrovan.smart.android.screenlock.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.diy.LockPack;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.lock.pattern.LockPatternView;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;

import java.util.List;

/**
 * The pattern page: a prompt over a LockPatternView. In Stage.Unlock a drawn pattern is checked
 * against the stored one; Stage.Wait shows the lockout; NewPattern and ConfirmPattern take a new
 * pattern twice, and onPatternSuccess(ConfirmPattern, ...) hands it over to be stored.
 */
public class PatternLockLayout extends FrameLayout {

    public enum Stage {
        Unlock, Wait, NewPattern, ConfirmPattern
    }

    public interface IOnPatternListener {
        void onPatternWrong(Stage stage);

        void onPatternSuccess(Stage stage, List<LockPatternView.Cell> pattern);
    }

    /**
     * Only new patterns must reach this size; unlocking and confirming accept any length.
     */
    private static final int MIN_CELLS = 4;

    private final TextView mMessage;
    private final LockPatternView mPatternView;
    private IOnPatternListener mListener;
    private ViewPager mViewPager;
    private Stage mStage = Stage.Unlock;
    /**
     * String form of the first new pattern; updateStage keeps it, while initView and a confirm
     * mismatch drop it.
     */
    private String mFirstPattern;

    /**
     * Posted by showWrong; removed on a new drawing and on a stage change, so a stale clear cannot
     * wipe a pattern being drawn.
     */
    private final Runnable mClearPattern = new Runnable() {
        @Override
        public void run() {
            mPatternView.clearPattern();
        }
    };

    public PatternLockLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_pattern_lock, this, true);
        mMessage = findViewById(R.id.pattern_message);
        mPatternView = findViewById(R.id.pattern_view);
        mPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                removeCallbacks(mClearPattern);
                // Drawing starts on a dot: the lock pager must not turn the page meanwhile.
                if (mViewPager != null) {
                    mViewPager.requestDisallowInterceptTouchEvent(true);
                }
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                onPattern(pattern);
            }
        });
    }

    public void setIOnPatternListener(IOnPatternListener listener) {
        mListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    /**
     * Unlike updateStage, this forgets any first pattern already taken.
     */
    public void initView(Stage stage) {
        mFirstPattern = null;
        updateStage(stage);
    }

    /**
     * Colors from the lock pack, with the defaults of the layout where it has none.
     */
    public void loadTheme() {
        LockPack lp = ThemeHelper.get().getLockPack(getContext());
        if (lp == null) {
            return;
        }
        // The message keeps its current color when the pack defines none.
        mMessage.setTextColor(lp.getColor("clock_date", mMessage.getCurrentTextColor()));
        mPatternView.setRegularColor(lp.getColor("lock_control_enable", 0xFFFFFFFF));
    }

    public void setEnable(boolean enable) {
        mPatternView.setInputEnabled(enable);
        if (!enable) {
            // A partly drawn pattern is removed when input is turned off.
            mPatternView.clearPattern();
        }
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void updateStage(Stage stage) {
        mStage = stage;
        removeCallbacks(mClearPattern);
        mPatternView.clearPattern();
        // Hidden patterns apply to unlocking only; a new pattern is always drawn visibly.
        mPatternView.setInStealthMode(stage == Stage.Unlock && LockSetting.get().isPatternHidden());
        switch (stage) {
            case Unlock:
                mMessage.setText(R.string.lock_pattern_draw_unlock);
                break;
            case Wait:
                mMessage.setText(R.string.lock_too_many_attempts);
                break;
            case NewPattern:
                mMessage.setText(R.string.lock_pattern_draw_new);
                break;
            case ConfirmPattern:
                mMessage.setText(R.string.lock_pattern_confirm);
                break;
        }
    }

    private void showWrong(int message) {
        mPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        mMessage.setText(message);
        postDelayed(mClearPattern, 1000);
    }

    private void onPattern(List<LockPatternView.Cell> pattern) {
        String value = LockPatternView.patternToString(pattern);
        switch (mStage) {
            case Unlock:
                // The stored pattern is read at each check.
                if (value.equals(AppSettings.get().getRecoveryPattern())) {
                    if (mListener != null) mListener.onPatternSuccess(mStage, pattern);
                } else {
                    showWrong(R.string.lock_pattern_wrong);
                    if (mListener != null) mListener.onPatternWrong(mStage);
                }
                break;
            case NewPattern:
                if (pattern.size() < MIN_CELLS) {
                    showWrong(R.string.lock_pattern_too_short);
                    if (mListener != null) mListener.onPatternWrong(mStage);
                } else {
                    mFirstPattern = value;
                    // Taking the first pattern only advances the stage; the listener hears nothing
                    // until the confirmation.
                    updateStage(Stage.ConfirmPattern);
                }
                break;
            case ConfirmPattern:
                if (value.equals(mFirstPattern)) {
                    if (mListener != null) mListener.onPatternSuccess(mStage, pattern);
                } else {
                    mFirstPattern = null;
                    // The stage is set directly rather than through updateStage, so the wrong
                    // pattern and the not-match message stay shown until the delayed clear; the
                    // next drawing is taken as a new first pattern.
                    mStage = Stage.NewPattern;
                    showWrong(R.string.lock_pattern_not_match);
                    if (mListener != null) mListener.onPatternWrong(Stage.ConfirmPattern);
                }
                break;
            case Wait:
                // A pattern drawn during the lockout is discarded without telling the listener.
                mPatternView.clearPattern();
                break;
        }
    }
}
