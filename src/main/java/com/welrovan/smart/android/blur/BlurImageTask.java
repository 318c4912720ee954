/*
 * Produces a snapshot of the wallpaper and a blurred copy of it on a background thread, storing
 * both as files through ImageUtils and then announcing the change. The caller may supply a bitmap;
 * otherwise doInBackground loads the current wallpaper with loadWallpaper. onPreExecute notifies
 * the listener and has ImageUtils remove the wallpaper and blur file paths. doInBackground writes
 * each image to a temporary path and renames it to its final path only after a successful write.
 * onPostExecute reports the result code, sets Launcher.mIsWallpaperChanged and sends a local
 * broadcast.
 */
package com.welrovan.smart.android.blur;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.diy.ThemeHelper;

import java.io.File;

public class BlurImageTask extends AsyncTask<Boolean, Void, Integer> {
    /**
     * Result codes passed to BlurListener.onPostBlur; doInBackground itself returns only 0, 1 or
     * 4.
     */
    public static final int BLUR_BITMAP_RESULT_SUCCESS = 0;
    public static final int BLUR_BITMAP_RESULT_FAILURE_PATH_IS_EMPTY = 1;
    public static final int BLUR_BITMAP_RESULT_FAILURE_SRC_IS_NOT_EXIST = 2;
    public static final int BLUR_BITMAP_RESULT_FAILURE_SRC_BITMAP_DECODE_FAIL = 3;
    public static final int BLUR_BITMAP_RESULT_FAILURE_BITMAP_BLUR_FAIL = 4;
    public static final int BLUR_BITMAP_RESULT_FAILURE_BITMAP_SAVE_FAIL = 5;
    public static final int BLUR_BITMAP_RESULT_FAILURE_SRC_BITMAP_IS_INCORRECT = 10;
    /**
     * Holds the application context taken from the caller rather than the caller's own context, so
     * a task that outlives an Activity does not keep it.
     */
    private final Context context;
    /**
     * Temporary blur output path, set to ImageUtils' temporary blur path by both constructors,
     * setBitmap and setPath.
     */
    private String mDstPath;
    private Bitmap mBitmap;
    /**
     * When true, the listener is dropped after its first onPostBlur call.
     */
    private boolean mIsAutoCleanListener;

    private BlurListener mListener;

    public BlurImageTask(Context context) {
        this.context = context.getApplicationContext();
        mDstPath = ImageUtils.getTempBlurFilepath(context);
    }

    public BlurImageTask(Context context, Bitmap bitmap) {
        this.context = context.getApplicationContext();
        mDstPath = ImageUtils.getTempBlurFilepath(context);
        mBitmap = bitmap;
    }

    /**
     * Returns the current wallpaper or null. From Android 13 it comes from ThemeHelper. Earlier
     * versions need READ_EXTERNAL_STORAGE on Android 6+, return null for a live wallpaper, and
     * center-crop the static wallpaper to the real screen size, which on Android 5+ includes the
     * areas under system bars; any exception becomes null.
     */
    public Bitmap loadWallpaper() {
        Bitmap resutlBitmap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            resutlBitmap = ThemeHelper.get().getThemeWallpaper();
            Log.e("bitmap", resutlBitmap.getWidth() + "/" + resutlBitmap.getHeight());
            return resutlBitmap;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            } else {
                try {
                    final WallpaperManager instance = WallpaperManager.getInstance(context);
                    if (instance.getWallpaperInfo() != null) return null;
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        Display display = windowManager.getDefaultDisplay();
                        display.getRealMetrics(displayMetrics);
                    }
                    int screenWidth = displayMetrics.widthPixels;
                    int screenHeight = displayMetrics.heightPixels;
                    return ThumbnailUtils.extractThumbnail(RippleLayout.drawableToBitmap(instance.getDrawable()), screenWidth, screenHeight);
                } catch (Exception ex) {
                    return null;
                }
            }
        }

    }

    /**
     * The final blur path is replaced only by a file that was written completely under the
     * temporary name.
     */
    private void renameBlurFile() {
        File tmpBlurFile = new File(mDstPath);
        String newBlurFilepath = ImageUtils.getBlurFilePath(context);
        File blurFile = new File(newBlurFilepath);
        tmpBlurFile.renameTo(blurFile);
    }

    private void renameWallpaperFile() {
        File tmpWallpaperFile = new File(ImageUtils.getTempWallpaperFilePath(context));
        File wallpaperFile = new File(ImageUtils.getWallpaperFilePath(context));
        tmpWallpaperFile.renameTo(wallpaperFile);
    }

    @Override
    protected Integer doInBackground(Boolean... booleans) {

        // A recycled bitmap can no longer be read, so it is treated like a missing one and the
        // wallpaper is reloaded.
        if (mBitmap == null || mBitmap.isRecycled()) {
            Log.d("BlurImageTask", "Loading new Wallpaper Bitmap is null");
            mBitmap = loadWallpaper();
        }

        // Having no bitmap at all is reported with code 1.
        if (mBitmap == null) {
            return BLUR_BITMAP_RESULT_FAILURE_PATH_IS_EMPTY;
        }

        // Any leftover temporary file is deleted first so the save does not start from old
        // content.
        final File wallpaperSaveFile = new File(ImageUtils.getTempWallpaperFilePath(context));
        if (wallpaperSaveFile.exists()) {
            wallpaperSaveFile.delete();
        }

        if (ImageUtils.saveBitmap(mBitmap, wallpaperSaveFile)) {
            renameWallpaperFile();
        }

        // The blur runs on the original bitmap even when saving the unblurred copy failed; only
        // the blur outcome decides the result code.
        boolean blurBitmapSaveResult = ImageUtils.blurBitmap(context, mBitmap, mDstPath);

        if (blurBitmapSaveResult) {
            renameBlurFile();
        }

        // onLoading is called on this background thread, not the UI thread, so a listener must not
        // touch views here.
        if (mListener != null) {
            mListener.onLoading();
        }

        return blurBitmapSaveResult ? BLUR_BITMAP_RESULT_SUCCESS
                : BLUR_BITMAP_RESULT_FAILURE_BITMAP_BLUR_FAIL;
    }

    @Override
    protected final void onPostExecute(Integer result) {
        // Runs on the UI thread; the flag and the broadcast below happen after every run, whatever
        // the result code.
        if (mListener != null) {
            mListener.onPostBlur(result);
            if (mIsAutoCleanListener) {
                mListener = null;
            }
        }
        Launcher.mIsWallpaperChanged = true;
        // A failure to send the broadcast is ignored so it cannot break the callback.
        try {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.welrovan.smart.android.action.THEME_WALLPAPER_CHANGED"));
        } catch (Exception ignored) {

        }

    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground starts.
        if (mListener != null) {
            mListener.onPreBlur();
        }

        ImageUtils.removeWallpaperFilePath(context);
        ImageUtils.removeBlurFilePath(context);

    }

    public void setBitmap(Bitmap bitmap) {
        mDstPath = ImageUtils.getTempBlurFilepath(context);

        this.mBitmap = bitmap;
    }

    public void setPath(String dstPath) {
        mDstPath = ImageUtils.getTempBlurFilepath(context);
    }

    public void setBlurListener(BlurListener mListener) {
        this.mListener = mListener;
    }

    public void setIsAutoCleanListener(boolean isAuto) {
        mIsAutoCleanListener = isAuto;
    }

    public interface BlurListener {
        void onPreBlur();

        void onLoading();

        void onPostBlur(final int result);
    }

}
