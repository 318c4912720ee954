/*
 * Animates every type without precipitation. Random positions, sizes and speeds are drawn once per
 * instance, and each frame derives motion from the elapsed seconds alone. drawWeather picks a
 * routine by type: a pulsing sun, twinkling stars, clouds drifting right, swaying bands, or wind
 * streaks. The routines use different prefixes of the same arrays.
 */
package com.welrovan.smart.android.weather.widget.dynamicweather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Weather without falling drops: the sun or stars of a clear sky, drifting clouds, bands of fog,
 * haze or sand, streaks of wind.
 */
class SkyDrawer extends BaseDrawer {

    /**
     * Stars use all 40 entries, wind 15, overcast 10, bands 6 and cloudy 5.
     */
    private static final int COUNT = 40;
    private final float[] x = new float[COUNT];
    private final float[] y = new float[COUNT];
    private final float[] size = new float[COUNT];
    private final float[] speed = new float[COUNT];

    SkyDrawer(Context context, Type type) {
        super(context, type);
        for (int i = 0; i < COUNT; i++) {
            x[i] = RANDOM.nextFloat();
            y[i] = RANDOM.nextFloat();
            // Both size and speed are factors from 0.5 to 1.5.
            size[i] = 0.5f + RANDOM.nextFloat();
            speed[i] = 0.5f + RANDOM.nextFloat();
        }
    }

    @Override
    protected void drawWeather(Canvas canvas, float seconds) {
        switch (type) {
            case CLEAR_D:
                drawSun(canvas, seconds);
                break;
            case CLEAR_N:
                drawStars(canvas, seconds);
                break;
            case CLOUDY_D:
            case CLOUDY_N:
                // Clouds are dimmer at night: alpha 60 against 110 by day.
                drawClouds(canvas, seconds, 5, isNight ? 60 : 110);
                break;
            case OVERCAST_D:
            case OVERCAST_N:
                drawClouds(canvas, seconds, 10, isNight ? 80 : 130);
                break;
            case FOG_D:
            case FOG_N:
            case HAZE_D:
            case HAZE_N:
                drawBands(canvas, seconds, Color.WHITE);
                break;
            case SAND_D:
            case SAND_N:
                drawBands(canvas, seconds, Color.rgb(0xE0, 0xC0, 0x90));
                break;
            case WIND_D:
            case WIND_N:
                drawWind(canvas, seconds);
                break;
            // The UNKNOWN types get only the sky gradient.
            default:
                break;
        }
    }

    private void drawSun(Canvas canvas, float seconds) {
        float cx = width * 0.8f;
        float cy = height * 0.15f;
        // Scales the halos by ±5%, with a period of about 4.2 s (2π / 1.5).
        float pulse = (float) (1 + 0.05 * Math.sin(seconds * 1.5));
        // The largest halo is drawn first. Each has alpha 40, so the overlaps brighten towards the
        // centre: radii 120, 80 and 40 dp times the pulse, under the 36 dp sun.
        for (int i = 3; i >= 1; i--) {
            paint.setColor(Color.argb(40, 255, 235, 150));
            canvas.drawCircle(cx, cy, 40 * density * i * pulse, paint);
        }
        paint.setColor(Color.rgb(0xFF, 0xE0, 0x82));
        canvas.drawCircle(cx, cy, 36 * density, paint);
    }

    private void drawStars(Canvas canvas, float seconds) {
        for (int i = 0; i < COUNT; i++) {
            // Alpha stays between 30 and 250, inside the 0–255 range, and each star has its own
            // phase and rate.
            int alpha = (int) (140 + 110 * Math.sin(seconds * speed[i] * 2 + i));
            paint.setColor(Color.argb(alpha, 255, 255, 255));
            // Stars are kept to the top 70% of the height.
            canvas.drawCircle(x[i] * width, y[i] * height * 0.7f, 1.5f * density * size[i], paint);
        }
    }

    private void drawClouds(Canvas canvas, float seconds, int count, int alpha) {
        for (int i = 0; i < count; i++) {
            float radius = 50 * density * size[i];
            // The span includes two radii on each side, so a cloud and its side puffs are fully
            // off-screen before the modulo wraps it back.
            float span = width + 4 * radius;
            // The cloud moves right at 8 dp/s × speed, and cx runs from −2r to width + 2r.
            float cx = ((x[i] * span + seconds * 8 * density * speed[i]) % span) - 2 * radius;
            // Clouds stay in the top half.
            float cy = y[i] * height * 0.5f;
            paint.setColor(Color.argb(alpha, 255, 255, 255));
            canvas.drawCircle(cx, cy, radius, paint);
            canvas.drawCircle(cx + radius, cy + radius * 0.2f, radius * 0.8f, paint);
            canvas.drawCircle(cx - radius, cy + radius * 0.25f, radius * 0.7f, paint);
        }
    }

    private void drawBands(Canvas canvas, float seconds, int color) {
        for (int i = 0; i < 6; i++) {
            float bandHeight = 60 * density * size[i];
            float top = y[i] * height;
            // The shift is ±20% of the width. The oval is 160% wide, so its left edge stays
            // between −0.5w and −0.1w and its right edge beyond the view.
            float shift = (float) Math.sin(seconds * 0.2 * speed[i] + i) * width * 0.2f;
            // Keeps the colour's RGB and replaces its alpha with 50.
            paint.setColor(Color.argb(50, Color.red(color), Color.green(color), Color.blue(color)));
            canvas.drawOval(-width * 0.3f + shift, top, width * 1.3f + shift, top + bandHeight, paint);
        }
    }

    private void drawWind(Canvas canvas, float seconds) {
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.argb(90, 255, 255, 255));
        for (int i = 0; i < 15; i++) {
            float length = 80 * density * size[i];
            float span = width + length;
            // Streaks move right at 250 dp/s × speed and wrap from −length to width.
            float startX = ((x[i] * span + seconds * 250 * density * speed[i]) % span) - length;
            float lineY = y[i] * height;
            canvas.drawLine(startX, lineY, startX + length, lineY, paint);
        }
    }
}
