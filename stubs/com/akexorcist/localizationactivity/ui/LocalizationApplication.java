// Stands in for LocalizationApplication of the akexorcist Localization library (com.akexorcist:localization):
// a small replacement written for this project.
package com.akexorcist.localizationactivity.ui;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * Stores the language the subclass names in {@link #getDefaultLanguage(Context)} and runs the
 * application in it.
 */
public abstract class LocalizationApplication extends Application {

    /**
     * The language the application uses.
     */
    public abstract Locale getDefaultLanguage(@NonNull Context context);

    @Override
    protected void attachBaseContext(Context base) {
        Locale language = getDefaultLanguage(base);
        LanguageSetting.setLanguage(base, language);
        super.attachBaseContext(LanguageSetting.wrap(base, language));
    }

    /**
     * A new system configuration (e.g. another device language) can change the default language;
     * the stored one follows it, and activities made in the old one recreate on resume.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageSetting.setLanguage(this, getDefaultLanguage(this));
    }
}
