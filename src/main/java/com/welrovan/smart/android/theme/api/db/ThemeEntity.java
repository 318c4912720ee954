/*
 * Describes one theme as a Room row in the themes table keyed by package name, and converts it to
 * and from JSON. fromJson fills every field from a JSON object and chooses the ResourceType from a
 * numeric id. toJSonString writes the catalogue fields back out, and fromString parses such a
 * string. The ResourceType and the installed-state cache are marked @Ignore, so they are never
 * stored. Favourite, launch count and last open time are kept in the database only and are absent
 * from the JSON.
 */
package com.welrovan.smart.android.theme.api.db;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.welrovan.smart.android.theme.utils.ProUtils;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Entity(tableName = "themes")
public class ThemeEntity {

    /**
     * Keys of the JSON form; several differ from the column names below, e.g. packageName here
     * against the package_name column.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_VERSION = "version";
    public static final String KEY_PACKAGE = "packageName";
    public static final String KEY_THUMB = "urlThumb";
    public static final String KEY_DOWNLOADS = "downloads";
    public static final String KEY_RATING = "rating";
    public static final String KEY_DL_LINK = "urlDownload";
    public static final String KEY_SCREEN = "screens";
    public static final String KEY_ICON = "icon";
    public static final String KEY_PROMO = "promo";
    public static final String KEY_TARGET = "target";
    public static final String KEY_TAGS = "tags";
    public static final String KEY_TIME = "time";
    public static final String KEY_SCREEN_RATIO = "ratio";
    public static final String KEY_COLORS = "colors";

    @ColumnInfo(name = "version")
    long version;

    /**
     * Primary key: two themes with the same package name are the same row.
     */
    @NonNull
    @ColumnInfo(name = "package_name")
    @PrimaryKey
    String packageName;

    @ColumnInfo(name = "name")
    String name;

    @ColumnInfo(name = "thumb")
    String thumb;

    @ColumnInfo(name = "downloads")
    long downloads;

    @ColumnInfo(name = "rating")
    double rating;

    @ColumnInfo(name = "ratio")
    double ratio = 1.6388f;

    @ColumnInfo(name = "time")
    long time;

    @ColumnInfo(name = "url")
    String url;

    @ColumnInfo(name = "icon")
    String icon;

    @ColumnInfo(name = "promo")
    String promo;

    @ColumnInfo(name = "source")
    String source;

    @ColumnInfo(name = "lastOpenTime")
    long lastOpenTime = 0;

    @ColumnInfo(name = "launchCount")
    int launchCount = 0;

    @ColumnInfo(name = "fav")
    boolean fav = false;

    /**
     * List fields are stored in TEXT columns and start as empty lists on a newly constructed
     * entity.
     */
    @ColumnInfo(name = "tags")
    List<String> tags = new ArrayList<>();

    @ColumnInfo(name = "screens")
    List<String> screens = new ArrayList<>();

    @ColumnInfo(name = "target")
    List<String> target = new ArrayList<>();

    @ColumnInfo(name = "colors")
    List<String> colors = new ArrayList<>();

    /**
     * Set only by fromJson; entities Room loads keep it null, which isLocal treats as not local.
     */
    @Ignore
    private ResourceType mType;

    /**
     * The id picks the type: -1 gives TYPE_RESOURCE, 0 gives TYPE_LOCAL, and any other value, such
     * as 1 or 57, gives TYPE_URL. A missing name, time, packageName, urlThumb, screens or tags
     * throws JSONException, while the other keys fall back to defaults.
     */
    public static ThemeEntity fromJson(JSONObject themeObject,long id, String source) throws JSONException {
        ThemeEntity entity = new ThemeEntity();

        if (id == -1) {
            entity.mType = ResourceType.TYPE_RESOURCE;
        } else if (id == 0) {
            entity.mType = ResourceType.TYPE_LOCAL;
        } else {
            entity.mType = ResourceType.TYPE_URL;
        }

        // Defaults when absent: version 1, rating 4.9, downloads 500 and ratio 1.6388; a missing
        // urlDownload leaves url as an empty string.
        entity.version = themeObject.optInt(KEY_VERSION,1);
        entity.name = themeObject.getString(KEY_NAME);
        entity.time = themeObject.getLong(KEY_TIME);
        entity.rating = (float) themeObject.optDouble(KEY_RATING,4.9);
        entity.packageName = themeObject.getString(KEY_PACKAGE);
        entity.downloads = themeObject.optLong(KEY_DOWNLOADS,500L);
        entity.url = themeObject.optString(KEY_DL_LINK);
        entity.ratio = themeObject.optDouble(KEY_SCREEN_RATIO,1.6388);


        entity.thumb = themeObject.getString(KEY_THUMB);
        // icon and promo become empty strings, never null, when the keys are missing.
        entity.icon = themeObject.optString(KEY_ICON,"");
        entity.promo = themeObject.optString(KEY_PROMO,"");
        entity.source = source;

        entity.screens = new ArrayList<>();
        // screens and tags must be present as arrays; target and colors may be missing, which
        // leaves them as empty lists.
        JSONArray array = themeObject.getJSONArray(KEY_SCREEN);
        for (int j = 0; j < array.length(); j++) {
            entity.screens.add(array.getString(j));
        }


        entity.target = new ArrayList<>();
        JSONArray targetArray = themeObject.optJSONArray(KEY_TARGET);
        if (targetArray != null) {
            for (int j = 0; j < targetArray.length(); j++) {
                entity.target.add(targetArray.getString(j));
            }
        }

        JSONArray tagsJson = themeObject.getJSONArray(KEY_TAGS);
        entity.tags = new ArrayList<>();
        for (int j = 0; j < tagsJson.length(); j++) {
            entity.tags.add(tagsJson.getString(j));
        }

        JSONArray colorsJson = themeObject.optJSONArray(KEY_COLORS);
        entity.colors = new ArrayList<>();
        if (colorsJson != null) {
            for (int j = 0; j < colorsJson.length(); j++) {
                entity.colors.add(colorsJson.getString(j));
            }
        }

        return entity;
    }


