// Stands in for LocalizationActivity of the akexorcist Localization library (com.akexorcist:localization):
// a small replacement written for this project. It is a platform Activity, since its subclasses use
// the platform action bar (getActionBar()).
package com.akexorcist.localizationactivity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * An activity shown in the stored language; it recreates itself when it resumes after the
 * language changed.
 */
public class LocalizationActivity extends Activity {

    private Locale mLanguage;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        mLanguage = LanguageSetting.getLanguage(newBase);
        Configuration override = LanguageSetting.localeOverride(newBase, mLanguage);
        if (override != null) {
            applyOverrideConfiguration(override);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mLanguage.equals(LanguageSetting.getLanguage(this))) {
            recreate();
        }
    }
}
