package com.welrovan.smart.android.weather.models;

import com.google.gson.annotations.SerializedName;

/**
 * Temperatures in the units of the call; humidity in percent.
 */
public class Main {

    private double temp;
    @SerializedName("feels_like")
    private double feelsLike;
    private Double humidity;

    public double getTemp() {
        return temp;
    }

    public double getFeelsLike() {
        return feelsLike;
    }

    public Double getHumidity() {
        return humidity;
    }
}
