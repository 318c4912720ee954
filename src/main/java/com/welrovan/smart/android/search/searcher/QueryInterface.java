package com.welrovan.smart.android.search.searcher;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.search.result.Result;

/**
 * What a searcher and the result adapters report back to the search panel.
 */
public interface QueryInterface {
    /**
     * A result was opened; mode is its position in the list it was opened from.
     */
    void launchOccurred(int mode, Result result);

    void resetTask();

    Launcher getLauncher();

    /**
     * True for the results of a typed query, false for the recent apps.
     */
    void updateHistory(boolean ishistory);

    void itemSizeChanged(int size);
}
