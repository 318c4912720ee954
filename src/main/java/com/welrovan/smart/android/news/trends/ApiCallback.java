package com.welrovan.smart.android.news.trends;

public interface ApiCallback {
    /**
     * Called on the main thread once the request is over.
     */
    void onDone(boolean success);
}
