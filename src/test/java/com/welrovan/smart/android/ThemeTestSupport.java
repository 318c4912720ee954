/*
 * Shared helpers for the theme tests. fresh resets the process-wide theme state by reflection and
 * rebuilds settings for the current Robolectric application, so tests call it before anything
 * else. waitFor pumps the main looper while background work completes. The other helpers build
 * catalogue entries, store them in the themes database, go offline, and install theme packs into
 * the shadow package manager.
 */
package com.welrovan.smart.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.provider.DatabaseHandler;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.api.db.ThemesDatabase;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Shared set-up of the theme tests: the process-wide singletons of the theme code outlive one
 * test's Application, so they are dropped before each test.
 */
public final class ThemeTestSupport {

    private ThemeTestSupport() {
    }

    public static Application fresh() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The database is closed before its static instance is cleared, so the old connection is
        // not left open.
        ThemesDatabase db = (ThemesDatabase) getStatic(ThemesDatabase.class, "sInstance");
        if (db != null) db.close();
        setStatic(ThemesDatabase.class, "sInstance", null);
        setStatic(DatabaseHandler.class, "sInstance", null);
        // Settings are cleared here and rebuilt by initInstance only at the end, after the other
        // caches have been emptied.
        setStatic(AppSettings.class, "_instance", null);
        setField(ThemeUtils.get(), "localJSONTemp", null);
        RequestServiceImpl._lastTimeLoaded = 0;
        // Both load timestamps, the static one and the instance field, go back to zero along with
        // the cached theme list.
        setField(RequestServiceImpl.get(), "lastLoad", 0L);
        ((RequestServiceImpl) RequestServiceImpl.get())._allThemes = new ArrayList<>();
        ((java.util.Map<?, ?>) getStatic(com.welrovan.smart.android.diy.LockPack.class, "lockPacks")).clear();
        com.welrovan.smart.android.diy.ThemeProvider.reset();
        ThemeHelper.get().loadedPackage = null;
        ((java.util.List<?>) getStatic(com.welrovan.smart.android.theme.utils.ProUtils.class, "packInfos")).clear();
        AppSettings.initInstance(app);
        return app;
    }

    /**
     * Runs the main looper until the condition holds or about fifteen seconds have passed; the
     * theme code loads on background executors.
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds of 25 ms, about fifteen seconds, three times the launcher tests' wait;
        // it returns without failing when time runs out.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * A server theme as the catalogue lists it.
     */
    public static ThemeEntity theme(String pkg, String name, long time, String... tags) throws JSONException {
        // Thumbnail and screen URLs are built from the package name on an example host; the tags
        // keep the given order and may be empty.
        JSONObject o = new JSONObject()
                .put("name", name)
                .put("time", time)
                .put("packageName", pkg)
                .put("urlThumb", "https://img.themes.example/" + pkg + ".png")
                .put("screens", new JSONArray(Arrays.asList("https://img.themes.example/" + pkg + "_1.png")))
                .put("tags", new JSONArray(Arrays.asList(tags)));
        return ThemeEntity.fromJson(o, "https://storage.themes.example/source_1.json");
    }

    public static void store(ThemeEntity... themes) {
        ThemesDatabase.getInstance(RuntimeEnvironment.getApplication()).themesDao()
                .insertOrUpdateThemes(Arrays.asList(themes));
    }

    public static List<String> names(List<ThemeEntity> themes) {
        List<String> names = new ArrayList<>();
        for (ThemeEntity e : themes) names.add(e.getName());
        return names;
    }

    /**
     * Installs a theme pack: an app whose activity answers the APPLY_THEME action.
     */
    public static void installThemePack(String packageName, long lastUpdateTime) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.enabled = true;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = app;
        // The install time is what the tests vary to make a pack recent or stale.
        pkg.lastUpdateTime = lastUpdateTime;
        pm.installPackage(pkg);
        // The pack's activity is the package name plus .ApplyTheme and answers the APPLY_THEME
        // action. It carries the DEFAULT category, which implicit activity intents need to match.
        ComponentName component = new ComponentName(packageName, packageName + ".ApplyTheme");
        ActivityInfo activity = pm.addActivityIfNotPresent(component);
        activity.applicationInfo = app;
        IntentFilter filter = new IntentFilter("com.welrovan.smart.android.intent.action.APPLY_THEME");
        filter.addCategory("android.intent.category.DEFAULT");
        pm.addIntentFilterForActivity(component, filter);
    }

    /**
     * Installs a theme pack that ships an assets/theme.json with the given name, as real packs do.
     */
    public static void installThemePack(String packageName, long lastUpdateTime, String name) throws Exception {
        installThemePack(packageName, lastUpdateTime);
        // A temporary zip holding only assets/theme.json serves as the pack's apk; it is deleted
        // when the JVM exits.
        File apk = File.createTempFile(packageName, ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/theme.json"));
            // The thumbnail and screen are relative asset paths, unlike the URLs of catalogue
            // entries.
            zip.write(new JSONObject().put("name", name).put("urlThumb", "preview/cover")
                    .put("screens", new JSONArray().put("preview/screen_1")).toString().getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // Registering the resources under the package name lets code that loads this package's
        // resources read its theme.json.
        ShadowPackageManager.resources.put(packageName, new Resources(assets, null, null));
    }

    private static Object getStatic(Class<?> c, String name) throws Exception {
        // getDeclaredField searches only this class, not its superclasses; setAccessible allows
        // private statics to be read.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void setField(Object o, String name, Object value) throws Exception {
        // Uses the object's runtime class, so for a subclass instance the field must be declared
        // on that subclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
