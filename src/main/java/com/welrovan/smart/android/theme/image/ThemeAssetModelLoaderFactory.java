/*
 * Glide factory that hands out a new ThemeAssetModelLoader bound to the context given at
 * construction, which lets Glide load ThemeAssetUri models as InputStreams. It uses no other
 * loaders from the multi-factory and has nothing to release on teardown.
 */
package com.welrovan.smart.android.theme.image;

import android.content.Context;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class ThemeAssetModelLoaderFactory implements ModelLoaderFactory<ThemeAssetUri, InputStream> {
    private Context context;

    public ThemeAssetModelLoaderFactory(Context context) {
        this.context = context;
    }

    @Override
    public ModelLoader<ThemeAssetUri, InputStream> build(MultiModelLoaderFactory multiModelLoaderFactory) {
        return new ThemeAssetModelLoader(context);
    }

    @Override
    public void teardown() {

    }
}
