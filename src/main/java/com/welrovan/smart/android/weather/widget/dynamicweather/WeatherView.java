/*
 * Draws an animated weather scene by handing each frame to a drawer chosen by type, with the
 * seconds passed since that drawer was made. The host drives it: onResume keeps frames coming,
 * onPause stops them, onDestroy drops the drawer.
 */
package com.welrovan.smart.android.weather.widget.dynamicweather;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The animated weather background. It moves between onResume and onPause of its activity.
 */
public class WeatherView extends View {

    private BaseDrawer mDrawer;
    private BaseDrawer.Type mType;
    private boolean mRunning = false;
    private long mStartTime = SystemClock.uptimeMillis();

    public WeatherView(Context context) {
        super(context);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerType(BaseDrawer.Type type) {
        // Choosing the current type again keeps the running drawer and its clock; a null drawer,
        // before the first call or after onDestroy, is always rebuilt.
        if (type == mType && mDrawer != null) {
            return;
        }
        mType = type;
        mDrawer = BaseDrawer.makeDrawerByType(getContext(), type);
        mStartTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void onResume() {
        mRunning = true;
        invalidate();
    }

    public void onPause() {
        mRunning = false;
    }

    public void onDestroy() {
        mRunning = false;
        mDrawer = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawer == null) {
            return;
        }
        mDrawer.draw(canvas, getWidth(), getHeight(), (SystemClock.uptimeMillis() - mStartTime) / 1000f);
        if (mRunning) {
            // Each frame asks for the next only while running, so onPause ends the loop after the
            // current frame.
            postInvalidateOnAnimation();
        }
    }
}
