package com.welrovan.smart.android.weather.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.weather.R;
import com.welrovan.smart.android.weather.common.WeatherPreference;
import com.welrovan.smart.android.weather.models.OneCallResults;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Current weather from the weather service, with the last answer cached.
 * The answer is always asked in imperial units; UnitsUtils turns it into the unit the user chose,
 * and the launcher widget (WeatherLayout) converts it the same way.
 * The time of the last answer goes into "last_update" of the "config" preferences, where
 * WeatherActivity reads it.
 */
public class WeatherApi {

    private static final String PREFS = "_weather";
    private static final String KEY_CACHE = "current_weather";
    /**
     * The keys of the weather service, delivered with the banner feed (GameZopUtils.loadJSON).
     */
    private static final String KEY_APIS = "APIS_VALUES";
    private static final String UNITS = "imperial";
    /**
     * A cached answer counts as still valid for 180 minutes, the longest window WeatherActivity
     * uses.
     */
    private static final long CACHE_TIME = 180 * 60 * 1000;

    private static APIService sService;

    public interface OneApiWeatherListener {
        void onResponse(OneCallResults result, boolean isCache);

        void onError(String message);
    }

    private static APIService getService(Context context) {
        if (sService == null) {
            sService = new Retrofit.Builder()
                    // The system property weather.url points the service elsewhere.
                    .baseUrl(System.getProperty("weather.url", APIService.OPEN_WEATHER_BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    // Answers are handed on on the main thread, the listeners touch views.
                    .callbackExecutor(ContextCompat.getMainExecutor(context.getApplicationContext()))
                    .build()
                    .create(APIService.class);
        }
        return sService;
    }

    /**
     * With useCache the stored answer is given, whatever its age, when there is one.
     */
    public static void loadOpenCurrentWeather(Context context, boolean useCache, double lat, double lon, final OneApiWeatherListener listener) {
        if (useCache) {
            OneCallResults cached = getCachedResult(context, true);
            if (cached != null) {
                listener.onResponse(cached, true);
                return;
            }
        }
        final Context appContext = context.getApplicationContext();
        getService(appContext).getCurrentWeatherByLatLng(lat, lon, UNITS, getApiKey(appContext)).enqueue(new Callback<OneCallResults>() {
            @Override
            public void onResponse(Call<OneCallResults> call, Response<OneCallResults> response) {
                OneCallResults result = response.body();
                if (response.isSuccessful() && result != null) {
                    appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                            .putString(KEY_CACHE, new Gson().toJson(result)).apply();
                    appContext.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                            .putLong("last_update", System.currentTimeMillis()).apply();
                    listener.onResponse(result, false);
                } else {
                    listener.onError(getErrorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<OneCallResults> call, Throwable t) {
                listener.onError(isNetworkAvailable(appContext) ? String.valueOf(t.getMessage()) : appContext.getString(R.string.no_internet));
            }
        });
    }

    /**
     * Like loadOpenCurrentWeather, for the device location in location mode and for the saved
     * city otherwise. isError tells that the caller found no valid cached answer, so one is
     * fetched.
     */
    public static void loadCurrentWeather(Context context, boolean useCache, boolean isError, OneApiWeatherListener listener) {
        if (useCache && !isError) {
            OneCallResults cached = getCachedResult(context, false);
            if (cached != null) {
                listener.onResponse(cached, true);
                return;
            }
        }
        double lat = 0, lon = 0;
        Location location = WeatherPreference.isUseLocationEnabled(context) ? getLastBestLocation(context) : null;
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
        } else {
            SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            lat = config.getFloat("latitude", 0);
            lon = config.getFloat("longitude", 0);
        }
        if (lat == 0 && lon == 0) {
            listener.onError(context.getString(R.string.no_location));
            return;
        }
        loadOpenCurrentWeather(context, false, lat, lon, listener);
    }

    /**
     * anyAge false gives the stored answer only while it is valid (CACHE_TIME), true whatever its
     * age; null when there is none.
     */
    public static OneCallResults getCachedResult(Context context, boolean anyAge) {
        if (!anyAge) {
            long lastUpdate = context.getSharedPreferences("config", Context.MODE_PRIVATE).getLong("last_update", 0);
            if (System.currentTimeMillis() - lastUpdate > CACHE_TIME) {
                return null;
            }
        }
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CACHE, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, OneCallResults.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The newest of the last known locations of the providers, the more accurate one when they are
     * equally old; null without permission or fix.
     */
    public static Location getLastBestLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        for (String provider : locationManager.getProviders(false)) {
            Location location;
            try {
                location = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                continue;
            }
            if (location == null) {
                continue;
            }
            if (best == null || location.getTime() > best.getTime()
                    || (location.getTime() == best.getTime() && location.getAccuracy() < best.getAccuracy())) {
                best = location;
            }
        }
        return best;
    }

    public static boolean isNetworkAvailable(Context context) {
        return RequestServiceImpl.isNetworkAvailable(context);
    }

    /**
     * Distance in metres.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    /**
     * Fills city, country and coordinates of the "config" preferences from the place of the
     * device's network address (stored as "ip_data" by TrendsApiFactory). True when it did.
     */
    public static boolean initUserData(Context context) {
        String ipData = context.getSharedPreferences("GameZop", Context.MODE_PRIVATE).getString("ip_data", null);
        if (ipData == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(ipData);
            JSONObject location = json.getJSONObject("location");
            double lat = location.getDouble("latitude");
            double lon = location.getDouble("longitude");
            String city = json.getJSONObject("city").getJSONObject("names").optString("en", "");
            String country = json.getJSONObject("country").optString("iso_code", "");
            context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                    .putString("city", city)
                    .putString("country_code", country)
                    .putFloat("latitude", (float) lat)
                    .putFloat("longitude", (float) lon)
                    .commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The feed may hold several keys, separated by commas; each call takes one of them.
     */
    private static String getApiKey(Context context) {
        String values = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_APIS, "");
        List<String> keys = new ArrayList<>();
        for (String key : values.split(",")) {
            if (!key.trim().isEmpty()) {
                keys.add(key.trim());
            }
        }
        return keys.isEmpty() ? "" : keys.get(new Random().nextInt(keys.size()));
    }

    /**
     * The service explains its errors in a JSON body ({"cod":401,"message":"..."}).
     */
    private static String getErrorMessage(Response<?> response) {
        try {
            return new JSONObject(response.errorBody().string()).getString("message");
        } catch (Exception e) {
            return response.code() + " " + response.message();
        }
    }
}
