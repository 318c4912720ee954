/*
 * Checks the weather widget on the Launcher home screen under Robolectric. Its temperature text
 * follows the cached answer in the chosen unit. It shows the no-permission message when location
 * isn't granted or the cached answer has no weather entries, and the service's error message when
 * a fetch fails with nothing cached. allowLocation is shared with WeatherActivityTest, and
 * teardown clears WeatherApi's service.
 */
package com.welrovan.smart.android.weather;

import static com.welrovan.smart.android.weather.util.WeatherApiTest.cacheLondon;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.widget.TextView;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.weather.common.WeatherPreference;
import com.welrovan.smart.android.weather.util.WeatherApiTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WeatherLayoutTest {

    @After
    public void tearDown() throws Exception {
        WeatherApiTest.resetStatics();
    }

    /**
     * Package-private so WeatherActivityTest can reuse it: grants both location permissions to the
     * application and enables the shadow GPS provider.
     */
    static void allowLocation() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static String temperature(Launcher launcher) {
        // Looks up temp_view inside weather_layout, so a view with the same id elsewhere on the
        // home screen is not read.
        return ((TextView) launcher.findViewById(R.id.weather_layout).findViewById(R.id.temp_view)).getText().toString();
    }

    @Test
    public void homeScreenWidgetShowsTheCachedWeatherInTheChosenUnit() {
        allowLocation();
        cacheLondon(5);
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        // 68 °F, metric by default.
        assertEquals("20°C", temperature(controller.get()));

        // The unit is changed in the weather screen; back on the home screen the widget follows.
        WeatherPreference.saveTemperatureUnit(controller.get(), false);
        // Both the saved unit and the changed flag are set, as the weather screen's toggle does;
        // the pause and resume then redraw the widget in °F.
        WeatherActivity.isWeatherChanged = true;
        controller.pause().resume();
        assertEquals("68°F", temperature(controller.get()));
    }

    @Test
    public void widgetWithoutLocationPermissionSaysSo() {
        // No permission granted and nothing cached.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(launcher.getString(R.string.no_permission), temperature(launcher));
    }

    @Test
    public void aCachedAnswerWithoutWeatherEntriesGivesWayToTheMessage() {
        RuntimeEnvironment.getApplication().getSharedPreferences("_weather", Context.MODE_PRIVATE).edit()
                .putString("current_weather", WeatherApiTest.londonJson().replaceFirst("\\[[^\\]]*\\]", "[]")).commit();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(launcher.getString(R.string.no_permission), temperature(launcher));
    }

    @Test
    public void aFailedFetchWithNothingCachedShowsItsMessage() throws Exception {
        allowLocation();
        // Coordinates are saved but no answer is cached, and the service answers 401 with a
        // message.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putFloat("latitude", 51.51f).putFloat("longitude", -0.13f).commit();
        WeatherApiTest.serve(401, "{\"message\":\"Invalid API key\"}");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // The message field of the error body is shown in place of a temperature.
        WeatherApiTest.waitFor(() -> "Invalid API key".equals(temperature(launcher)));
        assertEquals("Invalid API key", temperature(launcher));
    }
}
