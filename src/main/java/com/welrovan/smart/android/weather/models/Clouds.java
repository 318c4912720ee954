/*
 * Gson fills all from the answer's clouds object; 0 when absent.
 */
package com.welrovan.smart.android.weather.models;

/**
 * Cloudiness in percent.
 */
public class Clouds {

    private int all;

    public int getAll() {
        return all;
    }
}
