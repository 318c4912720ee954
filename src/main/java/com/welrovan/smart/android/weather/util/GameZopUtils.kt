/*
 * Picks a promotional game and one of its banner images from a feed cached in the "GameZop"
 * SharedPreferences. loadJSON refreshes that cache from the network at most once an hour;
 * otherwise, like the lazy loaders, it parses the cached array into gamesList. gamesList is the
 * in-memory state that every getter reads. getOptimalGame draws from it at random, weighted by
 * priority. loadIcon and loadBanner then choose an image of a given size, preferring the EN_IN
 * language when the stored country is "IN".
 */
package com.welrovan.smart.android.weather.util

import android.content.Context
import android.widget.ImageView
import com.welrovan.smart.android.theme.api.AppExecutors
import java.net.URL
import java.util.Random
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object GameZopUtils {
    /**
     * Holds only enabled games whose locales match the stored country. It is replaced only when a
     * non-empty array is parsed.
     */
    private val gamesList = mutableListOf<AppGame>()
    /**
     * True only while a network refresh started by loadJSON is in flight. It is reset on every
     * exit path of that refresh.
     */
    @JvmField var isRunning: Boolean = false

    /**
     * This never loads from preferences, so it returns an empty string until something has filled
     * gamesList. A game of type "gamezop" wins outright; otherwise the weighted pick decides.
     */
    @JvmStatic fun getAppGameUrl(): String {
        if (gamesList.isEmpty()) return ""
        var game = gamesList.find { it.type == "gamezop" }
        if (game == null) game = getOptimalGame(null)
        return game?.url ?: ""
    }

    @JvmStatic
    fun getOptimalGameUrl(context: Context): String {
        return getOptimalGame(context)?.url ?: ""
    }

    @JvmStatic
    fun getOptimalGame(context: Context?): AppGame? {
        // A null context skips the lazy load, so callers that pass null see only what is already
        // in memory.
        if (gamesList.isEmpty() && context != null) {
            try {
                loadLocalJSON(context)
            } catch (e: JSONException) {
                return null
            }
        }
        if (gamesList.isEmpty()) return null
        var selectedGame = gamesList[0]
        if (gamesList.size > 1) {
            // weighted random pick by priority
            val totalPriority = gamesList.sumOf { it.priority }
            // Example: priorities 3 and 1 give a total of 4 and a draw of 0..3. Draws 0 to 2 fall
            // below the running total of 3 and pick the first game; draw 3 picks the second. If
            // every priority is 0, the bound is coerced to 1, the loop never matches, and the
            // first game stays selected.
            var randomPriority = Random().nextInt(totalPriority.coerceAtLeast(1))
            var currentTotal = 0
            for (game in gamesList) {
                currentTotal += game.priority
                if (randomPriority < currentTotal) {
                    selectedGame = game
                    break
                }
            }
        }
        return selectedGame
    }

    /**
     * Unlike loadBanner, this does not lazy-load, so it returns null when gamesList is empty.
     */
    @JvmStatic fun loadIcon(iconView: ImageView?): Banner? {
        val context = iconView?.context?.applicationContext ?: return null
        if (gamesList.isEmpty()) return null
        val country = getCountry(context)
        val selectedGame = getOptimalGame(null) ?: gamesList[0]
        // Storing the game's url in the view tag lets the view and the chosen game be matched
        // later without another lookup.
        iconView.tag = selectedGame.url
        val requiredLang = if (country == "IN") LANG.EN_IN else LANG.EN
        val availableBanners = selectedGame.banners.filter { it.size == SIZE.ICON }
        // A missing ICON image yields a STATIC banner with an empty url rather than null. Null is
        // reserved for the cases with no view or no games.
        if (availableBanners.isEmpty()) return Banner(TYPE.STATIC, SIZE.ICON, LANG.EN, "")
        return when {
            availableBanners.size == 1 -> {
                availableBanners.first()
            }
            else -> {
                // Example: with EN and EN_IN icons and country "IN", EN_IN is returned. For any
                // other country, EN is returned. If neither language matches, the first icon is
                // used.
                var selectedBanner = availableBanners.find { it.lang == requiredLang }
                if (selectedBanner == null) selectedBanner = availableBanners.find { it.lang == LANG.EN } ?: availableBanners.first()
                selectedBanner
            }
        }
    }

    @JvmStatic fun loadBanner(largeImage: ImageView?): Banner? {
        val context = largeImage?.context?.applicationContext ?: return null
        // A JSONException from the cached data is turned into a null result instead of
        // propagating.
        if (gamesList.isEmpty()) {
            try {
                loadLocalJSON(context)
            } catch (e: JSONException) {
                return null
            }
        }
        if (gamesList.isEmpty()) return null
        val country = getCountry(context)
        val selectedGame = getOptimalGame(null) ?: gamesList[0]
        largeImage.tag = selectedGame.url
        val requiredLang = if (country == "IN") LANG.EN_IN else LANG.EN
        val availableBanners = selectedGame.banners.filter { it.size == SIZE.LARGE }
        if (availableBanners.isEmpty()) return Banner(TYPE.STATIC, SIZE.LARGE, LANG.EN, "")
        return when {
            availableBanners.size == 1 -> {
                availableBanners.first()
            }
            else -> {
                var selectedBanner = availableBanners.find { it.lang == requiredLang }
                if (selectedBanner == null) selectedBanner = availableBanners.find { it.lang == LANG.EN } ?: availableBanners.first()
                selectedBanner
            }
        }
    }

    private fun loadLocalJSON(context: Context) {
        val sp = context.getSharedPreferences("GameZop", Context.MODE_PRIVATE)
        val countryCode = sp.getString("countryCode", "") ?: ""
        val gamesJson = sp.getString("games", "[]")
        parseGames(gamesJson ?: "[]", countryCode)
    }

    private fun parseGames(gamesStr: String, countryCode: String) {
        val gamesArray = JSONArray(gamesStr)
        // An empty array leaves the previous gamesList untouched rather than clearing it.
        if (gamesArray.length() > 0) {
            gamesList.clear()
            for (i in 0 until gamesArray.length()) {
                val gameObj = gamesArray.getJSONObject(i)
                val game = gameObj.toAppGame()
                if (game.enable) {
                    // A game is kept when it has no locales, lists "ALL", or lists the exact
                    // stored country code.
                    if (game.locales.isEmpty() || game.locales.contains("ALL") || game.locales.contains(countryCode)) {
                        gamesList.add(game)
                    }
                }
            }
        }
    }

    @JvmStatic fun loadJSON(context: Context) {
        try {
            val sp = context.getSharedPreferences("GameZop", Context.MODE_PRIVATE)
            val oneHour = 60 * 60 * 1000L
            // A check within the last hour, or no network, falls back to the cached array. In
            // either case isRunning stays false and no request is made.
            if (System.currentTimeMillis() - sp.getLong("bannerLastCheckTime", 0L) < oneHour || !WeatherApi.isNetworkAvailable(context)) {
                loadLocalJSON(context)
                isRunning = false
                return
            }
            isRunning = true
            AppExecutors.executeOnNetworkThread {
                try {
                    // The feed address can be overridden through a JVM system property.
                    val url = URL(System.getProperty("banner.feed.url", "https://www.banner-feed.example/banners/banner_v5.json"))
                    val bytes = url.readBytes()
                    val bannerJSONStr = String(bytes, Charsets.UTF_8)
                    val bannerJSON = JSONObject(bannerJSONStr)
                    val gamesArray = bannerJSON.optJSONArray("games")
                    val editor = sp.edit()
                    // A feed without a "games" array stores enable=false but keeps the previously
                    // cached games string.
                    if (gamesArray != null) {
                        editor.putString("games", gamesArray.toString(2))
                            .putBoolean("enable", true)
                        val countryCode = sp.getString("countryCode", "") ?: ""
                        // The array is parsed again from its compact text so gamesList matches
                        // what was just cached.
                        parseGames(gamesArray.toString(), countryCode)
                    } else {
                        editor.putBoolean("enable", false)
                    }
                    // The timestamp is written only after the feed has been fetched and parsed. A
                    // failed download or bad JSON skips it, so the next call tries again instead
                    // of waiting an hour.
                    editor.putLong("bannerLastCheckTime", System.currentTimeMillis()).commit()

                    // store the weather API values delivered with the feed
                    val weatherPrefs = context.getSharedPreferences("_weather", Context.MODE_PRIVATE)
                    // A feed without "wapis" overwrites APIS_VALUES with an empty string.
                    val apisValues = bannerJSON.optString("wapis", "")
                    weatherPrefs.edit().putString("APIS_VALUES", apisValues).commit()
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                isRunning = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getCountry(context: Context): String {
        return context.getSharedPreferences("GameZop", Context.MODE_PRIVATE).getString("countryCode", "") ?: ""
    }

    private fun isIndian(context: Context): Boolean {
        return context.getSharedPreferences("GameZop", Context.MODE_PRIVATE).getBoolean("isIndia", false)
    }

    @Throws(JSONException::class)
    fun JSONObject.toAppGame(): AppGame {
        return AppGame(
            type = optString("type", "gamezop"),
            enable = optBoolean("enable", false),
            priority = optInt("priority", 1),
            locales = optJSONArray("locales")?.toStringList() ?: emptyList(),
            banners = optJSONArray("banners")?.toBannerList() ?: emptyList(),
            url = optString("url")
        )
    }

    /**
     * Blank entries are skipped, so a locales array of only empty strings counts as empty and
     * matches every country.
     */
    private fun JSONArray.toStringList(): List<String> {
        return if (length() > 0) {
            val list = mutableListOf<String>()
            for (i in 0 until length()) {
                val value = optString(i)
                if (value.isNotEmpty()) list.add(value)
            }
            list.toList()
        } else emptyList()
    }

    @Throws(JSONException::class)
    private fun JSONArray.toBannerList(): List<Banner> {
        return if (length() > 0) {
            val list = mutableListOf<Banner>()
            for (i in 0 until length()) {
                val banner = getJSONObject(i)
                list.add(banner.toBanner())
            }
            list.toList()
        } else emptyList()
    }

    @Throws(JSONException::class)
    fun JSONObject.toBanner(): Banner {
        val url = getString("url") ?: ""
        val lang = getString("lang") ?: ""
        val type = getString("type")
        val langEnum = if (lang.equals("en-IN", ignoreCase = true)) LANG.EN_IN else LANG.EN
        val typeEnum = if (type.equals("gif", ignoreCase = true)) TYPE.GIF else TYPE.STATIC
        val sizeEnum = when (getString("size")) { "small" -> SIZE.SMALL; "icon" -> SIZE.ICON; else -> SIZE.LARGE }
        return Banner(typeEnum, sizeEnum, langEnum, url)
    }

    /**
     * url has no default, so every game must supply one. In toAppGame, a missing "url" key becomes
     * optString's fallback.
     */
    data class AppGame(
        val type: String = "gamezop",
        val enable: Boolean = false,
        val priority: Int = 5,
        val locales: List<String> = emptyList(),
        val banners: List<Banner> = emptyList(),
        val url: String
    )

    data class Banner(
        var type: TYPE,
        var size: SIZE,
        var lang: LANG,
        var url: String
    )

    enum class TYPE { STATIC, GIF }

    enum class LANG { EN, EN_IN, HI }

    enum class SIZE { LARGE, SMALL, ICON }

    /**
     * Parses the same banner fields as toBanner but maps languages differently. "en" maps to EN,
     * "hi" maps to HI, and every other value, "en-IN" included, maps to EN_IN.
     */
    class Banners @Throws(JSONException::class) constructor(jsonObject: JSONObject) {
        var url: String = jsonObject.getString("url")
        var lang: LANG
        var type: TYPE
        var size: SIZE

        init {
            val jLang = jsonObject.getString("lang")
            val jType = jsonObject.getString("type")
            lang = when {
                jLang.equals("en", ignoreCase = true) -> LANG.EN
                jLang.equals("hi", ignoreCase = true) -> LANG.HI
                else -> LANG.EN_IN
            }
            type = if (jType.equals("gif", ignoreCase = true)) TYPE.GIF else TYPE.STATIC
            size = when (jsonObject.getString("size")) {
                "small" -> SIZE.SMALL
                "icon" -> SIZE.ICON
                else -> SIZE.LARGE
            }
        }

        /**
         * Prints size, type and language by enum name; the url is left out.
         */
        override fun toString(): String {
            return "{size:${size.name} type:${type.name} lang:${lang.name}}"
        }
    }
}
