/*
 * A Switch that tints its track and thumb according to its checked state. The colour is applied in
 * every constructor and again on each setChecked call, which the inherited toggle also goes
 * through.
 */
package com.welrovan.smart.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchPlus extends Switch {

    public SwitchPlus(Context context) {
        super(context);
        changeColor(isChecked());
    }

    public SwitchPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeColor(isChecked());
    }

    public SwitchPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        changeColor(isChecked());
    }

    /*
        Status
        True: green
        False: grey
    */
    @Override
    public void setChecked(boolean status) {
        super.setChecked(status);
        changeColor(status);
    }

    /**
     * Checked uses one opaque colour for both parts. Unchecked uses a light grey thumb and a black
     * track. MULTIPLY scales the drawable's own colours, so the black track renders black.
     */
    private void changeColor(boolean status) {
        int thumbColor;
        int trackColor;

        if (status) {
            trackColor = 0xff4CAF50;
            thumbColor = 0xff4CAF50;
        } else {
            thumbColor = Color.argb(255, 236, 236,236);
            trackColor = Color.argb(255, 0,0,0);
        }

        // A null track or thumb drawable only prints the stack trace, so the switch stays usable
        // without tinting.
        try{
            getTrackDrawable().setColorFilter(trackColor, PorterDuff.Mode.MULTIPLY);
            getThumbDrawable().setColorFilter(thumbColor, PorterDuff.Mode.MULTIPLY);
        }catch(NullPointerException ne){
            ne.printStackTrace();
        }
    }
}
