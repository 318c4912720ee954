package com.welrovan.smart.android.weather.util

import android.content.Context
import com.welrovan.smart.android.weather.common.WeatherPreference
import java.util.Locale
import kotlin.math.roundToInt

/**
 * The weather is always fetched in imperial units (WeatherApi), so temperatures are turned into
 * Celsius here for the metric setting; visibility comes in metres either way.
 */
object UnitsUtils {

    fun getPreferredUnits(context: Context): Units {
        return if (WeatherPreference.getTemperatureUnit(context) == "metric") Units.METRIC else Units.IMPERIAL
    }

    /**
     * For example 68 (Fahrenheit) gives 20 for metric and 68 for imperial.
     */
    fun getTemperatureInt(temp: Double, context: Context): Int {
        return if (getPreferredUnits(context) == Units.METRIC) ((temp - 32) * 5 / 9).roundToInt() else temp.roundToInt()
    }

    fun getDegreesUnits(context: Context): String {
        return if (getPreferredUnits(context) == Units.METRIC) "°C" else "°F"
    }

    /**
     * For example 10000 metres gives "10.0 km" for metric and "6.2 mi" for imperial.
     */
    fun visibilityToUnit(visibility: Int, context: Context): String {
        return if (getPreferredUnits(context) == Units.METRIC) {
            String.format(Locale.getDefault(), "%.1f km", visibility / 1000.0)
        } else {
            String.format(Locale.getDefault(), "%.1f mi", visibility / 1609.344)
        }
    }
}
