package com.welrovan.smart.android.news.trends;

import java.util.List;

public interface TrendsCallback {
    /**
     * Called on the main thread with the trending search titles.
     */
    void onSuccess(List<String> titles);

    void onError(String error);
}
