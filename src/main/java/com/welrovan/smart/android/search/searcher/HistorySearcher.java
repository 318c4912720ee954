/*
 * Fills the recent-apps grid. On the background thread it asks DataHandler for the app history,
 * limited to twelve entries, and wraps each app in a Result. On the main thread it hands the list
 * to the history adapter and tells the panel that history is shown. Then BaseSearcher reports the
 * count and clears the task.
 */
package com.welrovan.smart.android.search.searcher;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.search.HistoryResultAdapter;
import com.welrovan.smart.android.search.model.AppModel;
import com.welrovan.smart.android.search.result.Result;
import com.welrovan.smart.android.search.utils.DataHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The recently launched apps, for the grid shown while the query is empty.
 */
public class HistorySearcher extends BaseSearcher {
    /**
     * Three rows of the four-column grid.
     */
    private static final int MAX_RECORDS = 12;
    private final HistoryResultAdapter adapter;

    public HistorySearcher(QueryInterface queryInterface, HistoryResultAdapter adapter) {
        super(queryInterface);
        this.adapter = adapter;
    }

    @Override
    protected List<Result> doInBackground(Void... voids) {
        Launcher launcher = queryInterface.getLauncher();
        List<AppModel> apps = DataHandler.get(launcher).getAppHistory(launcher, MAX_RECORDS);
        ArrayList<Result> results = new ArrayList<>(apps.size());
        for (AppModel app : apps) {
            results.add(new Result(app));
        }
        return results;
    }

    @Override
    protected void onPostExecute(List<Result> results) {
        adapter.updateResults(results);
        queryInterface.updateHistory(false);
        // Called last, so the panel learns the new size only after the adapter holds the results.
        super.onPostExecute(results);
    }
}
