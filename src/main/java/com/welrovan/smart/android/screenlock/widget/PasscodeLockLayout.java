/*
 * Collects a numeric passcode from a keypad it builds itself and reports the outcome to an
 * IPasscodeListener. Each press goes through onClick, which edits mEntered and redraws the dots;
 * once mEntered reaches mLength digits, onPasscode acts by mode: comparing with the stored
 * recovery passcode, keeping the first entry and moving to MODE_CONFIRM, or comparing with that
 * first entry. reloadLock must run before any key exists, and init or setNewMode sets the mode and
 * prompt. Cancel works in every state; digits and delete are ignored while disabled or in
 * MODE_WAIT.
 */
package com.welrovan.smart.android.screenlock.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The passcode page: a prompt, one dot per digit and a keypad with cancel and delete keys. In
 * MODE_VERIFY a full entry is checked against the stored passcode; MODE_WAIT shows the lockout;
 * MODE_CREATE and MODE_CONFIRM take a new passcode twice, which getPasscode then returns.
 */
public class PasscodeLockLayout extends FrameLayout implements View.OnClickListener {

    public enum MODE {
        MODE_VERIFY, MODE_WAIT, MODE_CREATE, MODE_CONFIRM
    }

    public interface IPasscodeListener {
        void onPasscodeWrong(MODE mode);

        void onPasscodeSuccess(MODE mode);

        void onPasscodeCancel();

        void onPasscodeDot(MODE mode);
    }

    /**
     * Negative so these tags can never collide with the digits 0 to 9 stored in the same key tags.
     */
    private static final int KEY_CANCEL = -1;
    private static final int KEY_DELETE = -2;

    private final TextView mMessage;
    private final LinearLayout mDots;
    private final GridLayout mKeypad;
    private IPasscodeListener mListener;
    private MODE mMode = MODE.MODE_VERIFY;
    private final StringBuilder mEntered = new StringBuilder();
    private String mFirstPasscode;
    /**
     * Read from the stored recovery passcode's digit count; it sets both the number of dots and
     * the entry length that triggers a check.
     */
    private int mLength;
    /**
     * Gates digit and delete keys only; cancel is handled before this is read.
     */
    private boolean mEnable = true;

