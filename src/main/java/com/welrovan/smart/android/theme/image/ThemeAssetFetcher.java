/*
 * Supplies Glide with an InputStream for an image stored in another installed package's assets,
 * addressed by a ThemeAssetUri whose host is the package name and whose query is the asset path.
 * The callback form of loadData resolves that package's Resources and tries several asset names in
 * turn. It keeps the opened stream in a field so that cleanup can close it after Glide has read
 * it. cancel only sets a flag that is checked when loading starts. A second, synchronous loadData
 * returns the stream directly and leaves closing it to its caller.
 */
package com.welrovan.smart.android.theme.image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ThemeAssetFetcher implements DataFetcher<InputStream> {


    private final ThemeAssetUri model;
    /**
     * Read only at the start of the callback loadData; a cancel that arrives after the lookup has
     * begun does not stop it.
     */
    boolean isCancelled = false;
    private PackageManager manager;
    private InputStream stream;

    ThemeAssetFetcher(Context context, ThemeAssetUri model) {
        this.model = model;
        manager = context.getPackageManager();

    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        if (isCancelled) {
            callback.onLoadFailed(new IllegalStateException("Already cancelled"));
            return;
        }
        InputStream inputStream;
        String packageName = model.getUri().getHost();

        try {
            // Throws if no package by that name is installed; the outer catch logs that exception
            // and reports it through onLoadFailed.
            Resources resources = manager.getResourcesForApplication(packageName);
            final String preview = model.getUri().getQuery();

            // Try the exact asset name first, then with .webp and .jpg extensions
            try {
                inputStream = resources.getAssets().open(preview);
            } catch (FileNotFoundException notFoundEx) {
                try {
                    inputStream = resources.getAssets().open(preview + ".webp");
                } catch (FileNotFoundException notFoundExe) {
                    try {
                        inputStream = resources.getAssets().open(preview + ".jpg");
                    } catch (FileNotFoundException notFoundExp) {
                         // Example: the query "preview/cover" tries "preview/cover",
                         // "preview/cover.webp" and "preview/cover.jpg", then "image/cover.webp".
                         // Any other name gives up after the .jpg attempt.
                         if(preview.equals("preview/cover")) {
                            try {
                                // Fall back to the cover image path
                                inputStream = resources.getAssets().open("image/cover.webp");
                            } catch (Exception ex) {
                                inputStream = null;
                            }
                         }else{
                            inputStream = null;
                         }
                    }
                }
            }

            // Assigning to the field links the stream to cleanup. A null result is reported as a
            // failure instead of being passed on.
            if (inputStream != null)
                callback.onDataReady(stream = inputStream);
            else
                callback.onLoadFailed(new IllegalArgumentException("Wrong File"));
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onLoadFailed(ex);
        }

    }

    @Override
    public void cleanup() {
        // Glide calls this once it has read the data: the stream handed over is closed here.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void cancel() {
        isCancelled = true;
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        // LOCAL tells Glide that the bytes come from the device rather than from a remote source.
        return DataSource.LOCAL;
    }

    /**
     * Uses the same lookup order as the callback version but skips the cancel check. It returns
     * null instead of reporting failure, including when the package cannot be resolved. It does
     * not record the stream for cleanup, so the caller has to close it.
     */
    public InputStream loadData(Priority priority) throws Exception {
        InputStream inputStream = null;
        String packageName = model.getUri().getHost();

        try {
            Resources resources = manager.getResourcesForApplication(packageName);

            String preview = model.getUri().getQuery();

            try {
                inputStream = resources.getAssets().open(preview);
            } catch (FileNotFoundException notFoundEx) {
                try {
                    inputStream = resources.getAssets().open(preview + ".webp");
                } catch (FileNotFoundException notFoundExe) {
                    try {
                        inputStream = resources.getAssets().open(preview + ".jpg");
                    } catch (FileNotFoundException notFoundExp) {
                        try {
                            if(preview.equals("preview/cover")) {
                                // Fall back to the cover image path
                                inputStream = resources.getAssets().open("image/cover.webp");
                            }else{
                                inputStream = null;
                            }
                        } catch (Exception ex) {
                            inputStream = null;
                        }
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return inputStream;
    }
}
