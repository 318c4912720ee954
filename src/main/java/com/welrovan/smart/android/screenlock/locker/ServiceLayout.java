/*
 * Provides the root layout of the lock window and intercepts hardware keys. Volume up and down
 * never reach the system while this layout has focus. Two presses within a second close the lock
 * through the ScreenLock given to setListener, unless a secure lock is set.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.LockSetting;

public class ServiceLayout extends FrameLayout {

    private int count;
    private long hitTime;
    private ScreenLock neonLock;

    public ServiceLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        count = 0;
        hitTime = 0;
    }

    public ServiceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        count = 0;
        hitTime = 0;
    }

    public ServiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        count = 0;
        hitTime = 0;
    }

    public ServiceLayout(Context context) {
        super(context);
        count = 0;
        hitTime = 0;
    }

    public static ServiceLayout getView(Context context) {
        // Inflated with no parent, so layout parameters on the XML root are not applied.
        return (ServiceLayout) LayoutInflater.from(context).inflate(R.layout.service_lock, null);
    }

    /**
     * Volume keys are always consumed, down and up. Only the down action counts toward a double
     * press.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    this.hit();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    this.hit();
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    // Two volume key presses within a second close the lock screen when no passcode lock is set
    private boolean hit() {
        // The window is measured from the last press, since every hit refreshes hitTime. With
        // presses at 0 ms and 600 ms, count reaches 2 and the lock stops; a third press 300 ms
        // later stops it again. A gap of 1200 ms resets count to 1. The first press always resets,
        // because hitTime starts at 0.
        if (System.currentTimeMillis() - hitTime < 1000) {
            ++count;
            hitTime = System.currentTimeMillis();
            if (count > 1) {

                if (neonLock != null && !LockSetting.get().isSecLockEnabled()) {
                    neonLock.onStop(true);
                }
            }

            return true;
        }
        count = 1;
        hitTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Until this is called, double presses are counted but nothing closes.
     */
    public void setListener(ScreenLock neonLock) {
        this.neonLock = neonLock;
    }
}
