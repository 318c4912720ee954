package com.welrovan.smart.android.weather.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Weather settings, kept in the "_weather" preferences beside the keys of the weather service.
 */
public final class WeatherPreference {

    private static final String PREFS = "_weather";
    private static final String KEY_UNIT = "temperature_unit";
    private static final String KEY_USE_LOCATION = "use_location";

    private WeatherPreference() {
    }

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stores "metric" when metric is true, otherwise "imperial".
     */
    public static void saveTemperatureUnit(Context context, boolean metric) {
        get(context).edit().putString(KEY_UNIT, metric ? "metric" : "imperial").apply();
    }

    public static String getTemperatureUnit(Context context) {
        return get(context).getString(KEY_UNIT, "metric");
    }

    /**
     * Until a city is picked by hand, the weather follows the device location.
     */
    public static boolean isUseLocationEnabled(Context context) {
        return get(context).getBoolean(KEY_USE_LOCATION, true);
    }

    public static void setUseLocationEnabled(Context context, boolean enabled) {
        get(context).edit().putBoolean(KEY_USE_LOCATION, enabled).apply();
    }
}
