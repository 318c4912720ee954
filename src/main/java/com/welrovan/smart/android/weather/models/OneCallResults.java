package com.welrovan.smart.android.weather.models;

import com.welrovan.smart.android.weather.util.DatabaseUtils.Coord;

import java.util.List;

/**
 * Current weather answer of the weather service ("weather" call of APIService), kept as JSON in
 * the cache and read back with the same fields.
 */
public class OneCallResults {

    private Coord coord;
    private List<Weather> weather;
    private Main main;
    private int visibility;
    private Wind wind;
    private Clouds clouds;
    private long dt;
    private Sys sys;
    private int timezone;
    private String name;

    public Coord getCoord() {
        return coord;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public Main getMain() {
        return main;
    }

    /**
     * In metres, whatever the units of the call.
     */
    public int getVisibility() {
        return visibility;
    }

    public Wind getWind() {
        return wind;
    }

    public Clouds getClouds() {
        return clouds;
    }

    /**
     * Time of the measurement, in seconds since the epoch.
     */
    public long getDt() {
        return dt;
    }

    public Sys getSys() {
        return sys;
    }

    /**
     * Offset of the place from UTC, in seconds.
     */
    public int getTimezone() {
        return timezone;
    }

    public String getName() {
        return name;
    }
}
