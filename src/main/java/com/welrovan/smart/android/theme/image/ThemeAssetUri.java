/*
 * Wraps a package name and an asset path in a cmm_theme_resource URI, with the package as the host
 * and the path as the query, for use as a Glide model and cache key.
 */
package com.welrovan.smart.android.theme.image;

import android.net.Uri;

public class ThemeAssetUri {
    final Uri uri;

    public ThemeAssetUri(String packageName, String query) {
        uri = Uri.parse("cmm_theme_resource://" + packageName + "?" + query);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Two instances are equal when their full URI strings match.
        return (o instanceof ThemeAssetUri) && uri.toString().equals(((ThemeAssetUri) o).uri.toString());
    }

    public Uri getUri() {
        return uri;
    }
}
