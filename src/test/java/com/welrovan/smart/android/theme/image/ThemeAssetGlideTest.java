/*
 * Tests loading a theme pack's files through Glide with a ThemeAssetUri. An existing preview asset
 * decodes to a bitmap, while a missing one makes the Glide request fail. The fetcher hands over a
 * readable stream in loadData, and that stream can no longer be read after cleanup.
 */
package com.welrovan.smart.android.theme.image;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.welrovan.smart.android.ThemeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ThemeAssetGlideTest {

    @Test
    public void aThemePacksPreviewIsLoadedFromItsAssets() throws Exception {
        Application app = ThemeTestSupport.fresh();

        // submit returns Futures. Both are polled until done, so get below does not block.
        Future<Bitmap> cover = Glide.with(app).asBitmap()
                .load(new ThemeAssetUri(app.getPackageName(), "preview/cover.png")).submit();
        Future<Bitmap> missing = Glide.with(app).asBitmap()
                .load(new ThemeAssetUri(app.getPackageName(), "preview/none")).submit();
        ThemeTestSupport.waitFor(() -> cover.isDone() && missing.isDone());

        assertNotNull(cover.get());
        // get on a failed request throws ExecutionException. If it returns instead, the
        // assertTrue(false) fails the test.
        try {
            missing.get();
            assertTrue("a missing asset fails", false);
        } catch (ExecutionException expected) {
        }
    }

    @Test
    public void theAssetStreamIsClosedWhenGlideIsDoneWithIt() throws Exception {
        Application app = ThemeTestSupport.fresh();
        ThemeAssetFetcher fetcher = new ThemeAssetFetcher(app, new ThemeAssetUri(app.getPackageName(), "preview/cover.png"));
        AtomicReference<InputStream> stream = new AtomicReference<>();
        // The stream is read right after loadData returns with no wait, so the test relies on the
        // callback running before loadData returns.
        fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<InputStream>() {
            @Override
            public void onDataReady(InputStream data) {
                stream.set(data);
            }

            @Override
            public void onLoadFailed(Exception e) {
            }
        });
        assertTrue(stream.get().read() >= 0);

        fetcher.cleanup();
        // Any read after cleanup must throw, which shows the stream was closed.
        assertThrows(Exception.class, () -> stream.get().read());
    }
}
