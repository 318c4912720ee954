package com.welrovan.smart.android.settings;

import android.content.Context;

import com.welrovan.smart.android.diy.ThemePack;

/**
 * Values that come from the current theme pack, read once and kept until the pack changes.
 */
public class ThemeSettings {
    /**
     * Tint of the selected transition effect when the theme names none.
     */
    private static final int DEFAULT_EFFECT_SELECT_COLOR = 0xFF2196F3;

    private static ThemeSettings _instance;

    private ThemePack mThemePack;
    private Integer mEffectSelectColor;

    private ThemeSettings(ThemePack themePack) {
        mThemePack = themePack;
    }

    /**
     * Called each time a theme pack is loaded; the pack may be null when it failed to load.
     */
    public static void init(Context context, ThemePack themePack) {
        if (_instance == null) {
            _instance = new ThemeSettings(themePack);
        } else {
            _instance.mThemePack = themePack;
            _instance.resetSettings();
        }
    }

    public static ThemeSettings get() {
        return _instance;
    }

    public int effectSelectColor() {
        if (mEffectSelectColor == null) {
            mEffectSelectColor = mThemePack == null ? DEFAULT_EFFECT_SELECT_COLOR
                    : mThemePack.getColor("effect_select", DEFAULT_EFFECT_SELECT_COLOR);
        }
        return mEffectSelectColor;
    }

    /**
     * Drops the values read from the theme, so the next read takes them from the current pack.
     */
    public void resetSettings() {
        mEffectSelectColor = null;
    }
}
