/*
 * Fetches trending titles for the device's country, first resolving and caching that country's
 * code. loadTrends resets the shared retryCount and calls loadTrend. If no code is stored,
 * loadTrend calls loadCountry with a LoadTrendCallback, which calls loadTrend again on success.
 * Each pass raises retryCount, and loadTrend gives up on the fourth. The feed is kept in the
 * "Trends" preferences along with a last_request timestamp: within 12 hours the stored feed is
 * parsed, otherwise it is fetched on the IO executor, stored, and turned into titles by
 * parseCallback. Results reach the callback on the main thread.
 */
package com.welrovan.smart.android.news.trends

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.welrovan.smart.android.news.api.MobiTechInterface
import com.welrovan.smart.android.theme.api.AppExecutors
import java.net.URL
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

object TrendsApiFactory {

    /**
     * Counts loadTrend passes since the last loadTrends call, and is shared by every caller of
     * this object.
     */
    var retryCount: Int = 0
    private val handler = Handler(Looper.getMainLooper())

    // Retries loading trends once the country code has been resolved
    private class LoadTrendCallback(
        private val context: Context,
        private val callback: TrendsCallback
    ) : ApiCallback {
        // Success means a country code is now stored, so the repeated loadTrend goes on to the
        // feed request.
        override fun onDone(success: Boolean) {
            if (success) {
                loadTrend(context, callback)
            } else {
                callback.onError("Error occurred")
            }
        }
    }

    /**
     * The no-network and already-stored paths call back at once on the caller's thread; only a
     * lookup runs on the IO thread and reports on the main thread.
     */
    fun loadCountry(context: Context, callback: ApiCallback) {
        if (!MobiTechInterface.isNetworkAvailable(context)) {
            callback.onDone(false)
            return
        }
        val prefLocal = context.getSharedPreferences("GameZop", Context.MODE_PRIVATE)
        val code = prefLocal.getString("countryCode","")
        if (code != null && code.isNotEmpty()) {
            callback.onDone(true)
            return
        }
        AppExecutors.executeOnIoThread(Runnable {
            try {
                val jsonObject = loadJSON()
                if (jsonObject == null) {
                    AppExecutors.executeOnMainThread(Runnable {
                        callback.onDone(false)
                    })
                    return@Runnable
                }
                val countryCode: String
                // Two response shapes are handled: one with "city" nests the code as
                // country.iso_code, the other has a flat countrycode field; a missing "country"
                // object throws and ends in onDone(false).
                if (jsonObject.has("city")) {
                    val country = jsonObject.getJSONObject("country")
                    countryCode = country.optString("iso_code", "")
                } else {
                    countryCode = jsonObject.optString("countrycode", "")
                }
                // Compared after upper-casing, so "in" also sets isIndia to true.
                val isIndia = (countryCode.uppercase(Locale.ROOT) == "IN")
                if (countryCode.isNotEmpty()) {
                    val pref = context.getSharedPreferences("GameZop",Context.MODE_PRIVATE)
                    // commit writes synchronously, so the code is stored before onDone(true) makes
                    // loadTrend read it back.
                    pref.edit().putBoolean("isIndia",isIndia).putString("countryCode",countryCode).commit()
                    if (jsonObject.has("city")) {
                        pref.edit().putString("ip_data",
                            jsonObject.toString()
                        ).commit()
                    }
                    AppExecutors.executeOnMainThread(Runnable { callback.onDone(true) })
                } else {
                    AppExecutors.executeOnMainThread(Runnable { callback.onDone(false) })
                }
            } catch (e: Exception) {
                AppExecutors.executeOnMainThread(Runnable { callback.onDone(false) })
            }
        })
    }

    // The geo-IP and trends hosts; the system properties trends.ip.host and trends.host point them elsewhere.
    private val ipHost = System.getProperty("trends.ip.host", "203.0.113.1:5000")
    private val trendsHost = System.getProperty("trends.host", "203.0.113.2")

    /**
     * Tries ipHost first; a blank body or any exception, whether from the network or from JSON
     * parsing, falls back to the trendsHost endpoint, and null is returned if that also fails.
     */
    private fun loadJSON(): JSONObject? {
        var jsonObject: JSONObject?
        try {
            val text = URL("http://$ipHost/api/ip").readText()
            if (text.isBlank()) {
                jsonObject = JSONObject(URL("http://$trendsHost/ip/ip2locationf1.php").readText())
            } else {
                jsonObject = JSONObject(text)
            }
        } catch (ignore: Exception) {
            try {
                jsonObject = JSONObject(URL("http://$trendsHost/ip/ip2locationf1.php").readText())
            } catch (ignore: Exception) {
                jsonObject = null
            }
        }
        return jsonObject
    }

