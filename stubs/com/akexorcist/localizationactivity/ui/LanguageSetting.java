// Stands in for the language store of the akexorcist Localization library (com.akexorcist:localization):
// a small replacement written for this project.
package com.akexorcist.localizationactivity.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Keeps the app's language in shared preferences and gives contexts whose configuration uses it.
 */
final class LanguageSetting {

    private static final String PREFERENCES = "localization_language";
    private static final String KEY_LANGUAGE = "language";

    private LanguageSetting() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Stores the language as a BCP 47 tag, e.g. "en-US".
     */
    static void setLanguage(Context context, Locale locale) {
        preferences(context).edit().putString(KEY_LANGUAGE, locale.toLanguageTag()).apply();
    }

    /**
     * The stored language, or the system default when none has been stored yet.
     */
    static Locale getLanguage(Context context) {
        String tag = preferences(context).getString(KEY_LANGUAGE, null);
        return tag == null ? Locale.getDefault() : Locale.forLanguageTag(tag);
    }

    /**
     * A configuration that sets only the locale, or null when the context already uses it.
     */
    static Configuration localeOverride(Context context, Locale locale) {
        if (locale.equals(context.getResources().getConfiguration().getLocales().get(0))) {
            return null;
        }
        Configuration override = new Configuration();
        override.setLocale(locale);
        return override;
    }

    /**
     * The context itself when it already uses the locale, else a context in the locale.
     */
    static Context wrap(Context context, Locale locale) {
        Configuration override = localeOverride(context, locale);
        return override == null ? context : context.createConfigurationContext(override);
    }
}
