/*
 * Keeps a local theme catalogue in step with a remote JSON index and answers theme queries from
 * the local themes database. A sync starts in loadThemes, or in loadThemesCompat on older SDKs,
 * which fetch the master index. handleResponse stores a trimmed copy through ThemeUtils and sorts
 * the listed sources. loopNext then walks the sources one at a time, and each step either deletes
 * a source, skips it as current, or downloads and upserts its themes. onResultThemes finally
 * rebuilds categories and the launcher model from the stored copy. The query methods run DAO reads
 * on the IO executor and post results to the main thread, and several of them start a sync first
 * when the database holds nothing. Shared state is the static timestamps and retry counter, plus
 * the instance cache _allThemes with its lastLoad stamp.
 */
package com.welrovan.smart.android.theme.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.welrovan.smart.android.theme.api.db.Source;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.api.db.ThemesDao;
import com.welrovan.smart.android.theme.api.db.ThemesDatabase;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.CatItem;
import com.welrovan.smart.android.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.theme.utils.ProUtils;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Used as a single shared instance through get(), so the instance fields below act as process-wide
 * state for every caller that goes through get().
 */
public class RequestServiceImpl implements RequestService {

    /**
     * Created eagerly when the class loads; get() returns this object and no other instance is
     * made here.
     */
    private static final RequestService _instance = new RequestServiceImpl();
    /**
     * launchBeacon resets this to 0 before each beacon sequence, and hitUrl's failure handlers
     * increment it.
     */
    static int retryCount = 0;
    /**
     * Millisecond timestamp that loadThemesCompat compares against. While it holds 0, the
     * difference is the whole current epoch time, so the 30-minute shortcut there is not taken.
     */
    public static long time = 0;

    /**
     * Set to the current time in milliseconds after each successful master download, on both the
     * Retrofit and legacy paths. loadThemes skips the network within one hour of it: a load at
     * 10:00 followed by a call at 10:30 gives 1,800,000 < 3,600,000, so the stored response is
     * used.
     */
    public static long _lastTimeLoaded = 0;

    // The theme catalogue's address; the system property themes.url points it elsewhere.
    private static final String THEMES_URL = System.getProperty("themes.url", "https://storage.themes.example/");



    /**
     * Does nothing when no connection is reported. Resetting the counter first gives each launch
     * its own full set of attempts.
     */
    public static void launchBeacon(Context context) {
        if (isNetworkAvailable(context)) {
            retryCount = 0;
            hitUrl("https://search.yahoo.com/beacon/geop/p?s=YOUR_BEACON_ID&hspart=YOUR_PARTNER&hsimp=YOUR_IMPRESSION_TYPE&app_package_name=" + context.getPackageName() + "&traffic_source=YOUR_TRAFFIC_SOURCE");
        }
    }


