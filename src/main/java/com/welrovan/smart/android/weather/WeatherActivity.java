/*
 * Shows current weather for either a city picked from a search list or the device's location, and
 * draws it as an animated background, a sun and wind panel and a set of text fields. Every fetch
 * goes through reload(Coord), which decides from distance moved and time since the last update
 * whether WeatherApi may answer from cache, then hands the result to updateCurrentWeather. The
 * location chain runs from refresh or loadFromCache through permission checks, a system settings
 * check and a GPS or network fix, then into onLocationFound and back to reload. The "config"
 * preferences hold the last city, country code, coordinates and update time, and most methods both
 * read and write them. Several delayed Handler callbacks share the isDestroyed flag so they stop
 * once the activity is gone.
 */
package com.welrovan.smart.android.weather;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationListenerCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.inmobi.sdk.InMobiSdk;
import com.welrovan.smart.android.theme.api.AppExecutors;
import com.welrovan.smart.android.weather.common.CalendarUtils;
import com.welrovan.smart.android.weather.common.Constants;
import com.welrovan.smart.android.weather.common.WeatherPreference;
import com.welrovan.smart.android.weather.models.Main;
import com.welrovan.smart.android.weather.models.OneCallResults;
import com.welrovan.smart.android.weather.models.Weather;
import com.welrovan.smart.android.weather.util.DatabaseUtils.City;
import com.welrovan.smart.android.weather.util.DatabaseUtils.Coord;
import com.welrovan.smart.android.weather.util.LocationDbHelper;
import com.welrovan.smart.android.weather.util.Units;
import com.welrovan.smart.android.weather.util.UnitsUtils;
import com.welrovan.smart.android.weather.util.WeatherApi;
import com.welrovan.smart.android.weather.util.WeatherIconMap;
import com.welrovan.smart.android.weather.widget.PullRefreshLayout;
import com.welrovan.smart.android.weather.widget.SunWindView;
import com.welrovan.smart.android.weather.widget.dynamicweather.BaseDrawer.Type;
import com.welrovan.smart.android.weather.widget.dynamicweather.WeatherView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherActivity extends LocalizationActivity implements Constants {

    /**
     * Static flag set to true when the unit toggle changes or a fresh, non-cached result arrives;
     * it is never reset here.
     */
    public static boolean isWeatherChanged = false;
    /**
     * Request code for the runtime location permission prompt, matched in
     * onRequestPermissionsResult.
     */
    private final static int REQUEST_LOCATION = 1;
    /**
     * Request code for the location settings resolution dialog started by requestLocationSettings
     * and handled in onActivityResult.
     */
    private final static int REQUEST_CHECK_SETTINGS = 214;
    /**
     * Request code for the system location source settings screen opened by openGpsEnableSetting.
     */
    private static final int REQUEST_ENABLE_GPS = 0x204;
    /**
     * Request code for the app details settings screen, after which the permission chain is
     * restarted.
     */
    private static final int REQUEST_ENABLE_PERMISSION = 0x205;
    /**
     * Delay for both the GPS fallback in gpsRequestLocation and the postponed lookup in
     * networkRequestLocation.
     */
    private static final long LOCATION_TIMEOUT_IN_MS = 30000;
    /**
     * Last result handed to updateCurrentWeather, from the network or the cache.
     */
    public OneCallResults mWeather;
    public static Typeface typeface;
    private SharedPreferences sharedPreferences;
    private SunWindView todayView;
    private WeatherView mDynamicWeather;
    private SearchCityAdapter mSearchCityAdapter;
    private List<City> mCites;
    private PullRefreshLayout mRefreshLayout;
    private AlertDialog mProgressDialog;
    /**
     * Set in onDestroy and checked by every delayed callback and listener, so none of them touches
     * views after teardown.
     */
    private boolean isDestroyed = false;
    /**
     * True from the moment a GPS single update is requested until a fix reaches mLocationListener.
     */
    private boolean loading = false;
    private LocationManager mLocationManager;
    /**
     * Both location permissions are requested together; isPermissionAsked only checks the first
     * entry, the coarse one.
     */
    private static final String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Loads the weather icon font from assets once and caches it in a static field, so every
     * instance and caller share one Typeface.
     */
    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "font/weathericons-regular-webfont.ttf");
        }
        return typeface;
    }

    /**
     * Lazily opens the "config" preferences; later code reads the sharedPreferences field
     * directly, so this getter has to be called once before that field is used.
     */
    private SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * Converts density-independent pixels with the screen density, rounding to the nearest pixel:
     * at density 2.0, 180 dp gives 360 px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTypeface(this);
        setContentView(R.layout.activity_weather);
        mRefreshLayout = findViewById(R.id.swipe_refresh);
        NestedScrollView scrollView = findViewById(R.id.w_WeatherScrollView);
        View header = findViewById(R.id.header);

        // Header fade distance and maximum elevation in pixels, captured once for the scroll
        // listener below.
        int headerHeight = dpToPx(180);
        int headerElevation = dpToPx(4);

        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Pull-to-refresh is only enabled while the content is at its very top, so dragging
            // down mid-list scrolls instead of refreshing.
            mRefreshLayout.setEnabled(!v.canScrollVertically(-1));
            // Scroll offset clamped to the header height and scaled to 0..1; with a 360 px header
            // and scrollY 180, ratio is 0.5, giving alpha 75 and half the elevation.
            float ratio = Math.min(scrollY, headerHeight) / (headerHeight * 1.f);
            header.setBackgroundColor(Color.argb((int) (ratio * 150), 0, 0, 0));
            // View elevation exists only from Lollipop on, so older devices just get the colour
            // fade.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                header.setElevation(headerElevation * ratio);
            }
        });


        sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        todayView = findViewById(R.id.astro_view);
        mDynamicWeather = findViewById(R.id.dynamic_view);

        ToggleButton chkState = findViewById(R.id.chkState);
        // The toggle is checked when the preferred units are metric; toggling stores the choice
        // and redraws from cache so temperatures are reconverted without a network call.
        chkState.setChecked(UnitsUtils.INSTANCE.getPreferredUnits(getApplicationContext()) == Units.METRIC);
        chkState.setOnCheckedChangeListener((buttonView, isChecked) -> {
            WeatherPreference.saveTemperatureUnit(getApplicationContext(), isChecked);
            OneCallResults oneCallResults = WeatherApi.getCachedResult(WeatherActivity.this, false);
            if (oneCallResults != null) {
                mWeather = oneCallResults;
                updateCurrentWeather();
            }
            isWeatherChanged = true;
        });
        findViewById(R.id.ib_refresh).setOnClickListener((v) -> reload());
        // Starts with the unknown drawer until updateCurrentWeather picks a type from real data.
        mDynamicWeather.setDrawerType(Type.UNKNOWN_D);
        mRefreshLayout.setOnRefreshListener(this::refresh);
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Sets up the search list and ends by seeding it with the stored city, which is what
        // triggers the first weather load.
        initSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDynamicWeather.onResume();
    }

    @Override
    protected void onPause() {
        mDynamicWeather.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Dismisses the progress dialog, stops location updates and the refresh spinner, so
        // nothing keeps running for a screen that is no longer visible.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Any exception here is ignored, such as a SecurityException when location permission has
        // been revoked.
        try {
            if (mLocationManager != null) {
                LocationManagerCompat.removeUpdates(mLocationManager, mLocationListener);
            }
        } catch (Exception ignored) {
        }
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Set before the drawer is released so delayed callbacks queued on Handlers see it and
        // return early.
        isDestroyed = true;
        mDynamicWeather.onDestroy();
        super.onDestroy();
    }

    /**
     * Fills every current-weather view from mWeather, then persists the result's coordinates and
     * name through updateCity and stamps the update time.
     */
    private void updateCurrentWeather() {
        // Nothing is drawn when there is no result or its condition list is empty, since the first
        // condition drives the icon, text and background.
        if (mWeather == null || mWeather.getWeather() == null || mWeather.getWeather().size() <= 0) {
            return;
        }
        Weather currentCondition = mWeather.getWeather().get(0);
        // Day or night comes from the result's sunrise and sunset and selects both the animated
        // drawer and the icon variant.
        boolean isNight = WeatherIconMap.isNight(mWeather.getSys().getSunrise(), mWeather.getSys().getSunset());
        Type type = WeatherIconMap.convertWeatherType(currentCondition.getId(), isNight);
        mDynamicWeather.setDrawerType(type);
        todayView.setData(mWeather, isNight);
        Main main = mWeather.getMain();
        // The local time line is blank when the location shares the device's time zone and shows
        // the location's full time otherwise.
        if (CalendarUtils.INSTANCE.isSameTimeZone(mWeather.getTimezone())) {
            setText(R.id.tv_now_time, "");
        } else {
            setText(R.id.tv_now_time, getResources().getString(R.string.local) + ":" + CalendarUtils.INSTANCE.getFullTime(mWeather.getTimezone()));
        }
        setText(R.id.tv_now_condition, currentCondition.getMain());
        setText(R.id.tv_now_condition_desc, currentCondition.getDescription());
        setText(R.id.tv_now_temp, (UnitsUtils.INSTANCE.getTemperatureInt(main.getTemp(), this) + UnitsUtils.INSTANCE.getDegreesUnits(this)));
        setText(R.id.tv_now_real_feel, "\uf055 " + (UnitsUtils.INSTANCE.getTemperatureInt(main.getFeelsLike(), this) + UnitsUtils.INSTANCE.getDegreesUnits(this)));
        setText(R.id.tv_now_rain, (getString(R.string.icon_cloudiness) + " " + mWeather.getClouds().getAll() + getString(R.string.percent_sign)));
        setText(R.id.tv_now_icon, WeatherIconMap.getIconOpen(currentCondition.getId(), isNight));
        setText(R.id.tv_now_visibility, "\uf075 " + UnitsUtils.INSTANCE.visibilityToUnit(mWeather.getVisibility(), this));
        // Humidity is truncated to a whole number before the percent sign is added.
        setText(R.id.tv_now_humidity, getString(R.string.icon_humidity) + " " + (int) main.getHumidity().doubleValue() + getString(R.string.percent_sign));

        updateCity(mWeather.getCoord().getLat(), mWeather.getCoord().getLon(), mWeather.getName());
        // The shown update time is the moment of display, not a time carried in the result, so
        // cached results also read as just updated.
        setText(R.id.tv_update_time, DateUtils.getRelativeTimeSpanString(System.currentTimeMillis()).toString());
    }


    /**
     * Shows the stored city and country as "city, country" when both are set, otherwise whichever
     * one exists: "Oslo" and "NO" give "Oslo, NO", "" and "NO" give "NO".
     */
    private void setCity() {
        String city = getSharedPreferences().getString("city", "");
        String country = sharedPreferences.getString("country_code", "");
        String temp = city;
        if (!city.isEmpty() && !country.isEmpty()) {
            temp = city + ", " + country;
        } else {
            temp += country;
        }
        setText(R.id.tv_city_name, temp);
        // Showing the name marks the end of an update, so the refresh spinner is stopped here.
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * Persists the coordinates and place name of a result; for a chosen city it writes
     * synchronously and keeps the stored country code, in location mode it reverse-geocodes first.
     */
    private void updateCity(double lat, double lon, String name) {
        if (!WeatherPreference.isUseLocationEnabled(getApplicationContext())) {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putFloat("latitude", (float) lat);
            editor.putFloat("longitude", (float) lon);
            editor.putString("city", name);
            editor.apply();
            setCity();
            return;
        }
        // The Geocoder lookup is blocking, so it runs on the IO executor and setCity is posted
        // back to the main thread afterwards.
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            try {
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
                // City name and country code are only replaced when the geocoder finds an address;
                // the coordinates are written either way.
                if (addresses.size() > 0) {
                    String countryCode = addresses.get(0).getCountryCode();
                    editor.putString("city", name);
                    editor.putString("country_code", countryCode);
                }
                editor.putFloat("latitude", (float) lat);
                editor.putFloat("longitude", (float) lon);
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the lookup throws, so the spinner is always stopped.
            AppExecutors.INSTANCE.executeOnMainThread(this::setCity);
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes the search overlay and only leaves the activity when the overlay is
        // already hidden.
        if (findViewById(R.id.search_root).getVisibility() == View.VISIBLE) {
            findViewById(R.id.search_root).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Silently skips ids that are missing or not TextViews, since a null view fails the instanceof
     * check.
     */
    private void setText(int id, String text) {
        View t = findViewById(id);
        if (t instanceof TextView) {
            ((TextView) t).setText(text);
        }
    }

    /**
     * Pushes a view below the status bar; the view's parent must be a FrameLayout or the cast
     * throws.
     */
    private void updateStatusMargin(View view) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin = getStatusBarHeight();
        view.setLayoutParams(layoutParams);
    }

    /**
     * Wires the search overlay: the adapter and this activity share one mCites list, so clearing
     * it here empties what the RecyclerView shows.
     */
    private void initSearch() {
        RecyclerView rvCity = findViewById(R.id.search_recycler_view);
        rvCity.setLayoutManager(new LinearLayoutManager(this));
        mCites = new ArrayList<>();
        mSearchCityAdapter = new SearchCityAdapter(this, mCites);
        rvCity.setAdapter(mSearchCityAdapter);
        updateStatusMargin(findViewById(R.id.swipe_refresh));

        // Header and search overlay are padded by the status bar height so their content is not
        // drawn under it.
        findViewById(R.id.header).setPadding(0, getStatusBarHeight(), 0, 0);
        findViewById(R.id.search_root).setPadding(0, getStatusBarHeight(), 0, 0);

        SearchView searchView = findViewById(R.id.search_view);
        // Without a SearchView in the layout, the search button stays unwired and the list is not
        // seeded.
        if (searchView == null) return;
        // Opening search resets the query and list, then reseeds it with the stored city since the
        // list was just emptied.
        findViewById(R.id.ib_search).setOnClickListener((v) -> {
            findViewById(R.id.search_root).setVisibility(View.VISIBLE);
            searchView.setQuery("", false);
            mCites.clear();
            searchView.setIconified(false);
            loadLastFoundCity();
        });
        searchView.setQueryHint(getString(R.string.hint_activity_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Queries of two or more characters run the database filter; shorter ones just
                // empty the list.
                if (query.length() > 1) {
                    mSearchCityAdapter.getFilter().filter(query);
                } else {
                    mCites.clear();
                    mSearchCityAdapter.notifyDataSetChanged();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.length() > 1) {
                    mSearchCityAdapter.getFilter().filter(newText);
                } else {
                    mCites.clear();
                    mSearchCityAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        // Returning false lets the SearchView carry out its default close handling after the
        // overlay is hidden.
        searchView.setOnCloseListener(() -> {
            findViewById(R.id.search_root).setVisibility(View.GONE);
            return false;
        });
        loadLastFoundCity();
    }

    /**
     * Receives fixes from both GPS and network requests, and is also called directly with
     * last-known locations by the timeout paths.
     */
    private final LocationListenerCompat mLocationListener = new LocationListenerCompat() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            // Fixes that arrive after onDestroy are dropped.
            if (isDestroyed) return;
            try {
                // The fix is passed on to the InMobi SDK only after that SDK has been initialised.
                if (InMobiSdk.isSDKInitialized() && location != null) {
                    InMobiSdk.setLocation(location);
                }
                loading = false;
                // Posted to the UI thread because the dialog, views and the reload chain started
                // by onLocationFound all touch the UI.
                runOnUiThread(() -> {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    // Updates are removed only while fine permission is held, since removing them
                    // without it can throw.
                    if (ContextCompat.checkSelfPermission(WeatherActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        LocationManagerCompat.removeUpdates(mLocationManager, this);
                    }
                    // Any exception from this chain is swallowed by the surrounding catch.
                    onLocationFound(location);
                });
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Asks GPS for one fix and, after LOCATION_TIMEOUT_IN_MS, falls back to the last best location
     * or to continuous GPS updates; does nothing without fine permission.
     */
    public void gpsRequestLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The fix and the timeout both run on the calling thread's looper, so this must be
            // called from a thread that has one, as detectLocation does from the main thread.
            final Looper looper = Looper.myLooper();
            // Removing first prevents the same listener from being registered twice when a refresh
            // repeats.
            LocationManagerCompat.removeUpdates(mLocationManager, mLocationListener);
            mLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, mLocationListener, looper);
            // Cleared by onLocationChanged, which makes the timeout callback return early, as
            // does a destroyed activity.
            loading = true;
            (new Handler(looper)).postDelayed(() -> {
                // The single-update request is cancelled on every timeout, whether or not a fix
                // arrived.
                LocationManagerCompat.removeUpdates(mLocationManager, mLocationListener);
                if (!loading || isDestroyed) {
                    return;
                }
                Location lastBestLocation = WeatherApi.getLastBestLocation(this);
                if (lastBestLocation != null) {
                    mRefreshLayout.setRefreshing(false);
                    // Calling the listener directly reuses its dialog dismissal and
                    // onLocationFound path for the cached location.
                    mLocationListener.onLocationChanged(lastBestLocation);
                } else {
                    // Zero minimum time and distance ask for every GPS fix; the listener removes
                    // the registration on the first one.
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
                }
            }, LOCATION_TIMEOUT_IN_MS);
        }
    }

    /**
     * Decides, from distance to the stored coordinates and time since the last update, whether to
     * show the cache or fetch weather for the new fix.
     */
    private void onLocationFound(Location location) {
        try {
            boolean isNet = WeatherApi.isNetworkAvailable(this);
            // Coordinates default to 0 and the update time to 0 when nothing has been stored yet.
            float latitude = getSharedPreferences().getFloat("latitude", 0);
            float longitude = sharedPreferences.getFloat("longitude", 0);
            long lastUpdateTime = sharedPreferences.getLong("last_update", 0);
            double radius = WeatherApi.distance(latitude, longitude, location.getLatitude(), location.getLongitude());
            // With last_update at its default of 0, 0 plus one hour is always in the past, so only
            // the distance test matters; a close fix then shows the spinner for 2000 ms and loads
            // the cache.
            if (Math.abs(radius) < 30.0 && (lastUpdateTime + DateUtils.HOUR_IN_MILLIS) < System.currentTimeMillis()) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                mRefreshLayout.setRefreshing(true);
                (new Handler(Looper.getMainLooper())).postDelayed(() -> {
                    if (isDestroyed) return;
                    mRefreshLayout.setRefreshing(false);
                    loadFromCache();
                }, 2000);
                return;
            }
            // A fix switches the activity into location mode, so later reload and refresh calls
            // follow the device rather than a searched city.
            WeatherPreference.setUseLocationEnabled(getApplicationContext(), true);
            if (isNet) {
                mRefreshLayout.setRefreshing(true);
                Coord coord = new Coord();
                coord.setLat(location.getLatitude());
                coord.setLon(location.getLongitude());
                // Passes the fresh coordinates so reload compares them with the stored ones when
                // choosing its cache window.
                runOnUiThread(() -> reload(coord));
            } else {
                runOnUiThread(() -> {
                    if (isDestroyed) return;
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    mRefreshLayout.setRefreshing(false);
                    Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Waits the full timeout, then uses whichever single last-known location exists; when both or
     * neither exist it registers continuous network updates without a further timeout.
     */
    public void networkRequestLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            final Looper looper = Looper.myLooper();
            (new Handler(looper)).postDelayed(() -> {
                if (isDestroyed) return;
                LocationManagerCompat.removeUpdates(mLocationManager, mLocationListener);
                Location nLoc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                Location gpsLoc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // Only the case where exactly one provider has a last-known location is answered
                // directly; two available locations are not compared.
                if (gpsLoc == null && nLoc != null) {
                    mLocationListener.onLocationChanged(nLoc);
                } else if (gpsLoc != null && nLoc == null) {
                    mLocationListener.onLocationChanged(gpsLoc);
                } else {
                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
                }
            }, LOCATION_TIMEOUT_IN_MS);
        }
    }

    /**
     * Entry point after settings or permission changes: asks for permission if missing, otherwise
     * starts detection.
     */
    private void requestLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        } else {
            detectLocation();
        }
    }

    /**
     * With permission and GPS enabled, uses the last best location or asks for location settings;
     * if GPS is missing or disabled nothing happens.
     */
    private void loadCurrentLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        } else if (mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location location = WeatherApi.getLastBestLocation(this);
            if (location == null) {
                requestLocationSettings();
            } else {
                onLocationFound(location);
            }
        }
    }

    /**
     * Picks GPS first, then network, to get a fresh fix under a non-cancelable progress dialog; if
     * neither provider is on, asks the user to change location settings.
     */
    private void detectLocation() {
        LocationManagerCompat.isLocationEnabled(mLocationManager);
        boolean gpsEnabled = mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        String msg = getString(R.string.progressDialog_gps_locate);

        // The dialog is rebuilt on every call, replacing any earlier mProgressDialog reference.
        mProgressDialog = new ProgressDialog(this).setMessage(msg).create();
        mProgressDialog.setCancelable(false);
        // Cancel only stops location updates; the dialog closes through the standard button
        // behaviour.
        mProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), (dialog, which) -> {
            try {
                LocationManagerCompat.removeUpdates(mLocationManager, mLocationListener);
            } catch (SecurityException ignored) {
            }
        });

        if (gpsEnabled) {
            mRefreshLayout.setRefreshing(true);
            gpsRequestLocation();
            // The dialog is not shown while the activity is finishing, since showing a window then
            // would fail.
            if (!isFinishing()) {
                runOnUiThread(() -> mProgressDialog.show());
            }
        } else if (networkEnabled) {
            mRefreshLayout.setRefreshing(true);
            networkRequestLocation();
            if (!isFinishing()) {
                runOnUiThread(() -> mProgressDialog.show());
            }
        } else {
            requestLocationSettings();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (REQUEST_ENABLE_PERMISSION == requestCode) {
            // Returning from the app settings screen rechecks permission rather than assuming it
            // was granted.
            requestLocation();
        } else if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    detectLocation();
                    break;
                // Declining the settings resolution leads to an alert offering the system location
                // settings.
                case Activity.RESULT_CANCELED:
                    showSettingsAlert();
                    break;
            }
        } else if (requestCode == REQUEST_ENABLE_GPS) {
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // After the GPS settings screen, loading resumes only when GPS has actually been
                // turned on.
                loadCurrentLocation();
            }
        }
    }

    /**
     * Refresh button handler: location mode goes through refresh, city mode reloads the stored
     * coordinates.
     */
    private void reload() {
        mRefreshLayout.setRefreshing(true);
        if (WeatherPreference.isUseLocationEnabled(this)) {
            refresh();
        } else {
            reload(null);
        }
    }

    /**
     * Pull-to-refresh handler; in location mode it checks permission, GPS and the last best
     * location before fetching, and otherwise reloads stored coordinates.
     */
    private void refresh() {
        if (WeatherPreference.isUseLocationEnabled(this)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
            } else {
                boolean gpsEnabled = mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (gpsEnabled) {
                    Location lastBestLocation = WeatherApi.getLastBestLocation(this);
                    if (lastBestLocation == null) {
                        requestLocationSettings();
                        mRefreshLayout.setRefreshing(false);
                        return;
                    }
                    float lati = getSharedPreferences().getFloat("latitude", 0);
                    float longi = sharedPreferences.getFloat("longitude", 0);
                    long lastUpdateTime = sharedPreferences.getLong("last_update", 0);
                    double radius = WeatherApi.distance(lati, longi, lastBestLocation.getLatitude(), lastBestLocation.getLongitude());
                    // Uses a 100 distance threshold against onLocationFound's 30, and shows the
                    // cache after 4000 ms instead of fetching.
                    if (Math.abs(radius) < 100 && (lastUpdateTime + DateUtils.HOUR_IN_MILLIS) < System.currentTimeMillis()) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (isDestroyed) return;
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            mRefreshLayout.setRefreshing(false);
                            loadFromCache();
                        }, 4000);
                        return;
                    }
                    // Passing null makes reload use the stored coordinates, not the last best
                    // location just read.
                    reload(null);
                } else {
                    requestLocationSettings();
                    mRefreshLayout.setRefreshing(false);
                }
            }
        } else {
            reload(null);
        }
    }

    /**
     * Asks Play services whether high-accuracy location is possible, showing its settings dialog
     * when a user change can fix it.
     */
    private void requestLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY));
        builder.setAlwaysShow(true);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(WeatherActivity.this);
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationSettingsRequest);
        // Success restarts requestLocation, so a permission check always runs before detection.
        task.addOnSuccessListener(locationSettingsResponse -> requestLocation()).addOnFailureListener(e -> {
            int statusCode = ((ApiException) e).getStatusCode();
            switch (statusCode) {
                // The resolution dialog's outcome arrives in onActivityResult under
                // REQUEST_CHECK_SETTINGS.
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        if (e instanceof ResolvableApiException) {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(WeatherActivity.this, REQUEST_CHECK_SETTINGS);
                        }
                    } catch (Exception sendEx) {
                        Log.e("GPS", "Unable to execute request.");
                    }
                    break;
                // When settings cannot be changed from a dialog, the failure is only logged and
                // the spinner state is left to the caller.
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    Log.e("GPS", "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
            }
        })
                .addOnCanceledListener(() -> Log.e("GPS", "checkLocationSettings -> onCanceled"));
    }

    /**
     * Opens the system location source screen; its return is handled under REQUEST_ENABLE_GPS, and
     * a missing settings activity is ignored.
     */
    private void openGpsEnableSetting() {
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, REQUEST_ENABLE_GPS);
        } catch (Exception ignored) {
        }
    }

    /**
     * Non-cancelable prompt shown after the settings resolution is declined; both buttons stop the
     * refresh spinner.
     */
    private void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.alert_gps_title);
        alertDialog.setMessage(R.string.alert_gps_msg);
        alertDialog.setPositiveButton(R.string.btn_settings, (dialog, which) -> {
            openGpsEnableSetting();
            mRefreshLayout.setRefreshing(false);
        });
        alertDialog.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
            dialog.cancel();
            mRefreshLayout.setRefreshing(false);
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Marks each permission in the given array as asked, in a separate "_permission" preferences
     * file, keyed by "asked_first" plus the permission name.
     */
    public static void firstTimeAskingPermission(Context context, String[] permissions) {
        SharedPreferences sharedPreference = context.getSharedPreferences("_permission", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        for (String permission : permissions) {
            editor.putBoolean("asked_first" + permission, true);
        }
        editor.apply();
    }

    /**
     * Reports whether a permission was recorded as asked; unrecorded permissions read as false.
     */
    public static boolean isPermissionAsked(Context context, String permission) {
        return context.getSharedPreferences("_permission", MODE_PRIVATE).getBoolean("asked_first" + permission, false);
    }

    /**
     * Requests permission when a rationale is due or it was never asked; otherwise the system
     * would not show its prompt, so a dialog points to the app settings screen instead.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, REQUEST_LOCATION);
        } else if (!isPermissionAsked(this, PERMISSIONS_LOCATION[0])) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, REQUEST_LOCATION);
        } else {
            new AlertDialog.Builder(this).setTitle(R.string.no_permission)
                    .setMessage("Allow location permission from setting")
                    .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                startActivityForResult(WeatherActivity.getAppSettings(WeatherActivity.this), WeatherActivity.REQUEST_ENABLE_PERMISSION);
                            } catch (Exception ignored) {
                            }
                        }
                    }).setNegativeButton("Cancel", null).show();
        }
    }

    /**
     * Builds an intent for this app's details screen, kept out of history and recents; if building
     * fails, falls back to the same action without a package.
     */
    public static Intent getAppSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            return intent;
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            return intent;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_LOCATION) {
            // Every answer is recorded as asked, whether granted or denied, so the next denial
            // goes to the settings dialog.
            firstTimeAskingPermission(this, permissions);
            // Only when every requested permission is granted does loading continue from cache.
            if (verifyPermissions(grantResults)) {
                loadFromCache();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * True only when stored latitude or longitude is 0, permission is held, no last best location
     * exists, and neither GPS nor network is enabled; without permission it starts a permission
     * request and returns false.
     */
    private boolean isNoLocation() {
        float lati = getSharedPreferences().getFloat("latitude", 0);
        float longi = sharedPreferences.getFloat("longitude", 0);
        if (lati == 0 || longi == 0) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
                return false;
            } else {
                Location lastBestLocation = WeatherApi.getLastBestLocation(this);
                if (lastBestLocation == null) {
                    boolean gpsEnabled = mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean networkEnabled = mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    return !gpsEnabled && !networkEnabled;
                }
            }
        }
        return false;
    }

    /**
     * Fetches weather for the given coordinates, or the stored ones when null, allowing the cache
     * for a window that shrinks with distance moved; returns false only when no coordinates exist
     * and initUserData fails.
     */
    private boolean reload(final Coord coord) {
        // Returns true when destroyed so callers do not start the location fallback.
        if (isDestroyed) return true;
        SharedPreferences config = getSharedPreferences();
        long lastUpdateTime = config.getLong("last_update", 0);
        boolean isNet = WeatherApi.isNetworkAvailable(getApplicationContext());
        double lon, lat;
        // Stays 1 when no coordinates are passed or nothing was stored, which keeps the longest
        // 180-minute cache window.
        double radius = 1;
        if (coord == null) {
            lat = config.getFloat("latitude", 0);
            lon = config.getFloat("longitude", 0);
            if (lat == 0 && lon == 0) {
                boolean isInit = WeatherApi.initUserData(getApplicationContext());
                if (!isInit) {
                    return false;
                }
                // initUserData is expected to have stored coordinates, so they are read again.
                lat = config.getFloat("latitude", 0);
                lon = config.getFloat("longitude", 0);
            }
        } else {
            lat = coord.getLat();
            lon = coord.getLon();
            double lati = config.getFloat("latitude", 0);
            double longi = config.getFloat("longitude", 0);
            if (lati != 0 && longi != 0) {
                radius = WeatherApi.distance(lati, longi, lat, lon);
            }
        }

        mRefreshLayout.setRefreshing(true);
        // An already visible progress dialog, such as the location dialog, is reused instead of
        // stacked.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new ProgressDialog(this).setMessage(getString(R.string.loading_please_wait)).create();
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
        // Cache window in minutes: over 30000 distance allows none, over 10000 thirty, over 5000
        // sixty, over 1000 one hundred twenty, otherwise 180; at 12000 a result under 1,800,000 ms
        // old is reused.
        int resendTime = 180;
        if (radius > 30000) {
            resendTime = 0;
        } else if (radius > 10000) {
            resendTime = 30;
        } else if (radius > 5000) {
            resendTime = 60;
        } else if (radius > 1000) {
            resendTime = 120;
        }
        // Offline always allows the cache regardless of age.
        boolean useCache = !isNet || (System.currentTimeMillis() - lastUpdateTime) < (resendTime * 60 * 1000);
        WeatherApi.loadOpenCurrentWeather(getApplicationContext(), useCache, lat, lon, new WeatherApi.OneApiWeatherListener() {
            @Override
            public void onResponse(OneCallResults response, boolean isCache) {
                // Stored before the destroyed check, so the latest result is kept even if it
                // cannot be shown.
                mWeather = response;
                if (isDestroyed) return;
                if (isCache) {
                    (new Handler(Looper.getMainLooper())).postDelayed(() -> {
                        if (isDestroyed) return;
                        updateCurrentWeather();
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        mRefreshLayout.setRefreshing(false);
                    }, 4000);
                } else {
                    isWeatherChanged = true;
                    updateCurrentWeather();
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    mRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(String error) {
                if (isDestroyed) return;
                mRefreshLayout.setRefreshing(false);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(WeatherActivity.this, error, Toast.LENGTH_SHORT).show();
                Log.e("Error", "error:" + error);
            }
        });
        return true;
    }

    /**
     * Shows the cached result if there is one; otherwise fetches when online, falling back to a
     * location fix, and offline shows a dialog whose OK button closes the activity.
     */
    private void loadFromCache() {
        OneCallResults oneCallResults = WeatherApi.getCachedResult(this, false);
        if (oneCallResults != null) {
            mWeather = oneCallResults;
            updateCurrentWeather();
        } else {
            if (WeatherApi.isNetworkAvailable(this)) {
                if (isNoLocation()) {
                    loadCurrentLocation();
                } else {
                    // A false result means there were no coordinates to load, so a location fix is
                    // tried instead.
                    boolean isLoaded = reload(null);
                    if (!isLoaded) {
                        loadCurrentLocation();
                    }
                }
            } else {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.no_internet)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                        .create().show();
            }
        }
    }

    /**
     * True only when there is at least one result and all are granted; an empty array counts as
     * not granted.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * Runs when a search row is tapped; the fetch starts before setCity stores the new
     * coordinates, so reload measures the move from the previous place rather than comparing the
     * city with itself.
     */
    private void select(City city) {
        findViewById(R.id.search_root).setVisibility(View.GONE);
        if (WeatherApi.isNetworkAvailable(this)) {
            reload(city.getCoord());
        }
        setCity(city);
    }

    /**
     * Stores the chosen city's name, country and coordinates and leaves location mode, so later
     * refreshes use this city.
     */
    private void setCity(City city) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("city", city.getName());
        editor.putString("country_code", city.getCountry());
        editor.putFloat("latitude", city.getCoord().getLat().floatValue());
        editor.putFloat("longitude", city.getCoord().getLon().floatValue());
        editor.apply();
        WeatherPreference.setUseLocationEnabled(getApplicationContext(), false);
    }

    /**
     * Seeds an empty search list with the stored city as a single entry with id -1, then loads
     * weather from cache; without a stored city it falls back to a location fix.
     */
    private void loadLastFoundCity() {
        if (mCites.isEmpty()) {
            String city = getSharedPreferences().getString("city", "");
            if (city.isEmpty()) {
                // When no city is stored, initUserData gets one chance to provide it before the
                // location path is used.
                boolean isInit = WeatherApi.initUserData(getApplicationContext());
                if (!isInit) {
                    loadCurrentLocation();
                    return;
                }
                city = getSharedPreferences().getString("city", "");
                if (city.isEmpty()) {
                    loadCurrentLocation();
                    return;
                }
            }
            City mCity = new City();
            // These defaults apply only when the keys are absent; the city name has already been
            // checked to exist.
            String country_code = sharedPreferences.getString("country_code", "UK");
            float lat = sharedPreferences.getFloat("latitude", 51.51f);
            float lon = sharedPreferences.getFloat("longitude", -0.13f);
            mCity.setId(-1);
            mCity.setName(city);
            mCity.setCountry(country_code);
            mCity.setCoord(new Coord(Double.valueOf(lat), Double.valueOf(lon)));
            mCites.add(mCity);
            loadFromCache();
        }
    }

    /**
     * Search results adapter; mCites is the activity's own list, so the filter's changes and the
     * activity's clears act on the same data.
     */
    private static class SearchCityAdapter extends RecyclerView.Adapter<SearchCityAdapter.SearchCityHolder> implements Filterable {
        private WeatherActivity mActivity;
        private List<City> mCites;
        private String currentQuery = "";
        private LayoutInflater mInflater;

        SearchCityAdapter(WeatherActivity activity, List<City> cites) {
            mCites = cites;
            mActivity = activity;
            mInflater = activity.getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            // A null list reports zero rows.
            return mCites != null ? mCites.size() : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull SearchCityHolder holder, int position) {
            // The current query is passed so the matched part of each row is bolded.
            holder.bindCity(mCites.get(position), currentQuery);
        }

        @NonNull
        @Override
        public SearchCityHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.city_item, parent, false);
            return new SearchCityHolder(mActivity, view);
        }

        @Override
        public Filter getFilter() {
            // A new Filter is built on each call, so every query uses its own instance.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    currentQuery = constraint.toString();
                    List<City> resultSet = LocationDbHelper.searchCity(mActivity, currentQuery);
                    results.values = resultSet;
                    results.count = resultSet.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the main thread and replaces the shared list's contents before
                    // notifying the RecyclerView.
                    mCites.clear();
                    if (results.values != null) {
                        mCites.addAll((List<City>) results.values);
                    }
                    notifyDataSetChanged();
                }
            };
        }

        /**
         * One search row; tapping it hands its City back to the activity.
         */
        public static class SearchCityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private WeatherActivity mActivity;
            private final TextView mCityName;
            private final TextView mCountryName;
            private City mCity;

            SearchCityHolder(WeatherActivity activity, View root) {
                super(root);
                this.mActivity = activity;
                mCityName = root.findViewById(R.id.city_name);
                mCountryName = root.findViewById(R.id.country_code);
                root.setOnClickListener(this);
            }

            @SuppressLint("SetTextI18n")
            void bindCity(City city, String query) {
                mCity = city;
                mCityName.setText(city.getName());
                mCountryName.setText(city.getCountry());
                if (!query.isEmpty()) {
                    if (city.getName().toLowerCase().contains(query.toLowerCase())) {
                        highlightText(mCityName, city.getName(), query);
                    } else if (city.getCountry().toLowerCase().contains(query.toLowerCase())) {
                        highlightText(mCountryName, city.getCountry(), query);
                    }
                }
            }

            /**
             * Bolds every case-insensitive occurrence of the query, quoted so characters like "."
             * match literally; "Paris" with query "ar" bolds characters 1 to 3, and any failure
             * shows the plain text.
             */
            public static void highlightText(TextView tv, String inputText, String highlightText) {
                try {
                    int startPos;
                    SpannableStringBuilder spanText = new SpannableStringBuilder(inputText);
                    Pattern pattern = Pattern.compile(Pattern.quote(highlightText), Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(inputText);
                    while (matcher.find()) {
                        startPos = matcher.start();
                        spanText.setSpan(new StyleSpan(Typeface.BOLD), startPos, matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    tv.setText(spanText);
                } catch (Exception e) {
                    tv.setText(inputText);
                }
            }

            @Override
            public void onClick(View v) {
                // The row is greyed as tap feedback before the overlay is hidden by select.
                v.setBackgroundColor(Color.rgb(0xe3, 0xe3, 0xe3));
                mActivity.select(mCity);
            }
        }
    }

    /**
     * Looks up the platform's status bar height dimension by name and returns 0 if the resource is
     * missing.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
