/*
 * UnitsUtils maps the stored "metric" to METRIC and every other value to IMPERIAL.
 */
package com.welrovan.smart.android.weather.util;

public enum Units {
    METRIC, IMPERIAL
}
