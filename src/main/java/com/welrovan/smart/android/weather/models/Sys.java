package com.welrovan.smart.android.weather.models;

/**
 * Sunrise and sunset in seconds since the epoch.
 */
public class Sys {

    private long sunrise;
    private long sunset;

    public long getSunrise() {
        return sunrise;
    }

    public long getSunset() {
        return sunset;
    }
}
