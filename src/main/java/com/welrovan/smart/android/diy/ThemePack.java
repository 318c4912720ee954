/*
 * Applies a theme stored in another installed package to launcher icons, fonts, the wallpaper and
 * the snake game's colours. The full constructor resolves that package's Resources, loads
 * typefaces from its assets and decodes the icon back, upon and mask bitmaps by drawable name. If
 * the package is not found, it stops early and leaves those bitmaps null. getIcon tries a
 * per-component entry from the icons map, first a dated variant and then a fixed drawable.
 * Otherwise it layers the default icon with back, mask and upon through getMaskedDrawable and
 * getMaskedIcon. Colour, boolean, bitmap and drawable lookups go through name maps, and callers
 * supply the fallback value.
 */
package com.welrovan.smart.android.diy;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.gallery3d.common.Utils;
import com.welrovan.smart.android.LauncherAppState;
import com.welrovan.smart.android.snakegame.GameView;
import com.welrovan.smart.android.utils.TypefaceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ThemePack {

    /**
     * Maps a lookup key to a drawable entry name in the theme package; only keys present here
     * resolve through loadBitmap.
     */
    final Map<String, String> mBitmapMap = new HashMap<>();
    /**
     * Same as mBitmapMap, but read by loadDrawable, which returns a Drawable instead of decoding
     * raw bytes.
     */
    final Map<String, String> mDrawablesMap = new HashMap<>();
    /**
     * Colour overrides keyed by names such as game_colorApple; getColor returns the caller's
     * default for any key not present.
     */
    final Map<String, Integer> mColors = new HashMap<>();
    final Map<String, Boolean> mBooleanMaps = new HashMap<>();
    private GameView.GameColor gameColor = new GameView.GameColor();
    final Context mContext;
    private final String packageName;
    private final List<Bitmap> mIconBack;
    private final Bitmap mIconMask;
    private final Bitmap mIconUpon;

    /**
     * Fraction of the icon size that the app's own icon fills before masking, for example 0.8 of
     * 50 gives 40.
     */
    private float mScale;
    /**
     * Offsets are fractions of the icon size; if either one is above zero, they replace the
     * centred placement in getMaskedIcon.
     */
    private float mOffsetX = 0f;
    private float mOffsetY = 0f;

    /**
     * Side length in pixels of every bitmap getIcon returns; it is public, so callers can change
     * it before requesting icons.
     */
    public int iconSize = 50;

    private Resources mResources;
    private Typeface typefaceLable, typefaceWidget, typefaceWidgetDate;
    public final String wallpaper;

    private Map<String, ThemeProvider.IconInfo> icons = new HashMap<>();
    public final boolean isLight;

    /**
     * Bound to the launcher's own package with no back, mask or upon bitmaps, and mResources stays
     * null. getBitmap and getDrawable then fall into their catch blocks and return null, so
     * getIcon returns the default bitmap unchanged and both typeface getters return null.
     */
    public ThemePack() {
        mContext = LauncherAppState.getInstance().getContext();
        packageName = mContext.getPackageName();
        mIconBack = null;
        mIconMask = null;
        mIconUpon = null;
        wallpaper = "single_wallpaper";
        isLight = false;
        mColors.clear();
        mBooleanMaps.clear();
        mBitmapMap.clear();
        mDrawablesMap.clear();
        gameColor = new GameView.GameColor();
    }

    /**
     * mResources must be assigned before fonts and bitmaps load, because each of those reads it. A
     * null font name keeps Typeface.DEFAULT for labels and widgets and null for the date font.
     */
    public ThemePack(Map<String, ThemeProvider.IconInfo> icons, Context context, String packageName, List<String> iconBack,
                     String iconUpon, String iconMask, float iconScale, float offSetX, float offSetY,
                     String labelFont, String widgetFont, String widgetDateFont, List<String> themeRes,
                     String wallpaper, boolean isLight) {
        this.icons = icons;
        this.typefaceLable = Typeface.DEFAULT;
        this.wallpaper = wallpaper;
        this.typefaceWidget = Typeface.DEFAULT;
        this.typefaceWidgetDate = null;

        this.packageName = packageName;
        mContext = context;
        mScale = iconScale;
        mOffsetX = offSetX;
        mOffsetY = offSetY;
        this.isLight = isLight;
        try {
            mResources = getResources();
        } catch (PackageManager.NameNotFoundException e) {
            mIconBack = null;
            mIconMask = null;
            mIconUpon = null;
            return;
        }
        if(labelFont != null) this.typefaceLable = Typeface.createFromAsset(mResources.getAssets(), labelFont);
        if(widgetFont != null) this.typefaceWidget = Typeface.createFromAsset(mResources.getAssets(), widgetFont);
        if(widgetDateFont != null) this.typefaceWidgetDate = Typeface.createFromAsset(mResources.getAssets(), widgetDateFont);
        // Names that fail to decode are skipped, so this list can be empty but is not null; a null
        // iconBack throws inside getIconBitmap and yields an empty list.
        mIconBack = getIconBitmap(iconBack);
        mIconUpon = getBitmap(iconUpon);
        mIconMask = getBitmap(iconMask);

        loadGameColors();

    }

    /**
     * Re-reads on every call, so entries added to mColors or mBitmapMap after construction take
     * effect; each colour falls back to the value already held in gameColor.
     */
    public GameView.GameColor getGameColor() {
        loadGameColors();
        return gameColor;
    }

    private void loadGameColors() {
        gameColor.colorbgGame = getColor("game_colorbgGame", gameColor.colorbgGame);
        gameColor.colorApple = getColor("game_colorApple", gameColor.colorApple);
        gameColor.colorBorder1 = getColor("game_colorBorder1", gameColor.colorBorder1);
        gameColor.colorBorder2 = getColor("game_colorBorder2", gameColor.colorBorder2);
        gameColor.colorBooster = getColor("game_colorBooster", gameColor.colorBooster);
        gameColor.colorSnakeShield1 = getColor("game_colorSnakeShield1", gameColor.colorSnakeShield1);
        gameColor.colorSnakeShield2 = getColor("game_colorSnakeShield2", gameColor.colorSnakeShield2);
        gameColor.colorSnake1 = getColor("game_colorSnake1", gameColor.colorSnake1);
        gameColor.colorSnake2 = getColor("game_colorSnake2", gameColor.colorSnake2);
        gameColor.colorController = getColor("game_colorController", gameColor.colorController);
        gameColor.colorStatusBar = getColor("game_colorStatusBar", gameColor.colorStatusBar);
        // Unlike the colours, these have no fallback: an absent key sets the face bitmap to null.
        gameColor.snakeFace = loadBitmap("game_snakeFace");
        gameColor.snakeFaceShild = loadBitmap("game_snakeFaceShild");
    }

    public Typeface getWidgetDateTypeface() {
        // Covers both a theme without a date font and a package that was not found.
        if(this.typefaceWidgetDate == null){
            this.typefaceWidgetDate = TypefaceHelper.get(mContext, "font/helveticanue.ttf");
        }
        return typefaceWidgetDate;
    }

    /**
     * Zero-based, so the 1st gives 0 and the 31st gives 30.
     */
    public static int dayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH) - 1;
    }

    /**
     * The icons map is keyed by ComponentName.toString(), and each found bitmap is scaled to
     * iconSize square. With a null component, only the masked default is tried.
     */
    public Bitmap getIcon(Bitmap defaultBitmap, ComponentName component) {
        Bitmap masked = null;
        if(component == null) {
            // Masking needs at least one back image or a mask; an upon image alone leaves the
            // default icon untouched.
            if ((mIconBack != null && mIconBack.size() > 0) || mIconMask != null) {
                masked = getMaskedDrawable(defaultBitmap);
            }
            return masked != null ? masked : defaultBitmap;
        } else {
            ThemeProvider.IconInfo mIcon = icons.get(component.toString());
            if(mIcon != null && mIcon.prefix != null) {
                // Adds the 1 back, so on the 15th a prefix p loads the drawable named p15.
                Bitmap bitmap = getBitmap(mIcon.prefix + (dayOfMonth() + 1));
                if(bitmap != null)
                    return getResizedBitmap(bitmap, iconSize, iconSize);
            }
            if(mIcon != null && mIcon.drawable != null) {
                Bitmap bitmap = getBitmap(mIcon.drawable);
                // The fixed drawable is used only with non-zero size; the dated variant above has
                // no such check.
                if(bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0)
                    return getResizedBitmap(bitmap, iconSize, iconSize);
            }
        }
        if ((mIconBack != null && mIconBack.size() > 0) || mIconMask != null) {
            masked = getMaskedDrawable(defaultBitmap);
        }
        return masked != null ? masked : defaultBitmap;
    }

    /**
     * Draws in layers: a back image, then the shrunken and masked app icon, then the upon image on
     * top.
     */
    public Bitmap getMaskedDrawable(Bitmap defaultBitmap) {
        Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(bitmap);
        Drawable d = new BitmapDrawable(mContext.getResources(), getResizedBitmap(defaultBitmap, iconSize, iconSize));
        d.setBounds(0, 0, iconSize, iconSize);
        if(mIconBack != null && mIconBack.size() > 0) {
            // A new Random on each call picks an index from 0 to size-1, so with three backs the
            // same app may get a different back each time it is drawn.
            int rand = new Random().nextInt(mIconBack.size());
            Drawable drawableBack = new BitmapDrawable(mContext.getResources(), mIconBack.get(rand));
            drawableBack.setBounds(0, 0, iconSize, iconSize);
            drawableBack.draw(mCanvas);
        }

        Drawable drawable = new BitmapDrawable(mContext.getResources(), getMaskedIcon(d, iconSize, iconSize));
        drawable.setBounds(0, 0, iconSize, iconSize);
        drawable.draw(mCanvas);

        if(mIconUpon != null) {
            Drawable drawableUpon = new BitmapDrawable(mContext.getResources(), mIconUpon);
            drawableUpon.setBounds(0, 0, iconSize, iconSize);
            drawableUpon.draw(mCanvas);
        }
        return bitmap;
    }

    private Bitmap getMaskedIcon(Drawable d, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        float sizeNew = w * mScale;
        float sizeNewH = h * mScale;
        // With mScale 0.8 and w 50, sizeNew is 40 and spareW is 10, so the icon is inset by 5 on
        // each side and stays centred.
        final float spareW = (w - sizeNew);
        final float spareH = (h - sizeNewH) ;
        float xV = spareW / 2;
        float yV = spareH / 2;
        // With mOffsetX 0.1, mScale 0.8 and w 50, the left edge is 5 and the right edge is (0.1 +
        // 0.8) * 50 = 45.
        if(mOffsetX > 0 || mOffsetY > 0) {
            xV = w * mOffsetX;
            yV = h * mOffsetY;
            d.setBounds((int) xV, (int) yV, (int) ((mOffsetX + mScale) * w), (int) ((mOffsetY + mScale) * h));
        } else {
            d.setBounds((int) xV, (int) yV, (int) (sizeNew + xV), (int) (sizeNewH + xV));
        }
        d.draw(canvas);
        // DST_IN keeps the icon's pixels only where the mask is opaque, scaling their alpha by the
        // mask's alpha; the mask is first resized to the canvas size.
        if (mIconMask != null) {
            Paint sMaskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            sMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(getResizedBitmap(mIconMask, w, h), 0, 0, sMaskPaint);
            sMaskPaint.setXfermode(null);
        }
        return bitmap;
    }

    /**
     * Every call in this class passes a square iconSize by iconSize size; the true flag turns on
     * filtering when scaling.
     */
    private static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bm, newHeight, newWidth, true);
    }

    /**
     * Throws NameNotFoundException when packageName is not installed; the full constructor relies
     * on this to detect a missing theme.
     */
    private Resources getResources() throws PackageManager.NameNotFoundException {
        return mContext.getPackageManager().getResourcesForApplication(packageName);
    }

    /**
     * Same lookup as getResources, but it prints the exception and returns null instead of
     * throwing.
     */
    public Resources getResourcesOrNull() {
        try {
            return mContext.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Drawable loadDrawable(String name) {
        if (mDrawablesMap.containsKey(name)) {
            // The map value is the resource entry name; it resolves to null if the theme package
            // has no drawable by that name.
            return getDrawable(mDrawablesMap.get(name));
        }
        return null;
    }

    public Bitmap loadWeather(String name) {
        // Bypasses mBitmapMap and takes the drawable name directly.
        return getBitmap(name);
    }

    public Bitmap loadBitmap(String name) {
        try {
            // Returns null for an absent key, a missing resource or any exception.
            if (mBitmapMap.containsKey(name)) {
                return getBitmap(mBitmapMap.get(name));
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public Bitmap loadBitmap(String name, Bitmap defaut) {
        // Falls back to the default both when the key is absent and when the resource does not
        // decode.
        if (mBitmapMap.containsKey(name)) {
            try {
                Bitmap bitmap = getBitmap(mBitmapMap.get(name));
                if (bitmap != null) return bitmap;
            } catch (Exception ignored) {
            }
        }
        return defaut;
    }

    public int getColor(String name, int defaut) {
        if (mColors.containsKey(name)) {
            return mColors.get(name);
        }
        return defaut;
    }

    public boolean getBoolean(String key, boolean defaut) {
        if (mBooleanMaps.containsKey(key)) {
            return mBooleanMaps.get(key);
        }
        return defaut;
    }

    /**
     * Retrieves the wallpaper set in the theme, if it exists.
     */
    public Bitmap getWallpaperBitmap() {
        // With the no-argument constructor, mResources is null, so this returns null even though
        // the name is set.
        if (wallpaper != null && !wallpaper.isEmpty()) return getBitmap(wallpaper);
        return null;
    }

    private List<Bitmap> getIconBitmap(List<String> icons) {
        List<Bitmap> list = new ArrayList<>();
        try {
            // An exception stops the loop but keeps the bitmaps decoded so far.
            for(String s : icons) {
                Bitmap bitmap = getBitmap(s);
                if(bitmap != null) list.add(bitmap);
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    private Bitmap getBitmap(String name) {
        InputStream is = null;
        try {
            // Passes the whole package:drawable/name string with null type and package; an id of 0
            // means no such drawable.
            int id = mResources.getIdentifier(packageName + ":drawable/" + name, null, null);
            if (id != 0) {
                is = mResources.openRawResource(id);
                return BitmapFactory.decodeStream(is);
            }
        } catch (Exception ignored) {
        } finally {
            // Runs on success, on failure and when the stream was never opened.
            Utils.closeSilently(is);
        }
        return null;
    }

    private Drawable getDrawable(String name) {
        try {
            // Takes the name, type and package as separate arguments, so here name is only the
            // entry name.
            int id = mResources.getIdentifier(name, "drawable", packageName);
            if (id != 0) {
                return mResources.getDrawable(id);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Decodes the raw bytes of a known resource id; an id of 0 or a decode failure gives null.
     */
    private Bitmap getIcon(int resId) {
        InputStream is = null;
        try {
            if (resId != 0) {
                is = mResources.openRawResource(resId);
                return BitmapFactory.decodeStream(is);
            }
        } catch (Exception ignored) {
        } finally {
            Utils.closeSilently(is);
        }
        return null;
    }

    Typeface getLabelTypeface() {
        // Typeface.DEFAULT unless labelFont loaded, or null with the no-argument constructor.
        return typefaceLable;
    }

    public String getPackageName() {
        return packageName;
    }

    public Typeface getWidgetTypeface() {
        return typefaceWidget;
    }


    /**
     * Entry class for the list of icons.
     */
    public static class IconEntry {

        /**
         * Ties a resource id to the pack that owns it, so lookups use that pack's Resources.
         */
        private final ThemePack iconPack;
        final int resId;
        final String resourceName;

        /**
         * Resolves the entry name once, here, rather than on each access.
         */
        private IconEntry(ThemePack pack, int resId) {
            this.iconPack = pack;
            this.resId = resId;
            this.resourceName = loadResourceName();
        }

        private String loadResourceName() {
            try {
                return iconPack.getResources().getResourceEntryName(resId);
            } catch (Exception e) {
                // Null or any other exceptions that might happen.
                return "";
            }
        }

        Bitmap getIcon() {
            // Decodes through the owning pack's Resources and returns null when resId is 0 or
            // cannot be read.
            return iconPack.getIcon(resId);
        }

        public String getPackageName() {
            return iconPack.getPackageName();
        }
    }
}
