package com.welrovan.smart.android.search.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.search.model.BaseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Common part of the providers: loads the models on a worker thread, swaps them in on the main
 * thread and then announces LOAD_OVER. Until then isLoaded() is false.
 */
public abstract class Provider<T extends BaseModel> implements IProvider {
    protected Context context;
    protected volatile List<T> pojos = new ArrayList<>();
    private volatile boolean loaded = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The id scheme of this provider's models, e.g. "app://".
     */
    protected abstract String getScheme();

    /**
     * Runs on the worker thread.
     */
    protected abstract List<T> load();

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
        reload();
    }

    public void reload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<T> list = load();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pojos = list;
                        loaded = true;
                        LocalBroadcastManager.getInstance(context)
                                .sendBroadcast(new Intent("com.welrovan.smart.android.search.LOAD_OVER"));
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean mayFindById(String id) {
        return id.startsWith(getScheme());
    }

    @Override
    public BaseModel findById(String id) {
        for (T pojo : pojos) {
            if (pojo.id.equals(id)) {
                return pojo;
            }
        }
        return null;
    }

    /**
     * Models whose name matches the (already lower-cased) query, each with its relevance set.
     */
    @Override
    public List<T> getResults(String query) {
        ArrayList<T> results = new ArrayList<>();
        for (T pojo : pojos) {
            int relevance = match(pojo.name, query);
            if (relevance > 0) {
                pojo.relevance = relevance;
                results.add(pojo);
            }
        }
        return results;
    }

    /**
     * 0 when the name does not contain the query. A name starting with the query scores above
     * one with a word starting with it, which scores above any other match; the more of the name
     * the query covers, the higher. A name typed in full scores 1200 and so comes before the web
     * entry (1000).
     */
    protected static int match(String name, String query) {
        if (name == null || query.isEmpty()) {
            return 0;
        }
        String normalized = name.toLowerCase(Locale.getDefault());
        int index = normalized.indexOf(query);
        if (index < 0) {
            return 0;
        }
        int coverage = 1000 * query.length() / normalized.length();
        if (index == 0) {
            return 200 + coverage;
        } else if (normalized.charAt(index - 1) == ' ') {
            return 100 + coverage / 2;
        }
        return 1 + coverage / 2;
    }
}
