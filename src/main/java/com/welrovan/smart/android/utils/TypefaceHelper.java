/*
 * Caches typefaces loaded from app assets by path, so a path that loads successfully is read only
 * once until clear empties the cache.
 */
package com.welrovan.smart.android.utils;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public class TypefaceHelper {
    private static final SimpleArrayMap<String, Typeface> cache = new SimpleArrayMap<>();

    public static Typeface get(Context context, String assetPath) {
        try {
            // Lookup and insert run under the cache lock, so concurrent callers cannot both load
            // the same path. Any loading error returns null and caches nothing.
            synchronized(cache) {
                if (! cache.containsKey(assetPath)) {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), assetPath);
                    cache.put(assetPath, t);
                    return t;
                }
                return cache.get(assetPath);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void clear() {
        synchronized(cache) {
            cache.clear();
        }
    }
}
