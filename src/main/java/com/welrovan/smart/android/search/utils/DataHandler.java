/*
 * Keeps one process-wide instance that owns the search providers, connects or disconnects them as
 * their "enable-" preferences change, and merges their answers into one ranked list per query.
 * Initialisation registers a local receiver for the per-provider load-finished action, asks
 * loaders to start, then creates the app provider plus each enabled named provider. Once every
 * stored provider reports loaded, handleProviderLoaded marks the handler ready and broadcasts the
 * full-load action. Query results are boosted from per-query launch history in DBHelper, and
 * addToHistory records a launch against the last query given to getResults. Connecting and
 * disconnecting serialise on a static lock.
 */
package com.welrovan.smart.android.search.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.search.db.DBHelper;
import com.welrovan.smart.android.search.db.ValuedHistoryRecord;
import com.welrovan.smart.android.search.model.AppModel;
import com.welrovan.smart.android.search.model.BaseModel;
import com.welrovan.smart.android.search.model.ModelComparator;
import com.welrovan.smart.android.search.model.SearchModel;
import com.welrovan.smart.android.search.provider.AppProvider;
import com.welrovan.smart.android.search.provider.ContactsProvider;
import com.welrovan.smart.android.search.provider.IProvider;
import com.welrovan.smart.android.search.provider.PhoneProvider;
import com.welrovan.smart.android.search.provider.SearchProvider;
import com.welrovan.smart.android.search.provider.SettingsProvider;
import com.welrovan.smart.android.search.provider.TogglesProvider;
import com.welrovan.smart.android.settings.SearchSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DataHandler implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final int TOUCH_DELAY = 120;
    /**
     * Names that preference keys can switch on or off; "app" is absent, so the app provider is
     * always connected by init and no preference removes it.
     */
    public static final List<String> PROVIDER_NAMES = Arrays.asList("contacts", "settings", "toggles", "search", "phone");
    /**
     * Static, so every instance, including one replaced by initInstance, synchronises on the same
     * monitor.
     */
    private static final Object mLock = new Object();
    private static DataHandler dataHandler;
    private static TagsHandler tagsHandler;
    /**
     * Static so the same receiver object is registered in init and unregistered in
     * handleProviderLoaded; it always forwards to whichever instance is current.
     */
    private static final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (dataHandler != null)
                dataHandler.handleProviderLoaded();
        }
    };
    private final Map<String, IProvider> providers = new HashMap<>();
    private boolean providersReady = false;
    private Context context;
    private String currentQuery;

    /**
     * Lazily creates the singleton; the second check re-runs init on an existing instance whose
     * context was never set.
     */
    public static DataHandler get(Context c) {
        if (dataHandler == null) {
            dataHandler = new DataHandler();
            dataHandler.init(c.getApplicationContext());
        }
        if (dataHandler.context == null) {
            dataHandler.init(c.getApplicationContext());
        }
        return dataHandler;
    }

    /**
     * Destroys the old instance's providers before building a fresh one, so no two sets of
     * providers stay alive.
     */
    public static void initInstance(Context context) {
        if (dataHandler != null) {
            dataHandler.disconnectAll();
        }
        dataHandler = new DataHandler();
        dataHandler.init(context.getApplicationContext());
    }

    /**
     * disconnectAll runs first so a re-init never leaves earlier providers running, and the
     * receiver is registered before START_LOAD is sent so load-finished replies to it are caught.
     */
    private void init(Context c) {
        disconnectAll();
        this.context = c.getApplicationContext();
        IntentFilter filter = new IntentFilter("com.welrovan.smart.android.search.LOAD_OVER");
        LocalBroadcastManager.getInstance(c).registerReceiver(mReceiver, filter);

        Intent intent = new Intent("com.welrovan.smart.android.search.START_LOAD");
        LocalBroadcastManager.getInstance(c).sendBroadcast(intent);

        SharedPreferences preferences = SearchSettings.get().getDefaultPreferences();
        preferences.registerOnSharedPreferenceChangeListener(this);

        connectToProvider("app");
        for (String providerName : PROVIDER_NAMES) {
            // A missing key counts as enabled, so on first run every named provider connects.
            if (preferences.getBoolean("enable-" + providerName, true))
                connectToProvider(providerName);
        }
    }

    /**
     * Re-initialises unless the handler is ready with at least one provider; an empty map counts
     * as not ready even if the flag is set.
     */
    public void reInitIfNot(Context c) {
        if (providersReady && providers.size() > 0) {
            return;
        } else {
            init(c.getApplicationContext());
        }
    }

    /**
     * Destroys the current app provider and builds a new one, which loads again from scratch.
     */
    public void reloadApps() {
        disconnectFromProvider("app");
        connectToProvider("app");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        if (key != null && key.startsWith("enable-")) {
            // Seven is the length of "enable-", so "enable-contacts" yields "contacts"; names
            // outside PROVIDER_NAMES are ignored.
            String prov = key.substring(7);
            if (PROVIDER_NAMES.contains(prov)) {
                if (pref.getBoolean(key, true)) {
                    connectToProvider(prov);
                } else {
                    disconnectFromProvider(prov);
                }
            }
        }
    }

    protected Class<?> providerName2Class(String provider) {
        // "contacts" becomes "com.welrovan.smart.android.search.provider.ContactsProvider". An
        // empty name throws, and an unknown class logs and returns null.
        StringBuilder builder = new StringBuilder(50);
        // Only the first character is upper-cased and the rest lower-cased, so "TOGGLES" also maps
        // to TogglesProvider.
        builder.append("com.welrovan.smart.android.search.provider.")
                .append(Character.toUpperCase(provider.charAt(0)))
                .append(provider.substring(1).toLowerCase(Locale.ENGLISH))
                .append("Provider");
        try {
            return Class.forName(builder.toString());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void connectToProvider(String prov) {
        synchronized (mLock) {
            // An existing provider that has finished loading is kept, and only the all-loaded
            // check is re-run; otherwise a new instance is built and stored under the name.
            if (providers.containsKey(prov)) {
                IProvider provider = providers.get(prov);
                if (provider != null) {
                    if (provider.isLoaded()) {
                        handleProviderLoaded();
                        return;
                    }
                }
            }
            // Any exception while creating or initialising is logged, and nothing new is stored
            // under that name.
            try {
                IProvider provider = initObject(prov);
                if (provider != null) {
                    provider.init(context);
                    // This check runs before the put, so it judges only the providers already in
                    // the map.
                    if (provider.isLoaded()) {
                        handleProviderLoaded();
                    }
                    providers.put(prov, provider);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a provider name to a new instance; any name not listed returns null, which
     * connectToProvider treats as nothing to store.
     */
    public IProvider initObject(String prov) {
        IProvider provider = null;
        switch (prov) {
            case "app":
                provider = new AppProvider();
                break;
            case "contacts":
                provider = new ContactsProvider();
                break;
            case "toggles":
                provider = new TogglesProvider();
                break;
            case "search":
                provider = new SearchProvider();
                break;
            case "phone":
                provider = new PhoneProvider();
                break;
            case "settings":
                provider = new SettingsProvider();
                break;
        }
        return provider;
    }

    public void disconnectAll() {
        synchronized (mLock) {
            // A provider still loading is destroyed too, so that no replaced one is left running.
            for (IProvider provider : providers.values()) {
                if (provider != null) {
                    provider.onDestroy();
                }
            }
            providers.clear();
            providersReady = false;
        }
    }

    /**
     * An unknown name is a no-op; removal does not re-run the all-loaded check.
     */
    protected void disconnectFromProvider(String pr) {
        synchronized (mLock) {
            IProvider provider = providers.get(pr);
            if (provider == null) {
                return;
            }
            provider.onDestroy();
            providers.remove(pr);
        }
    }

    private void handleProviderLoaded() {
        // Stops at the first provider not yet loaded; an empty map counts as fully loaded. After
        // the unregister, later LOAD_OVER broadcasts reach nothing until init registers the
        // receiver again.
        for (IProvider provider : providers.values()) {
            if (provider == null || !provider.isLoaded()) {
                return;
            }
        }
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
            Intent intent = new Intent("com.welrovan.smart.android.search.FULL_LOAD_OVER");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (IllegalArgumentException ignore) {
            //Do nothing, receiver is probably already un-registered
        }

        // Set even when unregistering throws and the full-load broadcast is skipped.
        providersReady = true;
    }

    public ArrayList<BaseModel> getResults(Context context, String query) {
        // Example: "  Foo<B " becomes "foo&lt;b"; lower-casing uses the device locale. The stored
        // value is the query that addToHistory records launches against.
        query = query.toLowerCase(Locale.getDefault()).trim();
        query = query.replaceAll("<", "&lt;");

        currentQuery = query;

        // Maps each previously launched record id to its count for this exact query.
        List<ValuedHistoryRecord> prevRecords = DBHelper.getPreviousResultsForQuery(context, query);
        HashMap<String, Integer> valuesMap = new HashMap<>();
        for (ValuedHistoryRecord record : prevRecords) {
            valuesMap.put(record.record, record.value);
        }

        ArrayList<BaseModel> allResults = new ArrayList<>();
        try {
            SearchModel webSearch = new SearchModel();
            webSearch.query = query;
            // The web-search entry starts at relevance 1000 and is added before any provider
            // result.
            webSearch.relevance = 1000;
            webSearch.url = "cmm:";
            webSearch.name = " on Web";
            allResults.add(webSearch);

            ArrayList<BaseModel> others = new ArrayList<>();
            for (IProvider provider : providers.values()) {
                if (provider != null) {
                    List<?> results = provider.getResults(query);
                    for (Object obj : results) {
                        if (!(obj instanceof BaseModel)) continue;
                        BaseModel model = (BaseModel) obj;
                        if (valuesMap.containsKey(model.id)) {
                            // The boost is capped at five launches: a count of 3 adds 75, a count
                            // of 9 adds 125.
                            model.relevance += (Math.min(5, valuesMap.get(model.id)) * 25);
                        }

                        // App results are sorted together with the web-search entry, and all other
                        // providers' results are sorted separately and appended after them, so
                        // non-app results never rank above apps.
                        if (!(provider instanceof AppProvider)) {
                            others.add(model);
                        } else {
                            allResults.add(model);
                        }
                    }
                }
            }
            Collections.sort(allResults, new ModelComparator());
            Collections.sort(others, new ModelComparator());
            allResults.addAll(others);
        } catch (Exception ignored) {
        }
        return allResults;
    }

    /**
     * Walks history newest records first as DBHelper returns them, keeps only records the app
     * provider resolves to an AppModel, and stops after limit matches.
     */
    public List<AppModel> getAppHistory(Launcher context, int limit) {
        ArrayList<AppModel> allHistoryApps = new ArrayList<>(Math.min(25, 256));
        List<ValuedHistoryRecord> prevRecords = DBHelper.getHistory(context, limit, false);
        int added = 0;
        for (int i = 0; i < prevRecords.size() && added < limit; i++) {
            AppModel app = getAppPojo(prevRecords.get(i).record);
            if (app != null) {
                allHistoryApps.add(app);
                ++added;
            }
        }
        return allHistoryApps;
    }

    /**
     * Any provider may resolve a record, but only AppModel results are kept, and no count beyond
     * DBHelper's limit is applied.
     */
    public ArrayList<BaseModel> getHistory(Launcher context, int limit, boolean allowCollection) {
        ArrayList<BaseModel> allHistoryApps = new ArrayList<>(Math.min(25, 256));
        List<ValuedHistoryRecord> prevRecords = DBHelper.getHistory(context, limit, allowCollection);
        for (int i = 0; i < prevRecords.size(); i++) {
            BaseModel app = getPojo(prevRecords.get(i).record);
            if (app != null && (app instanceof AppModel)) {
                allHistoryApps.add(app);
            }
        }
        return allHistoryApps;
    }

    public int getHistoryLength() {
        return DBHelper.getHistoryLength(this.context);
    }

    public void clearHistory() {
        DBHelper.clearHistory(this.context);
    }

    public void addToExcluded(ComponentName componentName) {
        // Copying into a set means adding an already excluded component changes nothing, though
        // the saved order may differ.
        Set<String> excluded = new HashSet<>(SearchSettings.get().excludeAppInSearch());
        excluded.add(componentName.flattenToString());
        SearchSettings.get().excludeAppInSearch(this.context, new ArrayList<>(excluded));
    }

    public void removeFromExcluded(String pkg) {
        List<String> excluded = SearchSettings.get().excludeAppInSearch();
        List<String> newExcluded = new ArrayList<>();
        for (String item : excluded) {
            // Substring match: "com.a" removes both "com.a/.Main" and "com.ab/.X".
            if (item.contains(pkg)) {
                continue;
            }
            newExcluded.add(item);
        }
        SearchSettings.get().excludeAppInSearch(this.context, newExcluded);
    }

    public void removeFromExcluded(ComponentName componentName) {
        List<String> excluded = SearchSettings.get().excludeAppInSearch();
        List<String> newExcluded = new ArrayList<>();
        for (String item : excluded) {
            // Exact match on the flattened name, so only that one component is removed.
            if (item.equals(componentName.flattenToString())) {
                continue;
            }
            newExcluded.add(item);
        }
        SearchSettings.get().excludeAppInSearch(this.context, newExcluded);
    }

    public ArrayList<AppModel> getApplications() {
        AppProvider provider = getAppProvider();
        // Returns an empty list rather than null while no app provider is connected.
        return provider == null ? new ArrayList<AppModel>() : provider.getAllApps();
    }

    public AppProvider getAppProvider() {
        IProvider provider = providers.get("app");
        // The cast holds because initObject stores an AppProvider under "app".
        return provider != null ?
                (AppProvider) provider : null;
    }

    public ContactsProvider getContactProvider() {
        IProvider provider = providers.get("contacts");
        return provider != null ?
                (ContactsProvider) provider : null;
    }

    public void reloadContacts() {
        IProvider provider = providers.get("contacts");
        // Does nothing while the contacts provider is disabled or not connected.
        if (provider instanceof ContactsProvider) {
            ((ContactsProvider) provider).reload();
        }
    }

    public void addToHistory(String record) {
        // currentQuery is null until getResults has run, and then it holds the most recent query,
        // not necessarily the one the launch came from.
        if (SearchSettings.get().isEnabledAppHistory()) {
            DBHelper.insertHistory(this.context, currentQuery, record);
        }
    }

    public void addToHistory(Intent launchIntent) {
        try {
            if (launchIntent.getComponent() != null)
                addToHistory("app://" + launchIntent.getComponent().getPackageName() + "/" +
                        launchIntent.getComponent().getClassName());
        } catch (Exception ignored) {
        }
    }

    private BaseModel getPojo(String record) {
        // HashMap order is unspecified, so the first provider that accepts the id wins, and its
        // findById result is returned even when null without trying others.
        for (IProvider provider : providers.values()) {
            if (provider != null && provider.mayFindById(record))
                return provider.findById(record);
        }
        return null;
    }

    /**
     * Only the app provider is consulted; anything it resolves that is not an AppModel yields
     * null.
     */
    private AppModel getAppPojo(String record) {
        IProvider provider = getAppProvider();
        if (provider != null && provider.mayFindById(record)) {
            BaseModel pojo = provider.findById(record);
            if (pojo instanceof AppModel)
                return (AppModel) pojo;
        }
        return null;
    }


    /**
     * The handler is static and built once with this instance's context; later instances reuse it
     * until resetTagsHandler replaces it.
     */
    public TagsHandler getTagsHandler() {
        if (tagsHandler == null) {
            tagsHandler = new TagsHandler(context);
        }
        return tagsHandler;
    }

    public void resetTagsHandler() {
        tagsHandler = new TagsHandler(context);
    }
}
