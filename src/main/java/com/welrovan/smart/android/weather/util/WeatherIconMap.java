/*
 * Turns a weather condition code into three things: the animated background type, a glyph of the
 * Weather Icons font, and the name of a weather picture. It also decides whether it is night from
 * sunrise and sunset times. All three lookups take the same code and night flag, so callers
 * usually compute isNight once and pass it to each. Every lookup has a fallback, so any int gives
 * a result.
 */
package com.welrovan.smart.android.weather.util;

import com.welrovan.smart.android.weather.widget.dynamicweather.BaseDrawer.Type;

/**
 * Maps the weather service's condition codes to the animated background, to the glyphs of the
 * Weather Icons font and to the names of the launcher's weather pictures.
 */
public class WeatherIconMap {

    /**
     * sunrise and sunset are in seconds since the epoch; before sunrise or after sunset is night.
     */
    public static boolean isNight(long sunrise, long sunset) {
        // Milliseconds are divided down to seconds so they can be compared with sunrise and
        // sunset; the exact sunrise or sunset second still counts as day.
        long now = System.currentTimeMillis() / 1000;
        return now < sunrise || now > sunset;
    }

    /**
     * Thunderstorm codes (2xx) have no type of their own and are drawn as rain. Any code outside
     * the ranges below, such as 900 or a negative number, ends as UNKNOWN.
     */
    public static Type convertWeatherType(int id, boolean isNight) {
        if (id >= 200 && id < 300) {
            return isNight ? Type.RAIN_N : Type.RAIN_D;
        } else if (id >= 300 && id < 600) {
            // 511 is freezing rain.
            if (id == 511) {
                return isNight ? Type.RAIN_SNOW_N : Type.RAIN_SNOW_D;
            }
            return isNight ? Type.RAIN_N : Type.RAIN_D;
        } else if (id >= 600 && id < 700) {
            // 611 to 616 are sleet and rain with snow.
            if (id >= 611 && id <= 616) {
                return isNight ? Type.RAIN_SNOW_N : Type.RAIN_SNOW_D;
            }
            return isNight ? Type.SNOW_N : Type.SNOW_D;
        } else if (id == 701 || id == 741) {
            return isNight ? Type.FOG_N : Type.FOG_D;
        } else if (id == 731 || id == 751 || id == 761 || id == 762) {
            return isNight ? Type.SAND_N : Type.SAND_D;
        } else if (id == 771 || id == 781) {
            return isNight ? Type.WIND_N : Type.WIND_D;
        } else if (id >= 700 && id < 800) {
            return isNight ? Type.HAZE_N : Type.HAZE_D;
        } else if (id == 800) {
            return isNight ? Type.CLEAR_N : Type.CLEAR_D;
        } else if (id == 801 || id == 802) {
            return isNight ? Type.CLOUDY_N : Type.CLOUDY_D;
        } else if (id == 803 || id == 804) {
            return isNight ? Type.OVERCAST_N : Type.OVERCAST_D;
        }
        return isNight ? Type.UNKNOWN_N : Type.UNKNOWN_D;
    }

    /**
     * The glyph of the Weather Icons font for the code, as its wi-owm-day-/wi-owm-night- classes
     * give it.
     */
    public static String getIconOpen(int id, boolean isNight) {
        // Some cases, such as 711, 721, 731/761/762 and 781, return the same glyph by day and
        // night. A 7xx code not listed here, such as 751 or 771, falls to the default glyph.
        switch (id) {
            case 200: case 201: case 202: case 230: case 231: case 232:
                return isNight ? "\uf02d" : "\uf010";
            case 210: case 211: case 212: case 221:
                return isNight ? "\uf025" : "\uf005";
            case 300: case 301: case 321: case 500:
                return isNight ? "\uf02b" : "\uf00b";
            case 302: case 310: case 311: case 312: case 313: case 314:
            case 501: case 502: case 503: case 504:
                return isNight ? "\uf028" : "\uf008";
            case 511: case 611: case 612: case 615: case 616: case 620:
                return isNight ? "\uf026" : "\uf006";
            case 520: case 521: case 522: case 701:
                return isNight ? "\uf029" : "\uf009";
            case 531:
                return isNight ? "\uf02c" : "\uf00e";
            case 600: case 602: case 621: case 622:
                return isNight ? "\uf02a" : "\uf00a";
            case 601:
                return isNight ? "\uf0b4" : "\uf0b2";
            case 711:
                return "\uf062";
            case 721:
                return "\uf0b6";
            case 731: case 761: case 762:
                return "\uf063";
            case 741:
                return isNight ? "\uf04a" : "\uf003";
            case 781:
                return "\uf056";
            case 800:
                return isNight ? "\uf02e" : "\uf00d";
            case 801: case 802: case 803:
                return isNight ? "\uf022" : "\uf000";
            case 804:
                return isNight ? "\uf086" : "\uf00c";
            default:
                // wi-na
                return "\uf07b";
        }
    }

    /**
     * Name of the weather picture, looked up in the theme first and then in the launcher's own
     * drawables (WeatherImageView).
     */
    public static String getOpenWatherTag(int id, boolean isNight) {
        // Here isNight only changes the result for 800, 801 and 802.
        if (id >= 200 && id < 300) {
            return "weather_thunder";
        } else if (id == 511 || (id >= 611 && id <= 616)) {
            return "weather_sleet";
        } else if (id >= 300 && id < 600) {
            return "weather_rain";
        } else if (id >= 600 && id < 700) {
            return "weather_snow";
        } else if (id >= 700 && id < 800) {
            return "weather_fog";
        } else if (id == 800) {
            return isNight ? "weather_clear_night" : "weather_clear_day";
        } else if (id == 801 || id == 802) {
            return isNight ? "weather_partly_cloudy_night" : "weather_partly_cloudy_day";
        } else if (id == 803 || id == 804) {
            return "weather_cloudy";
        }
        return "weather_unknown";
    }
}
