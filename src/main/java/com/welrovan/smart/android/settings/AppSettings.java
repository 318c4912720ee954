/*
 * Typed getters and setters for launcher preferences: desktop and drawer grid, labels, colours,
 * gesture actions, transitions, icon pack, recovery codes and reporting opt-ins. Values go through
 * the get/set helpers of AppSettingsBase, keyed either by a string resource id or by a literal key
 * string. A reader and its writer always share one key, and the default passed to the reader is
 * what callers get until something is stored. One shared instance is created lazily. Its
 * constructor checks the stored icon pack against installed packages, so creating it can write
 * both preferences and the database.
 */
package com.welrovan.smart.android.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.format.DateFormat;

import com.welrovan.smart.android.AppDrawerListAdapter;
import com.welrovan.smart.android.LauncherAppState;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.provider.DatabaseHandler;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AppSettings extends AppSettingsBase {
    /**
     * Literal preference key for the icon size multiplier, read and written only with the float
     * helpers.
     */
    public static final String ICON_SIZE = "pref_icon_size";
    /**
     * Shared instance, built by whichever of initInstance or get runs first and never replaced
     * afterwards.
     */
    private static AppSettings _instance;

    private AppSettings(Context context) {
        super(context);

        // Runs the icon pack check at construction, so an icon pack that was uninstalled is
        // replaced before any caller reads it.
        getSetIconPack();
    }

    /**
     * Only the first call uses its context; later calls return the existing instance and ignore
     * the context they pass.
     */
    public static AppSettings initInstance(Context context) {
        if (_instance == null) {
            _instance = new AppSettings(context);
        }

        return _instance;
    }

    /**
     * When nothing has been initialised yet, this builds the instance from the context held by
     * LauncherAppState.
     */
    public static AppSettings get() {
        if (_instance == null) {
            _instance = new AppSettings(LauncherAppState.getInstance().getContext());
        }

        return _instance;
    }

    /**
     * Milliseconds since the epoch of the last icon pack write; 0 means none has been recorded.
     */
    public long getLastThemeChange() {
        return getLong("last_theme_change", 0);
    }

    public void setLastThemeChange() {
        setLong("last_theme_change", System.currentTimeMillis());
    }

    public int getDesktopColumnCount() {
        // -1 is returned while no column count is stored, so callers can tell "unset" from a real
        // count; rows, drawer columns and drawer rows use the same convention.
        return getInt(R.string.pref_key__desktop_columns, -1);
    }
    public int getDesktopRowCount() {
        return getInt(R.string.pref_key__desktop_rows, -1);
    }


    public void setDesktopColumnCount(int columnCount) {
        setInt(R.string.pref_key__desktop_columns, columnCount);
    }
    public void setDesktopRowCount(int rowCount) {
        setInt(R.string.pref_key__desktop_rows, rowCount);
    }

    public int getDesktopStyle() {
        return getInt(R.string.pref_key__desktop_style, 0);
    }

    public void setDesktopStyle(int style) {
        setInt(R.string.pref_key__desktop_style, style);
    }

    public void setPagerSortOrder(int sortOrder) {
        setInt(R.string.pref_key__pager_order, sortOrder);
    }

    public int getPagerSortOrder() {
        return getInt(R.string.pref_key__pager_order, 0);
    }

    public void setPagerRememberPosition(boolean remember) {
        setBool(R.string.pref_key__drawer_remember_position, remember);
    }

    /**
     * The pager flag is stored under the drawer remember-position key.
     */
    public boolean getPagerRememberPosition() {
        return getBool(R.string.pref_key__drawer_remember_position, false);
    }

    public boolean isDesktopShowLabel() {
        return getBool(R.string.pref_key__desktop_show_label, true);
    }

    public boolean isDesktopWeatherInfo() {
        return getBool(R.string.pref_key__desktop_show_weather, true);
    }

    public void setDesktopWeatherInfo(boolean show) {
        setBool(R.string.pref_key__desktop_show_weather, show);
    }

    public boolean isDesktopWidgetInfo() {
        return getBool(R.string.pref_key__desktop_show_widget, true);
    }

    public void setDesktopWidgetInfo(boolean show) {
        setBool(R.string.pref_key__desktop_show_widget, show);
    }

    public void setDesktopShowLabel(boolean show) {
        setBool(R.string.pref_key__desktop_show_label, show);
    }

    public boolean isDesktopFolderShowLabel() {
        return getBool(R.string.pref_key__desktop_folder_show_label, true);
    }

    public void setDesktopShowFolderLabel(boolean show) {
        setBool(R.string.pref_key__desktop_folder_show_label, show);
    }

    public boolean getSearchBarEnable() {
        return getBool(R.string.pref_key__search_bar_enable, true);
    }

    /**
     * Both vertical drawer margins are fixed constants and are not stored.
     */
    public int getVerticalDrawerHorizontalMargin() {
        return 8;
    }


    public int getVerticalDrawerVerticalMargin() {
        return 16;
    }


    /**
     * The caller supplies the fallback id, which is returned while no home page id has been saved.
     */
    public long getDesktopHomeId(long defId) {
        return getLong(R.string.pref_key__desktop_home_id, defId);
    }

    public void setDesktopHomeId(long id) {
        setLong(R.string.pref_key__desktop_home_id, id);
    }

    public String getDesktopEffect() {
        return getString(R.string.pref_key__desktop_transition, "carousel");
    }

    public void setDesktopEffect(String effect) {
        setString(R.string.pref_key__desktop_transition, effect);
    }

    public String getRecoveryPattern() {
        return getString("pref_pattern", "");
    }

    public void setRecoveryPattern(String pattern) {
        setString("pref_pattern", pattern);
    }
    public void setRecoveryPasscodeDigit(int digit) {
        setInt("pref_passcode_digit", digit);
    }
    public int getRecoveryPasscodeDigit() {
        // Defaults to 4 digits; this length also selects which stored passcode getRecoveryPasscode
        // reads.
        return getInt("pref_passcode_digit", 4);
    }

    public String getRecoveryPasscode() {
        // The key embeds the digit count: with 4 digits this reads "pref_passcode_4". A passcode
        // saved under another length stays stored but is not read until that length is selected
        // again.
        return getString("pref_passcode_" + getRecoveryPasscodeDigit(), "");
    }
    public String getRecoveryPasscode(int digit) {
        return getString("pref_passcode_" + digit, "");
    }
    public void setRecoveryPasscode(String passcode, int digit) {
        setString("pref_passcode_" + digit, passcode);
    }

    public SimpleDateFormat getUserDateFormat() {
        return null;
    }

    public int getDesktopFolderColor() {
        return getInt(R.string.pref_key__desktop_folder_color, -1);
    }

    public boolean isSearchBarTimeEnabled() {
        return true;
    }

    /**
     * Folder labels take the drawer label colour, so changing the drawer label colour changes
     * both.
     */
    public int getFolderLabelColor() {
        return getDrawerLabelColor();
    }

    public int getDrawerColumnCount() {
        return getInt(R.string.pref_key__drawer_columns, -1);
    }

    public int getDrawerRowCount() {
        return getInt(R.string.pref_key__drawer_rows, -1);
    }

    public void setDrawerColumnCount(int count) {
        setInt(R.string.pref_key__drawer_columns, count);
    }

    public void setDrawerRowCount(int count) {
        setInt(R.string.pref_key__drawer_rows, count);
    }

    public int getDrawerStyle() {
        // The drawer type is stored as its integer value. With nothing stored, this returns the
        // Pager type's value.
        return getInt(R.string.pref_key__drawer_style, AppDrawerListAdapter.DrawerType.Pager.getValue());
    }

    public void setDrawerStyle(AppDrawerListAdapter.DrawerType drawerType) {
        setInt(R.string.pref_key__drawer_style, drawerType.getValue());
    }

    public boolean isDrawerShowIndicator() {
        return getBool(R.string.pref_key__drawer_show_position_indicator, true);
    }

    public boolean isDrawerShowLabel() {
        return getBool(R.string.pref_key__drawer_show_label, true);
    }

    public void setDrawerShowLabel(boolean enable) {
        setBool(R.string.pref_key__drawer_show_label, enable);
    }

    public int getDrawerBackgroundColor() {
        return getInt(R.string.pref_key__drawer_background_color, 0);
    }

    /**
     * Retrieves color for drawer cards, strips off the alpha
     * so we're left with a solid color suitable for calculating
     * contrasting label colors
     */
    public int getDrawerCardColor() {
        int color = getInt(R.string.pref_key__drawer_card_color, Color.WHITE);
        // Example: a stored 0x80FF0000 comes back as 0xFFFF0000. The stripped alpha is still
        // available from getDrawerCardColorAlpha.
        return Color.argb(0xff, Color.red(color), Color.green(color), Color.blue(color));

    }

    public int getDrawerWidgetCardColor() {
        // Reads the same key as getDrawerCardColor, but with a black default instead of white.
        int color = getInt(R.string.pref_key__drawer_card_color, Color.BLACK);
        // Returns the opaque RGB inverse of the card colour: 0x80204060 becomes 0xFFDFBF9F. With
        // nothing stored, black inverts to opaque white.
        return Color.argb(0xff, 0xff - Color.red(color), 0xff - Color.green(color), 0xff - Color.blue(color));
    }


    public int getDrawerCardColorAlpha() {
        // Alpha of the raw stored card colour; 255 when nothing is stored, because the white
        // default is opaque.
        return Color.alpha(getInt(R.string.pref_key__drawer_card_color, Color.WHITE));
    }

    public int getDrawerLabelColor() {
        return getInt(R.string.pref_key__drawer_label_color, Color.DKGRAY);
    }

    public boolean isGestureFeedback() {
        return getBool(R.string.pref_key__gesture_feedback, true);
    }

    public void setGestureFeedback(boolean enabled) {
        setBool(R.string.pref_key__gesture_feedback, enabled);
    }

    /**
     * Each gesture stores an integer action code. Defaults differ per gesture, and the setters
     * below write the same keys back.
     */
    public int getGestureDoubleTap() {
        return getInt(R.string.pref_key__gesture_double_tap, 9);
    }
    
    public int getGestureSwipeUp() {
        return getInt(R.string.pref_key__gesture_swipe_up, 4);
    }

    public int getGestureSwipeUp2() {
        return getInt(R.string.pref_key__gesture_swipe_up2, 0);
    }

    public int getGestureSwipeDown() {
        return getInt(R.string.pref_key__gesture_swipe_down, 3);
    }    

    public int getGestureSwipeDown2() {
        return getInt(R.string.pref_key__gesture_swipe_down2, 5);
    }

    public int getGesturePinch() {
        return getInt(R.string.pref_key__gesture_pinch, 0);
    }

    public int getGestureUnpinch() {
        return getInt(R.string.pref_key__gesture_unpinch, 12);
    }

    public void setGestureDoubleTap(int gestureAction) {
        setInt(R.string.pref_key__gesture_double_tap, gestureAction);
    }

    public void setGestureSwipeUp(int gestureAction) {
        setInt(R.string.pref_key__gesture_swipe_up, gestureAction);
    }

    public void setGestureSwipeUp2(int gestureAction) {
        setInt(R.string.pref_key__gesture_swipe_up2, gestureAction);
    }

    public void setGestureSwipeDown(int gestureAction) {
        setInt(R.string.pref_key__gesture_swipe_down, gestureAction);
    }    

    public void setGestureSwipeDown2(int gestureAction) {
        setInt(R.string.pref_key__gesture_swipe_down2, gestureAction);
    }

    public void setGesturePinch(int gestureAction) {
        setInt(R.string.pref_key__gesture_pinch, gestureAction);
    }

    public void setGestureUnpinch(int gestureAction) {
        setInt(R.string.pref_key__gesture_unpinch, gestureAction);
    }

    public String getPagerScreenTransition() {
        // Pager transition name, stored under the drawer transition key, with "cube-out" as the
        // default.
        return getString(R.string.pref_key__drawer_transition, "cube-out");
    }

    public void setPagerScreenTransition(String value) {
        setString(R.string.pref_key__drawer_transition, value);
    }

    public String getIconPackOnly() {
        // Returns the stored pack name, or the launcher's own package when none is stored. Unlike
        // getSetIconPack, this does not check whether that package is installed.
        return getString(R.string.pref_key__icon_pack, "com.welrovan.smart.android");
    }

    public String getIconPack() {
        return getString(R.string.pref_key__icon_pack, "com.welrovan.smart.android");
    }

    // Falls back to the launcher's own package when the stored icon pack is not installed
    public String getSetIconPack() {
        String pack =  getString(R.string.pref_key__icon_pack, "com.welrovan.smart.android");
        // Without a context, the stored name is returned unchecked.
        if (_context != null) {
            if (!ThemeUtils.get().isInstalledPackage(_context, pack)) {
                // Order matters: the timestamp, the preference and the database's current package
                // are all updated to the launcher's own package, so later reads agree with the
                // database.
                pack = _context.getPackageName();
                setLastThemeChange();
                setString(R.string.pref_key__icon_pack, pack);
                DatabaseHandler.getInstance(_context).setCurrentPackage(pack);
                pack = _context.getPackageName();
            }
        }
        return pack;
    }

    public void setIconPack(String iconpack) {
        // Theme settings are reset only when the pack actually changes and a ThemeSettings
        // instance exists. The timestamp, the preference and the database are written even when
        // the same pack is set again.
        if (!getIconPack().equals(iconpack)) {
            if (ThemeSettings.get() != null)
                ThemeSettings.get().resetSettings();
        }
        setLastThemeChange();
        setString(R.string.pref_key__icon_pack, iconpack);
        DatabaseHandler.getInstance(_context).setCurrentPackage(iconpack);
    }

    public ArrayList<String> getHiddenAppsList() {
        // Entries are kept as strings in the order given to setHiddenAppsList.
        return getStringList(R.string.pref_key__hidden_apps);
    }

    public void setHiddenAppsList(final ArrayList<String> componentList) {
        setStringList(R.string.pref_key__hidden_apps, componentList);
    }

    /**
     * Writes the same key that getSearchBarEnable reads.
     */
    public void setSeachBarEnabled(boolean is) {
        setBool(R.string.pref_key__search_bar_enable, is);

    }

    public boolean isAppFirstLaunch() {
        // True until something stores false, so a fresh install reports its first launch.
        return getBool(R.string.pref_key__first_start, true);
    }

    public void setAppFirstLaunch(boolean first) {
        setBool(R.string.pref_key__first_start, first);
    }

    public boolean isShowLeftPage() {
        // The left page is shown by default until a false value is saved.
        return getBool(R.string.pref_key__show_left_page, true);
    }

    public void setShowLeftPage(boolean show) {
        setBool(R.string.pref_key__show_left_page, show);
    }

    public boolean is24Time(Context context) {

        // Until a value is stored explicitly, the result follows the system's 24-hour setting for
        // the given context.
        return getBool(R.string.pref_key__clock_is24, DateFormat.is24HourFormat(context));

    }
    public void set24Time(boolean is24) {
        setBool(R.string.pref_key__clock_is24, is24);
    }


    public void setIconSizeModifier(float iconSizeModifier) {
        setFloat(ICON_SIZE, iconSizeModifier);
    }

    public float getIconSizeModifier() {
        // Multiplier on icon size; 1.0 leaves icons unscaled when nothing is stored.
        return getFloat(ICON_SIZE, 1.0f);
    }

    public void setDesktopBooster(boolean enable) {
        setBool(R.string.pref_key__desktop_show_booster, enable);
    }

    /**
     * Reads the key written by setDesktopBooster; the booster may be added unless false has been
     * stored.
     */
    public boolean canAddBooster() {
        return getBool(R.string.pref_key__desktop_show_booster, true);
    }

    public void setLockDesktop(boolean enable) {
        setBool(R.string.pref_key__desktop_lock, enable);
    }

    public boolean isDesktopLocked() {
        // Desktop is unlocked unless a lock has been saved.
        return getBool(R.string.pref_key__desktop_lock, false);
    }
    public void setAnalytics(boolean analytics) {
        // Analytics and crash reporting use literal keys, not resource ids, and both read as true
        // until false is stored.
        setBool( "pref_key__send_analytics", analytics);
    }


    public boolean getAnalytics() {
        return getBool( "pref_key__send_analytics", true);
    }


    public void setCrash(boolean crash) {
        setBool("pref_key__send_crash", crash);
    }


    public boolean getCrash() {
        return getBool( "pref_key__send_crash", true);
    }
}
