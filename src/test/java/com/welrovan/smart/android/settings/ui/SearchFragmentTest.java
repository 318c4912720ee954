/*
 * Opens SettingsActivity straight onto the search settings through EXTRA_ID and checks that its
 * rows and dialogs change both SearchSettings and what DataHandler returns. Each test resets
 * search state first; helpers open the page, tick a row in the latest list dialog, and query
 * DataHandler for an app by name. Outcomes are checked in stored preferences and also in live
 * search results, so a broken link between the settings page and the running search shows up. The
 * exclusion test builds DataHandler itself and waits for the app provider to load before and after
 * the reset.
 */
package com.welrovan.smart.android.settings.ui;

import static com.welrovan.smart.android.LauncherTest.installApp;
import static com.welrovan.smart.android.search.SearchTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.search.SearchTestSupport;
import com.welrovan.smart.android.search.model.BaseModel;
import com.welrovan.smart.android.search.utils.DataHandler;
import com.welrovan.smart.android.settings.SearchSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/**
 * The search settings screen, opened the way the search panel's menu button opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private SettingsActivity activity;

    @Before
    public void setUp() throws ReflectiveOperationException {
        SearchTestSupport.resetSearchState();
    }

    private View openSearchSettings() {
        // EXTRA_ID set to the search row makes the activity open that page directly instead of the
        // settings list.
        Intent intent = new Intent(app, SettingsActivity.class).putExtra(SettingsActivity.EXTRA_ID, R.id.lin_search);
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The looper is idled so the fragment transaction has run before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("tag_search");
        assertTrue(fragment instanceof SearchFragment);
        return fragment.getView();
    }

    private void tickDialogRow(int position) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The rows take their stored ticks when laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView rows = dialog.getListView();
        // Passes the row view, its position and the position again as the id, as a real tap on
        // that row would.
        rows.performItemClick(rows.getChildAt(position), position, position);
    }

    private boolean resultsHaveApp(String name) {
        // The query is the lowercased name, but a match needs the exact name, so "Notes" is found
        // only as the app itself.
        for (BaseModel model : DataHandler.get(app).getResults(app, name.toLowerCase())) {
            if (model.name.equals(name)) return true;
        }
        return false;
    }

    @Test
    public void keyboardRowsToggleTheirSettingAndAskForASearchRebuild() {
        View view = openSearchSettings();
        CheckBox keyboard = view.findViewById(R.id.cb_search_keyboard);
        CheckBox workaround = view.findViewById(R.id.cb_search_keyboardfix);
        assertTrue(keyboard.isChecked());
        assertFalse(workaround.isChecked());
        // Cleared first so the assertion below shows that the clicks set the flag.
        Launcher.mShouldReloadSearch = false;

        view.findViewById(R.id.lin_search_showhistory_keyboard).performClick();
        // The keyboard row starts ticked and the workaround row unticked, so one click each turns
        // the first off and the second on.
        view.findViewById(R.id.lin_search_showhistory_keyboardfix).performClick();

        assertFalse(keyboard.isChecked());
        assertFalse(SearchSettings.get().displayKeyboardOnStart());
        assertTrue(SearchSettings.get().isEnabledKeyboardWorkaround());
        assertTrue(Launcher.mShouldReloadSearch);
    }

    @Test
    public void providerAndEngineDialogsSwitchWhatTheSearchAsks() {
        // DataHandler is built here so a contact provider exists for the dialog to remove.
        DataHandler.initInstance(app);
        assertNotNull(DataHandler.get(app).getContactProvider());
        View view = openSearchSettings();
        SharedPreferences prefs = SearchSettings.get().getDefaultPreferences();

        // Providers, in the order of DataHandler.PROVIDER_NAMES: 0 is contacts.
        view.findViewById(R.id.lin_search_search_provider).performClick();
        tickDialogRow(0);
        // Contacts default to on, so the missing preference is read as true unless the tick stored
        // false; the provider is dropped at once.
        assertFalse(prefs.getBoolean("enable-contacts", true));
        assertNull(DataHandler.get(app).getContactProvider());

        // Engines, in the order of SearchFragment.searchEngines: 1 is Bing.
        view.findViewById(R.id.lin_search_search_name).performClick();
        tickDialogRow(1);
        assertTrue(prefs.getBoolean("searchenable-Bing", false));
        boolean bing = false;
        for (BaseModel model : DataHandler.get(app).getResults(app, "news")) {
            // The Bing engine adds a result with this name to any query once enabled.
            bing |= model.name.equals(" on Bing");
        }
        assertTrue(bing);
    }

    @Test
    public void excludedAppsRowsOpenTheListAndResetBringsTheAppsBack() throws InterruptedException {
        installApp("org.example.notes", "Notes");
        SearchSettings.get().excludeAppInSearch(app, List.of("org.example.notes/org.example.notes.Main"));
        DataHandler.initInstance(app);
        // The app provider loads asynchronously; checking before it has loaded would pass whether
        // or not the app is excluded.
        waitFor(() -> DataHandler.get(app).getAppProvider().isLoaded());
        assertFalse(resultsHaveApp("Notes"));
        View view = openSearchSettings();

        view.findViewById(R.id.lin_search_showhistory_excludeapps).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("tag_hideapps"));

        view.findViewById(R.id.lin_search_showhistory_excludeapps_reset).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The reset acts only after the positive button confirms it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SearchSettings.get().excludeAppInSearch().isEmpty());
        // The search's app list follows at once, without a restart.
        waitFor(() -> resultsHaveApp("Notes"));
        assertTrue(resultsHaveApp("Notes"));
    }
}
