/*
 * Robolectric tests of the theme store screen, run offline or with a faked Wi-Fi network. Each
 * test starts from the application returned by ThemeTestSupport.fresh() and builds ThemesActivity
 * through Robolectric. It waits with ThemeTestSupport.waitFor until background loading has filled
 * the lists. It then reads the shown theme names with withId and texts, or inspects started
 * intents, dialogs and scheduled alarms through Robolectric shadows. withId and texts are public
 * and static, so other test classes reuse them to read names out of a RecyclerView.
 */
package com.welrovan.smart.android.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.ThemeTestSupport;
import com.welrovan.smart.android.gcm.ThemeNotificationReceiver;
import com.welrovan.smart.android.theme.adapter.AllThemesAdapter;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.theme.utils.CatItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {

    /**
     * Set anew before every test and used for system services, intents and network checks.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ThemeTestSupport.fresh();
    }

    /**
     * Depth-first search: the view itself comes first when its id matches, then each child of a
     * ViewGroup in child order, so names come out in layout order. A RecyclerView only has its
     * laid-out items as children, so items below the screen are not found. The result is empty,
     * never null, when nothing matches.
     */
    public static List<View> withId(View view, int id) {
        List<View> found = new ArrayList<>();
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(withId(group.getChildAt(i), id));
        }
        return found;
    }

    /**
     * Each match is cast to TextView, so a matching view of another type throws
     * ClassCastException.
     */
    public static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        for (View v : withId(view, id)) texts.add(String.valueOf(((TextView) v).getText()));
        return texts;
    }

    @Test
    public void offlineStoreFallsBackToTheInstalledThemesWithTheDefaultTheme() throws Exception {
        ThemeTestSupport.goOffline();
        // Guards the premise: the checks below only mean something if the app really sees no
        // network.
        assertFalse(RequestServiceImpl.isNetworkAvailable(app));

        ThemesActivity activity = Robolectric.buildActivity(ThemesActivity.class).setup().visible().get();
        View installed = activity.findViewById(R.id.recyclerView_installed);
        // Waits for both the name and the hidden progress, so the visibility checks below don't
        // race the background load.
        ThemeTestSupport.waitFor(() -> texts(installed, R.id.tv_theme_name).contains("Default Theme")
                && activity.findViewById(R.id.progress).getVisibility() == View.GONE);

        // Exactly one installed entry: the built-in default theme.
        assertEquals(List.of("Default Theme"), texts(installed, R.id.tv_theme_name));
        // No catalogue: the installed tab is shown instead of the empty store.
        assertEquals(View.VISIBLE, installed.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content).getVisibility());
        // The daily new-theme reminder is scheduled when the store opens.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm is expected. The saved intent of its PendingIntent must target the
        // notification receiver.
        assertEquals(1, alarms.getScheduledAlarms().size());
        Intent reminder = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        assertEquals(ThemeNotificationReceiver.class.getName(), reminder.getComponent().getClassName());
    }

    @Test
    public void tappingTheDefaultThemeAsksAndResetsToIt() throws Exception {
        ThemeTestSupport.goOffline();
        ThemesActivity activity = Robolectric.buildActivity(ThemesActivity.class).setup().visible().get();
        View installed = activity.findViewById(R.id.recyclerView_installed);
        // Waits until at least one item has been bound before clicking.
        ThemeTestSupport.waitFor(() -> !withId(installed, R.id.tv_theme_name).isEmpty());

        // Climbs from the name's parent until the parent is the RecyclerView, so the click lands
        // on the item's root view and not on an inner child.
        View item = (View) withId(installed, R.id.tv_theme_name).get(0).getParent();
        while (!(item.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) item = (View) item.getParent();
        item.performClick();
        // getLatestAlertDialog returns null when no AlertDialog was shown, which the next
        // assertion catches.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper by the positive button before the started intent
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.welrovan.smart.android.ApplyThemeActivity", started.getComponent().getClassName());
        // The package extra is the app's own package, and the store finishes itself once the apply
        // screen is started.
        assertEquals("com.welrovan.smart.android", started.getStringExtra("package"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aThemeSentByANotificationOpensItsDetailScreen() throws Exception {
        ThemeTestSupport.goOffline();
        // A theme with the PRO tag, serialized to JSON the way the THEME extra carries it.
        String amber = ThemeTestSupport.theme("org.example.theme.amber", "Amber", 100, "DARK", "PRO").toJSonString();

        ThemesActivity activity = Robolectric.buildActivity(ThemesActivity.class, new Intent(app, ThemesActivity.class)
                .putExtra("THEME", amber).putExtra("FROM", "PROMO_NOTIFICATION")).setup().get();

        // The started intent is resolved through the PackageManager, and the assertion compares
        // the activity it resolves to.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.welrovan.smart.android.theme.FallbackThemeDetailActivity.class.getName(),
                app.getPackageManager().resolveActivity(detail, 0).activityInfo.name);
        assertTrue(detail.getStringExtra("THEME").contains("org.example.theme.amber"));
    }

    @Test
    public void onlineAProThemeOpensOnlyAfterARewardedVideo() throws Exception {
        // Gives the active network Wi-Fi transport capabilities, which makes isNetworkAvailable
        // return true, as the next assertion checks.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        assertTrue(RequestServiceImpl.isNetworkAvailable(app));
        String amber = ThemeTestSupport.theme("org.example.theme.amber", "Amber", 100, "DARK", "PRO").toJSonString();

        ThemesActivity activity = Robolectric.buildActivity(ThemesActivity.class, new Intent(app, ThemesActivity.class)
                .putExtra("THEME", amber)).setup().get();
        // Opening a PRO theme while online shows a dialog at once, before any detail screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No rewarded video can be shown here, so the theme stays locked.
        dialog.findViewById(R.id.dialog_positive).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A null intent means no activity was started after the positive click.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The tall screen lets every item be laid out, so withId finds all of them.
     */
    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void theStoreListsTheCatalogueThemesNewestFirst() throws Exception {
        ThemeTestSupport.goOffline();
        ThemeTestSupport.store(
                ThemeTestSupport.theme("org.example.theme.amber", "Amber", 100, "DARK"),
                ThemeTestSupport.theme("org.example.theme.blue", "Blue Sky", 300, "BLUE"));

        ThemesActivity activity = Robolectric.buildActivity(ThemesActivity.class).setup().visible().get();
        View store = activity.findViewById(R.id.recyclerView);
        ThemeTestSupport.waitFor(() -> texts(store, R.id.tv_theme_name).size() == 2);

        assertEquals(View.VISIBLE, store.getVisibility());
        // Blue Sky (300) comes before Amber (100): the list is sorted by the third argument of
        // theme(), highest first.
        assertEquals(List.of("Blue Sky", "Amber"), texts(store, R.id.tv_theme_name));

        // No saved catalogue, so no categories: the strip is hidden until they arrive, and each
        // later bind of the header shows it.
        assertEquals(View.GONE, withId(store, R.id.hr_list).get(0).getVisibility());
        // Four categories, each built from a JSON object with a tag and a thumbnail URL.
        ArrayList<CatItem> categories = new ArrayList<>();
        for (String tag : new String[]{"DARK", "BLUE", "GOLD", "NEON"}) {
            categories.add(new CatItem(new JSONObject().put("tag", tag).put("thumb", "https://img.themes.example/" + tag + ".png")));
        }
        AllThemesAdapter adapter = (AllThemesAdapter) ((RecyclerView) store).getAdapter();
        // Each pass sets the categories and advances the main looper one second. The strip must be
        // visible after both passes, not only after the first.
        for (int i = 0; i < 2; i++) {
            adapter.setCategories(categories);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, withId(store, R.id.hr_list).get(0).getVisibility());
        }
    }
}
