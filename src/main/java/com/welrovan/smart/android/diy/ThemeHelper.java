/*
 * Holds the active theme for the whole process: one instance keeps the loaded ThemePack, its
 * LockPack, the last Context and the name of the loaded package. loadTheme is the gate every load
 * goes through. It skips the work when the requested package equals loadedPackage, so the reset
 * methods clear that name first to force a reload, then broadcast a change when loading succeeded.
 * Static helpers apply a theme's wallpaper cropped to the display and keep the suggested wallpaper
 * size in the launcher's shared preferences. Another helper launches the activity that applies a
 * chosen package.
 */
package com.welrovan.smart.android.diy;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.gallery3d.common.Utils;
import com.welrovan.smart.android.ApplyThemeActivity;
import com.welrovan.smart.android.LauncherAppState;
import com.welrovan.smart.android.WallpaperCropActivity;
import com.welrovan.smart.android.blur.ImageUtils;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.ThemeSettings;

import java.io.InputStream;

public class ThemeHelper {
    private ThemePack themePack = new ThemePack();
    private Context context;
    /**
     * Name of the last package passed to loadTheme, set even when loading failed; null means
     * nothing is loaded yet or a reset cleared it.
     */
    public String loadedPackage = null;
    public static final String WALLPAPER_WIDTH_KEY = "wallpaper.width";
    public static final String WALLPAPER_HEIGHT_KEY = "wallpaper.height";
    /**
     * Filled by loadTheme, or lazily by either getLockPack method while still null.
     */
    private LockPack mLockPack;

    public static void setWallpaper(final Activity context, final Bitmap bitmap) {
        final Point sz = new Point();
        // getRealSize gives the full display including system bars, so the wallpaper is fitted to
        // the whole screen.
        context.getWindowManager().getDefaultDisplay().getRealSize(sz);
        final int height = sz.y;
        final int width = sz.x;
        if (bitmap == null) {
            return;
        }
        InputStream ins = null;
        try {
            ins = get().openWallpaperStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the decode below only reads the image size into options
            // and returns no bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(ins, null, options);
            // extractThumbnail scales and center-crops to the display's aspect. For example, a
            // 2000x2000 image on a 1080x2400 screen keeps a central strip 900 pixels wide and is
            // scaled to 1080x2400.
            final  Bitmap bt = ThumbnailUtils.extractThumbnail(bitmap, width, height);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            wallpaperManager.setBitmap(bt);
            wallpaperManager.suggestDesiredDimensions(width, height);
            ImageUtils.setWallpaperId(context.getApplicationContext(), bt);
        } catch (Exception ignored) {
        } finally {
            Utils.closeSilently(ins);
        }
    }

    public static void setWallpaper(Activity context, String pkg) {
        // A null package leaves the wallpaper unchanged.
        if (pkg == null) return;
        setWallpaper(context, ThemeProvider.getWallpaperOfPackage(context, pkg));
    }

