package com.welrovan.smart.android.theme.image;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.ThemeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class ThemeAssetGlideTest {

    @Test
    public void aThemePacksPreviewIsLoadedFromItsAssets() throws Exception {
        Application app = ThemeTestSupport.fresh();

        Future<Bitmap> cover = Glide.with(app).asBitmap()
                .load(new ThemeAssetUri(app.getPackageName(), "preview/cover.png")).submit();
        Future<Bitmap> missing = Glide.with(app).asBitmap()
                .load(new ThemeAssetUri(app.getPackageName(), "preview/none")).submit();
        ThemeTestSupport.waitFor(() -> cover.isDone() && missing.isDone());

        assertNotNull(cover.get());
        try {
            missing.get();
            assertTrue("a missing asset fails", false);
        } catch (ExecutionException expected) {
        }
    }
}
