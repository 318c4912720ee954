// Stands in for a FragmentActivity form of the akexorcist Localization library's LocalizationActivity
// (com.akexorcist:localization): a small replacement written for this project. It is an androidx
// FragmentActivity (not AppCompat), since its subclasses use support fragments and the platform
// action bar (getActionBar()).
package com.akexorcist.localizationactivity.ui;

import android.content.Context;
import android.content.res.Configuration;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

/**
 * A fragment activity shown in the stored language; it recreates itself when it resumes after
 * the language changed.
 */
public class LocalizationFragmentActivity extends FragmentActivity {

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
