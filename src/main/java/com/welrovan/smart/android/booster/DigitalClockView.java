package com.welrovan.smart.android.booster;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welrovan.smart.android.settings.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The lock-screen clock: hours and minutes, in 12 or 24 hours as the clock setting says.
 */
public class DigitalClockView extends TextView {

    private String mShown;

    public DigitalClockView(Context context) {
        super(context);
    }

    public DigitalClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DigitalClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the current time; without force the text is only set when the minute has changed.
     */
    public void setCurrentTime(boolean force) {
        String pattern = AppSettings.get().is24Time(getContext()) ? "HH:mm" : "h:mm";
        String time = new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
        if (force || !time.equals(mShown)) {
            mShown = time;
            setText(time);
        }
    }
}
