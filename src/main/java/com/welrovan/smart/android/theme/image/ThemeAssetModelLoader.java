/*
 * Connects Glide to ThemeAssetFetcher: for each ThemeAssetUri it builds load data keyed by the URI
 * object itself, so Glide's caches match requests through ThemeAssetUri equality and hash code. It
 * accepts every model it is given.
 */
package com.welrovan.smart.android.theme.image;

import android.content.Context;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public final class ThemeAssetModelLoader  implements ModelLoader<ThemeAssetUri, InputStream> {
    private Context context;

    ThemeAssetModelLoader(Context context) {
        this.context = context;
    }

    @Override
    public LoadData<InputStream> buildLoadData(ThemeAssetUri themeAssetUri, int width, int height, Options options) {
        // The requested width and height are ignored; size has no effect on which asset is
        // fetched.
        return new LoadData<>(new ObjectKey(themeAssetUri), new ThemeAssetFetcher(
                context,
                themeAssetUri
        ));
    }

    @Override
    public boolean handles(ThemeAssetUri themeAssetUri) {
        return true;
    }
}
