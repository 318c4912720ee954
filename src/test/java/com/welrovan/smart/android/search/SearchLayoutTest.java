/*
 * Tests the search panel inside a fully set-up Launcher, driving it through real clicks, typed
 * text and IME actions. Each test resets the search singletons and history, then calls
 * startLauncher(). openSearch() waits until the app provider has loaded, taps the home search bar
 * and waits for the panel to be fully faded in. Loading and searching run on background threads,
 * so every check that depends on them polls with waitFor, which also advances the main looper's
 * clock. The tests cover result order, launching and recent apps, the web entry, input-type
 * switching, keyboard display, the contacts permission card, the settings shortcut and the
 * trending strip.
 */
package com.welrovan.smart.android.search;

import static com.welrovan.smart.android.LauncherTest.installApp;
import static com.welrovan.smart.android.search.SearchTestSupport.texts;
import static com.welrovan.smart.android.search.SearchTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.search.utils.DataHandler;
import com.welrovan.smart.android.settings.SearchSettings;
import com.welrovan.smart.android.settings.ui.SettingsActivity;
import com.welrovan.smart.android.theme.BrowserActivity;
import com.welrovan.smart.android.theme.widget.FlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.Arrays;
import java.util.List;

/**
 * The search panel as the launcher hosts it: opened from the home screen's search bar.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLayoutTest {

    /**
     * These three are null until startLauncher() runs, so each test calls it before any other
     * helper.
     */
    private Launcher launcher;
    private SearchLayout search;
    private EditText input;

    /**
     * Settings that a test changes through SearchSettings.get() land on a fresh instance only
     * because the reset runs here, before the launcher is built.
     */
    @Before
    public void setUp() throws ReflectiveOperationException {
        SearchTestSupport.resetSearchState();
    }

    /**
     * setup() takes the activity through create, start and resume, so the search views are
     * inflated and can be found.
     */
    private void startLauncher() {
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        search = launcher.findViewById(R.id.search_layout);
        input = search.findViewById(R.id.edit_search_input);
    }

    /**
     * Clicking before the provider has loaded could open a panel whose results lack the installed
     * apps. The second wait needs alpha 1 so the fade-in has finished before any assertion.
     */
    private void openSearch() throws InterruptedException {
        waitFor(() -> DataHandler.get(launcher).getAppProvider().isLoaded());
        launcher.findViewById(R.id.search_bar).performClick();
        waitFor(() -> search.isVisible() && search.getAlpha() == 1f);
    }

    /**
     * Waits until the panel reports itself hidden, so a later openSearch() starts from a closed
     * panel.
     */
    private void closeSearch() throws InterruptedException {
        search.findViewById(R.id.search_or_cancel_button).performClick();
        waitFor(() -> !search.isVisible());
    }

    /**
     * setText starts the search. The wait needs both list children and adapter items, because an
     * empty list or a stale adapter would return no names. Names come back in layout order, for
     * example ["Notes", "notes on Web"] for "notes".
     */
    private List<String> resultNames(String query) throws InterruptedException {
        RecyclerView list = search.findViewById(android.R.id.list);
        input.setText(query);
        waitFor(() -> list.getChildCount() > 0 && search.mAdapter.getItemCount() > 0);
        return texts(list, R.id.item_result_name);
    }

    @Test
    public void typedQueryListsMatchingAppsAndLaunchedAppShowsInRecentApps() throws InterruptedException {
        // Apps are installed before the launcher starts, so the provider loads them with its first
        // load.
        installApp("org.example.notes", "Notes");
        installApp("org.example.mail", "Mail");
        startLauncher();
        openSearch();

        // The full-name match "Notes" comes first, the web entry second, and "Mail" is absent.
        List<String> names = resultNames("notes");
        // The app typed in full comes before the web entry; apps not matching are left out.
        assertEquals("Notes", names.get(0));
        assertEquals("notes on Web", names.get(1));
        assertFalse(names.contains("Mail"));

        RecyclerView list = search.findViewById(android.R.id.list);
        // Row 0 is the Notes app, and tapping it must start its main activity component.
        list.getChildAt(0).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(new ComponentName("org.example.notes", "org.example.notes.Main"), started.getComponent());

        // The launch clears the query, and the empty query shows the app among the recent apps.
        assertEquals("", input.getText().toString());
        // After the launch, the empty query fills the recent-apps grid; waiting for exactly one
        // child proves Notes is the only entry.
        RecyclerView grid = search.findViewById(R.id.history_search_list);
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals(Arrays.asList("Notes"), texts(grid, R.id.item_result_name));
        assertEquals(launcher.getString(R.string.search_header_recent_apps),
                ((TextView) search.findViewById(R.id.text_recent_search)).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_layout_result_container).getVisibility());

        // Tapping the recent entry launches the same package again.
        grid.getChildAt(0).performClick();
        assertEquals("org.example.notes", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void webEntryOpensThePartnerSearchTitledWithTheKeyword() throws InterruptedException {
        startLauncher();
        openSearch();
        // No apps are installed here, so indexOf finds the web entry among whatever rows the query
        // produced.
        List<String> names = resultNames("notes");
        RecyclerView list = search.findViewById(android.R.id.list);
        list.getChildAt(names.indexOf("notes on Web")).performClick();

        // No browser offers Custom Tabs here, so the in-app browser opens.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        // The intent the panel started is replayed into BrowserActivity, whose action bar must
        // show the keyword as its title with up navigation enabled.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, started).setup().get();
        assertEquals("notes", browser.getActionBar().getTitle());
        assertTrue((browser.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void keyboardActionLaunchesFirstResultAndPlusDigitsAskForThePhoneKeyboard() throws InterruptedException {
        installApp("org.example.mail", "Mail");
        startLauncher();
        openSearch();

        // resultNames is called only to wait until results exist; IME_ACTION_GO then launches the
        // first row, the Mail app.
        resultNames("mail");
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("org.example.mail", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());

        // A plus sign followed only by digits switches to the phone input class; one letter, as in
        // "+12a", switches back to text, which is compared after masking the class bits.
        input.setText("+123");
        assertEquals(InputType.TYPE_CLASS_PHONE, input.getInputType());
        input.setText("+12a");
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS);

        search.findViewById(R.id.search_webview_clear_btn).performClick();
        assertEquals("", input.getText().toString());
    }

    @Test
    public void keyboardWorkaroundKeepsATextKeyboard() throws InterruptedException {
        // Set before startLauncher so the panel reads it on creation; a plain word must keep the
        // text input class.
        SearchSettings.get().setIsEnabledKeyboardWorkaround(true);
        startLauncher();
        openSearch();
        input.setText("mail");
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void panelFadedOutIsOpaqueWhenShownWithoutTheFade() throws InterruptedException {
        startLauncher();
        openSearch();
        closeSearch();
        // Showing the panel this way after a faded close must leave it fully opaque at once, with
        // no waitFor in between.
        search.showSearch(true, false);
        assertTrue(search.isVisible());
        assertEquals(1f, search.getAlpha(), 0f);
    }

    @Test
    public void keyboardShowsOnOpenUnlessSwitchedOff() throws InterruptedException {
        startLauncher();
        // The shadow keyboard is captured once; with display-on-start off the soft input stays
        // hidden, and turning it on shows it on the next open.
        ShadowInputMethodManager keyboard = shadowOf(launcher.getSystemService(InputMethodManager.class));
        SearchSettings.get().setDisplayKeyboardOnStart(false);
        openSearch();
        assertFalse(keyboard.isSoftInputVisible());
        closeSearch();

        SearchSettings.get().setDisplayKeyboardOnStart(true);
        openSearch();
        assertTrue(keyboard.isSoftInputVisible());
    }

    @Test
    public void loaderStopsOnceLoadedAndEmptyHistoryShowsTheEmptyView() throws InterruptedException {
        startLauncher();
        openSearch();
        View loader = search.findViewById(R.id.loaderBar);
        // The loader hides once loading completes; with history cleared in setUp, the empty view
        // shows and the result container stays gone.
        waitFor(() -> loader.getVisibility() == View.GONE);
        assertEquals(View.GONE, loader.getVisibility());

        assertEquals(View.VISIBLE, search.findViewById(R.id.main_empty).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_layout_result_container).getVisibility());
    }

    @Test
    public void permissionCardAsksForContactsAndDontAskHidesItForGood() throws InterruptedException {
        startLauncher();
        openSearch();
        View card = search.findViewById(R.id.permission);
        assertEquals(View.VISIBLE, card.getVisibility());

        // Allow must request permission code 988, with READ_CONTACTS among the requested
        // permissions.
        search.findViewById(R.id.btn_search_allow).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(988, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_CONTACTS));

        // "Later" hides the card for this time only.
        search.findViewById(R.id.btn_search_later).performClick();
        assertEquals(View.GONE, card.getVisibility());
        closeSearch();
        openSearch();
        assertEquals(View.VISIBLE, card.getVisibility());

        // "Don't ask" keeps the card hidden across close and reopen, unlike "Later" above.
        search.findViewById(R.id.btn_search_dontask).performClick();
        assertEquals(View.GONE, card.getVisibility());
        closeSearch();
        openSearch();
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void menuButtonOpensTheSearchSettings() throws InterruptedException {
        startLauncher();
        openSearch();

        // The menu button must open SettingsActivity with EXTRA_ID set to the search section's id.
        search.findViewById(R.id.menu_btn_search_bar).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(R.id.lin_search, started.getIntExtra(SettingsActivity.EXTRA_ID, 0));
    }

    @Test
    public void trendingStripShowsTheCachedFeedAndTagsDoNothingOffline() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // The cached feed holds two titles with a request time of now; the strip stays gone until
        // the panel opens. Tag order is not fixed, so the texts are sorted before comparing.
        SearchTestSupport.cacheTrendsFeed("{\"item\":[{\"title\":\"alpha\"},{\"title\":\"beta\"}]}");
        startLauncher();
        View strip = search.findViewById(R.id.search_trending);
        assertEquals(View.GONE, strip.getVisibility());

        openSearch();
        waitFor(() -> strip.getVisibility() == View.VISIBLE);
        FlowLayout tags = strip.findViewById(R.id.flow_tag_layout);
        List<String> shown = texts(tags, View.NO_ID);
        shown.sort(null);
        assertEquals(Arrays.asList("alpha", "beta"), shown);

        // Offline a tap opens nothing (online it opens the partner search and fires its beacon).
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // An empty NetworkCapabilities on the active network makes the device count as offline, so
        // tapping a tag must start no activity.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        tags.getChildAt(0).performClick();
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
