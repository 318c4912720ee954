/*
 * Retrofit interface with two GET calls: current weather by latitude and longitude, with units and
 * key as query parameters, and a banner JSON returned as a raw body.
 */
package com.welrovan.smart.android.weather.util;

import com.welrovan.smart.android.weather.models.OneCallResults;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

interface APIService {

    String OPEN_WEATHER_BASE_URL = "https://api.openweathermap.org/data/2.5/";
    String API = "http://www.banner-host.example";
    String BANNER = "/banners/banner_v5.json";

    @GET("weather")
    Call<OneCallResults> getCurrentWeatherByLatLng(@Query("lat") double latitude, @Query("lon") double longitude, @Query("units") String units, @Query("appid") String apiKey);

    @GET(BANNER)
    Call<ResponseBody> getApi();
}
