// Stand-in for the Taboola SDK: it loads no ads or content.
package com.taboola.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.taboola.android.listeners.TBLClassicListener;

import java.util.HashMap;

public class TBLClassicUnit extends FrameLayout {
    TBLClassicListener listener;

    public TBLClassicUnit(Context context) {
        super(context);
    }

    public TBLClassicUnit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressBarEnabled(boolean enabled) {
    }

    public void setProgressBarDuration(float seconds) {
    }

    public void setProgressBarColor(int color) {
    }

    public void showProgressBar() {
    }

    public void setAutoResizeHeight(boolean autoResizeHeight) {
    }

    public void setInterceptScroll(boolean interceptScroll) {
    }

    public void setScrollEnabled(boolean scrollEnabled) {
    }

    public void setUnitExtraProperties(HashMap<String, String> properties) {
    }

    public void fetchContent() {
        final TBLClassicListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onAdReceiveFail("No content available: this build has no Taboola SDK"));
        }
    }
}
