package com.welrovan.smart.android.theme.image;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Declared in the manifest as a GlideModule, so Glide registers the ThemeAssetUri loader when it
 * is first built; ThemeAssetUri models then load from the theme package's assets.
 */
@SuppressWarnings("deprecation")
public class ThemeAssetGlideModule implements GlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.prepend(ThemeAssetUri.class, InputStream.class, new ThemeAssetModelLoaderFactory(context));
    }
}
