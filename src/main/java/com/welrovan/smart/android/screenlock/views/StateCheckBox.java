package com.welrovan.smart.android.screenlock.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box of the lock-screen control panel whose top icon takes colorSelect when checked and
 * colorDeselect otherwise. The colors are shared by every box and set from the lock pack.
 */
public class StateCheckBox extends CheckBox {

    public static int colorSelect = 0xFFFFFFFF;
    public static int colorDeselect = 0xFFFFFFFF;

    public StateCheckBox(Context context) {
        super(context);
    }

    public StateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        // Tinted before super, so a checked listener that sets its own icon keeps its own tint.
        updateColor(checked);
        super.setChecked(checked);
    }

    private void updateColor(boolean checked) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables[1] != null) {
            drawables[1].setColorFilter(checked ? colorSelect : colorDeselect, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
