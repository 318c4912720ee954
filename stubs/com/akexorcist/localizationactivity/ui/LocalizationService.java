// Stands in for LocalizationService of the akexorcist Localization library (com.akexorcist:localization):
// a small replacement written for this project.
package com.akexorcist.localizationactivity.ui;

import android.app.Service;
import android.content.Context;

/**
 * A service whose context uses the stored language.
 */
public abstract class LocalizationService extends Service {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageSetting.wrap(base, LanguageSetting.getLanguage(base)));
    }
}
