package com.welrovan.smart.android.search.searcher;

import android.os.AsyncTask;

import com.welrovan.smart.android.search.result.Result;

import java.util.List;

/**
 * Collects results off the main thread and hands them to the panel. A cancelled searcher reports
 * nothing: the panel has already started the one that replaces it.
 */
public abstract class BaseSearcher extends AsyncTask<Void, Void, List<Result>> {
    protected final QueryInterface queryInterface;

    BaseSearcher(QueryInterface queryInterface) {
        this.queryInterface = queryInterface;
    }

    @Override
    protected void onPostExecute(List<Result> results) {
        queryInterface.itemSizeChanged(results.size());
        queryInterface.resetTask();
    }
}
