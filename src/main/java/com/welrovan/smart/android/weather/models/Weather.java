package com.welrovan.smart.android.weather.models;

/**
 * One weather condition: id is the service's condition code (2xx thunderstorm ... 800 clear, 80x
 * clouds).
 */
public class Weather {

    private int id;
    private String main;
    private String description;

    public int getId() {
        return id;
    }

    public String getMain() {
        return main;
    }

    public String getDescription() {
        return description;
    }
}
