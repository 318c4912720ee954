/*
 * Checks LocationDbHelper.searchCity against the bundled city database. The first search makes
 * locations.db appear at the app's database path. Matches ignore case, names come before country
 * codes, and an earlier match position and then a shorter name rank first. After a search, the
 * process holds no open descriptor on the file.
 */
package com.welrovan.smart.android.weather.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welrovan.smart.android.weather.util.DatabaseUtils.City;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationDbHelperTest {

    @After
    public void tearDown() throws Exception {
        WeatherApiTest.resetStatics();
    }

    @Test
    public void citiesComeFromTheBundledDatabaseBestMatchFirst() {
        Context context = RuntimeEnvironment.getApplication();
        // The database file exists only after this first search.
        List<City> cities = LocationDbHelper.searchCity(context, "Paris");
        assertTrue(context.getDatabasePath("locations.db").exists());

        List<String> names = new ArrayList<>();
        for (City city : cities) {
            names.add(city.getName());
        }
        // Matched without regard to case; where the query comes first in the name first, then the
        // shorter name.
        assertEquals(List.of("Paris", "Paris", "Paris", "Paris", "Paris", "Paris", "Paris", "Kyparissía",
                "Villeparisis", "Fond Parisien", "Seyssinet-Pariset", "Le Touquet-Paris-Plage",
                "Cormeilles-en-Parisis"), names);
        // The first Paris is the French one, at about 48.85, 2.35.
        City paris = cities.get(0);
        assertEquals("FR", paris.getCountry());
        assertEquals(48.85, paris.getCoord().getLat(), 0.01);
        assertEquals(2.35, paris.getCoord().getLon(), 0.01);
    }

    @Test
    public void namesMatchingComeBeforeCountriesMatchingAndNoSearchKeepsTheFileOpen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<City> cities = LocationDbHelper.searchCity(context, "fr");
        // fr matches both names and country codes: the first result matches by name, and the last
        // matches only by country FR.
        assertTrue(cities.get(0).getName(), cities.get(0).getName().toLowerCase().contains("fr"));
        assertEquals("FR", cities.get(cities.size() - 1).getCountry());

        LocationDbHelper.searchCity(context, "Paris");
        String db = context.getDatabasePath("locations.db").getCanonicalPath();
        // Walks the process's open file descriptors under /proc/self/fd and checks that none
        // resolves to the database file.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(db, fd.getCanonicalPath());
        }
    }
}
