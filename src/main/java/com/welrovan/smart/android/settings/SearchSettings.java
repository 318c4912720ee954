package com.welrovan.smart.android.settings;

import android.content.Context;

import com.welrovan.smart.android.LauncherAppState;
import com.welrovan.smart.android.search.utils.DataHandler;

import java.util.List;

/**
 * Search settings, in the same default preferences that the search providers' "enable-" switches
 * use.
 */
public class SearchSettings extends AppSettingsBase {
    private static final String KEY_DISPLAY_KEYBOARD = "display-keyboard";
    private static final String KEY_KEYBOARD_WORKAROUND = "enable-keyboard-workaround";
    private static final String KEY_APP_HISTORY = "enable-app-history";
    private static final String KEY_EXCLUDED_APPS = "excluded-apps-list";

    private static SearchSettings _instance;

    private SearchSettings(Context context) {
        super(context);
    }

    /**
     * Created on first use from LauncherAppState's context, as AppSettings does.
     */
    public static SearchSettings get() {
        if (_instance == null) {
            _instance = new SearchSettings(LauncherAppState.getInstance().getContext());
        }
        return _instance;
    }

    public boolean displayKeyboardOnStart() {
        return getBool(KEY_DISPLAY_KEYBOARD, true);
    }

    public void setDisplayKeyboardOnStart(boolean display) {
        setBool(KEY_DISPLAY_KEYBOARD, display);
    }

    public boolean isEnabledKeyboardWorkaround() {
        return getBool(KEY_KEYBOARD_WORKAROUND, false);
    }

    public void setIsEnabledKeyboardWorkaround(boolean enabled) {
        setBool(KEY_KEYBOARD_WORKAROUND, enabled);
    }

    public boolean isEnabledAppHistory() {
        return getBool(KEY_APP_HISTORY, true);
    }

    /**
     * Flattened component names of the apps left out of search results.
     */
    public List<String> excludeAppInSearch() {
        return getStringList(KEY_EXCLUDED_APPS);
    }

    /**
     * Saves the list and reloads the search's apps, so the change shows without a restart.
     */
    public void excludeAppInSearch(Context context, List<String> excluded) {
        setStringList(KEY_EXCLUDED_APPS, excluded);
        DataHandler.get(context).reloadApps();
    }
}
