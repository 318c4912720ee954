/*
 * Custom view that draws sunrise-to-sunset progress and wind from a OneCallResults set through
 * setData. onDraw lays out a dashed half-circle in the left two thirds, with a baseline and the
 * sunrise and sunset times below its ends. By day, it places a sun dot along the arc by the
 * fraction of daylight passed. In the right part it draws an arrow rotated to the wind direction,
 * with the speed converted to the preferred units. Nothing is drawn until data with a sys section
 * has been set.
 */
package com.welrovan.smart.android.weather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welrovan.smart.android.weather.common.CalendarUtils;
import com.welrovan.smart.android.weather.models.OneCallResults;
import com.welrovan.smart.android.weather.util.Units;
import com.welrovan.smart.android.weather.util.UnitsUtils;

import java.util.Locale;

/**
 * The day's course of the sun, an arc from sunrise to sunset (local times of the place below its
 * ends) with the sun where it stands now, and the wind: an arrow pointing where it blows, with its
 * speed.
 */
public class SunWindView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    /**
     * Null until setData; onDraw then draws nothing.
     */
    private OneCallResults mData;
    private boolean mIsNight;

    public SunWindView(Context context) {
        this(context, null);
    }

    public SunWindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(14 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * invalidate schedules a new onDraw with the new data.
     */
    public void setData(OneCallResults data, boolean isNight) {
        mData = data;
        mIsNight = isNight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getSys() == null) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        // Room reserved below the baseline for the time and speed labels: 14 dp × 1.5 = 21 dp.
        float textHeight = mTextPaint.getTextSize() * 1.5f;

        // The sun's course takes the left two thirds.
        float radius = Math.min(width / 3 - 16 * mDensity, height - textHeight - 16 * mDensity);
        float centerX = width / 3;
        float baseY = height - textHeight;
        RectF arc = new RectF(centerX - radius, baseY - radius, centerX + radius, baseY + radius);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * mDensity);
        mPaint.setColor(Color.argb(160, 255, 255, 255));
        mPaint.setPathEffect(new DashPathEffect(new float[]{6 * mDensity, 6 * mDensity}, 0));
        // Starts at the left (180°) and sweeps 180° clockwise through the top, giving the upper
        // half-circle.
        canvas.drawArc(arc, 180, 180, false, mPaint);
        // Cleared so the baseline and the arrow are drawn solid.
        mPaint.setPathEffect(null);
        canvas.drawLine(centerX - radius - 8 * mDensity, baseY, centerX + radius + 8 * mDensity, baseY, mPaint);

        long sunrise = mData.getSys().getSunrise();
        long sunset = mData.getSys().getSunset();
        canvas.drawText(CalendarUtils.INSTANCE.getTime(sunrise, mData.getTimezone()), centerX - radius, height - mTextPaint.descent(), mTextPaint);
        canvas.drawText(CalendarUtils.INSTANCE.getTime(sunset, mData.getTimezone()), centerX + radius, height - mTextPaint.descent(), mTextPaint);

        if (!mIsNight && sunset > sunrise) {
            long now = System.currentTimeMillis() / 1000;
            // part runs from 0 at sunrise to 1 at sunset, clamped. With sunrise 06:00, sunset
            // 18:00 and now 12:00, part is 0.5 and angle is π/2, so the sun sits at the top of the
            // arc (centerX, baseY − radius).
            double part = Math.min(1, Math.max(0, (now - sunrise) / (double) (sunset - sunrise)));
            // part 0 gives angle π, the left end above the sunrise label; part 1 gives 0, the
            // right end.
            double angle = Math.PI * (1 - part);
            float sunX = (float) (centerX + radius * Math.cos(angle));
            float sunY = (float) (baseY - radius * Math.sin(angle));
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
            canvas.drawCircle(sunX, sunY, 10 * mDensity, mPaint);
        }

        if (mData.getWind() != null) {
            float windX = width * 5 / 6;
            float windY = (baseY) / 2 + textHeight / 2;
            float length = Math.min(width / 8, baseY / 3);
            // save and restore keep the rotation to the arrow, so the speed text below is drawn
            // upright.
            canvas.save();
            // deg tells where the wind comes from; the arrow points where it goes.
            canvas.rotate((float) mData.getWind().getDeg() + 180, windX, windY);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            canvas.drawLine(windX, windY + length, windX, windY - length, mPaint);
            Path head = new Path();
            // The head's tip sits 4 dp beyond the shaft's end, with its base 8 dp back along it.
            head.moveTo(windX, windY - length - 4 * mDensity);
            head.lineTo(windX - 8 * mDensity, windY - length + 8 * mDensity);
            head.lineTo(windX + 8 * mDensity, windY - length + 8 * mDensity);
            head.close();
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(head, mPaint);
            canvas.restore();
            canvas.drawText(getWindSpeed(mData.getWind().getSpeed()), windX, height - mTextPaint.descent(), mTextPaint);
        }
    }

    /**
     * The weather comes in imperial units, so the speed is in miles per hour.
     */
    private String getWindSpeed(double milesPerHour) {
        if (UnitsUtils.INSTANCE.getPreferredUnits(getContext()) == Units.METRIC) {
            return String.format(Locale.getDefault(), "%.1f m/s", milesPerHour * 0.44704);
        }
        return String.format(Locale.getDefault(), "%.1f mph", milesPerHour);
    }
}
