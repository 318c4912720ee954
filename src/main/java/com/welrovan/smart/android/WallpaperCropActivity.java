package com.welrovan.smart.android;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Wallpaper screen; holds the default wallpaper size the launcher suggests to the system.
 */
public class WallpaperCropActivity extends Activity {

    /**
     * A wallpaper as tall as the longer screen side and wide enough to scroll over two screens of
     * the shorter side, never narrower than it is tall, so it covers the screen in both
     * orientations.
     */
    public static Point getDefaultWallpaperSize(Resources res, WindowManager windowManager) {
        Point realSize = new Point();
        windowManager.getDefaultDisplay().getRealSize(realSize);
        int maxDim = Math.max(realSize.x, realSize.y);
        int minDim = Math.min(realSize.x, realSize.y);
        return new Point(Math.max(minDim * 2, maxDim), maxDim);
    }
}
