/*
 * Tests WeatherApi's current-weather loading and holds helpers the other weather tests share:
 * canned answers, a service swap, cache seeding and a looper-idling wait. serve puts, by
 * reflection, a Retrofit service whose OkHttp interceptor answers every call into WeatherApi's
 * private static sService. resetStatics puts null back, so each weather test class calls it in
 * teardown. The cache is JSON in the _weather preferences, with its time in config's last_update.
 * getCachedResult returns it under 180 minutes old when its flag is false, and at any age when the
 * flag is true.
 */
package com.welrovan.smart.android.weather.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.welrovan.smart.android.weather.common.WeatherPreference;
import com.welrovan.smart.android.weather.models.OneCallResults;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class WeatherApiTest {

    /**
     * An answer of the weather service (current weather, imperial units, clear sky).
     */
    public static String weatherJson(String name, double lat, double lon, double temp, int timezone) {
        // Every answer is clear sky with humidity 55, visibility 10000, sys.country GB and the
        // same sunset. Only name, coordinates, temperature and the timezone offset in seconds
        // vary.
        return "{\"coord\":{\"lon\":" + lon + ",\"lat\":" + lat + "},"
                + "\"weather\":[{\"id\":800,\"main\":\"Clear\",\"description\":\"clear sky\",\"icon\":\"01d\"}],"
                + "\"base\":\"stations\",\"main\":{\"temp\":" + temp + ",\"feels_like\":66.2,\"temp_min\":66,\"temp_max\":70,\"pressure\":1012,\"humidity\":55},"
                + "\"visibility\":10000,\"wind\":{\"speed\":5.0,\"deg\":200},\"clouds\":{\"all\":40},\"dt\":1700000000,"
                + "\"sys\":{\"country\":\"GB\",\"sunrise\":1699946000,\"sunset\":1699979000},\"timezone\":" + timezone + ",\"id\":1,\"name\":\"" + name + "\",\"cod\":200}";
    }

    /**
     * 68 °F in London.
     */
    public static String londonJson() {
        // Offset 0, so a device in GMT shows no local time for it.
        return weatherJson("London", 51.51, -0.13, 68.0, 0);
    }

    /**
     * The weather service is out of reach: WeatherApi's Retrofit service is replaced by one whose
     * HTTP client answers every call itself with the given code and body (nothing leaves the
     * process). Returns the list the asked URLs are put in.
     */
    public static List<HttpUrl> serve(int code, String body) throws Exception {
        List<HttpUrl> asked = new ArrayList<>();
        // The interceptor never calls chain.proceed, so it answers every request itself after
        // recording the URL in asked.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            asked.add(chain.request().url());
            // The status message is OK for 200 and Error otherwise; the body goes out as
            // application/json for Gson to parse.
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(code).message(code == 200 ? "OK" : "Error")
                    .body(ResponseBody.create(MediaType.get("application/json"), body)).build();
        }).build();
        Context context = RuntimeEnvironment.getApplication();
        // APIService's base URL keeps request paths like the real service's. Callbacks run on the
        // main thread's executor, which is why waitFor idles the main looper.
        APIService service = new Retrofit.Builder().baseUrl(APIService.OPEN_WEATHER_BASE_URL).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(context)).build().create(APIService.class);
        setService(service);
        return asked;
    }

    static void setService(APIService service) throws Exception {
        // Writes the private static field by reflection; passing null clears it.
        Field field = WeatherApi.class.getDeclaredField("sService");
        field.setAccessible(true);
        field.set(null, service);
    }

    /**
     * Stores the London answer as the cached one, fetched minutesAgo minutes ago.
     */
    public static void cacheLondon(long minutesAgo) {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the cache is in place before any activity or call reads
        // it.
        context.getSharedPreferences("_weather", Context.MODE_PRIVATE).edit().putString("current_weather", londonJson()).commit();
        // last_update is now minus minutesAgo × 60 000 ms; for example, 200 minutes gives 12 000
        // 000 ms ago.
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putLong("last_update", System.currentTimeMillis() - minutesAgo * 60_000).commit();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times, sleeping 10 ms and running the main looper's queued tasks each
        // round, about two seconds at most. It returns quietly on timeout, so callers assert
        // afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Keeps the last result, whether it came from the cache, and the last error. isCache is a
     * Boolean, so null means onResponse never ran.
     */
    static class Answer implements WeatherApi.OneApiWeatherListener {
        OneCallResults result;
        Boolean isCache;
        String error;

        @Override
        public void onResponse(OneCallResults result, boolean isCache) {
            this.result = result;
            this.isCache = isCache;
        }

        @Override
        public void onError(String message) {
            error = message;
        }
    }

    /**
     * Puts back what one test leaves in a static field: WeatherApi's service.
     */
    public static void resetStatics() throws Exception {
        setService(null);
    }

    @After
    public void tearDown() throws Exception {
        resetStatics();
    }

    @Test
    public void fetchedAnswerIsParsedCachedAndTimed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<HttpUrl> asked = serve(200, londonJson());
        // Taken before the call, so last_update can be shown to be written during it.
        long before = System.currentTimeMillis();
        Answer answer = new Answer();
        // The false flag skips the cache, so the call goes to the service.
        WeatherApi.loadOpenCurrentWeather(context, false, 51.51, -0.13, answer);
        waitFor(() -> answer.result != null || answer.error != null);

        assertEquals(Boolean.FALSE, answer.isCache);
        assertEquals("London", answer.result.getName());
        assertEquals(68.0, answer.result.getMain().getTemp(), 0.001);
        assertEquals(66.2, answer.result.getMain().getFeelsLike(), 0.001);
        assertEquals(55, answer.result.getMain().getHumidity().intValue());
        assertEquals(800, answer.result.getWeather().get(0).getId());
        assertEquals(40, answer.result.getClouds().getAll());
        assertEquals(1699979000L, answer.result.getSys().getSunset());
        assertEquals(51.51, answer.result.getCoord().getLat(), 0.001);
        // Always asked in imperial units, for the asked point.
        HttpUrl url = asked.get(0);
        assertEquals("imperial", url.queryParameter("units"));
        assertEquals("51.51", url.queryParameter("lat"));
        assertTrue(url.encodedPath().endsWith("/data/2.5/weather"));

        // The answer is cached, and its time is written where WeatherActivity reads it.
        long lastUpdate = context.getSharedPreferences("config", Context.MODE_PRIVATE).getLong("last_update", 0);
        assertTrue(lastUpdate >= before);
        assertEquals("London", WeatherApi.getCachedResult(context, false).getName());

        // With useCache the cached answer comes back without a call.
        Answer cached = new Answer();
        // Different coordinates, yet the London cache answers, so the cached answer is not tied to
        // the asked place.
        WeatherApi.loadOpenCurrentWeather(context, true, 48.85, 2.35, cached);
        assertEquals(Boolean.TRUE, cached.isCache);
        assertEquals("London", cached.result.getName());
        // Still one request: the cached answer made no call.
        assertEquals(1, asked.size());
    }

    @Test
    public void errorsAreReportedAndKeepTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A five-minute cache exists before the failing call.
        cacheLondon(5);
        serve(401, "{\"cod\":401,\"message\":\"Invalid API key\"}");
        Answer answer = new Answer();
        WeatherApi.loadOpenCurrentWeather(context, false, 51.51, -0.13, answer);
        waitFor(() -> answer.error != null);
        // The error comes from the body's message field, no result is delivered, and the cache
        // survives the failure.
        assertEquals("Invalid API key", answer.error);
        assertNull(answer.result);
        assertEquals("London", WeatherApi.getCachedResult(context, true).getName());
    }

    @Test
    public void cacheIsValidFor180Minutes() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing cached the result is null even when age is ignored.
        assertNull(WeatherApi.getCachedResult(context, true));
        // 170 minutes is inside the window and 190 is outside; with the flag true the 190-minute
        // answer is still returned.
        cacheLondon(170);
        assertNotNull(WeatherApi.getCachedResult(context, false));
        cacheLondon(190);
        assertNull(WeatherApi.getCachedResult(context, false));
        assertNotNull(WeatherApi.getCachedResult(context, true));
    }

    @Test
    public void currentWeatherFollowsTheSavedCityOrAsksNothingWithoutOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<HttpUrl> asked = serve(200, londonJson());
        WeatherPreference.setUseLocationEnabled(context, false);
        Answer none = new Answer();
        // No coordinates saved and location mode off: no_location is reported right away, since
        // the assertion runs without waiting, and nothing is requested.
        WeatherApi.loadCurrentWeather(context, true, false, none);
        assertEquals(context.getString(com.welrovan.smart.android.weather.R.string.no_location), none.error);
        assertTrue(asked.isEmpty());

        SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        config.edit().putFloat("latitude", 48.85f).putFloat("longitude", 2.35f).commit();
        // A fresh cache answers unless the caller found none (isError).
        cacheLondon(5);
        Answer fromCache = new Answer();
        // With isError false, the fresh cache answers.
        WeatherApi.loadCurrentWeather(context, true, false, fromCache);
        assertEquals(Boolean.TRUE, fromCache.isCache);
        Answer fetched = new Answer();
        // With isError true, the service is asked even though the cache is fresh.
        WeatherApi.loadCurrentWeather(context, true, true, fetched);
        waitFor(() -> fetched.result != null);
        assertEquals(Boolean.FALSE, fetched.isCache);
        // The request used the saved latitude 48.85, not the cached London's.
        assertEquals(48.85, Double.parseDouble(asked.get(0).queryParameter("lat")), 0.001);
    }
}