    protected static void updateWallpaperDimensions(Activity context, WallpaperManager wpm, int newWidth, int newHeight) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // A zero in either dimension drops both stored keys, so suggestWallpaperDimension falls
        // back to the default size.
        if (newWidth != 0 && newHeight != 0) {
            editor.putInt(WALLPAPER_WIDTH_KEY, newWidth);
            editor.putInt(WALLPAPER_HEIGHT_KEY, newHeight);
        } else {
            editor.remove(WALLPAPER_WIDTH_KEY);
            editor.remove(WALLPAPER_HEIGHT_KEY);
        }
        // Written before the call below, which reads the same keys back.
        editor.commit();
        suggestWallpaperDimension(context.getResources(), sharedPrefs, context.getWindowManager(), wpm);
    }

    public static void suggestWallpaperDimension(Resources res, final SharedPreferences sharedPrefs, WindowManager windowManager, final WallpaperManager wpm) {
        Point size = WallpaperCropActivity.getDefaultWallpaperSize(res, windowManager);
        int width = sharedPrefs.getInt(WALLPAPER_WIDTH_KEY, size.x);
        int height = sharedPrefs.getInt(WALLPAPER_HEIGHT_KEY, size.y);
        // Suggests a size only when it differs from what WallpaperManager already holds.
        if (width != wpm.getDesiredMinimumWidth() || height != wpm.getDesiredMinimumHeight())
            wpm.suggestDesiredDimensions(width, height);
    }

    /**
     * Created eagerly when the class loads; every static method works on this one instance.
     */
    private static final ThemeHelper instance = new ThemeHelper();
    private ThemeHelper() {
    }

    public static void init(Context context) {
        instance.loadTheme(context, AppSettings.get().getIconPack());
    }

    /**
     * Clearing loadedPackage and the provider cache forces loadTheme to load again, even for the same
     * package.
     */
    public static void resetAndInit(Context context) {
        get().reset();
        get().loadTheme(context, AppSettings.get().getIconPack());
    }

    public ThemePack getTheme() {
        // themePack is null after loadTheme when the provider returned nothing; callers then get
        // an empty ThemePack instead.
        if (themePack == null)
            themePack = new ThemePack();
        return themePack;
    }
    public boolean isLoaded() {
        if (loadedPackage == null) return false;
        // Compares against the currently selected pack, so after the setting changes this is false
        // until loadTheme runs for the new pack.
        return AppSettings.get().getIconPack().equals(loadedPackage);
    }
    private void reset() {
        loadedPackage = null;
        ThemeProvider.reset();
    }
    public boolean isLoaded(String pack) {
        return loadedPackage != null && loadedPackage.equals(pack);
    }
    /**
     * Does nothing for an empty name and returns true at once when that pack is already loaded.
     * Otherwise it returns true only when the theme's resources resolved. loadedPackage is set even on
     * failure, so a later call with the same name is not retried.
     */
    public boolean loadTheme(Context ctx, String pack) {
        context = ctx;
        if (pack.isEmpty())
            return false;
        // Also stores ctx, which later lookups such as getWallpaperDrawable use.
        if (isLoaded(pack)) return true;
        themePack = ThemeProvider.loadAndGetIconPack(context, pack);
        // Settings and the lock pack are loaded for pack even when themePack came back null.
        ThemeSettings.init(context, themePack);
        mLockPack = LockPack.loadAndGetLockPack(context, pack);
        loadedPackage = pack;
        // A pack whose resources did not resolve counts as a failure, which decides whether
        // callers broadcast a change.
        return themePack != null && themePack.getResourcesOrNull() != null;
    }

    public Typeface getTypeface() {
        if (themePack == null) return null;
        return themePack.getLabelTypeface();
    }

    public Drawable getWallpaperDrawable() {
        // Without theme resources a plain blue drawable is returned.
        Drawable empty = new ColorDrawable(Color.BLUE);
        if (getTheme().getResourcesOrNull() == null) return empty;
        // Uses the context saved by the last loadTheme call.
        return new BitmapDrawable(context.getResources(), getTheme().getWallpaperBitmap());
    }

    public InputStream openWallpaperStream() {
        // A null icon_res makes getIdentifier throw, which is caught and turns into a null return.
        // The caller owns any returned stream and must close it.
        final Resources icon_res = getTheme().getResourcesOrNull();
        int resourceId;
        try {
            resourceId = icon_res.getIdentifier(getTheme().wallpaper, "drawable", getTheme().getPackageName());
            if (0 != resourceId) {
                return icon_res.openRawResource(resourceId);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public Bitmap getThemeWallpaper() {
        if (getTheme().getResourcesOrNull() == null) return null;
        return getTheme().getWallpaperBitmap();
    }

    public static ThemeHelper get() {
        return instance;
    }

    public LockPack getLockPack(Context context) {
	    // The given context is used only when nothing is cached; through the LockPack cache,
	    // repeated calls for the same pack get the same instance.
	    if(mLockPack == null)
	        mLockPack = LockPack.loadAndGetLockPack(context, AppSettings.get().getIconPack());
	    return mLockPack;
    }
    public LockPack getLockPack() {
        // Loads with the app state context, so it works before loadTheme has run.
        if(mLockPack == null && LauncherAppState.getInstance().getContext() != null) {
	        String pkg = AppSettings.get().getIconPack();
	        mLockPack = LockPack.loadAndGetLockPack(LauncherAppState.getInstance().getContext(), pkg);
        }
        return mLockPack;
	}

    public Bitmap load(Bitmap fallback, ComponentName info) {
        // Returns the pack's icon for the component when it has one, otherwise the fallback
        // unchanged.
        if(themePack== null) return fallback;
        Bitmap icon = themePack.getIcon(fallback, info);
        if(icon != null)
            return icon;
        return fallback;
    }
    public Drawable getAllAppsIcon() {
        if(themePack!= null)
            return themePack.loadDrawable("all_apps");
        return null;
    }
    public static void resetToDefault(Context ctx) {
        if(ctx == null) return;
        // The launcher's own package acts as the default theme.
        String pack = ctx.getPackageName();
        AppSettings.get().setIconPack(pack);
        // If that package is already loaded, loadTheme returns true at once and both broadcasts
        // still go out. THEME_RESET stays inside the app through LocalBroadcastManager, while
        // THEME_CHANGED is a system broadcast limited to that package.
        if(get().loadTheme(ctx, pack)) {
            LocalBroadcastManager.getInstance(ctx.getApplicationContext()).sendBroadcast(new Intent("com.welrovan.smart.android.action.THEME_RESET"));
            ctx.sendBroadcast(new Intent("com.welrovan.smart.android.intent.action.THEME_CHANGED").setPackage(pack));
        }
    }

    public void reset(Context ctx) {
        if(ctx == null) return;
        // Clearing loadedPackage forces loadTheme to reload the current pack instead of returning
        // early.
        loadedPackage = null;
        String pack = AppSettings.get().getIconPack();
        if(loadTheme(ctx, pack)) {
            ctx.sendBroadcast(new Intent("com.welrovan.smart.android.intent.action.THEME_CHANGED").setPackage(pack));
        }
    }

    public static void setPackage(Activity host, String packageName) {
        // Nothing happens for a package that is not installed.
        if (!Tool.isPackageInstalled(packageName, host.getPackageManager()))
            return;
        // CLEAR_TOP makes an ApplyThemeActivity already in the task come to the front, finishing
        // the activities above it.
        Intent intent = new Intent(host, ApplyThemeActivity.class).putExtra("package", packageName).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        host.startActivity(intent);
    }
}
