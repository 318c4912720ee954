/*
 * Loads icon-theme settings from XML that an installed package ships, either as a compiled res/xml
 * resource or as an assets file, and keeps the resulting ThemePack in a static cache keyed by
 * package name. loadAndGetIconPack drives the flow: on a cache miss it clears the cache, runs
 * parseAppFilter (theme-wide tags plus the host app's own item and calendar mappings) and then
 * parseAppConfig, and stores the pack, or null when parsing throws. The other public helpers read
 * the host app's appfilter or a package's drawables directly, bypassing the cache. Each of them
 * reaches XML only through getXml.
 */
package com.welrovan.smart.android.diy;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Xml;
import android.widget.Toast;

import com.android.gallery3d.common.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ThemeProvider {
    /**
     * Base resource name. getXml looks it up first as an xml resource and then as "appfilter.xml"
     * in the package's assets.
     */
    public static final String APPFILTER = "appfilter";
    public static final String CONFIG = "config";
    /**
     * Maps a package name to its parsed pack. A null value records a failed load, and containsKey
     * still counts it as cached, so the failure is not retried until reset() or a switch to
     * another package.
     */
    private static Map<String, ThemePack> iconPacks = new HashMap<>();

    /**
     * Holds one component's mapping from the host appfilter. drawable comes from an item tag and
     * prefix from a calendar tag. When both tags name the same component they fill the same
     * object, and either field may remain null.
     */
    static class IconInfo {
        public String drawable = null;
        public String prefix = null;
    }

    /**
     * 启动新的icon 主题
     */
    public static void reset(){
        // Clearing the map also drops cached null failures, so the next loadAndGetIconPack call
        // re-parses even a package that failed before.
        iconPacks.clear();
    }

    private static ThemePack getIconPack(String packageName) {
        return ThemeProvider.iconPacks.get(packageName);
    }

    /**
     * Returns the cached pack for packageName, loading it on first use. An empty name
     * short-circuits to null without touching the cache.
     */
    static ThemePack loadAndGetIconPack(Context context, String packageName) {
        if("".equals(packageName)) {
            return null;
        }
        if (!iconPacks.containsKey(packageName)) {
            // Clearing before the load keeps at most one package's pack in memory. Switching from
            // theme A to B and back to A therefore parses A twice.
            iconPacks.clear();  // Clear all icon pack cache
            loadIconPack(context, packageName);
        }
        return getIconPack(packageName);
    }


    /**
     * Parses one package and always leaves an entry for it. On success that entry is the pack; on
     * any exception from either parse step it is null, after a best-effort toast whose own failure
     * is swallowed.
     */
    private static void loadIconPack(Context context, String packageName) {
        if("".equals(packageName)) {
            iconPacks.put("", null);
            return;
        }

        try {
            // parseAppFilter must run first because it creates the ThemePack that parseAppConfig
            // then fills with config values.
            ThemePack pack = parseAppFilter(context, packageName);
            parseAppConfig(context, pack, packageName);
            ThemeProvider.iconPacks.put(packageName, pack);
        } catch (Exception e) {
            try {
                Toast.makeText(context, "Invalid AppFilter", Toast.LENGTH_SHORT).show();
            } catch (Exception e1) {
            }
            ThemeProvider.iconPacks.put(packageName, null);
        }
    }


    /**
     * Fills the pack's name/value tables from the config XML. Each opening tag is handled inside
     * its own try, so a bad tag is logged and skipped without aborting the rest of the file.
     */
    private static void parseAppConfig(Context context, ThemePack res, String packageName) throws Exception {
        int eventType;
        XmlPullParser parser;
        parser = getXml(context, packageName, CONFIG);
        // Only the bitmap table is emptied here; the drawable, color and boolean tables keep
        // earlier entries. A repeated name overwrites the earlier value, since these are map puts.
        res.mBitmapMap.clear();
        // Only opening tags are examined, until the document ends.
        while (parser != null && ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT)) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            try {
                if (tagName.equals("bitmap")) {
                    String name = parser.getAttributeValue(null, "name");
                    String value = parser.getAttributeValue(null, "value");
                    res.mBitmapMap.put(name, value);
                } else if (tagName.equals("drawable")) {
                    String name = parser.getAttributeValue(null, "name");
                    String value = parser.getAttributeValue(null, "value");
                    res.mDrawablesMap.put(name, value);

                } else if (tagName.equals("color")) {
                    String name = parser.getAttributeValue(null, "name");
                    String value = parser.getAttributeValue(null, "value");
                    // Only values written as "#..." are parsed, for example "#FF0000" or
                    // "#80FF0000". Color.parseColor throws on other lengths or bad digits, which
                    // the per-tag catch absorbs. A missing value attribute throws a
                    // NullPointerException here and is skipped the same way.
                    if (value.startsWith("#")) {
                        res.mColors.put(name, Color.parseColor(value));

                    }
                } else if (tagName.equals("bool")) {
                    String name = parser.getAttributeValue(null, "name");
                    String value = parser.getAttributeValue(null, "value");

                    // Only the exact lowercase strings are accepted, so "True" or "1" leaves the
                    // name unset rather than storing false.
                    if (value.equals("true") || value.equals("false")) {
                        res.mBooleanMaps.put(name, Boolean.parseBoolean(value));

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans the package's appfilter and returns the drawable attribute of the first wallpaper tag.
     * It returns null when there is no such tag or getXml returned null. Parser errors from next()
     * propagate to the caller.
     */
    public static String getWallpaperName(Context context, String packageName) throws Exception {
        int eventType;
        XmlPullParser parser;
        parser = getXml(context, packageName, APPFILTER);
        while (parser != null && ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT)) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            try {
                if (tagName.equals("wallpaper")) {
                    return parser.getAttributeValue(null, "drawable");
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * Decodes the wallpaper drawable named in the package's appfilter, falling back to
     * ThemeHelper's theme wallpaper for a null or empty package, a zero resource id, or any
     * exception. If BitmapFactory cannot decode the stream it returns null, and that null is
     * returned instead of the fallback.
     */
    public static Bitmap getWallpaperOfPackage(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return ThemeHelper.get().getThemeWallpaper();
        }

        InputStream inputStream = null;
        try {
            String wallpaperName = getWallpaperName(context, packageName);
            PackageManager mPm = context.getPackageManager();
            Resources resources = mPm.getResourcesForApplication(packageName);
            int id = resources.getIdentifier(wallpaperName, "drawable", packageName);
            if (id != 0) {
                inputStream = resources.openRawResource(id);
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
        } finally {
            // Runs on every path out of the try, including the early return, so the resource
            // stream is closed after decoding.
            Utils.closeSilently(inputStream);
        }
        return ThemeHelper.get().getThemeWallpaper();
    }

    /**
     * Always reads the host app's own appfilter (context.getPackageName()), never the theme
     * package's, and builds a component-to-IconInfo map. As a side effect it appends to rs the
     * text between "{" and the first "/" of each calendar component, so
     * "ComponentInfo{com.a/com.a.Cal}" adds "com.a". No duplicate check is made.
     */
    private static Map<String, IconInfo> parseDefaultAppFilterCalendar(Context context, List<String> rs) throws Exception {
        int eventType;
        XmlPullParser parser;
        parser = getXml(context, context.getPackageName(), APPFILTER);
        Map<String, IconInfo> result = new HashMap<String, IconInfo>();
        while (parser != null && ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT)) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            try {
                if (tagName.equals("item")) {
                    String component = parser.getAttributeValue(null, "component");
                    String drawable = parser.getAttributeValue(null, "drawable");

                    // Items lacking either attribute are ignored, so a component only enters the
                    // map with a non-null drawable or prefix.
                    if (drawable != null && component != null) {
                        IconInfo iconInfo = null;
                        if (!result.containsKey(component)) {
                            iconInfo = new IconInfo();
                            result.put(component, iconInfo);
                        } else {
                            iconInfo = result.get(component);
                        }
                        iconInfo.drawable = drawable;
                    }
                } else if (tagName.equals("calendar")) {
                    String component = parser.getAttributeValue(null, "component");
                    String prefix = parser.getAttributeValue(null, "prefix");

                    if (prefix != null && component != null) {
                        IconInfo iconInfo = null;
                        if (!result.containsKey(component)) {
                            iconInfo = new IconInfo();
                            result.put(component, iconInfo);
                        } else {
                            iconInfo = result.get(component);
                        }
                        iconInfo.prefix = prefix;
                        try {
                            // For "ComponentInfo{com.a/com.a.Cal}", split("/")[0] gives
                            // "ComponentInfo{com.a", and splitting that on "{" gives index 1
                            // "com.a". Without a "{" the index is out of range and the inner catch
                            // skips only the rs entry; the prefix is already stored.
                            String activity = component.split("/")[0].split("\\{")[1];
                            rs.add(activity);
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return result;
    }


    /**
     * Reads the theme package's appfilter for icon-composition settings and combines them with the
     * host app's component map into a new ThemePack. Unset values keep their defaults: scale 1.0,
     * zero offsets, light false, and null names. A null parser therefore still yields a pack built
     * from defaults.
     */
    private static ThemePack parseAppFilter(Context context, String packageName) throws Exception {
        int eventType;
        XmlPullParser parser;
        parser = getXml(context, packageName, APPFILTER);

        ArrayList<String> rs = new ArrayList<>();
        // This reads the host package, not packageName, so every theme pack shares the same
        // component mapping and calendar list.
        Map<String, IconInfo> appFilter = parseDefaultAppFilterCalendar(context, rs);
        List<String> back = null;
        String mask = null;
        String upon = null;
        float scale = 1.0f;
        float offsetX = 0.0f;
        float offsetY = 0.0f;
        String fontFilename = null;
        String fontWidgetFilename = null;
        String fontWidgetFilenameDate = null;
        String wallpaper = null;

        boolean light = false;

        // Later tags of the same kind overwrite earlier ones, so the last scale or iconmask in the
        // file wins.
        while (parser != null && ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT)) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            try {
                switch (tagName) {
                    case "iconback":
                        back = getBaseImg(parser);
                        break;
                    case "iconupon":
                        upon = getImg(parser);
                        break;
                    case "iconmask":
                        mask = getImg(parser);
                        break;
                    case "scale":
                        // A missing factor attribute makes Float.parseFloat throw, and the empty
                        // catch below keeps the previous value. The same holds for the offsets.
                        scale = Float.parseFloat(parser.getAttributeValue(null, "factor"));
                        break;
                    case "offsetX":
                        offsetX = Float.parseFloat(parser.getAttributeValue(null, "factor"));
                        break;
                    case "offsetY":
                        offsetY = Float.parseFloat(parser.getAttributeValue(null, "factor"));
                        break;
                    case "font":
                        fontFilename = parser.getAttributeValue(null, "typeface");
                        break;
                    case "fontwidget":
                        fontWidgetFilename = parser.getAttributeValue(null, "typeface");
                        break;
                    case "fontwidgetDate":
                        fontWidgetFilenameDate = parser.getAttributeValue(null, "typeface");
                        break;
                    case "wallpaper":
                        wallpaper = parser.getAttributeValue(null, "drawable");
                        break;
                    case "light":
                        // Boolean.parseBoolean returns false for null and matches "true" ignoring
                        // case, so a missing attribute simply means not light.
                        light = Boolean.parseBoolean(parser.getAttributeValue(null, "value"));
                        break;
                    default:
                        // Do nothing.
                }
            } catch (Exception e) {
            }
        }
        return new ThemePack(appFilter, context, packageName, back, upon, mask, scale, offsetX, offsetY,
                fontFilename, fontWidgetFilename, fontWidgetFilenameDate, rs, wallpaper, light);
    }

    /**
     * Returns the first attribute present, checked in the order img, img0, img1, img2, img3, or
     * null if none exist.
     */
    private static String getImg(XmlPullParser parser) {
        String img = parser.getAttributeValue(null, "img");
        if (img == null) {
            img = parser.getAttributeValue(null, "img0");
        }
        if (img == null) {
            img = parser.getAttributeValue(null, "img1");
        }
        if (img == null) {
            img = parser.getAttributeValue(null, "img2");
        }
        if (img == null) {
            img = parser.getAttributeValue(null, "img3");
        }
        return img;
    }

    /**
     * Unlike getImg, collects every present attribute among img and img0 to img3 in that order.
     * The list is empty, never null, when none are set.
     */
    private static List<String> getBaseImg(XmlPullParser parser) {
        List<String> img = new ArrayList<>();
        String temp = parser.getAttributeValue(null, "img");
        if (temp != null) {
            img.add(temp);
        }

        temp = parser.getAttributeValue(null, "img0");
        if (temp != null) {
            img.add(temp);
        }

        temp = parser.getAttributeValue(null, "img1");
        if (temp != null) {
            img.add(temp);
        }

        temp = parser.getAttributeValue(null, "img2");
        if (temp != null) {
            img.add(temp);
        }

        temp = parser.getAttributeValue(null, "img3");
        if (temp != null) {
            img.add(temp);
        }
        return img;
    }


    /**
     * Returns a parser for the named XML in packageName, or null if the package is unknown or the
     * resource cannot be opened. The compiled res/xml resource wins; assets/<resource>.xml, read
     * as UTF-8, is used only when no such resource id exists.
     */
    static XmlPullParser getXml(Context context, String packageName, String resource) {
        int resId;
        XmlPullParser parser = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            Resources resourcesForApplication = packageManager.getResourcesForApplication(packageName);
            resId = resourcesForApplication.getIdentifier(resource,"xml", packageName);
            if (resId != 0) {
                parser = packageManager.getXml(packageName, resId, null);
            } else {
                parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(resourcesForApplication.getAssets().open(resource + ".xml"), Xml.Encoding.UTF_8.toString());
            }
        } catch (PackageManager.NameNotFoundException | IOException | XmlPullParserException e) {
            // The toast is shown only for an Activity context; other contexts fail silently.
            if (context instanceof Activity) {
                Toast.makeText(context, "Failed to get AppFilter", Toast.LENGTH_SHORT).show();
            }
            return null;
        }
        return parser;
    }

    /**
     *  按主题icon 包名
     *  icon 名字去取图片
     */
    public static Bitmap fromPackage(Context context, String resourcePackageName, String drawableName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            Resources resourcesForApplication = packageManager.getResourcesForApplication(resourcePackageName);
            int id = resourcesForApplication.getIdentifier(drawableName,"drawable", resourcePackageName);
            if (id != 0) {
                InputStream inputStream = null;
                try {
                    inputStream = resourcesForApplication.openRawResource(id);
                    return BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                } finally {
                    Utils.closeSilently(inputStream);
                }
            } else {
                id = resourcesForApplication.getIdentifier(resourcePackageName + ":drawable/" + drawableName,null, null);
                if (id != 0) {
                    InputStream inputStream = null;
                    try {
                        inputStream = resourcesForApplication.openRawResource(id);
                        return BitmapFactory.decodeStream(inputStream);
                    } catch (Exception e) {
                    } finally {
                        Utils.closeSilently(inputStream);
                    }
                } else {
                    id = resourcesForApplication.getIdentifier(resourcePackageName + ":mipmap/" + drawableName,null, null);
                    if (id != 0) {
                        InputStream inputStream = null;
                        try {
                            inputStream = resourcesForApplication.openRawResource(id);
                            return BitmapFactory.decodeStream(inputStream);
                        } catch (Exception e) {
                        } finally {
                            Utils.closeSilently(inputStream);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Collects, in document order, every host-appfilter item whose drawable equals tag. It returns
     * a launcher intent for the first such component that is installed, resolvable, exported and
     * requires no permission, or null. Parser errors end the scan with whatever was gathered so
     * far.
     */
    public static Intent getIntentByTag(Context context, String tag) {
        XmlPullParser parser = getXml(context, context.getPackageName(), APPFILTER);

        List<String> rs = new ArrayList<>();
        int eventType;
        while (true) {
            try {
                if (!(parser != null && ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT))) break;
                if (eventType != XmlPullParser.START_TAG) continue;
                String tagName = parser.getName();
                if (!tagName.equals("item")) continue;
                try {
                    String component = parser.getAttributeValue(null, "component");
                    String drawable = parser.getAttributeValue(null, "drawable");
                    if (drawable != null && drawable.equals(tag) && component != null) {
                        rs.add(component);
                    }
                } catch (Exception e) {
                    continue;
                }
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
                break;
            }
        }
        if (rs.size() == 0) {
            return null;
        }

        try {
            PackageManager pm = context.getPackageManager();
            // One intent object is reused for every candidate; setComponent replaces the target
            // each time, so only the returned candidate's component remains.
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

            for (String item:rs) {
                // For "ComponentInfo{com.a/com.a.Main}" this yields package "com.a" and activity
                // "com.a.Main". A value without "/" or "}" throws outside the per-candidate try,
                // reaching the outer catch and returning null, so later candidates are not tried.
                String packageName = item.split("/")[0].substring(item.split("/")[0].indexOf("{") + 1);
                String activityName = item.split("/")[1].substring(0, item.split("/")[1].indexOf("}"));
                try {
                    try {
                        ApplicationInfo info = pm.getApplicationInfo(packageName, 0);

                        boolean isEnable = true;
                        String location = info.sourceDir;
                        File app = new File(location);
                        // A package can still be listed while its APK path is absent from disk;
                        // such entries are skipped like uninstalled ones.
                        if (!app.exists()) {
                            isEnable = false;
                        }

                        if (!isEnable) {
                            continue;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        continue;
                    }

                    intent.setComponent(new ComponentName(packageName, activityName));
                    ResolveInfo resolveInfo = pm.resolveActivity(intent, intent.getFlags());
                    if (resolveInfo == null) {
                        continue;
                    }
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    // Small check if activity is exported.
                    if (resolveInfo.activityInfo == null
                            || !resolveInfo.activityInfo.exported) {
                        continue;
                    }

                    // Small check if permissions are granted for exported activities.
                    String permission = activityInfo.permission;
                    // Any activity that declares a permission is skipped, whether or not the
                    // caller holds it.
                    if (permission != null && !permission.isEmpty()) {
                        continue;
                    }
                    return intent;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Returns the distinct package names of the host appfilter's calendar tags, in first-seen
     * order. Each name is the text after the first "{" (or from the start if there is none) up to
     * the first "/". A component without "/" makes substring throw and is skipped.
     */
    public static List<String> getCalenderApps(Context context) {
        XmlPullParser parser = getXml(context, context.getPackageName(), APPFILTER);

        List<String> rs = new ArrayList<>();
        int eventType;
        while (true) {
            try {
                if (!(parser != null && ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT))) break;
                if (eventType != XmlPullParser.START_TAG) continue;
                String tagName = parser.getName();
                if (!tagName.equals("calendar")) continue;
                try {
                    String component = parser.getAttributeValue(null, "component");
                    if (component != null) {
                        String packageName = component.substring(component.indexOf("{") + 1, component.indexOf("/"));
                        if (!rs.contains(packageName)) {
                            rs.add(packageName);
                        }
                    }
                } catch (Exception e) {
                    continue;
                }
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
                break;
            }
        }
        return rs;
    }

    /**
     * Same extraction and de-duplication as getCalenderApps but over item tags. Any exception
     * while advancing the parser, not just parser or IO errors, ends the scan and returns the
     * names gathered so far.
     */
    public static List<String> getFamousApp(Context context) {
        XmlPullParser parser = getXml(context, context.getPackageName(), APPFILTER);

        List<String> rs = new ArrayList<>();
        int eventType;
        while (true) {
            try {
                if (!(parser != null && ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT))) break;
                if (eventType != XmlPullParser.START_TAG) continue;
                String tagName = parser.getName();
                if (!tagName.equals("item")) continue;
                try {
                    String component = parser.getAttributeValue(null, "component");
                    if (component != null) {
                        String packageName = component.substring(component.indexOf("{") + 1, component.indexOf("/"));
                        if (!rs.contains(packageName)) {
                            rs.add(packageName);
                        }
                    }
                } catch (Exception e) {
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return rs;
    }
}
