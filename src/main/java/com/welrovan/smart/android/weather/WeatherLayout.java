/*
 * Shows a weather icon and a rounded temperature for the current location, or a dimmed message
 * when weather can't be shown. load() checks the settings switch, the location permission and the
 * location providers in that order. It then either asks WeatherApi for fresh data or reuses the
 * cache, throttled by the time and errorTime stamps that the callbacks update. Fresh, cached and
 * failed results all end in setData or setError, and setError still prefers a cached result over
 * its message. Tapping opens WeatherActivity and sets the static WeatherActivity.isWeatherChanged
 * flag, which onResume later reads to redraw from the cache.
 */
package com.welrovan.smart.android.weather;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.utils.PermisssionUtils;
import com.welrovan.smart.android.weather.common.WeatherPreference;
import com.welrovan.smart.android.weather.models.OneCallResults;
import com.welrovan.smart.android.weather.util.WeatherApi;
import com.welrovan.smart.android.weather.util.WeatherIconMap;
import com.welrovan.smart.android.widget.WeatherImageView;

import java.util.Locale;

public class WeatherLayout extends FrameLayout implements View.OnClickListener, PermisssionUtils.IOnPermissionActivity {

    private final WeatherImageView mImage;
    private final TextView tempText;
    private final int textColor;
    /**
     * Same RGB as textColor but with alpha 150 of 255, used for the dimmed message text.
     */
    private final int textColorDisable;
    /**
     * Time of the last fetch or cached display. Starting at 0 makes the first load() refresh,
     * because now minus 0 far exceeds 30 minutes.
     */
    private long time = 0;
    /**
     * Time of the last failed fetch; for 10 minutes after it, load() skips the network and uses
     * the cache.
     */
    private long errorTime = 0;

    public WeatherLayout(Context context) {
        this(context, null);
    }

    public WeatherLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before findViewById, and ThemeHelper.init must come before
        // ThemeHelper.get() below.
        inflate(getContext(), R.layout.layout_weather, this);
        ThemeHelper.init(context);
        mImage = findViewById(R.id.image_cloud);
        tempText = findViewById(R.id.temp_view);
        textColor = ThemeHelper.get().getTheme().getColor("clock_date", Color.WHITE);
        textColorDisable = Color.argb(150, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
        tempText.setTextColor(textColor);
        setOnClickListener(this);
    }

    public void load() {
        if (!AppSettings.get().isDesktopWeatherInfo()) {
            // INVISIBLE rather than GONE, so the view keeps its space in the parent layout.
            setVisibility(INVISIBLE);
            return;
        }
        setVisibility(VISIBLE);
        // Each early return shows text through setError, which still shows a cached result if one
        // with weather entries exists.
        if (!hasPermissions()) {
            setError(getResources().getString(R.string.no_permission));
            return;
        }

        if (!isLocationEnabled()) {
            setError(getResources().getString(R.string.no_location));
            return;
        }
        // Example: a success 20 minutes ago gives loadCache. A success 40 minutes ago with an
        // error 5 minutes ago also gives loadCache. At 40 and 15 minutes it gives refresh(false).
        long now = System.currentTimeMillis();

        // refresh at most every 30 minutes, and not within 10 minutes of a failed attempt
        if ((now - time) > 1_000 * 60 * 30 && (now - errorTime) > 1_000 * 60 * 10) {
            refresh(false);
        } else {
            loadCache();
        }
    }

