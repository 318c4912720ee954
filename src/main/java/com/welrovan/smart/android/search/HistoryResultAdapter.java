package com.welrovan.smart.android.search;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.search.result.Result;
import com.welrovan.smart.android.search.searcher.QueryInterface;

import java.util.ArrayList;

/**
 * The recently launched apps, as icon cells of the grid shown while the query is empty.
 */
public class HistoryResultAdapter extends SearchResultAdapter {

    public HistoryResultAdapter(SearchLayout parent, QueryInterface queryInterface, ArrayList<Result> results) {
        super(parent, queryInterface, results);
    }

    /**
     * Showing the recent apps empties the query results.
     */
    @Override
    protected void clearOther() {
        parent.mAdapter.clear();
    }

    @Override
    protected int getLayout() {
        return R.layout.item_search_history;
    }
}
