package com.welrovan.smart.android.weather.models;

/**
 * Speed in metres per second for metric calls and miles per hour for imperial ones; direction in
 * degrees, 0 being from the north.
 */
public class Wind {

    private double speed;
    private double deg;

    public double getSpeed() {
        return speed;
    }

    public double getDeg() {
        return deg;
    }
}
