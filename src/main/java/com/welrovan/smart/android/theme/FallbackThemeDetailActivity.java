/*
 * Supplies the theme for a detail screen, taken from the launching intent, to the base class
 * through its ThemeReader callback.
 */
package com.welrovan.smart.android.theme;

import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

public class FallbackThemeDetailActivity extends BaseThemeDetailActivity {
    boolean set = false;

    @Override
    protected void onLoaded(AppModel appModel) {
    }

    @Override
    protected void finishOnDelete() {
        finish();
    }

    @Override
    protected void getThemeModel(ThemeUtils.ThemeReader themeReader) {
        // Takes the first source that applies: a "theme_package" extra looked up through
        // ThemeUtils, else a "THEME" extra parsed by ThemeEntity.fromString, else the locally
        // stored theme. Any exception is reported as onTheme(null), so the reader has to accept
        // null.
        try {
            if (getIntent().hasExtra("theme_package")) {
                ThemeUtils.get().getThemeByPackage(
                        getApplicationContext(),
                        getIntent().getStringExtra("theme_package"), themeReader);
            } else {
                themeReader.onTheme(getIntent().hasExtra("THEME") ?
                        ThemeEntity.fromString(getIntent().getStringExtra("THEME")) :
                        LocalThemeManager.getMyTheme(getApplicationContext()));
            }
        } catch (Exception e) {
            themeReader.onTheme(null);
        }
    }
}
