/*
 * Base of the animated weather backgrounds: makeDrawerByType picks a concrete drawer for a Type.
 * Callers then call draw each frame with the view size and the seconds since start. draw paints a
 * vertical sky gradient chosen by type and then delegates to drawWeather. Subclasses place
 * particles as fractions of width and height, which are only valid once draw has stored the size.
 */
package com.welrovan.smart.android.weather.widget.dynamicweather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.Random;

/**
 * Draws one kind of weather over a sky gradient; the _D types are by day, the _N ones by night.
 * Positions are kept as parts of the size, so a drawer fits any size.
 */
public abstract class BaseDrawer {

    /**
     * Each condition comes as a _D and _N pair; the constructor relies on that suffix.
     */
    public enum Type {
        UNKNOWN_D, UNKNOWN_N, CLEAR_D, CLEAR_N, CLOUDY_D, CLOUDY_N, OVERCAST_D, OVERCAST_N,
        RAIN_D, RAIN_N, SNOW_D, SNOW_N, RAIN_SNOW_D, RAIN_SNOW_N, FOG_D, FOG_N, HAZE_D, HAZE_N,
        SAND_D, SAND_N, WIND_D, WIND_N
    }

    /**
     * One generator shared by all drawers; each drawer still gets its own random positions when it
     * is built.
     */
    static final Random RANDOM = new Random();

    protected final Type type;
    protected final boolean isNight;
    protected final float density;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Zero until the first draw. width and height are kept so the gradient is only rebuilt when
     * the size changes.
     */
    protected int width;
    protected int height;
    private final Paint skyPaint = new Paint();

    protected BaseDrawer(Context context, Type type) {
        this.type = type;
        this.isNight = type.name().endsWith("_N");
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Only the rain, snow and mixed types get particle drawers. Every other type, UNKNOWN
     * included, goes to SkyDrawer.
     */
    public static BaseDrawer makeDrawerByType(Context context, Type type) {
        switch (type) {
            case RAIN_D:
            case RAIN_N:
            case SNOW_D:
            case SNOW_N:
            case RAIN_SNOW_D:
            case RAIN_SNOW_N:
                return new PrecipitationDrawer(context, type);
            default:
                return new SkyDrawer(context, type);
        }
    }

    /**
     * seconds is the time since the drawer started, which sets where everything is.
     */
    public void draw(Canvas canvas, int width, int height, float seconds) {
        // The first frame always differs from the stored 0×0, so the gradient is built then.
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            int[] colors = getSkyColors();
            // Runs from the top colour at y 0 to the bottom colour at the view's height; CLAMP
            // keeps the end colours beyond that.
            skyPaint.setShader(new LinearGradient(0, 0, 0, height, colors[0], colors[1], Shader.TileMode.CLAMP));
        }
        // The sky is painted first so the weather layers on top of it.
        canvas.drawRect(0, 0, width, height, skyPaint);
        drawWeather(canvas, seconds);
    }

    protected abstract void drawWeather(Canvas canvas, float seconds);

    /**
     * Top and bottom colours of the sky.
     */
    private int[] getSkyColors() {
        switch (type) {
            case CLEAR_D:
                return new int[]{0xFF3D8BD9, 0xFF85C1F0};
            case CLEAR_N:
                return new int[]{0xFF0B1A33, 0xFF24375C};
            case CLOUDY_D:
            case WIND_D:
                return new int[]{0xFF5C8DB8, 0xFF9EBBD3};
            case CLOUDY_N:
            case WIND_N:
                return new int[]{0xFF1C2A3E, 0xFF3A4A5F};
            case OVERCAST_D:
                return new int[]{0xFF6F7F8F, 0xFFA3AFBA};
            case OVERCAST_N:
                return new int[]{0xFF22282F, 0xFF3E464F};
            case RAIN_D:
                return new int[]{0xFF4E5D6C, 0xFF7D8B98};
            case RAIN_N:
                return new int[]{0xFF1A2129, 0xFF333D47};
            case SNOW_D:
            case RAIN_SNOW_D:
                return new int[]{0xFF8EA3B8, 0xFFC9D6E2};
            case SNOW_N:
            case RAIN_SNOW_N:
                return new int[]{0xFF2A3340, 0xFF4A5563};
            case FOG_D:
            case HAZE_D:
                return new int[]{0xFF8E9AA5, 0xFFB8C1C8};
            case FOG_N:
            case HAZE_N:
                return new int[]{0xFF2E3338, 0xFF4B5157};
            case SAND_D:
                return new int[]{0xFFB38B59, 0xFFD9B98C};
            case SAND_N:
                return new int[]{0xFF3D3020, 0xFF5E4B33};
            case UNKNOWN_N:
                return new int[]{0xFF15202E, 0xFF2E3D50};
            default:
                return new int[]{0xFF4A7FB0, 0xFF8FB6D6};
        }
    }
}
