package com.welrovan.smart.android.search.utils;

import android.content.Context;

/**
 * Holder of the user's tags on search results. Tags are not stored yet, so it only keeps the
 * context it was built with.
 */
public class TagsHandler {
    private final Context context;

    public TagsHandler(Context context) {
        this.context = context;
    }
}
