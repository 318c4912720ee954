/*
 * Animates COUNT particles as rain streaks or snow flakes. Each particle gets a random start, a
 * speed and a snow flag once, in the constructor. Each frame, drawWeather derives its position
 * from elapsed seconds, wrapping it vertically with % 1, so no state changes between frames.
 */
package com.welrovan.smart.android.weather.widget.dynamicweather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Falling rain drops, snow flakes, or both.
 */
class PrecipitationDrawer extends BaseDrawer {

    /**
     * Parallel arrays indexed by particle; x and y are fractions of the size, from 0 to 1.
     */
    private static final int COUNT = 80;
    private final float[] x = new float[COUNT];
    private final float[] y = new float[COUNT];
    private final float[] speed = new float[COUNT];
    private final boolean[] snow = new boolean[COUNT];

    PrecipitationDrawer(Context context, Type type) {
        super(context, type);
        boolean allSnow = type == Type.SNOW_D || type == Type.SNOW_N;
        boolean mixed = type == Type.RAIN_SNOW_D || type == Type.RAIN_SNOW_N;
        for (int i = 0; i < COUNT; i++) {
            x[i] = RANDOM.nextFloat();
            y[i] = RANDOM.nextFloat();
            // Speed factor from 0.6 to 1.4.
            speed[i] = 0.6f + RANDOM.nextFloat() * 0.8f;
            // In mixed types the even indices are flakes, so 40 of the 80 particles are snow.
            snow[i] = allSnow || (mixed && i % 2 == 0);
        }
    }

    @Override
    protected void drawWeather(Canvas canvas, float seconds) {
        paint.setStrokeWidth(1.5f * density);
        for (int i = 0; i < COUNT; i++) {
            if (snow[i]) {
                // Flakes fall slowly and sway.
                float fall = (y[i] + seconds * 0.08f * speed[i]) % 1f;
                float sway = (float) Math.sin(seconds * speed[i] + i) * 12 * density;
                paint.setColor(Color.argb(200, 255, 255, 255));
                canvas.drawCircle(x[i] * width + sway, fall * height, 3 * density * speed[i], paint);
            } else {
                // At speed 1 a drop crosses in about 1.1 s (1 / 0.9).
                float fall = (y[i] + seconds * 0.9f * speed[i]) % 1f;
                float length = 18 * density * speed[i];
                float dropX = x[i] * width;
                // Maps fall 0..1 to −length..height, so a streak enters entirely above the view
                // and leaves entirely below it.
                float dropY = fall * (height + length) - length;
                paint.setColor(Color.argb(120, 220, 230, 255));
                canvas.drawLine(dropX, dropY, dropX - length * 0.15f, dropY + length, paint);
            }
        }
    }
}
