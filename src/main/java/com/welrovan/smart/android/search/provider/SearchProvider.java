/*
 * Turns any query into one web search entry per engine whose switch is on, in the order the
 * engines were put in the map. Nothing is loaded; getResults builds fresh models from the
 * preferences on every call. Each model gets an id naming its engine and a fixed relevance of 10.
 */
package com.welrovan.smart.android.search.provider;

import android.content.SharedPreferences;

import com.welrovan.smart.android.search.model.SearchModel;
import com.welrovan.smart.android.settings.SearchSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One web search entry per engine switched on in the search settings ("searchenable-<Engine>").
 * The engine names are those of SearchFragment.searchEngines.
 */
public class SearchProvider extends Provider<SearchModel> {
    /**
     * The engines that count as switched on while their preference was never saved.
     */
    public static final Collection<String> _defaultsEnabled = Arrays.asList("Google");

    /**
     * A LinkedHashMap keeps the engines in insertion order, which is the order of the results.
     */
    private static final Map<String, String> searchEngines = new LinkedHashMap<>();

    static {
        // Not a web address: Result.launch checks for "cmm:" and opens the keyword in
        // BrowserActivity instead.
        searchEngines.put("CMM Search", "cmm:");
        searchEngines.put("Bing", "https://www.bing.com/search?q=");
        searchEngines.put("DuckDuckGo", "https://duckduckgo.com/?q=");
        searchEngines.put("Google", "https://www.google.com/search?q=");
        searchEngines.put("Qwant", "https://www.qwant.com/?q=");
        searchEngines.put("StartPage", "https://www.startpage.com/do/search?query=");
        searchEngines.put("Wikipedia", "https://en.wikipedia.org/wiki/Special:Search?search=");
        searchEngines.put("Yahoo", "https://search.yahoo.com/search?p=");
        searchEngines.put("PlayStore", "https://play.google.com/store/search?c=apps&q=");
    }

    @Override
    protected String getScheme() {
        return "search://";
    }

    @Override
    protected List<SearchModel> load() {
        return new ArrayList<>();
    }

    /**
     * The switches are read on every query, so a change in the settings shows at once.
     */
    @Override
    public List<SearchModel> getResults(String query) {
        ArrayList<SearchModel> results = new ArrayList<>();
        SharedPreferences prefs = SearchSettings.get().getDefaultPreferences();
        for (Map.Entry<String, String> engine : searchEngines.entrySet()) {
            // For a missing key the default is membership in _defaultsEnabled, so with no settings
            // saved only "Google" yields an entry.
            if (prefs.getBoolean("searchenable-" + engine.getKey(), _defaultsEnabled.contains(engine.getKey()))) {
                SearchModel model = new SearchModel();
                model.query = query;
                model.url = engine.getValue();
                // The leading space lets Result.getName append this to the query, giving "cats on
                // Bing".
                model.name = " on " + engine.getKey();
                model.id = "search://" + engine.getKey();
                model.relevance = 10;
                results.add(model);
            }
        }
        return results;
    }
}
