package com.welrovan.smart.android.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the saved wallpaper and of its blurred copy, in the app's files folder. Each has a
 * temp path that is written first and then renamed into place.
 */
public class ImageUtils {
    private static final String WALLPAPER_FILE = "wallpaper.png";
    private static final String WALLPAPER_TEMP_FILE = "wallpaper_tmp.png";
    private static final String BLUR_FILE = "wallpaper_blur.png";
    private static final String BLUR_TEMP_FILE = "wallpaper_blur_tmp.png";

    /**
     * The blur runs on a copy scaled down by this factor, which also softens it.
     */
    private static final int BLUR_SCALE = 4;
    private static final int BLUR_RADIUS = 6;

    public static String getWallpaperFilePath(Context context) {
        return new File(context.getFilesDir(), WALLPAPER_FILE).getAbsolutePath();
    }

    public static String getTempWallpaperFilePath(Context context) {
        return new File(context.getFilesDir(), WALLPAPER_TEMP_FILE).getAbsolutePath();
    }

    public static String getBlurFilePath(Context context) {
        return new File(context.getFilesDir(), BLUR_FILE).getAbsolutePath();
    }

    public static String getTempBlurFilepath(Context context) {
        return new File(context.getFilesDir(), BLUR_TEMP_FILE).getAbsolutePath();
    }

    public static void removeWallpaperFilePath(Context context) {
        new File(getWallpaperFilePath(context)).delete();
    }

    public static void removeBlurFilePath(Context context) {
        new File(getBlurFilePath(context)).delete();
    }

    /**
     * The saved wallpaper, or null when none is saved.
     */
    public static Bitmap getWallpaperBitmap(Context context) {
        File file = new File(getWallpaperFilePath(context));
        if (!file.exists()) return null;
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Records the bitmap just set as the system wallpaper, so it can be read back without storage
     * permission.
     */
    public static void setWallpaperId(Context context, Bitmap bitmap) {
        File tmp = new File(getTempWallpaperFilePath(context));
        if (saveBitmap(bitmap, tmp)) {
            tmp.renameTo(new File(getWallpaperFilePath(context)));
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null) return false;
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes a blurred copy of the bitmap to dstPath.
     */
    public static boolean blurBitmap(Context context, Bitmap bitmap, String dstPath) {
        if (bitmap == null) return false;
        int width = Math.max(1, bitmap.getWidth() / BLUR_SCALE);
        int height = Math.max(1, bitmap.getHeight() / BLUR_SCALE);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // Two box passes each way come close to a gaussian blur.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, width, height, true);
            boxBlur(pixels, width, height, false);
        }
        small.setPixels(pixels, 0, width, 0, 0, width, height);
        return saveBitmap(small, new File(dstPath));
    }

    private static void boxBlur(int[] pixels, int width, int height, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[horizontal ? l * width + i : i * width + l];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(length - 1, i + BLUR_RADIUS); k++) {
                    int c = line[k];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                pixels[horizontal ? l * width + i : i * width + l] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
