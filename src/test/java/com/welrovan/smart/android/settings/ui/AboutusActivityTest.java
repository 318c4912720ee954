/*
 * Tests the about screen and the web screen it opens. Each about row starts WebActivity, and page
 * builds that activity from the started intent and returns the URL its WebView loaded plus the
 * action bar title as one "url | title" string. Other tests check that the up arrow survives
 * recreation, and that the crash and statistics rows clear both the stored setting and the
 * LauncherApplication flags.
 */
package com.welrovan.smart.android.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.FreshSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutusActivityTest {

    @Before
    public void setUp() {
        FreshSettings.start();
    }


    private static String page(Intent intent) {
        // No page really loads under Robolectric, so the WebView shadow's record of the last URL
        // it was asked to load is what gets compared.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.webview);
        return shadowOf(view).getLastLoadedUrl() + " | " + web.getActionBar().getTitle();
    }

    @Test
    public void pagesOpenInTheWebScreen() {
        AboutusActivity about = Robolectric.buildActivity(AboutusActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());

        about.findViewById(R.id.lin_about_licence).performClick();
        // getNextStartedActivity removes the intent from the queue, so each click's intent is
        // checked on its own.
        Intent licence = shadowOf(about).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), licence.getComponent().getClassName());
        assertEquals("file:///android_asset/liecense.html | " + about.getString(R.string.about_licence), page(licence));

        about.findViewById(R.id.lin_about_privacy).performClick();
        assertEquals("https://vendor.example/privacy-policy/ | " + about.getString(R.string.about_privacy_policy),
                page(shadowOf(about).getNextStartedActivity()));
        about.findViewById(R.id.lin_about_terms).performClick();
        // The terms page is matched by prefix only, so its title is not checked.
        assertTrue(page(shadowOf(about).getNextStartedActivity()).startsWith("https://vendor.example/terms-of-service/ | "));
        // No extra: the privacy policy; any other value: the FAQ, as the help screen opens it.
        assertTrue(page(new Intent()).startsWith("https://vendor.example/privacy-policy/ | "));
        assertTrue(page(new Intent().putExtra("action_", 3)).startsWith("https://vendor.example/launcher-faq/ | "));
    }

    @Test
    public void upArrowStaysAfterRecreation() {
        // recreate destroys the first activity and builds a new one, so the up option has to be
        // set again on the new instance to pass.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent()).setup().recreate().get();
        assertTrue((web.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void crashAndStatisticsCanBeTurnedOff() {
        AboutusActivity about = Robolectric.buildActivity(AboutusActivity.class).setup().get();
        // The flags are static and outlive this test, so finally sets both back to true whatever
        // the assertions do.
        try {
            about.findViewById(R.id.lin_about_crash).performClick();
            // A single click must clear both the stored preference and the process-wide flag.
            assertFalse(AppSettings.get().getCrash());
            assertFalse(LauncherApplication.LAUNCHER_SEND_CRASH);
            about.findViewById(R.id.lin_about_analytics).performClick();
            assertFalse(AppSettings.get().getAnalytics());
            assertFalse(LauncherApplication.LAUNCHER_SEND_STATS);
        } finally {
            LauncherApplication.LAUNCHER_SEND_CRASH = true;
            LauncherApplication.LAUNCHER_SEND_STATS = true;
        }
    }
}
