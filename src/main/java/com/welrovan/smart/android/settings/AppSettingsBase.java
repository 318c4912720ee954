/*
 * Base of the settings singletons. Each subclass names its own keys and calls these typed getters
 * and setters, which all read and write one SharedPreferences opened in the constructor. Most
 * types come in pairs: one method takes a string resource id, which rstr turns into the key, and
 * the other takes the key itself. Only the String-key boolean pair also accepts other preferences,
 * through gp. Every setter saves with apply, so the new value is visible in memory at once while
 * the disk write finishes later.
 */
package com.welrovan.smart.android.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Typed access to the app's default SharedPreferences. Keys are given as a string resource id
 * (whose text is the key) or as the key itself.
 */
public abstract class AppSettingsBase {
    /**
     * Joins the entries of a string list into one stored string.
     */
    private static final String LIST_SEPARATOR = "%%%";

    protected final Context _context;
    protected final SharedPreferences _prefs;

    protected AppSettingsBase(Context context) {
        _context = context;
        // Any other code that reads the default preferences shares this file, so key names must
        // not collide with its keys.
        _prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences getDefaultPreferences() {
        return _prefs;
    }

    public SharedPreferences.Editor getDefaultPreferencesEditor() {
        // Each call returns a new editor, and its changes are stored only when the caller commits
        // or applies it.
        return _prefs.edit();
    }

    /**
     * The first preferences given, or the default ones when none are given.
     */
    private SharedPreferences gp(SharedPreferences... pref) {
        // A null or empty varargs array falls back to _prefs, and any entries after the first are
        // ignored.
        return pref != null && pref.length > 0 ? pref[0] : _prefs;
    }

    protected String rstr(int keyResId) {
        // The resource's text is the key, so changing that text changes which stored value is
        // read.
        return _context.getString(keyResId);
    }

    public boolean getBool(int keyResId, boolean defaultValue) {
        return getBool(rstr(keyResId), defaultValue);
    }

    public boolean getBool(String key, boolean defaultValue, SharedPreferences... pref) {
        return gp(pref).getBoolean(key, defaultValue);
    }

    public void setBool(int keyResId, boolean value) {
        setBool(rstr(keyResId), value);
    }

    public void setBool(String key, boolean value, SharedPreferences... pref) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read right after this sees the new value.
        gp(pref).edit().putBoolean(key, value).apply();
    }

    public int getInt(int keyResId, int defaultValue) {
        return getInt(rstr(keyResId), defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return _prefs.getInt(key, defaultValue);
    }

    public void setInt(int keyResId, int value) {
        setInt(rstr(keyResId), value);
    }

    public void setInt(String key, int value) {
        _prefs.edit().putInt(key, value).apply();
    }

    public long getLong(int keyResId, long defaultValue) {
        return getLong(rstr(keyResId), defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return _prefs.getLong(key, defaultValue);
    }

    public void setLong(int keyResId, long value) {
        setLong(rstr(keyResId), value);
    }

    public void setLong(String key, long value) {
        _prefs.edit().putLong(key, value).apply();
    }

    public float getFloat(String key, float defaultValue) {
        return _prefs.getFloat(key, defaultValue);
    }

    public void setFloat(String key, float value) {
        _prefs.edit().putFloat(key, value).apply();
    }

    public String getString(int keyResId, String defaultValue) {
        return getString(rstr(keyResId), defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return _prefs.getString(key, defaultValue);
    }

    public void setString(int keyResId, String value) {
        setString(rstr(keyResId), value);
    }

    public void setString(String key, String value) {
        _prefs.edit().putString(key, value).apply();
    }

    /**
     * An int kept as a string, as list preferences store their values.
     */
    public int getIntOfStringPref(int keyResId, int defaultValue) {
        // A stored "4" gives 4; when the key is absent the default is turned into text and parsed
        // back, so default 2 gives "2" and then 2. Stored text that is not a number makes parseInt
        // throw NumberFormatException.
        return Integer.parseInt(getString(keyResId, Integer.toString(defaultValue)));
    }

    public ArrayList<String> getStringList(int keyResId) {
        return getStringList(rstr(keyResId));
    }

    public ArrayList<String> getStringList(String key) {
        String value = _prefs.getString(key, "");
        // An absent key and an empty string both give an empty list, since splitting "" would give
        // one empty entry.
        if (TextUtils.isEmpty(value)) return new ArrayList<>();
        // The result is copied into an ArrayList so callers can add and remove entries, which the
        // fixed-size Arrays.asList view does not allow. "a%%%b" reads as [a, b], but split drops
        // trailing empty entries, so ["a", ""] is stored as "a%%%" and reads back as [a].
        return new ArrayList<>(Arrays.asList(value.split(LIST_SEPARATOR)));
    }

    public void setStringList(int keyResId, ArrayList<String> values) {
        setStringList(rstr(keyResId), values);
    }

    public void setStringList(String key, List<String> values) {
        // An entry that contains the separator reads back as two entries; an empty list stores ""
        // and reads back as empty.
        _prefs.edit().putString(key, TextUtils.join(LIST_SEPARATOR, values)).apply();
    }
}
