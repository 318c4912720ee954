/*
 * Tests of the search data hub under Robolectric, where each test first clears the search
 * singletons and history, installs fake apps, starts the hub with initInstance and polls until
 * loading is done before reading ranked results. The names helper flattens a result list into
 * strings so that a whole ranking can be compared at once. The tests cover the order across
 * providers, how a recorded launch changes the ranking, the app-history switch, and
 * re-initialising while providers are still loading.
 */
package com.welrovan.smart.android.search.utils;

import static com.welrovan.smart.android.LauncherTest.installApp;
import static com.welrovan.smart.android.search.SearchTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welrovan.smart.android.search.SearchTestSupport;
import com.welrovan.smart.android.search.model.BaseModel;
import com.welrovan.smart.android.search.model.SearchModel;
import com.welrovan.smart.android.search.provider.AppProvider;
import com.welrovan.smart.android.search.provider.IProvider;
import com.welrovan.smart.android.settings.SearchSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The search data hub: the ranking the result list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DataHandlerTest {

    /**
     * Each test gets a new Application, which is why setUp clears singletons that would still hold
     * an earlier one.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws ReflectiveOperationException {
        // This must run before any DataHandler.get or initInstance call, or a previous test's
        // context and history would leak in.
        SearchTestSupport.resetSearchState();
    }

    private List<String> names(String query) {
        List<String> names = new ArrayList<>();
        for (BaseModel model : DataHandler.get(app).getResults(app, query)) {
            // For search models the query is prefixed to the name, so the expected strings read as
            // the query followed by the entry's text, as in "display on Google".
            names.add(model instanceof SearchModel ? ((SearchModel) model).query + model.name : model.name);
        }
        return names;
    }

    @Test
    public void appsAndTheWebEntryComeFirstAndOtherProvidersFollow() throws InterruptedException {
        installApp("org.example.display", "Display Tools");
        DataHandler.initInstance(app);
        // waitFor stops after about 400 rounds without failing, so if loading never finishes it is
        // the assertion below that fails.
        waitFor(() -> names("display").contains("Display"));

        // The "Display" settings screen matches best but is not an app, so it follows the apps
        // and the web entry; the enabled engine (Google by default) comes last.
        assertEquals(List.of("display on Web", "Display Tools", "Display", "display on Google"), names("display"));
    }

    @Test
    public void launchesFromTheSameQueryRaiseTheRecord() throws InterruptedException {
        installApp("org.example.radar", "Radar");
        installApp("org.example.radio", "Radio");
        DataHandler.initInstance(app);
        // isLoaded is polled instead of a result, so the "before" order is taken from the complete
        // app list.
        waitFor(() -> DataHandler.get(app).getAppProvider().isLoaded());

        List<String> before = names("rad");
        assertTrue(before.indexOf("Radar") < before.indexOf("Radio"));
        DataHandler.get(app).addToHistory("app://org.example.radio/org.example.radio.Main");
        List<String> after = names("rad");
        // Passing the list as the message prints the whole ranking when the order is wrong.
        assertTrue(after.toString(), after.indexOf("Radio") < after.indexOf("Radar"));
        assertEquals(1, DataHandler.get(app).getHistoryLength());
    }

    @Test
    public void launchesAreRecordedOnlyWhileAppHistoryIsOn() {
        String record = "app://org.example.radio/org.example.radio.Main";
        DataHandler.initInstance(app);
        // With the switch off before the first record, the launch is dropped and the count stays
        // 0; switching it on lets the same record be stored.
        SearchSettings.get().setBool("enable-app-history", false);
        DataHandler.get(app).addToHistory(record);
        assertEquals(0, DataHandler.get(app).getHistoryLength());
        SearchSettings.get().setBool("enable-app-history", true);
        DataHandler.get(app).addToHistory(record);
        assertEquals(1, DataHandler.get(app).getHistoryLength());
    }

    @Test
    public void reInitDestroysProvidersStillLoading() {
        List<String> destroyed = new ArrayList<>();
        // Overriding initObject makes every provider an AppProvider that logs the name it was
        // created for when it is destroyed.
        DataHandler handler = new DataHandler() {
            @Override
            public IProvider initObject(String prov) {
                return new AppProvider() {
                    @Override
                    public void onDestroy() {
                        super.onDestroy();
                        destroyed.add(prov);
                    }
                };
            }
        };
        // The main looper does not run here, so no provider finishes loading.
        handler.reInitIfNot(app);
        // The second call finds the first round's providers still loading and destroys them, which
        // the test expects as six onDestroy calls.
        handler.reInitIfNot(app);
        assertEquals(6, destroyed.size());
    }
}