    /**
     * Fires a GET at beaconUrl and ignores the body. Every failed attempt increments the shared
     * counter and calls this method again with the same URL, so retries run one after another
     * through callbacks rather than in a loop.
     */
    private static void hitUrl(final String beaconUrl) {
        // Starting from retryCount 0, the request is attempted at most four times: once plus three
        // retries, while retryCount is 0 to 3. The counter is static and shared by every beacon
        // call.
        if (retryCount > 3) {
            return;
        }

        // Below Lollipop the request goes through the HttpURLConnection helper. A null context is
        // acceptable because legacyHttpGet never reads it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            legacyHttpGet(null, beaconUrl, new ApiCallback() {
                @Override
                public void onSuccess(String result) {

                }

                @Override
                public void onError() {
                    retryCount++;
                    hitUrl(beaconUrl);
                }
            });
            return;
        }

        // A plain client built per call, without the disk cache or interceptor that loadThemes
        // adds.
        OkHttpClient okhttpClient = new OkHttpClient
                .Builder()
                .build();

        // Retrofit refuses to build without a base URL; the full beacon URL is then passed to
        // loadUrl.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://search.yahoo.com")
                .client(okhttpClient)
                .build();

        IRequestService apiService = retrofit
                .create(IRequestService.class);

        Call<ResponseBody> apiCall = apiService.loadUrl(beaconUrl);

        // Asynchronous. A non-2xx response or a transport failure both lead to another attempt
        // until the counter passes 3.
        apiCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Only a successful status ends the sequence early. Any other status falls
                    // through to the retry below.
                    if (response.isSuccessful()) {
                        return;
                    }

                } catch (Exception e) {
                }
                retryCount++;
                hitUrl(beaconUrl);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                retryCount++;
                hitUrl(beaconUrl);
            }
        });
    }


    /**
     * Maps id to a theme set: 1 is promo themes, 0 is every theme from the in-memory cache, 2 is
     * PRO themes filtered by ProUtils, and any other value is the installed themes. The first
     * three are sorted newest first. When the DAO is null, an empty list is delivered at once on
     * the caller's thread.
     */
    @Override
    public void loadTheme(final Context context, int id, final IThemesLoadListener loadListener) {

        final ThemesDao themesDao = ThemesDatabase.getInstance(context).themesDao();
        if (themesDao == null) {
            loadListener.onResult(new ArrayList<>());

        } else {
            AppExecutors.INSTANCE.executeOnIoThread(() -> {
                final List<ThemeEntity> themeEntities;

                switch (id) {

                    case 1:
                        themeEntities = themesDao.getPromoThemes();
                        // Sorts in place, so the list returned by the DAO must be mutable.
                        Collections.sort(themeEntities, getNewComparator());
                        break;
                    case 0:
                        // getAllThemes returns the shared _allThemes list itself, so this sort
                        // reorders that cached list for later callers too.
                        themeEntities = getAllThemes(context);
                        Collections.sort(themeEntities, getNewComparator());
                        break;

                    case 2:
                        themeEntities = ProUtils.INSTANCE.filter(themesDao.getPROThemes());
                        Collections.sort(themeEntities, getNewComparator());
                        break;

                    default:
                        // Left unsorted, keeping the order LocalThemeManager returns.
                        themeEntities = LocalThemeManager.getInstalledInBg(context);
                        break;


                }
                // The result is always handed to the listener on the main thread, whatever branch
                // produced it.
                AppExecutors.INSTANCE.executeOnMainThread(() -> loadListener.onResult(themeEntities));
            });


        }
    }

    /**
     * Uses a different API per SDK level. From M it checks the active network's transports and
     * accepts only cellular, Wi-Fi or Ethernet. From Lollipop it accepts any network whose info
     * reports connected. Older versions scan all network infos and then the active one. Null
     * capabilities and any thrown exception both end at false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr == null) {
                return false;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities capabilities = conMgr.getNetworkCapabilities(conMgr.getActiveNetwork());
                if (capabilities != null) {
                    return (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    );
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Network[] networks = conMgr.getAllNetworks();
                    for (Network ntwrk : networks) {
                        // getAllNetworks may hold null entries; they are skipped rather than
                        // dereferenced.
                        if (ntwrk == null)
                            continue;
                        if (conMgr.getNetworkInfo(ntwrk).isConnected())
                            return true;
                    }
                } else {
                    NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
                    for (NetworkInfo ntwrkInfo : netInfo) {
                        if (ntwrkInfo.getState() == NetworkInfo.State.CONNECTED)
                            return true;
                    }
                    // Reached only when no entry in the full list was CONNECTED; the active
                    // network gives the final answer.
                    NetworkInfo activeNetworkInfo = conMgr.getActiveNetworkInfo();
                    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Builds the sync result from the response stored by handleResponse, not from the network.
     * With nothing stored, the listener gets onError with the installed themes. Otherwise it gets
     * the shuffled categories and the launcher model, with fromDb set to false. The "sources" key
     * of the stored copy is not read here.
     */
    private void onResultThemes(final Context context, final IThemeSyncListener syncListener) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            final JSONObject jsonObject = ThemeUtils.get().readResponse(context);
            if (jsonObject == null) {
                final List<ThemeEntity> installedThemes = LocalThemeManager.getInstalledInBg(context);
                AppExecutors.INSTANCE.executeOnMainThread(() -> syncListener.onError("Error", installedThemes));
            } else {
                final ArrayList<CatItem> catItemArrayList = new ArrayList<>();
                final JSONArray jsonArrayCat = jsonObject.optJSONArray("categories");
                if (jsonArrayCat != null) {
                    int count = jsonArrayCat.length();
                    for (int i = 0; i < count; i++) {
                        try {
                            // A category entry that fails to parse is dropped and the rest still
                            // load.
                            catItemArrayList.add(new CatItem(jsonArrayCat.getJSONObject(i)));
                        } catch (JSONException ignored) {
                        }
                    }
                    // The category order is randomised on every call, so two calls over the same
                    // data can list categories differently.
                    Collections.shuffle(catItemArrayList);
                }

                AppModel appModel = new AppModel();
                try {
                    // A missing "launcher" object or a failing AppModel constructor both leave a
                    // default AppModel.
                    JSONObject appOject = jsonObject.optJSONObject("launcher");

                    if (appOject != null) {
                        appModel = new AppModel(appOject);
                    }

                } catch (Exception e) {
                    appModel = new AppModel();
                }
                // Zeroing the stamp makes the next getAllThemes call re-query the database,
                // because the elapsed time then exceeds 15 minutes. This is how themes written by
                // a sync become visible.
                lastLoad = 0;
                final AppModel _appModel = appModel;
                AppExecutors.INSTANCE.executeOnMainThread(() -> syncListener.setResult(_appModel, catItemArrayList, false));

            }



        });
    }

    /**
     * Orders sources newest first, then by trimmed URL using the locale Collator, then by hash
     * code. Times 200 and 100 give Long.compare(100, 200) = -1, so the source with 200 sorts
     * first.
     */
    public static Comparator<Source> getSourceComparator() {

        final Collator collator = Collator.getInstance();
        return (source, source2) -> {
            int res;
            // Long.compare exists only from Java 7 (API 19). The manual branch yields the same
            // descending order on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                res = Long.compare(source2.getTime(), source.getTime());
            } else {
                if (source.getTime() > source2.getTime()) {
                    res = -1;
                } else if (source.getTime() < source2.getTime()) {
                    res = 1;
                } else {
                    res = 0;
                }
            }
            if (res != 0)
                return res;

            // Collator gives locale-aware ordering, so the tie-break follows the user's language
            // rules rather than raw char codes.
            res = collator.compare(source.getUrl().trim(), source2.getUrl().trim());
            if (res != 0)
                return res;

            return source.hashCode() - source2.hashCode();
        };
    }

    /**
     * Orders themes by time descending, then by downloads ascending, then by collated trimmed
     * name, then by hash code. With equal times and downloads of 50 and 80, Long.compare(50, 80) =
     * -1 puts the 50-download theme first.
     */
    public static Comparator<ThemeEntity> getNewComparator() {

        final Collator collator = Collator.getInstance();
        return (themeEntity, themeEntity2) -> {
            int res;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                res = Long.compare(themeEntity2.getTime(), themeEntity.getTime());
            } else {
                if (themeEntity.getTime() > themeEntity2.getTime()) {
                    res = -1;
                } else if (themeEntity.getTime() < themeEntity2.getTime()) {
                    res = 1;
                } else {
                    res = 0;
                }
            }
            if (res != 0)
                return res;


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The operands are not swapped here, unlike the time step above, so fewer
                // downloads sort earlier.
                res = Long.compare(themeEntity.getDownloads(), themeEntity2.getDownloads());
            } else {
                res = themeEntity.getDownloads() > themeEntity2.getDownloads() ? 1 : (themeEntity.getDownloads() < themeEntity2.getDownloads()) ? -1 : 0;
            }
            if (res != 0)
                return res;

            res = collator.compare(themeEntity.getName().trim(), themeEntity2.getName().trim());

            if (res != 0)
                return res;

            return themeEntity.hashCode() - themeEntity2.hashCode();
        };
    }

    /**
     * Ranks themes by how many of pojo's tags each one carries, most overlap first, and then uses
     * the same tie-breaks as getNewComparator. If pojo1 shares 3 tags and pojo2 shares 1, the
     * result is 1 - 3 = -2 and pojo1 comes first.
     */
    public static Comparator<ThemeEntity> getRelatedComparator(final ThemeEntity pojo) {

        final Collator collator = Collator.getInstance();

        return (pojo1, pojo2) -> {
            int q = 0;
            int p = 0;

            // Each entry in pojo's tag list is counted separately, so a tag listed twice there
            // adds 2 for every theme that has it.
            for (String str : pojo.getTags()) {
                if (pojo1.getTags().contains(str)) {
                    p++;
                }

                if (pojo2.getTags().contains(str)) {
                    q++;
                }
            }

            if ((q - p) != 0) {
                return q - p;
            }

            int res;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                res = Long.compare(pojo2.getTime(), pojo1.getTime());
            } else {
                if (pojo1.getTime() > pojo2.getTime()) {
                    res = -1;
                } else if (pojo1.getTime() < pojo2.getTime()) {
                    res = 1;
                } else {
                    res = 0;
                }
            }
            if (res != 0)
                return res;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                res = Long.compare(pojo1.getDownloads(), pojo2.getDownloads());
            } else {
                res = (pojo1.getDownloads() > pojo2.getDownloads()) ? 1 : (pojo1.getDownloads() < pojo2.getDownloads()) ? -1 : 0;
            }
            if (res != 0)
                return res;

            res = collator.compare(pojo1.getName().trim(), pojo2.getName().trim());
            if (res != 0)
                return res;

            return pojo1.hashCode() - pojo2.hashCode();
        };
    }

    /**
     * A null body means nothing new was fetched, and the stored response is reused through
     * onResultThemes. Otherwise the index is parsed, a trimmed copy is saved, the sources are
     * sorted, and the per-source chain starts on the main thread. okhttpClient is null on the
     * legacy path; see loadThemesNext for why that is never dereferenced.
     */
    private void handleResponse(final Context context, String body, final OkHttpClient okhttpClient, final IThemeSyncListener themeSyncListener) {
        try {

            if (body != null) {
                final JSONObject jsonResponse = new JSONObject(body);
                // Only three keys are kept. org.json's put with a null value removes the key, so
                // sections missing from the download are absent from the stored copy too.
                JSONObject realResponse = new JSONObject();
                try {
                    realResponse.put("launcher", jsonResponse.optJSONObject("launcher"));
                    realResponse.put("categories", jsonResponse.optJSONArray("categories"));
                    realResponse.put("sources", jsonResponse.optJSONArray("sources"));
                    // Saved before any source is processed, so onResultThemes at the end of the
                    // chain reads this copy. toString(2) pretty-prints with a two-space indent.
                    ThemeUtils.get().writeResponse(context, realResponse.toString(2));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Runs on whichever thread called handleResponse: the IO executor on the
                    // Retrofit path, or the network thread on the legacy path.
                    final List<ThemeEntity> installedThemes = LocalThemeManager.getInstalledInBg(context);
                    AppExecutors.INSTANCE.executeOnMainThread(() -> themeSyncListener.onError("Error in parsing data", installedThemes));
                    return;
                }

                List<Source> sourceList = new ArrayList<>();

                // An index without "sources" leaves the list empty, and loopNext then goes
                // straight to onResultThemes.
                if (jsonResponse.has("sources")) {
                    try {
                        final JSONArray sourceArray = jsonResponse.optJSONArray("sources");
                        if (sourceArray != null) {

                            for (int i = 0; i < sourceArray.length(); i++) {
                                try {
                                    // A source entry that fails to parse is logged and skipped,
                                    // and the others are kept.
                                    sourceList.add(Source.fromJson(sourceArray.getJSONObject(i)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sorting newest first means the most recently changed sources are downloaded
                    // first in the sequential chain.
                    Collections.sort(sourceList, getSourceComparator());
                }
                // The chain always starts at position 0 on the main thread, which is where
                // loadThemesNext expects to begin.
                AppExecutors.INSTANCE.executeOnMainThread(() -> loopNext(context, okhttpClient, sourceList, 0, themeSyncListener));

            } else {
                onResultThemes(context, themeSyncListener);

            }

        } catch (JSONException e) {
            // Reached when the body itself is not a JSON object. The installed-themes lookup is
            // moved to the IO executor before the error is posted to the main thread.
            e.printStackTrace();
            AppExecutors.INSTANCE.executeOnIoThread(() -> {
                final List<ThemeEntity> installedThemes = LocalThemeManager.getInstalledInBg(context);
                AppExecutors.INSTANCE.executeOnMainThread(() -> themeSyncListener.onError("Error in parsing data", installedThemes));

            });

        }
    }

    /**
     * Handles a source flagged as deleted in the index. Its source row is removed only when at
     * least one theme row for that URL was deleted. The listener receives true in both cases, so
     * the chain moves on.
     */
    private void deleteFromSource(final Context context, final String url, final IOnResponseListener responseListener) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            if (ThemesDatabase.getInstance(context).themesDao().deleteOfSource(url) > 0) {
                ThemesDatabase.getInstance(context).sourceDao().deleteOfUrl(url);
            }
            AppExecutors.INSTANCE.executeOnMainThread(() -> responseListener.onLoadingFinish(true));
        });
    }

    /**
     * Parses the "themes" array of one source, tagging every theme with the source URL, and skips
     * entries that fail to parse. It writes a source row stamped with the current time in seconds,
     * then upserts the themes, all on the IO executor.
     */
    private void insertOrUpdateThemes(Context context, final JSONObject data, final String url, final IOnResponseListener responseListener) {
        final ThemesDatabase _db = ThemesDatabase.getInstance(context);

        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            JSONArray jsonArray = data.optJSONArray("themes");
            // When the payload has no "themes" array, nothing is written and responseListener
            // gets false, so a loopNext chain waiting on this call still advances.
            if (jsonArray != null) {
                List<ThemeEntity> themeList = new ArrayList<>();
                final int sz = jsonArray.length();
                for (int i = 0; i < sz; i++) {
                    try {
                        themeList.add(ThemeEntity.fromJson(jsonArray.getJSONObject(i), url));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The stored time is the download moment in seconds. loadThemesNext later treats
                // the source as current while the index lists a time no greater than this value.
                Source _thisSource = new Source();
                _thisSource.setUrl(url);
                _thisSource.setTime(System.currentTimeMillis() / 1000);
                _thisSource.setDeleted(false);

                // The source row is written before the themes. A themes insert that throws on this
                // executor would therefore still leave the source marked as downloaded.
                _db.sourceDao().insertSource(_thisSource);
                _db.themesDao().insertOrUpdateThemes(themeList);
                AppExecutors.INSTANCE.executeOnMainThread(() -> responseListener.onLoadingFinish(true));
            } else {
                AppExecutors.INSTANCE.executeOnMainThread(() -> responseListener.onLoadingFinish(false));
            }
        });
    }

    /**
     * Does the same work as insertOrUpdateThemes but blocks the calling thread for the database
     * writes. Only the listener call is posted to the main thread.
     */
    private void insertOrUpdateThemesSync(Context context, final JSONObject data, final String url, final IOnResponseListener responseListener) {
        final ThemesDatabase _db = ThemesDatabase.getInstance(context);


        JSONArray jsonArray = data.optJSONArray("themes");
        // Same rule as the async variant: without a "themes" array, the listener gets false. This
        // version runs on the caller's thread, which here is the legacyHttpGet network thread.
        if (jsonArray != null) {
            List<ThemeEntity> themeList = new ArrayList<>();
            final int sz = jsonArray.length();
            for (int i = 0; i < sz; i++) {
                try {
                    themeList.add(ThemeEntity.fromJson(jsonArray.getJSONObject(i), url));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Source _thisSource = new Source();
            _thisSource.setUrl(url);
            _thisSource.setTime(System.currentTimeMillis() / 1000);
            _thisSource.setDeleted(false);

            _db.sourceDao().insertSource(_thisSource);
            _db.themesDao().insertOrUpdateThemes(themeList);
            AppExecutors.INSTANCE.executeOnMainThread(() -> responseListener.onLoadingFinish(true));
        } else {
            AppExecutors.INSTANCE.executeOnMainThread(() -> responseListener.onLoadingFinish(false));
        }

    }

    /**
     * Processes the sources strictly one after another: the next position starts only after the
     * current one reports back. The finished flag is ignored, so a failed source does not stop the
     * chain. With 3 sources, positions 0, 1 and 2 run in turn, and position 3 hits the size check
     * and delivers the final result through onResultThemes. An empty list goes straight there.
     */
    private void loopNext(final Context context, final OkHttpClient okhttpClient, final List<Source> sourceList, final int pos, final IThemeSyncListener origListener) {
        if (pos >= sourceList.size()) {
            onResultThemes(context, origListener);
            return;
        }
        loadThemesNext(context, okhttpClient, sourceList, pos, finished -> loopNext(context, okhttpClient, sourceList, pos + 1, origListener));
    }


    /**
     * Decides the fate of one source. A deleted flag removes its themes. A stored time at or above
     * the index time skips it with false. Otherwise its JSON is downloaded and upserted. The
     * database time check runs on the IO executor, and the network decision runs back on the main
     * thread.
     */
    private void loadThemesNext(final Context context, final OkHttpClient okHttpClient, final List<Source> sourceList, final int pos, final IOnResponseListener responseListener) {
        final Source source = sourceList.get(pos);
        final String url = source.getUrl();
        if (source.isDeleted()) {
            deleteFromSource(context, url, responseListener);
            return;
        }

        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            boolean upToDate;
            final long sourceTime = source.getTime();
            // Compares the index's time for this source with the time recorded when it was last
            // stored, so unchanged sources are not downloaded again.
            upToDate = ThemesDatabase.getInstance(context).sourceDao().getSourceTime(url) >= sourceTime;
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                if (upToDate) {
                    responseListener.onLoadingFinish(false);
                    return;
                }

                // Uses the same SDK threshold as loadThemes. Devices below it reach this point
                // only through loadThemesCompat, which passes a null client, so that client is
                // never handed to Retrofit.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                    loadThemesNextCompat(context, url, pos, responseListener);
                    return;
                }

                // Retrofit needs a base URL per host, derived here from the source URL. The shared
                // client brings the disk cache and the Cache-Control interceptor set up in
                // loadThemes.
                final String baseUrl = getBaseUrl(url);


                final Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(okHttpClient)
                        .build();

                final IRequestService apiService = retrofit
                        .create(IRequestService.class);

                final Call<ResponseBody> apiCall = apiService.loadUrl(url);

                apiCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // A non-2xx status, a missing body or JSON that fails to parse all end
                            // in false below, which still advances the chain.
                            if (response.isSuccessful() && response.body() != null) {
                                final JSONObject data = new JSONObject(response.body().string());

                                insertOrUpdateThemes(context, data, url, responseListener);

                                return;
                            }
                        } catch (Exception e) {
                        }
                        responseListener.onLoadingFinish(false);


                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        responseListener.onLoadingFinish(false);


                    }
                });

            });

        });
    }


    private static String getBaseUrl(String url) {
        String baseUrl;
        try {
            final URL _url = new URL(url);
            baseUrl = _url.getProtocol() + "://" + _url.getAuthority() + "/";
        } catch (MalformedURLException e) {
            final int protEndPos = url.indexOf("://");
            final String prot = url.substring(0, protEndPos);
            final String temp = url.substring(protEndPos + 3);
            final int slashPos = temp.indexOf('/');

            baseUrl = prot + "://" + (slashPos != -1 ? temp.substring(0, slashPos) : temp);
        }
        return baseUrl;
    }


    /**
     * The sync entry point for SDKs below Lollipop MR1. It uses HttpURLConnection instead of
     * OkHttp, so there is no HTTP cache and handleResponse receives a null client.
     */
    private void loadThemesCompat(final Context context, final IThemeSyncListener themeSyncListener) {
        final long diff = System.currentTimeMillis() - time;
        // 60 * 30 * 1000 = 1,800,000 ms, which is a 30-minute window.
        if (diff < 60 * 30 * 1000) {
            onResultThemes(context, themeSyncListener);
            return;
        }
        legacyHttpGet(context, THEMES_URL + "result_master.json", new ApiCallback() {
            @Override
            public void onSuccess(final String body) {
                // Recorded before parsing, so a body that later fails to parse still holds off
                // network loads for the next hour.
                RequestServiceImpl._lastTimeLoaded = System.currentTimeMillis();

                // Called on the network thread. handleResponse posts its listener calls to the
                // main thread itself.
                handleResponse(context, body, null, themeSyncListener);

            }

            @Override
            public void onError() {

                try {
                    // When the download fails, any stored response is still used before falling
                    // back to the installed themes.
                    if (ThemeUtils.get().readResponse(context) != null) {
                        AppExecutors.INSTANCE.executeOnMainThread(() -> onResultThemes(context, themeSyncListener));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final List<ThemeEntity> installedThemes = LocalThemeManager.getInstalledInBg(context);
                AppExecutors.INSTANCE.executeOnMainThread(() -> themeSyncListener.onError("Error in parsing data", installedThemes));
            }
        });
    }


    /**
     * Legacy download of one source's JSON. Parsing and the blocking database writes run on the
     * network thread, and every outcome reaches the listener on the main thread.
     */
    private void loadThemesNextCompat(final Context context, final String url, final int pos, final IOnResponseListener responseListener) {
        legacyHttpGet(context, url, new ApiCallback() {
            @Override
            public void onSuccess(String resBody) {
                try {
                    final JSONObject data = new JSONObject(resBody);
                    insertOrUpdateThemesSync(context, data, url, responseListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppExecutors.INSTANCE.executeOnMainThread(() -> responseListener.onLoadingFinish(false));
                }

            }

            @Override
            public void onError() {
                AppExecutors.INSTANCE.executeOnMainThread(() -> responseListener.onLoadingFinish(false));

            }
        });
    }


    /**
     * Performs a blocking GET on the networkIO executor and returns the whole body as one string
     * through the callback. Both callbacks run on that executor's thread, not the main thread. The
     * body is decoded as UTF-8, and a newline is appended after each line read, so the result
     * always ends with "\n".
     */
    private static void legacyHttpGet(final Context context, final String url, final ApiCallback callback) {
        AppExecutors.INSTANCE.networkIO().execute(() -> {
            try {
                URL _url = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) _url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                // HttpURLConnection throws here for 4xx and 5xx statuses, so those reach onError
                // through the outer catch.
                final InputStream inputStream = conn.getInputStream();
                try {
                    final BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
                    String line;
                    StringBuilder builder = new StringBuilder();
                    while ((line = rd.readLine()) != null) {
                        builder.append(line).append("\n");
                    }
                    callback.onSuccess(builder.toString());
                    return;
                } catch (Exception e) {
                    // falls through to onError after the stream is closed
                } finally {
                    // The stream is closed on both the success and failure paths before control
                    // leaves this block.
                    inputStream.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            callback.onError();

        });
    }

    /**
     * Entry point of a full sync. When offline, or within an hour of the last successful download,
     * it reuses the stored response through handleResponse with a null body. Older SDKs go through
     * the legacy path; the rest use OkHttp and Retrofit.
     */
    @Override
    public void loadThemes(final Context context, final IThemeSyncListener themeSyncListener) {
        // 1000 * 60 * 60 = 3,600,000 ms. For example, a download 59 minutes ago still counts as
        // fresh.
        if (!isNetworkAvailable(context) || System.currentTimeMillis() - _lastTimeLoaded < 1000 * 60 * 60) {
            handleResponse(context, null, null, themeSyncListener);
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            loadThemesCompat(context, themeSyncListener);
            return;
        }

        // A 10 MiB (10 * 1024 * 1024 byte) disk cache in the app cache directory. The same client
        // is later passed down to every per-source download.
        OkHttpClient okhttpClient = new OkHttpClient
                .Builder()
                .cache(new Cache(context.getCacheDir(), 10 * 1024 * 1024))
                .addInterceptor(chain -> {

                    Request orginalRequest = chain.request();


                    Request request;
                    // Connectivity is checked per request. Online requests may be answered from a
                    // cached response up to 60 seconds old. Offline requests may only use the
                    // cache and accept entries up to 604800 seconds (7 days) stale.
                    if (isNetworkAvailable(context)) {
                        request = orginalRequest.newBuilder().header("Cache-Control", "public, max-age=60") // 1 min cache
                                .build();
                    } else {
                        request = orginalRequest.newBuilder().header("Cache-Control",
                                "public, only-if-cached, max-stale=604800")
                                .build();
                    }

                    return chain.proceed(request);
                }).build();

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(THEMES_URL)
                .client(okhttpClient)
                .build();

        final IRequestService apiService = retrofit
                .create(IRequestService.class);

        final Call<ResponseBody> apiCall = apiService.loadUrl(THEMES_URL + "result_master.json");

        apiCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        // The body is read on the Retrofit callback thread, and parsing and
                        // database work then move to the IO executor.
                        final String body = response.body().string();

                        RequestServiceImpl._lastTimeLoaded = System.currentTimeMillis();
                        AppExecutors.INSTANCE.executeOnIoThread(() -> handleResponse(context, body, okhttpClient, themeSyncListener));
                        return;
                    }

                    // A non-2xx status falls back to the previously stored response when one
                    // exists, and to the installed themes otherwise.
                    if (ThemeUtils.get().readResponse(context) != null) {
                        RequestServiceImpl.this.onResultThemes(context, themeSyncListener);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppExecutors.INSTANCE.executeOnIoThread(() -> {
                    final List<ThemeEntity> installedThemes = LocalThemeManager.getInstalledInBg(context);
                    AppExecutors.INSTANCE.executeOnMainThread(() -> themeSyncListener.onError("Error in parsing data", installedThemes));
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                try {
                    if (ThemeUtils.get().readResponse(context) != null) {
                        // Safe to call from a callback because onResultThemes moves its own work
                        // to the IO executor.
                        onResultThemes(context, themeSyncListener);
                    } else {
                        AppExecutors.INSTANCE.executeOnIoThread(() -> {
                            final List<ThemeEntity> installedThemes = LocalThemeManager.getInstalledInBg(context);
                            AppExecutors.INSTANCE.executeOnMainThread(() -> themeSyncListener.onError("Error Occurred", installedThemes));

                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppExecutors.INSTANCE.executeOnIoThread(() -> {
                        final List<ThemeEntity> installedThemes = LocalThemeManager.getInstalledInBg(context);
                        AppExecutors.INSTANCE.executeOnMainThread(() -> themeSyncListener.onError("Error Occurred", installedThemes));

                    });

                }

            }
        });
    }

    /**
     * Turns one stored tag string, a JSON array, into a list. Text that is not an array throws
     * JSONException, which both callers catch and skip.
     */
    private List<String> json2List(String json) throws JSONException {
        final JSONArray jsonArray = new JSONArray(json);
        final int count = jsonArray.length();

        final List<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(jsonArray.getString(i));
        }

        return list;
    }

    /**
     * Reports true when themes are already stored, without touching the network. When there are
     * none, it runs a full sync and reports whether that sync produced a result (true) or an error
     * (false).
     */
    @Override
    public void loadThemes(final Context context, final IOnResponseListener responseListener) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            // Goes through the 15-minute in-memory cache, so a recent non-empty read skips the
            // database query.
            final List<ThemeEntity> themeEntities = getAllThemes(context);
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                if (themeEntities == null || themeEntities.isEmpty()) {
                    loadThemes(context, new IThemeSyncListener() {
                        @Override
                        public void setResult(AppModel launcher, ArrayList<CatItem> catItems, boolean fromDb) {
                            responseListener.onLoadingFinish(true);
                        }

                        @Override
                        public void onError(String errorMessage, List<ThemeEntity> installedThemes) {

                            responseListener.onLoadingFinish(false);

                        }
                    });
                } else {
                    responseListener.onLoadingFinish(true);
                }
            });

        });
    }



    /**
     * Time in milliseconds of the last database read by getAllThemes. 0 forces the next call to
     * re-query.
     */
    private long lastLoad = 0;
    /**
     * Replaced with a new list on each reload. Callers that received the old list keep that old
     * object.
     */
    public List<ThemeEntity> _allThemes = new ArrayList<>();

    /**
     * Re-queries when the cache is empty or more than 60 * 15 * 1000 = 900,000 ms old. A read at
     * time t followed by a call at t plus 10 minutes returns the cached list. An empty database
     * result leaves the size at 0, so every later call queries again.
     */
    private List<ThemeEntity> getAllThemes(final Context context) {
        if (_allThemes.size() == 0 || (System.currentTimeMillis() - lastLoad) > (60 * 15 * 1000)) {
            List<ThemeEntity> allTheme;
            // Only the query and the timestamp update are under the lock. The list assignment
            // below happens after it is released.
            synchronized (this) {
                allTheme = ThemesDatabase.getInstance(context).themesDao().getAllThemes();
                lastLoad = System.currentTimeMillis();
            }
            _allThemes = new ArrayList<>(allTheme);
        }
        return _allThemes;
    }


    @Override
    public void loadThemesOfTag(final Context context, final String name, final IThemesLoadListener loadListener) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            // The tag is upper-cased and wrapped in quotes and asterisks before it reaches the
            // DAO, so "dark" becomes *"DARK"*.
            final List<ThemeEntity> themeEntities = ThemesDatabase.getInstance(context).themesDao().getTagThemes("*\"" + name.toUpperCase() + "\"*");
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                // An empty result gets a fresh empty list here; unlike the search methods, no sync
                // is triggered.
                if (themeEntities == null || themeEntities.isEmpty()) {
                    loadListener.onResult(new ArrayList<>());
                } else {
                    loadListener.onResult(themeEntities);
                }

            });
        });
    }

    /**
     * Returns the tags used by more than two themes, leaving out NEW, PROMO and RECOM, together
     * with all theme names. When either stored list is empty, it syncs first and recomputes. The
     * tag order follows HashMap key iteration and is not sorted.
     */
    @Override
    public void loadTags(final Context context, final ITagsLoadListener responseListener) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            final List<String> tags = ThemesDatabase.getInstance(context).themesDao().getTags();

            final List<String> themeNames = ThemesDatabase.getInstance(context).themesDao().getThemeNames();

            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                if (tags == null || tags.isEmpty() || themeNames == null || themeNames.isEmpty()) {
                    loadThemes(context, new IThemeSyncListener() {
                        @Override
                        public void setResult(AppModel launcher, ArrayList<CatItem> catItems, boolean fromDb) {
                            // setResult arrives on the main thread, so the database is re-read on
                            // the IO executor.
                            AppExecutors.INSTANCE.executeOnIoThread(() -> {
                                final List<String> _tags = ThemesDatabase.getInstance(context).themesDao().getTags();

                                final List<String> _themeNames = ThemesDatabase.getInstance(context).themesDao().getThemeNames();

                                if (_tags == null || _tags.isEmpty()) {
                                    // Without any tags, the theme names are also returned as an
                                    // empty list.
                                    AppExecutors.INSTANCE.executeOnMainThread(() -> responseListener.onResult(new ArrayList<>(), new ArrayList<>()));
                                    return;
                                }

                                List<String> allTags = new ArrayList<>();
                                for (String str : _tags) {
                                    try {
                                        allTags.addAll(json2List(str));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The set gives each tag once. Collections.frequency then counts
                                // its occurrences across all themes, which is quadratic in the
                                // number of tags.
                                Set<String> distinctTags = new HashSet<>(allTags);
                                distinctTags.remove("NEW");
                                distinctTags.remove("PROMO");
                                distinctTags.remove("RECOM");

                                final Map<String, Integer> tagCounts = new HashMap<>();

                                for (String _t : distinctTags) {
                                    int n = Collections.frequency(allTags, _t);
                                    // n > 2 means at least three themes. Tag lists ["A","B"],
                                    // ["A"] and ["A","NEW"] keep A (3) and drop B (1) and NEW.
                                    if (n > 2) {
                                        tagCounts.put(_t, n);
                                    }
                                }

                                AppExecutors.INSTANCE.executeOnMainThread(() -> responseListener.onResult(new ArrayList<>(tagCounts.keySet()), _themeNames));
                            });
                        }

                        @Override
                        public void onError(String errorMessage, List<ThemeEntity> installedThemes) {

                            responseListener.onResult(new ArrayList<>(), new ArrayList<>());

                        }
                    });
                    return;
                }

                List<String> allTags = new ArrayList<>();

                for (String str : tags) {
                    try {
                        allTags.addAll(json2List(str));
                    } catch (JSONException ignored) {
                    }

                }
                final Set<String> distinctTags = new HashSet<>(allTags);
                distinctTags.remove("NEW");
                distinctTags.remove("PROMO");
                distinctTags.remove("RECOM");

                final Map<String, Integer> tagCounts = new HashMap<>();

                for (String _t : distinctTags) {
                    int n = Collections.frequency(allTags, _t);
                    if (n > 2) {
                        tagCounts.put(_t, n);
                    }
                }

                // This branch runs on the main thread, where the listener is called directly.
                responseListener.onResult(new ArrayList<>(tagCounts.keySet()), themeNames);

            });
        });
    }

    /**
     * Looks up themes by name. An empty result triggers a full sync, then one retry of the same
     * query; an error yields an empty list.
     */
    @Override
    public void searchThemeByName(final Context context, final String name, final IThemesLoadListener loadListener) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            final List<ThemeEntity> themeEntities = ThemesDatabase.getInstance(context).themesDao().searchThemeByName(name);
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                if (themeEntities == null || themeEntities.isEmpty()) {
                    loadThemes(context, new IThemeSyncListener() {
                        @Override
                        public void setResult(AppModel launcher, ArrayList<CatItem> catItems, boolean fromDb) {
                            // This retry query runs on the thread that delivers setResult, which
                            // onResultThemes makes the main thread.
                            final List<ThemeEntity> _themeEntities = ThemesDatabase.getInstance(context).themesDao().searchThemeByName(name);
                            if (_themeEntities == null || _themeEntities.isEmpty()) {
                                loadListener.onResult(new ArrayList<>());
                            } else {
                                loadListener.onResult(_themeEntities);
                            }
                        }

                        @Override
                        public void onError(String errorMessage, List<ThemeEntity> installedThemes) {

                            loadListener.onResult(new ArrayList<>());
                        }
                    });
                } else {
                    loadListener.onResult(themeEntities);
                }

            });
        });
    }

    @Override
    public void searchTheme(final Context context, final String name, final IThemesLoadListener loadListener) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            // Builds two patterns from the raw, not upper-cased, text. "sea" becomes *"sea"* and
            // %sea%, and the DAO receives both.
            final String searchName = "*\"" + name + "\"*";
            final List<ThemeEntity> themeEntities = ThemesDatabase.getInstance(context).themesDao().searchTheme(searchName, "%" + name + "%");
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                if (themeEntities == null || themeEntities.isEmpty()) {
                    loadThemes(context, new IThemeSyncListener() {
                        @Override
                        public void setResult(AppModel launcher, ArrayList<CatItem> catItems, boolean fromDb) {
                            // Repeats the same query after the sync, again on the main thread that
                            // delivers setResult.
                            final List<ThemeEntity> _themeEntities = ThemesDatabase.getInstance(context).themesDao().searchTheme(searchName, "%" + name + "%");
                            if (_themeEntities == null || _themeEntities.isEmpty()) {
                                loadListener.onResult(new ArrayList<>());
                            } else {
                                loadListener.onResult(_themeEntities);
                            }
                        }

                        @Override
                        public void onError(String errorMessage, List<ThemeEntity> installedThemes) {
                            loadListener.onResult(new ArrayList<>());

                        }
                    });
                } else {
                    loadListener.onResult(themeEntities);
                }

            });
        });
    }

    /**
     * Returns the eagerly built shared instance.
     */
    public static RequestService get() {
        return _instance;
    }


    /**
     * Result channel for legacyHttpGet. Exactly one of its methods runs per request, on the
     * network thread, in the normal flow.
     */
    private interface ApiCallback {

        void onSuccess(String resString);

        void onError();
    }


}
