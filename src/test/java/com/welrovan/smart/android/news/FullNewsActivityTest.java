/*
 * Tests FullNewsActivity, the web viewer driven by the news_title and news_url extras, together
 * with its static openers openGameZop and openTaboola. The viewer tests read the shadow WebView
 * for the loaded URL, back navigation and the chrome client's title callback. The opener tests
 * launch from a bare caller activity and inspect the intents it started, the dialog openGameZop
 * shows and the GameZop shared preferences. The last test registers a browser offering Custom Tabs
 * in the shadow package manager, which moves openTaboola from the viewer to a tab.
 */
package com.welrovan.smart.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.browser.customtabs.CustomTabsService;

import com.welrovan.smart.android.search.SearchTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

/**
 * The in-app web viewer and its openers (GameZop with its notice, Taboola links).
 */
@RunWith(RobolectricTestRunner.class)
public class FullNewsActivityTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Declared to throw ReflectiveOperationException, which setUp passes on so that a failed
        // reset fails the test.
        SearchTestSupport.resetSearchState();
    }

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds the intent the viewer reads: news_title for the action bar and news_url for the page
     * to load.
     */
    private static Intent viewer(String title, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), FullNewsActivity.class)
                .putExtra("news_title", title).putExtra("news_url", url);
    }

    /**
     * A bare activity to launch from. Its shadow records every startActivity, so
     * getNextStartedActivity hands back the started intents one at a time, in order.
     */
    private Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void viewerLoadsThePageUnderItsTitleAndBackWalksThePages() {
        ActivityController<FullNewsActivity> controller =
                Robolectric.buildActivity(FullNewsActivity.class, viewer("Headline", "https://news.invalid/a")).setup();
        FullNewsActivity activity = controller.get();
        ShadowWebView web = shadowOf((AdvancedWebView) activity.findViewById(R.id.newswebview));
        assertEquals("https://news.invalid/a", web.getLastLoadedUrl());
        assertEquals("Headline", activity.getActionBar().getTitle().toString());
        assertTrue(activity.getActionBar().isShowing());

        // Back first walks the web history. While canGoBack is true, onBackPressed calls goBack
        // once and the activity stays; once it is false, the activity finishes.
        web.pushEntryToHistory("https://news.invalid/b");
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Game pages show without the action bar.
        FullNewsActivity game = Robolectric.buildActivity(FullNewsActivity.class,
                viewer("GameZop", "https://www.gamezop.invalid/play")).setup().get();
        // Both the title and the URL name the game here, so the action bar is expected hidden
        // whichever of the two the viewer keys on.
        assertFalse(game.getActionBar().isShowing());
    }

    @Test
    public void anUntitledPageTakesThePagesOwnTitle() {
        // An empty title leaves the action bar to be filled by the page's own title, delivered
        // through the WebChromeClient's onReceivedTitle.
        FullNewsActivity activity = Robolectric.buildActivity(FullNewsActivity.class,
                viewer("", "https://ads.invalid/story")).setup().get();
        AdvancedWebView view = activity.findViewById(R.id.newswebview);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Story");
        assertEquals("Story", activity.getActionBar().getTitle().toString());
    }

    @Test
    public void gameZopAsksOnceForTheNoticeThenOpensDirectly() {
        Activity launcher = caller();
        ShadowActivity shadow = shadowOf(launcher);

        FullNewsActivity.openGameZop("market://details?id=x", launcher);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A web game link with the notice not yet accepted shows the notice dialog first.
        FullNewsActivity.openGameZop("https://www.gamezop.invalid/play", launcher);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Read more opens the bundled eula.html asset in the viewer, with read_title as its title.
        dialog.findViewById(R.id.readmore).performClick();
        Intent notice = shadow.getNextStartedActivity();
        assertEquals("file:///android_asset/eula.html", notice.getStringExtra("news_url"));
        assertEquals(launcher.getString(R.string.read_title), notice.getStringExtra("news_title"));

        ((CheckBox) dialog.findViewById(R.id.check)).setChecked(true);
        // Agreeing with the checkbox ticked dismisses the dialog, stores eula_accepted as true in
        // the GameZop preferences and then starts the game.
        dialog.findViewById(R.id.btn_agree).performClick();
        // Runs the dismissal and launch that the click queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(launcher.getSharedPreferences("GameZop", Context.MODE_PRIVATE).getBoolean("eula_accepted", false));
        // No Custom Tabs browser here: the game opens in the viewer.
        Intent game = shadow.getNextStartedActivity();
        assertEquals(FullNewsActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("https://www.gamezop.invalid/play", game.getStringExtra("news_url"));
        assertEquals("GameZop", game.getStringExtra("news_title"));

        // Clears the recorded dialogs so the null check below sees only what this third call
        // shows: with the flag stored there is no dialog, and the game starts at once.
        ShadowAlertDialog.reset();
        FullNewsActivity.openGameZop("https://www.gamezop.invalid/play", launcher);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("https://www.gamezop.invalid/play", shadow.getNextStartedActivity().getStringExtra("news_url"));
    }

    @Test
    public void taboolaLinksOpenInACustomTabWhenABrowserOffersOneElseInTheViewer() throws Exception {
        Activity activity = caller();
        // With no Custom Tabs browser installed, openTaboola falls back to the viewer with an
        // empty title, which the untitled-page test shows is later filled from the page.
        FullNewsActivity.openTaboola(activity, "https://ads.invalid/story");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullNewsActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("", viewer.getStringExtra("news_title"));

        // Once a browser offering Custom Tabs exists, the link goes out as an ACTION_VIEW intent
        // pinned to that browser's package with the link as its data.
        installCustomTabsBrowser("org.example.browser");
        FullNewsActivity.openTaboola(activity, "https://ads.invalid/story");
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("org.example.browser", tab.getPackage());
        assertEquals(Uri.parse("https://ads.invalid/story"), tab.getData());
    }

    /**
     * Registers an activity that handles browsable http and https VIEW intents, plus a service
     * answering the Custom Tabs connection action. The androidx helper that picks a Custom Tabs
     * package looks for both.
     */
    private void installCustomTabsBrowser(String packageName) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName activity = new ComponentName(packageName, packageName + ".Browser");
        pm.addActivityIfNotPresent(activity);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        view.addDataScheme("https");
        pm.addIntentFilterForActivity(activity, view);
        ComponentName service = new ComponentName(packageName, packageName + ".Tabs");
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
    }
}
