/*
 * Checks that the theme package written through DatabaseHandler is read back both through
 * ThemeSettingProvider queries and through ThemeUtils, and that the provider refuses other paths
 * and inserts. Each test starts from the Application that ThemeTestSupport.fresh() returns, whose
 * content resolver reaches the provider.
 */
package com.welrovan.smart.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welrovan.smart.android.ThemeTestSupport;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeSettingProviderTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ThemeTestSupport.fresh();
    }

    /**
     * Closes the cursor with try-with-resources. A null cursor would throw on getCount.
     */
    private int count(Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void theAppliedPackageIsReadThroughTheProvider() {
        DatabaseHandler.getInstance(app).setCurrentPackage("org.example.theme.ocean");
        // Setting the package a second time keeps one row holding the last value, so a path naming
        // the earlier package matches nothing.
        DatabaseHandler.getInstance(app).setCurrentPackage("org.example.theme.forest");

        // One row: the last package set, in column 0.
        assertEquals("org.example.theme.forest", ThemeUtils.get().getThemePackage(app));
        assertEquals(1, count(ThemeSettingProvider.URI_THEMES));
        assertEquals(1, count(Uri.parse(ThemeSettingProvider.THEME_BASE + "org.example.theme.forest")));
        assertEquals(0, count(Uri.parse(ThemeSettingProvider.THEME_BASE + "org.example.theme.ocean")));
    }

    @Test
    public void theProviderIsReadOnly() {
        ContentResolver resolver = app.getContentResolver();
        try {
            // A path under the authority that the provider does not know throws
            // UnsupportedOperationException on query, and so does any insert.
            resolver.query(Uri.parse("content://" + ThemeSettingProvider.AUTHORITY + "/other"), null, null, null, null);
            fail("unknown path");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver.insert(ThemeSettingProvider.URI_THEMES, new ContentValues());
            fail("insert");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