    /**
     * isError is passed on to WeatherApi unchanged; loadCache passes true when there is no cache.
     * Both callbacks stamp the times that load() throttles on.
     */
    private void refresh(boolean isError) {

        WeatherApi.loadCurrentWeather(
                getContext(), true,
                isError, new WeatherApi.OneApiWeatherListener() {
                    @Override
                    public void onResponse(OneCallResults result, boolean isCached) {
                        // Stamped even when result is null, so an empty response also holds off
                        // the next network refresh for 30 minutes.
                        time = System.currentTimeMillis();
                        if (result != null) setData(result);
                        else {
                            // An empty message makes setError show the no-location text when no
                            // cache exists.
                            setError("");
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        errorTime = System.currentTimeMillis();
                        setError(errorMessage);
                    }
                });
    }

    /**
     * Redraws only when WeatherActivity.isWeatherChanged is set, which onClick and a granted
     * permission do before starting WeatherActivity. Clearing the flag makes later resumes skip
     * the reload.
     */
    public void onResume() {
        if (!AppSettings.get().isDesktopWeatherInfo()) {
            return;
        }
        if (WeatherActivity.isWeatherChanged) {
            loadCache();
            WeatherActivity.isWeatherChanged = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (!AppSettings.get().isDesktopWeatherInfo()) {
            return;
        }
        // Permission is checked before the network, and WeatherActivity opens only when both pass.
        if (!hasPermissions()) {
            requestPermisssion();
            return;
        }

        if (!WeatherApi.isNetworkAvailable(getContext())) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.no_internet)
                    .setPositiveButton(android.R.string.ok, null)
                    .create().show();
            return;
        }
        // Set before the activity starts, so the next onResume redraws from the cache.
        WeatherActivity.isWeatherChanged = true;
        getContext().startActivity(new Intent(getContext(), WeatherActivity.class));
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // True if either the GPS or the network provider is enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void setData(OneCallResults weatherResponse) {
        // Needs at least one weather entry; the first entry's id and the sunrise/sunset pair
        // choose the icon. Without entries, it shows dimmed no-permission or no-location text and
        // clears the image with resource 0.
        if (weatherResponse.getWeather() != null && weatherResponse.getWeather().size() > 0) {
            time = System.currentTimeMillis();
            mImage.loadData(WeatherIconMap.getOpenWatherTag(weatherResponse.getWeather().get(0).getId(),
                    WeatherIconMap.isNight(
                            weatherResponse.getSys().getSunrise(),
                            weatherResponse.getSys().getSunset())));
            tempText.setTextColor(textColor);
            boolean isMetric = WeatherPreference.getTemperatureUnit(getContext()).equals("metric");
            double temp = weatherResponse.getMain().getTemp();
            // In metric mode the value is treated as Fahrenheit and converted, so 68.0 gives
            // 5*36/9 = 20 and is shown with C. Otherwise it is shown unchanged with F.
            float tempFloat = (float) (isMetric ? 5 * (temp - 32) / 9.0f : temp);
            // %.0f rounds to a whole number in the default locale's format, so 21.6 becomes 22.
            String tempVal = String.format(Locale.getDefault(), "%.0f", tempFloat);
            tempText.setText(getResources().getString(R.string.temperature_with_degree, tempVal) + (isMetric ? "C" : "F"));
        } else {
            tempText.setTextColor(textColorDisable);
            tempText.setText(!hasPermissions() ? R.string.no_permission : R.string.no_location);
            mImage.setImageResource(0);
        }
    }

    /**
     * A missing cache skips the throttle in load() and fetches at once with isError true.
     */
    private void loadCache() {
        OneCallResults results = WeatherApi.getCachedResult(getContext(), false);
        if (results != null) setData(results);
        else refresh(true);
    }

    /**
     * On any error, the cached result from getCachedResult(..., true) is shown if there is one
     * with weather entries, otherwise msg (the no-location message when it is empty).
     */
    private void setError(String msg) {
        OneCallResults results = WeatherApi.getCachedResult(getContext(), true);
        if (results != null && results.getWeather() != null && results.getWeather().size() > 0) {
            // Showing a cached result stamps time as well, delaying the next network refresh by 30
            // minutes.
            time = System.currentTimeMillis();
            mImage.loadData(WeatherIconMap.getOpenWatherTag(results.getWeather().get(0).getId(),
                    WeatherIconMap.isNight(
                            results.getSys().getSunrise(),
                            results.getSys().getSunset())));
            tempText.setTextColor(textColor);
            boolean isMetric = WeatherPreference.getTemperatureUnit(getContext()).equals("metric");
            double temp = results.getMain().getTemp();
            float tempFloat = (float) (isMetric ? 5 * (temp - 32) / 9.0f : temp);
            String tempVal = String.format(Locale.getDefault(), "%.0f", tempFloat);
            tempText.setText(getResources().getString(R.string.temperature_with_degree, tempVal) + (isMetric ? "C" : "F"));
        } else {
            tempText.setTextColor(textColorDisable);
            tempText.setText(!hasPermissions() ? getResources().getString(R.string.no_permission)
                    : msg.isEmpty() ? getResources().getString(R.string.no_location) : msg);
            mImage.setImageResource(0);
        }
    }

    @Override
    public void requestPermisssion() {
        try {
            // If the context isn't an Activity, the cast throws, the exception is swallowed, and
            // no request is made.
            PermisssionUtils.onLocationPermission((Activity) getContext());
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean hasPermissions() {
        // Only fine location is checked, so coarse-only access counts as having no permission.
        return PermisssionUtils.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public boolean onRequestPermissionsResultHandle(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location request code is handled; on a grant it opens WeatherActivity
        // directly.
        if (REQUEST_CODE_PERMISSIONS_LOCATION == requestCode && hasPermissions()) {
            WeatherActivity.isWeatherChanged = true;
            getContext().startActivity(new Intent(getContext(), WeatherActivity.class));
        }
        // Returns false on both paths, whether or not WeatherActivity was started.
        return false;
    }

    @Override
    public boolean onActivityResultHandle(int requestCode, int resultCode, Intent data) {
        // Handles no activity results.
        return false;
    }
}