    fun loadTrends(context: Context, callback: TrendsCallback) {
        retryCount = 0
        loadTrend(context,callback)
    }

    private fun loadTrend(context: Context, callback: TrendsCallback) {
        // Raised before any check: loadTrends gives 1, the pass after a country lookup gives 2,
        // and the fourth pass reports "No Country".
        retryCount++
        if (!MobiTechInterface.isNetworkAvailable(context)) {
            callback.onError("No Internet")
            return
        }
        if (retryCount > 3) {
            callback.onError("No Country")
            return
        }
        val prefLocal = context.getSharedPreferences("GameZop", Context.MODE_PRIVATE)
        val countryCode = prefLocal.getString("countryCode","")
        if (countryCode.isNullOrBlank()) {
            loadCountry(context, LoadTrendCallback(context, callback))
            return
        }
        val prefTrends = context.getSharedPreferences("Trends", Context.MODE_PRIVATE)
        val lastRequest = prefTrends.getLong("last_request", 0L)
        // Serve the cached feed when the last request is less than 12 hours old
        if ((System.currentTimeMillis() - lastRequest) < 12 * 60 * 60 * 1000) {
            val feed = prefTrends.getString("feed", null)
            if (!feed.isNullOrBlank()) {
                parseCallback(feed){
                    if (it.isNotEmpty()) {
                        handler.post { callback.onSuccess(it) }
                    } else {
                        // Zeroing the timestamp makes the next call skip the cache and fetch.
                        prefTrends.edit().putLong("last_request", 0L).commit()
                        handler.post { callback.onError("Error occurred") }
                    }
                }
                return
            }
        }
        // Stamped before the fetch starts; every failure path below back-dates it instead.
        prefTrends.edit().putLong("last_request", System.currentTimeMillis()).apply()
        AppExecutors.executeOnIoThread {
            try {
                val country = countryCode.uppercase(Locale.ROOT)
                val jsonString =
                    URL("http://$trendsHost/api/trends.php?c=$country").readText()
                try {
                    val jsonObject = JSONObject(jsonString)
                    // A missing code defaults to 404, so only an explicit 200 is accepted.
                    if (jsonObject.optInt("code", 404) == 200) {
                        val feedObject = jsonObject.getJSONObject("feed")
                        if (feedObject != null) {
                            // This stored feed is what the cache branch parses on later calls.
                            prefTrends.edit().putString("feed", feedObject.toString()).commit()
                            parseCallback(feedObject.toString()){it ->
                                if (it.isNotEmpty()){
                                    AppExecutors.executeOnMainThread {
                                        callback.onSuccess(it)
                                    }
                                } else {
                                    // Back-date the request so a new fetch is allowed after two hours
                                    prefTrends.edit().putLong(
                                        "last_request",
                                        System.currentTimeMillis() - 10 * 60 * 60 * 1000
                                    ).commit()
                                    AppExecutors.executeOnMainThread {
                                        callback.onError("Error occurred")
                                    }
                                }
                            }
                            return@executeOnIoThread
                        }
                    }
                } catch (ignore: Exception) {
                }
                // Reached for a code other than 200 or a body that fails to parse, with the same
                // ten-hour back-dating.
                prefTrends.edit()
                    .putLong("last_request", System.currentTimeMillis() - 10 * 60 * 60 * 1000)
                    .commit()
                AppExecutors.executeOnMainThread { callback.onError("Error occurred") }
            } catch (ignore: java.lang.Exception) {
                prefTrends.edit()
                    .putLong("last_request", System.currentTimeMillis() - 10 * 60 * 60 * 1000)
                    .commit()
                AppExecutors.executeOnMainThread { callback.onError("Error occurred") }
            }
        }
    }

    /**
     * Collects the "title" of each object in the "item" array and calls onDone synchronously,
     * once. On any exception it still passes the titles gathered so far, so three items with the
     * second lacking a title yield only the first title, and a feed without "item" yields an empty
     * list.
     */
    private fun parseCallback(feed: String, onDone: (List<String>) -> Unit)  {
        val list = arrayListOf<String>()
        try {
            val jsonArray = JSONObject(feed).getJSONArray("item")
            for (i in 0 until jsonArray.length()) {
                val item = jsonArray.getJSONObject(i)
                val title = item.getString("title")
                list.add(title)
            }
            onDone(list)
        } catch (e: Exception) {
            e.printStackTrace()
            onDone(list)
        }
    }
}