    public static ThemeEntity fromJson(JSONObject themeObject, String source) throws JSONException {
        // A missing id defaults to 1, so the theme is typed TYPE_URL.
        return fromJson(themeObject, themeObject.optLong(KEY_ID, 1), source);
    }

    /**
     * Writes no id, source, favourite or usage fields, so a theme passed through fromString comes
     * back as TYPE_URL with an empty source and those fields reset. A null name, thumb or other
     * string is left out, because JSONObject.put drops a null value; fromString then throws on the
     * missing required key.
     */
    public String toJSonString() {
        JSONObject object = new JSONObject();

        try {
            object.put(KEY_VERSION, version);
            object.put(KEY_NAME, name);
            object.put(KEY_PACKAGE, packageName);
            object.put(KEY_DOWNLOADS,downloads);
            object.put(KEY_RATING,rating);
            object.put(KEY_SCREEN_RATIO,ratio);
            object.put(KEY_DL_LINK,url);
            object.put(KEY_THUMB,thumb);
            object.put(KEY_PROMO,promo);
            object.put(KEY_ICON,icon);
            object.put(KEY_TIME,time);


            JSONArray targetArray = new JSONArray();
            for (String s : target) {
                targetArray.put(s);
            }
            object.put(KEY_TARGET, targetArray);

            JSONArray tagsJson = new JSONArray();
            for (String tag : tags) {
                tagsJson.put(tag);
            }
            object.put(KEY_TAGS, tagsJson);

            JSONArray screentArray = new JSONArray();
            for (String s : screens) {
                screentArray.put(s);
            }
            object.put(KEY_SCREEN, screentArray);

            JSONArray colorArray = new JSONArray();
            for (String s : colors) {
                colorArray.put(s);
            }
            object.put(KEY_COLORS, colorArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public static ThemeEntity fromString(String string) throws JSONException {
        JSONObject json = new JSONObject(string);
        return fromJson(json,"");
    }

    /**
     * A null package is never applied; otherwise the match is on package name alone.
     */
    public boolean isApplied(String pkg) {
        if (pkg == null) {
            return false;
        } else {
            return packageName.equals(pkg);
        }
    }

    /**
     * Filled only by isInstalled(Context). Until then the no-argument check asks ProUtils on every
     * call; afterwards it returns the cached answer without checking again.
     */
    @Ignore
    private Boolean isInstalled = null;
    public boolean isInstalled() {
        if (isInstalled != null) {
            return isInstalled;
        }
        return ProUtils.INSTANCE.isInstalled(packageName);
    }
    public boolean isInstalled(Context context) {
        return isInstalled =  ThemeUtils.get().isInstalledPackage(context,packageName);
    }
    public boolean isPro() {
        // Needs the PRO tag and a last open more than 2 * 24 * 3600 * 1000 = 172,800,000 ms (two
        // days) ago. While lastOpenTime is still 0, any PRO theme counts.
        return tags.contains("PRO") &&  System.currentTimeMillis() - lastOpenTime > 2 * 24 * 3600* 1000;
    }

    public boolean isPremium() {
        return tags.contains("PRO");
    }

    public List<String> getColors() {
        return colors;
    }

    public long getDownloads() {
        return downloads;
    }

    public String getIcon() {
        return icon;
    }

    public long getLastOpenTime() {
        return lastOpenTime;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPromo() {
        return promo;
    }

    public double getRating() {
        return rating;
    }

    public double getRatio() {
        return ratio;
    }

    public List<String> getScreens() {
        return screens;
    }

    public String getSource() {
        return source;
    }

    /**
     * Returns the entity's own list, not a copy, so changes the caller makes show up in later
     * toJSonString output.
     */
    public List<String> getTags() {
        return tags;
    }

    public List<String> getTarget() {
        return target;
    }

    public String getThumb() {
        return thumb;
    }

    public long getTime() {
        return time;
    }

    public ResourceType getType() {
        return mType;
    }

    /**
     * Read from an installed pack or this app: the screenshots are asset paths of the package.
     */
    public boolean isLocal() {
        return mType == ResourceType.TYPE_LOCAL || mType == ResourceType.TYPE_RESOURCE;
    }

    public String getUrl() {
        return url;
    }

    public long getVersion() {
        return version;
    }

    public boolean isFav() {
        return fav;
    }

    public void setColors(List<String> colors) {
        this.colors = colors;
    }

    public void setDownloads(long downloads) {
        this.downloads = downloads;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLastOpenTime(long lastOpenTime) {
        this.lastOpenTime = lastOpenTime;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setScreens(List<String> screens) {
        this.screens = screens;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setTarget(List<String> target) {
        this.target = target;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTime(long time) {
        this.time = time;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(long version) {
        this.version = version;
    }


    /**
     * Where the theme's data came from, as chosen by the id passed to fromJson.
     */
    public enum ResourceType {
        TYPE_URL, TYPE_LOCAL, TYPE_RESOURCE
    }
}
