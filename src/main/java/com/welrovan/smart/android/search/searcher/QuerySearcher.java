/*
 * Runs one typed query: DataHandler.getResults gathers the models in the background and each
 * becomes a Result. On the main thread the list goes to the search adapter, and the panel is told
 * these are query results. Then the shared BaseSearcher steps report the size and reset the task.
 */
package com.welrovan.smart.android.search.searcher;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.search.SearchResultAdapter;
import com.welrovan.smart.android.search.model.BaseModel;
import com.welrovan.smart.android.search.result.Result;
import com.welrovan.smart.android.search.utils.DataHandler;

import java.util.ArrayList;
import java.util.List;

public class QuerySearcher extends BaseSearcher {
    private final SearchResultAdapter adapter;
    /**
     * Fixed at construction; a new query needs a new searcher, since an AsyncTask runs only once.
     */
    private final String query;

    public QuerySearcher(QueryInterface queryInterface, SearchResultAdapter adapter, String query) {
        super(queryInterface);
        this.adapter = adapter;
        this.query = query;
    }

    @Override
    protected List<Result> doInBackground(Void... voids) {
        Launcher launcher = queryInterface.getLauncher();
        ArrayList<BaseModel> models = DataHandler.get(launcher).getResults(launcher, query);
        ArrayList<Result> results = new ArrayList<>(models.size());
        for (BaseModel model : models) {
            results.add(new Result(model));
        }
        return results;
    }

    @Override
    protected void onPostExecute(List<Result> results) {
        adapter.updateResults(results);
        queryInterface.updateHistory(true);
        super.onPostExecute(results);
    }
}
