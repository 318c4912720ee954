package com.welrovan.smart.android.search.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Hides the keyboard as soon as the user drags the result list, and shows the bottom glow while
 * the list is pulled up past its end.
 */
public class KeyboardScrollHider implements View.OnTouchListener {
    private final KeyboardHandler handler;
    private final BlockableListView list;
    private final BottomPullEffectView pullEffect;
    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean keyboardHidden;
    private int listHeight;

    public interface KeyboardHandler {
        void showKeyboard();

        void hideKeyboard();
    }

    public KeyboardScrollHider(KeyboardHandler handler, BlockableListView list, BottomPullEffectView pullEffect) {
        this.handler = handler;
        this.list = list;
        this.pullEffect = pullEffect;
        this.touchSlop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
    }

    public void start() {
        list.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                keyboardHidden = false;
                listHeight = list.getHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!keyboardHidden && Math.abs(y - downY) > touchSlop) {
                    keyboardHidden = true;
                    handler.hideKeyboard();
                }
                if (list.getHeight() != listHeight) {
                    // The list grew because the keyboard went away: the rest of this drag would
                    // jump, so it is blocked.
                    list.blockTouches();
                }
                if (pullEffect != null && y < lastY && !list.canScrollVertically(1)) {
                    pullEffect.setPull(lastY - y);
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                list.unblockTouches();
                if (pullEffect != null) {
                    pullEffect.releasePull();
                }
                break;
        }
        return false;
    }
}
