/*
 * Checks GameZopUtils against a feed stored in its preferences with a check time one minute old,
 * so loadJSON reads the stored games rather than fetching. One test checks which game URLs are
 * offered for the stored country. The other checks which icon and banner are chosen when no banner
 * is in the language or in English.
 */
package com.welrovan.smart.android.weather.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GameZopUtilsTest {

    @After
    public void tearDown() throws Exception {
        WeatherApiTest.resetStatics();
    }

    /**
     * Builds one feed entry with an enable flag, the given locales as raw list contents, one large
     * English banner and a game URL, both named after url.
     */
    private static String game(String url, boolean enable, String locales) {
        return "{\"type\":\"gamezop\",\"enable\":" + enable + ",\"priority\":1,\"locales\":[" + locales + "],"
                + "\"banners\":[{\"url\":\"https://img.example/" + url + ".png\",\"lang\":\"en\",\"type\":\"static\",\"size\":\"large\"}],"
                + "\"url\":\"https://games.example/" + url + "\"}";
    }

    @Test
    public void storedFeedGivesTheEnabledGamesOfTheCountry() {
        Context context = RuntimeEnvironment.getApplication();
        // Checked a minute ago: the stored feed is read, nothing is fetched.
        context.getSharedPreferences("GameZop", Context.MODE_PRIVATE).edit()
                .putLong("bannerLastCheckTime", System.currentTimeMillis() - 60_000)
                .putString("countryCode", "IN")
                .putString("games", "[" + game("us", true, "\"US\"") + "," + game("off", false, "\"ALL\"") + ","
                        + game("all", true, "\"ALL\"") + "," + game("in", true, "\"IN\"") + "]")
                .commit();
        // Of the four games, us is for another country and off is disabled, so only all and in
        // should be offered for IN.
        GameZopUtils.loadJSON(context);

        Set<String> urls = new HashSet<>();
        // Repeated calls collect every URL that getOptimalGameUrl returns, in case its choice
        // varies between calls.
        for (int i = 0; i < 200; i++) {
            urls.add(GameZopUtils.getOptimalGameUrl(context));
        }
        assertEquals(Set.of("https://games.example/all", "https://games.example/in"), urls);
    }

    @Test
    public void withNoBannerInTheLanguageNorInEnglishTheFirstIsTaken() {
        Context context = RuntimeEnvironment.getApplication();
        // Two icons and two large banners, all for India; the country is the US.
        String banner = "{\"url\":\"https://img.example/%s.png\",\"lang\":\"en-IN\",\"type\":\"static\",\"size\":\"%s\"}";
        String game = "{\"enable\":true,\"locales\":[\"ALL\"],\"url\":\"https://games.example/all\",\"banners\":["
                + String.format(banner, "icon1", "icon") + "," + String.format(banner, "icon2", "icon") + ","
                + String.format(banner, "large1", "large") + "," + String.format(banner, "large2", "large") + "]}";
        context.getSharedPreferences("GameZop", Context.MODE_PRIVATE).edit()
                .putLong("bannerLastCheckTime", System.currentTimeMillis() - 60_000)
                .putString("countryCode", "US").putString("games", "[" + game + "]").commit();
        GameZopUtils.loadJSON(context);

        // With no banner matching, the first of each size wins: icon1 for the icon and large1 for
        // the banner.
        assertEquals("https://img.example/icon1.png", GameZopUtils.loadIcon(new ImageView(context)).getUrl());
        assertEquals("https://img.example/large1.png", GameZopUtils.loadBanner(new ImageView(context)).getUrl());
    }
}
