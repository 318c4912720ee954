package com.welrovan.smart.android.search.provider;

import android.content.Context;

import com.welrovan.smart.android.search.model.BaseModel;

import java.util.List;

/**
 * A source of search results. init() starts loading off the main thread; when loading is over
 * the provider sends the local broadcast "com.welrovan.smart.android.search.LOAD_OVER".
 */
public interface IProvider {
    void init(Context context);

    boolean isLoaded();

    void onDestroy();

    List<? extends BaseModel> getResults(String query);

    /**
     * True when the id has this provider's scheme, so findById is worth asking.
     */
    boolean mayFindById(String id);

    BaseModel findById(String id);
}