    public PasscodeLockLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_passcode_lock, this, true);
        mMessage = findViewById(R.id.passcode_message);
        mDots = findViewById(R.id.passcode_dots);
        mKeypad = findViewById(R.id.passcode_keypad);
        mLength = AppSettings.get().getRecoveryPasscodeDigit();
    }

    /**
     * Builds the keypad; with randomKeyboard the ten digits take shuffled places.
     */
    public void reloadLock(boolean randomKeyboard) {
        List<Integer> digits = new ArrayList<>();
        for (int i = 1; i <= 9; i++) digits.add(i);
        digits.add(0);
        if (randomKeyboard) {
            Collections.shuffle(digits);
        }
        // Twelve keys fill a 4x3 grid: the first nine digits take rows 0 to 2, and row 3 holds
        // cancel, the tenth digit and delete. Unshuffled this gives 1 to 9, then cancel, 0,
        // delete.
        List<Integer> keys = new ArrayList<>(digits.subList(0, 9));
        keys.add(KEY_CANCEL);
        keys.add(digits.get(9));
        keys.add(KEY_DELETE);

        mKeypad.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < keys.size(); i++) {
            int key = keys.get(i);
            TextView button = (TextView) inflater.inflate(R.layout.layout_passcode_key, mKeypad, false);
            if (key == KEY_CANCEL) {
                button.setText(R.string.lock_key_cancel);
                button.setBackground(null);
            } else if (key == KEY_DELETE) {
                button.setText(R.string.lock_key_delete);
                button.setBackground(null);
            } else {
                button.setText(String.valueOf(key));
            }
            button.setTag(key);
            button.setOnClickListener(this);
            // Key i goes to row i / 3 and column i % 3 with weight 1; key 10 lands in row 3,
            // column 1. Zero size with FILL lets the weights share the grid evenly.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(i / 3, 1f), GridLayout.spec(i % 3, 1f));
            params.width = 0;
            params.height = 0;
            params.setGravity(Gravity.FILL);
            mKeypad.addView(button, params);
        }
    }

    public void setListener(IPasscodeListener listener) {
        mListener = listener;
    }

    /**
     * Digits of the passcode taken in MODE_CREATE; otherwise the stored length is used.
     */
    public void setLength(int length) {
        mLength = length;
        updateDots();
    }

    public void init(MODE mode) {
        // setNewMode alone keeps mFirstPasscode, which the move from MODE_CREATE to MODE_CONFIRM
        // relies on; only init and a mismatch drop it.
        mFirstPasscode = null;
        setNewMode(mode);
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
        mKeypad.setAlpha(enable ? 1f : 0.4f);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void setNewMode(MODE mode) {
        mMode = mode;
        // Any mode change discards a partial entry.
        mEntered.setLength(0);
        updateDots();
        switch (mode) {
            case MODE_VERIFY:
                mMessage.setText(R.string.lock_passcode_enter);
                break;
            case MODE_WAIT:
                mMessage.setText(R.string.lock_too_many_attempts);
                break;
            case MODE_CREATE:
                mMessage.setText(R.string.lock_passcode_new);
                break;
            case MODE_CONFIRM:
                mMessage.setText(R.string.lock_passcode_confirm);
                break;
        }
    }

    /**
     * The passcode taken in MODE_CREATE and MODE_CONFIRM.
     */
    public String getPasscode() {
        return mFirstPasscode;
    }

    private void updateDots() {
        mDots.removeAllViews();
        // 14 dp converted to pixels; at density 3 a dot is 42 px with 21 px on each side.
        int size = (int) (14 * getResources().getDisplayMetrics().density);
        int margin = size / 2;
        for (int i = 0; i < mLength; i++) {
            View dot = new View(getContext());
            // With mLength 4 and two digits entered, the first two dots are on and the last two
            // off.
            dot.setBackgroundResource(i < mEntered.length() ? R.drawable.lock_passcode_dot_on : R.drawable.lock_passcode_dot_off);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            mDots.addView(dot, params);
        }
    }

    @Override
    public void onClick(View v) {
        // Every key gets an Integer tag in reloadLock.
        int key = (Integer) v.getTag();
        if (key == KEY_CANCEL) {
            // Cancel clears the entry even while disabled or in MODE_WAIT.
            mEntered.setLength(0);
            updateDots();
            if (mListener != null) mListener.onPasscodeCancel();
            return;
        }
        if (!mEnable || mMode == MODE.MODE_WAIT) {
            return;
        }
        if (key == KEY_DELETE) {
            if (mEntered.length() > 0) {
                mEntered.setLength(mEntered.length() - 1);
                updateDots();
            }
            return;
        }
        mEntered.append(key);
        updateDots();
        // Fires for every digit, the last one included, before the entry is checked.
        if (mListener != null) mListener.onPasscodeDot(mMode);
        // With mLength 4 the fourth digit triggers the check.
        if (mEntered.length() >= mLength) {
            onPasscode(mEntered.toString());
        }
    }

    private void onPasscode(String value) {
        switch (mMode) {
            case MODE_VERIFY:
                // The stored passcode is read at each check. On a wrong entry, setNewMode clears
                // the digits and sets the enter prompt, so the wrong message must be set after it.
                if (value.equals(AppSettings.get().getRecoveryPasscode())) {
                    if (mListener != null) mListener.onPasscodeSuccess(mMode);
                } else {
                    setNewMode(MODE.MODE_VERIFY);
                    mMessage.setText(R.string.lock_passcode_wrong);
                    if (mListener != null) mListener.onPasscodeWrong(MODE.MODE_VERIFY);
                }
                break;
            case MODE_CREATE:
                // The first entry is kept across setNewMode, ready for the comparison in
                // MODE_CONFIRM.
                mFirstPasscode = value;
                setNewMode(MODE.MODE_CONFIRM);
                break;
            case MODE_CONFIRM:
                if (value.equals(mFirstPasscode)) {
                    if (mListener != null) mListener.onPasscodeSuccess(mMode);
                } else {
                    // A mismatch restarts creation from the first entry; the listener is told
                    // MODE_CONFIRM even though the mode is now MODE_CREATE.
                    mFirstPasscode = null;
                    setNewMode(MODE.MODE_CREATE);
                    mMessage.setText(R.string.lock_passcode_not_match);
                    if (mListener != null) mListener.onPasscodeWrong(MODE.MODE_CONFIRM);
                }
                break;
            // MODE_WAIT never gets here, as onClick returns before appending.
            default:
                break;
        }
    }
}
