/*
 * Singleton settings for the lock screen, stored through AppSettingsBase under fixed string keys
 * in the default preferences. init has to run before get, because get returns null until then.
 * Each flag has a getter with its own default and a setter that saves at once.
 */
package com.welrovan.smart.android.settings;

import android.content.Context;

/**
 * Lock screen settings. Lock mode 0 is no security, 1 a passcode and 2 a pattern; the passcode and
 * pattern themselves are kept by AppSettings.
 */
public class LockSetting extends AppSettingsBase {
    /**
     * Fixed keys rather than resource ids, so these use the base class's String-key methods.
     */
    private static final String KEY_LOCK_ENABLE = "pref_lock_enable";
    private static final String KEY_LOCK_MODE = "pref_lock_mode";
    private static final String KEY_NOTIFICATION = "pref_lock_notification";
    private static final String KEY_VIBRATION = "pref_lock_vibration";
    private static final String KEY_RANDOM_KEYBOARD = "pref_lock_random_keyboard";
    private static final String KEY_PATTERN_HIDDEN = "pref_lock_pattern_hidden";

    private static LockSetting _instance;

    private LockSetting(Context context) {
        super(context);
    }

    /**
     * Only the first call creates the instance; later calls keep it.
     */
    public static void init(Context context) {
        if (_instance == null) {
            // Keeps the application context so the long-lived instance does not hold on to the
            // caller's activity.
            _instance = new LockSetting(context.getApplicationContext());
        }
    }

    public static LockSetting get() {
        return _instance;
    }

    public boolean isLockScreenEnable() {
        return getBool(KEY_LOCK_ENABLE, false);
    }

    public void setLockScreenEnable(boolean enable) {
        setBool(KEY_LOCK_ENABLE, enable);
    }

    public int getLockMode() {
        // An absent mode reads as 0, so until a mode is saved there is no passcode or pattern.
        return getInt(KEY_LOCK_MODE, 0);
    }

    public void setLockMode(int mode) {
        setInt(KEY_LOCK_MODE, mode);
    }

    /**
     * A passcode or pattern guards the lock screen.
     */
    public boolean isSecLockEnabled() {
        // True for modes 1 and 2 and for any larger stored value; 0 and negative values mean no
        // security.
        return getLockMode() > 0;
    }

    public boolean isNotificationEnabled() {
        return getBool(KEY_NOTIFICATION, false);
    }

    public void setNotificationEnabled(boolean enabled) {
        setBool(KEY_NOTIFICATION, enabled);
    }

    public boolean isVibrationEnabled() {
        // Unlike the other flags, vibration is on until it is switched off.
        return getBool(KEY_VIBRATION, true);
    }

    public void setVibrationEnabled(boolean enabled) {
        setBool(KEY_VIBRATION, enabled);
    }

    public boolean isRandomKeyboardEnabled() {
        return getBool(KEY_RANDOM_KEYBOARD, false);
    }

    public void setRandomKeyboardEnabled(boolean enabled) {
        setBool(KEY_RANDOM_KEYBOARD, enabled);
    }

    public boolean isPatternHidden() {
        return getBool(KEY_PATTERN_HIDDEN, false);
    }

    public void setPatternHidden(boolean hidden) {
        setBool(KEY_PATTERN_HIDDEN, hidden);
    }
}
