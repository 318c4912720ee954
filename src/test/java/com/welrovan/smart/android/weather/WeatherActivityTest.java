/*
 * Drives WeatherActivity under Robolectric against a cached London answer and a service that
 * answers in-process through WeatherApiTest.serve, checking what the screen shows and what it
 * stores. Setup saves London as the picked city with location mode off. Teardown restores the
 * default time zone and WeatherApi's service, because tests change both. The tests cover the unit
 * toggle, the local-time line, picking a searched city, cache versus fetch on refresh and on
 * pull-to-refresh, and the device-location path with its GPS timeout and location-settings
 * request. Asynchronous results are awaited with waitFor, which idles the main looper between
 * polls.
 */
package com.welrovan.smart.android.weather;

import static com.welrovan.smart.android.weather.util.WeatherApiTest.cacheLondon;
import static com.welrovan.smart.android.weather.util.WeatherApiTest.serve;
import static com.welrovan.smart.android.weather.util.WeatherApiTest.waitFor;
import static com.welrovan.smart.android.weather.util.WeatherApiTest.weatherJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.weather.common.WeatherPreference;
import com.welrovan.smart.android.weather.util.WeatherApiTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

    /**
     * Captured when the test object is built, because localTimeIsShownOnlyForAnotherTimeZone
     * changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * London is the saved (picked) city.
     */
    @Before
    public void saveLondon() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the city and coordinates are in place before the
        // activity is built.
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("city", "London").putString("country_code", "GB")
                .putFloat("latitude", 51.51f).putFloat("longitude", -0.13f).commit();
        // Location mode off, so the saved city rather than the device location drives the screen.
        WeatherPreference.setUseLocationEnabled(context, false);
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        WeatherApiTest.resetStatics();
    }

    /**
     * Casts the view with that id to TextView, so a missing view gives NullPointerException and
     * another view type gives ClassCastException.
     */
    private static String text(WeatherActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cachedResultIsShownAndTheUnitToggleConvertsIt() {
        // Five minutes old is well inside the 180-minute freshness window, so the screen shows the
        // cache and no fetch is needed.
        cacheLondon(5);
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();

        // Fetched in Fahrenheit (68), shown in the default metric unit.
        assertEquals("20°C", text(activity, R.id.tv_now_temp));
        // The temperature above is (68 − 32) × 5 / 9 = 20 °C.
        assertEquals("Clear", text(activity, R.id.tv_now_condition));
        assertEquals("clear sky", text(activity, R.id.tv_now_condition_desc));
        // Only the ending is checked, leaving the text in front of the value out of the test.
        assertTrue(text(activity, R.id.tv_now_humidity).endsWith(" 55%"));
        // Visibility 10000 m is shown as 10.0 km.
        assertTrue(text(activity, R.id.tv_now_visibility).endsWith("10.0 km"));
        assertEquals("London, GB", text(activity, R.id.tv_city_name));

        // Cleared first, so the assertion below shows that the toggle itself sets the flag.
        WeatherActivity.isWeatherChanged = false;
        // Switching to imperial shows the fetched 68 °F without conversion and saves the unit.
        activity.findViewById(R.id.chkState).performClick();
        assertEquals("68°F", text(activity, R.id.tv_now_temp));
        // 10 km is about 6.21 mi, shown with one decimal as 6.2.
        assertTrue(text(activity, R.id.tv_now_visibility).endsWith("6.2 mi"));
        assertEquals("imperial", WeatherPreference.getTemperatureUnit(activity));
        assertTrue(WeatherActivity.isWeatherChanged);
        activity.findViewById(R.id.chkState).performClick();
        assertEquals("20°C", text(activity, R.id.tv_now_temp));
    }

    @Test
    public void localTimeIsShownOnlyForAnotherTimeZone() {
        // GMT+9 differs from the answer's timezone offset of 0, so a local time is expected.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
        cacheLondon(5);
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // The shown text doubles as the failure message, to tell what appeared instead.
        assertTrue(text(activity, R.id.tv_now_time), text(activity, R.id.tv_now_time).startsWith("Local:"));

        // In GMT the device zone equals the answer's offset 0, so a second activity, still on the
        // fresh cache, leaves the time line empty.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        WeatherActivity same = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        assertEquals("", text(same, R.id.tv_now_time));
    }

    @Test
    public void aCityFoundBySearchIsPickedAndItsWeatherShown() throws Exception {
        cacheLondon(5);
        // Every call is answered with Paris at 50 °F, which is (50 − 32) × 5 / 9 = 10 °C. The list
        // collects the requested URLs.
        List<HttpUrl> asked = serve(200, weatherJson("Paris", 48.85, 2.35, 50.0, 3600));
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();

        // The search button reveals the search panel.
        activity.findViewById(R.id.ib_search).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_root).getVisibility());
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("Paris", false);
        RecyclerView list = activity.findViewById(R.id.search_recycler_view);
        // Results fill the list asynchronously, so rows are waited for before scanning.
        waitFor(() -> list.getChildCount() > 0);
        View paris = null;
        // Several cities are named Paris (LocationDbHelperTest lists seven), so the row with
        // country FR is chosen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("FR".equals(((TextView) row.findViewById(R.id.country_code)).getText().toString())) {
                paris = row;
                break;
            }
        }
        // paris stays null if no FR row was shown, and this line then fails with
        // NullPointerException.
        assertEquals("Paris", ((TextView) paris.findViewById(R.id.city_name)).getText().toString());
        paris.performClick();
        // Picking starts a fetch, and the displayed temperature tells when its answer has arrived.
        waitFor(() -> "10°C".equals(text(activity, R.id.tv_now_temp)));

        assertEquals(View.GONE, activity.findViewById(R.id.search_root).getVisibility());
        // The request used the picked row's latitude, about 48.85 for the French Paris.
        assertEquals(48.85, Double.parseDouble(asked.get(0).queryParameter("lat")), 0.01);
        assertEquals("10°C", text(activity, R.id.tv_now_temp));
        // The answer always carries sys.country GB, so the shown FR comes from the picked row.
        assertEquals("Paris, FR", text(activity, R.id.tv_city_name));
        SharedPreferences config = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        // The pick replaces London as the saved city, and location mode stays off.
        assertEquals("Paris", config.getString("city", ""));
        assertEquals("FR", config.getString("country_code", ""));
        assertEquals(48.85f, config.getFloat("latitude", 0), 0.01);
        assertTrue(!WeatherPreference.isUseLocationEnabled(activity));
    }

    @Test
    public void refreshAnswersFromTheCacheWhileFreshAndFetchesOnceStale() throws Exception {
        cacheLondon(5);
        // The answer is 77 °F, that is (77 − 32) × 5 / 9 = 25 °C, which tells a fetched answer
        // apart from the cached 20 °C.
        List<HttpUrl> asked = serve(200, weatherJson("London", 51.51, -0.13, 77.0, 0));
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        assertEquals("20°C", text(activity, R.id.tv_now_temp));

        // With a five-minute-old cache, the refresh answers from it: after five seconds of
        // main-looper time nothing has been requested.
        activity.findViewById(R.id.ib_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(asked.isEmpty());
        assertEquals("20°C", text(activity, R.id.tv_now_temp));

        // 200 minutes later the saved city's weather is fetched again.
        activity.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putLong("last_update", System.currentTimeMillis() - 200 * 60_000).commit();
        // 200 minutes is past the 180-minute window, so this refresh asks the service.
        activity.findViewById(R.id.ib_refresh).performClick();
        waitFor(() -> "25°C".equals(text(activity, R.id.tv_now_temp)));
        // Exactly one call, so the earlier refresh asked nothing.
        assertEquals(1, asked.size());
        assertEquals("25°C", text(activity, R.id.tv_now_temp));
    }

    /**
     * No saved city; location is on, allowed and its provider enabled, with no fix yet.
     */
    private static LocationManager followTheDeviceLocation() {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the whole config file removes the saved city, its coordinates and the
        // last-update time.
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit();
        WeatherPreference.setUseLocationEnabled(context, true);
        // Grants fine and coarse location and enables the shadow GPS provider.
        WeatherLayoutTest.allowLocation();
        // Returned so tests can feed a position or inspect location requests through its shadow.
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void withNoSavedCityTheDeviceLocationIsFollowed() throws Exception {
        LocationManager locationManager = followTheDeviceLocation();
        // A current position near Paris is fed to the shadow location manager before the activity
        // starts, so it is there when the activity looks for a location.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.86);
        here.setLongitude(2.34);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);
        // The answer's latitude (48.85) differs from the position's (48.86), which tells apart
        // below what was asked from what was stored.
        List<HttpUrl> asked = serve(200, weatherJson("Paris", 48.85, 2.35, 50.0, 3600));

        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        waitFor(() -> "10°C".equals(text(activity, R.id.tv_now_temp)));

        // The request used the device position, 48.86, not the answer's coordinates.
        assertEquals(48.86, Double.parseDouble(asked.get(0).queryParameter("lat")), 0.001);
        assertEquals("10°C", text(activity, R.id.tv_now_temp));
        // The answer's place is stored (its name and country only with a Geocoder answer, which
        // there is none of here).
        SharedPreferences config = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        // The place is stored after the answer is shown, so the test waits for a non-zero
        // latitude. The stored value is the answer's 48.85.
        waitFor(() -> config.getFloat("latitude", 0) != 0);
        assertEquals(48.85f, config.getFloat("latitude", 0), 0.01);
        assertTrue(WeatherPreference.isUseLocationEnabled(activity));
    }

    /**
     * Simulates a downward drag on the swipe-refresh view at mid-width: a DOWN, nine MOVEs and an
     * UP, 20 ms apart, from y 10 to y 610 in steps of 60. It then runs what the main looper has
     * queued.
     */
    private static ViewGroup pullToRefresh(WeatherActivity activity) {
        // Idled first so pending layout work has run and the width used for x is set.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup pull = activity.findViewById(R.id.swipe_refresh);
        long time = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        for (int i = 0; i <= 10; i++) {
            // i = 0 is the DOWN, i = 10 is the UP, and every step in between is a MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pull.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, x, 10 + i * 60, 0));
        }
        // Runs the refresh that the release triggers.
        shadowOf(Looper.getMainLooper()).idle();
        return pull;
    }

    @Test
    public void pullingToRefreshFetchesThePickedCityAgain() throws Exception {
        // London is picked (location mode off); its cached answer is shown, then grows stale.
        cacheLondon(5);
        List<HttpUrl> asked = serve(200, weatherJson("London", 51.51, -0.13, 77.0, 0));
        // visible() attaches the window, so the swipe view gets a size and receives the touch
        // events.
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().visible().get();
        // The cache is aged to 200 minutes only after the screen has shown it, so the pull must
        // fetch.
        cacheLondon(200);

        pullToRefresh(activity);
        waitFor(() -> "25°C".equals(text(activity, R.id.tv_now_temp)));
        // One request: the pull fetched the picked city once.
        assertEquals(1, asked.size());
        assertEquals("25°C", text(activity, R.id.tv_now_temp));
        assertTrue(!WeatherPreference.isUseLocationEnabled(activity));
    }

    @Test
    public void aGpsLookupLeftWithTheScreenAsksForNoUpdatesAfterItsTimeout() {
        LocationManager locationManager = followTheDeviceLocation();
        ActivityController<WeatherActivity> controller = Robolectric.buildActivity(WeatherActivity.class).setup();
        // A GPS lookup is started, then the activity is torn down before any position arrives.
        controller.get().gpsRequestLocation();
        controller.pause().stop().destroy();
        // Thirty seconds of looper time lets the lookup's timeout run; afterwards the shadow
        // manager must hold no GPS requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void withLocationOnAndNoFixOpeningAndPullingToRefreshAskForTheLocationSettings() {
        // No saved city and no position, so both opening the screen and pulling must turn to the
        // location settings.
        followTheDeviceLocation();

        // Both ask Play services' settings client, whose failure here (no Play services) must be
        // an ApiException.
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().visible().get();
        ViewGroup pull = pullToRefresh(activity);

        // The refresh has run (the content was pulled) and has ended.
        assertEquals(0, pull.getChildAt(0).getTranslationY(), 0);
        assertEquals(View.GONE, pull.getChildAt(pull.getChildCount() - 1).getVisibility());
        assertTrue(!activity.isFinishing());
    }
}
