/*
 * Links a theme app to a companion launcher package. It detects that launcher, reads the active
 * theme from the launcher's content provider, starts the launcher's apply screen and sends
 * unread-badge broadcasts. A ".cmm_launcher" directory holds two files. One is a ".theme" JSON
 * file with a queued package name. The other is a ".theme_sources" file that caches a response
 * string, which is mirrored in memory by localJSONTemp. The directory sits on shared external
 * storage below Android 11 when write permission is granted, and in the app cache otherwise. Theme
 * lookups query ThemesDatabase on the I/O executor and hand results to callbacks on the main
 * thread. When the query yields nothing and the network is up, syncTheme reloads the themes and
 * the query runs once more.
 */
package com.welrovan.smart.android.theme.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.api.AppExecutors;
import com.welrovan.smart.android.theme.api.RequestService;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.api.db.ThemesDatabase;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeUtils {

    /**
     * Eagerly created singleton returned by get(). Callers that go through get() share one
     * localJSONTemp.
     */
    static ThemeUtils _instance = new ThemeUtils();

    /**
     * Both constants hold the same package name. Every action string, provider authority and
     * component below is built by prefixing it.
     */
    public static final String LAUNCHER_PACKAGE = "com.welrovan.smart.android";
    public static final String LAUNCHER_PACKAGE_ = "com.welrovan.smart.android";

    public static final String THEME_ACTION_CHANGE_REQUEST_ = ".intent.action.THEME_CHANGE";
    /**
     * Concatenation gives "<launcher package>.intent.action.THEME_CHANGE"; THEME_ACTION_VIEW below
     * is built the same way with its own suffix.
     */
    public static final String THEME_ACTION_CHANGE_REQUEST = LAUNCHER_PACKAGE + THEME_ACTION_CHANGE_REQUEST_;
    public static final String THEME_ACTION_VIEW_INTENT = ".intent.action.VIEW_THEME";
    public static final String THEME_ACTION_VIEW = LAUNCHER_PACKAGE + THEME_ACTION_VIEW_INTENT;

    public static final String THEME_INTENT_PACKGE_CHANGED = LAUNCHER_PACKAGE + ".intent.action.PACKGE_CHANGED";

    public static final String THEME_ACTION_APPLY = LAUNCHER_PACKAGE + ".intent.action.APPLY_THEME";

    public static final String CMM_SCHEME = "cmm_theme_resource";

    /**
     * In-memory copy of the .theme_sources content. writeResponse sets it, and so does the first
     * file read in readResponse. Once it is non-null, readResponse parses it before looking at the
     * file.
     */
    private String localJSONTemp = null;

    /**
     * From Android 13 (TIRAMISU) a runtime receiver must say whether other apps may reach it. This
     * variant registers it as not exported. Older versions use the overload that has no such flag.
     */
    public static void register(BroadcastReceiver receiver, IntentFilter filter, Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            c.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            c.registerReceiver(receiver, filter);
        }
    }

    /**
     * Same as register, except that on API 33+ the receiver is exported, so broadcasts sent by
     * other apps can reach it.
     */
    public static void registerExported(BroadcastReceiver receiver, IntentFilter filter, Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            c.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            c.registerReceiver(receiver, filter);
        }
    }

    /**
     * True only when the launcher package is found and its application is enabled. A missing
     * package makes getPackageInfo throw, and the catch turns that into false.
     */
    public boolean isLauncherInstalled(Context c) {
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(LAUNCHER_PACKAGE,
                    PackageManager.GET_META_DATA);
            if (info != null && info.applicationInfo != null && info.applicationInfo.enabled) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Same test for any package name. An installed but disabled app counts as not installed.
     */
    public boolean isInstalledPackage(Context c, String packageName) {
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
            if (info != null && info.applicationInfo != null && info.applicationInfo.enabled) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Queues the installed-theme scan on the I/O executor and returns at once, without waiting for
     * the result.
     */
    public void update(Context c) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> ProUtils.INSTANCE.getInstalledThemesInBackground(c));
    }

    /**
     * Returns the "queue_package" value from the .theme file. This only happens below Android 11
     * with write-storage permission granted. It returns null when the gate fails, when the file is
     * absent or empty, or when the key is missing, because getString then throws JSONException.
     */
    public String getQueuePackageCompat(Context c) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                ContextCompat.checkSelfPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            final File file = getExternalFile(c);
            if (file.exists()) {
                // Starting from an empty string means an IOException on read leaves "", and the
                // parse step is skipped.
                String result = "";
                try {
                    result = readFromFile(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (!result.isEmpty()) {
                        JSONObject rootTheme = new JSONObject(result);
                        return rootTheme.getString("queue_package");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public String getThemePackage(Context c) {
        try {
            if (!isLauncherInstalled(c)) {
                return null;
            }
            Uri CONTENT_URI = Uri.parse("content://" + LAUNCHER_PACKAGE + ".theme.provider/theme");
            ContentProviderClient client = c.getContentResolver().acquireContentProviderClient(CONTENT_URI);
            Cursor cur = client.query(CONTENT_URI, null, null, null, null);
            try {
                if (cur != null && !cur.isAfterLast()) {
                    // moveToFirst returns false on an empty cursor, so no row is read in that
                    // case.
                    if (cur.moveToFirst()) {
                        return cur.getString(0);
                    }
                }
            } finally {
                if (cur != null) cur.close();
                client.release();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Merges "queue_package" into the existing JSON so other keys survive. For example, a file
     * holding {"a":1} with packageName "x" is rewritten as {"a":1,"queue_package":"x"}, indented
     * one space per level by toString(1). The gate is the same as in getQueuePackageCompat, so on
     * Android 11+ nothing is written. Existing content that does not parse throws JSONException,
     * and the file is left unchanged.
     */
    public void addToQueueData(Context c, String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                ContextCompat.checkSelfPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            final File file = getExternalFile(c);
            String result = "";
            if (file.exists()) {
                try {
                    result = readFromFile(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                JSONObject rootTheme = new JSONObject();
                if (!result.isEmpty()) {
                    rootTheme = new JSONObject(result);
                }
                rootTheme.put("queue_package", packageName);
                writeToFile(file, rootTheme.toString(1));
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Creates the .cmm_launcher directory if it is absent and returns the ".theme" File inside it;
     * the file itself is not created. Below Android 11 the directory is on shared external
     * storage, otherwise under the app cache. The leading slash in "/.cmm_launcher" still resolves
     * as a child of the cache directory.
     */
    private File getExternalFile(Context c) {
        File file;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            file = new File(Environment.getExternalStorageDirectory(), ".cmm_launcher");
        } else {
            file = new File(c.getCacheDir(), "/.cmm_launcher");
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, ".theme");
    }

    /**
     * Returns the cached response as JSON. It first tries localJSONTemp, then the .theme_sources
     * file, whose text then replaces localJSONTemp. If the in-memory string does not parse, it
     * falls through to the file. It returns null when neither gives valid JSON.
     */
    public JSONObject readResponse(Context c) {
        if (localJSONTemp != null) {
            try {
                return new JSONObject(localJSONTemp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File file;
        // "<= Q" is the same test as "< R" in writeResponse, so for a given permission state both
        // methods resolve the same directory.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q &&
                ContextCompat.checkSelfPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            file = new File(Environment.getExternalStorageDirectory(), ".cmm_launcher");
        } else {
            file = new File(c.getCacheDir(), ".cmm_launcher");
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, ".theme_sources");
        if (file.exists()) {
            try {
                // The field is assigned before parsing, so file text that fails to parse is still
                // kept in memory.
                localJSONTemp = readFromFile(file);
                return new JSONObject(localJSONTemp);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Stores result in memory and in .theme_sources, replacing what was there before. A null
     * result changes neither copy, though the directory is still created.
     */
    public void writeResponse(Context c, String result) {
        File file;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                ContextCompat.checkSelfPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            file = new File(Environment.getExternalStorageDirectory(), ".cmm_launcher");
        } else {
            file = new File(c.getCacheDir(), ".cmm_launcher");
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, ".theme_sources");
        if (result != null) {
            localJSONTemp = result;
            writeToFile(file, result);
        }
    }

    /**
     * FileOutputStream without append truncates, so the file ends up holding exactly the UTF-8
     * bytes of result. For a ByteArrayInputStream, available() equals the remaining byte count, so
     * one read fills the buffer with the whole string. IOExceptions are printed and not rethrown.
     */
    public void writeToFile(File file, String result) {
        try (OutputStream out = new FileOutputStream(file)) {
            InputStream is = new ByteArrayInputStream(result.getBytes("UTF-8"));
            byte[] buf = new byte[is.available()];
            is.read(buf);
            out.write(buf);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads with the StringBuilder version. If that runs out of memory, it repeats the read with
     * concatenation. Both paths return null when the file does not exist.
     */
    public String readFromFile(File file) throws IOException {
        String result = null;
        try {
            result = readFromFileCompat(file);
        } catch (OutOfMemoryError e) {
            // fall back to plain string concatenation
            result = readFromFileNew(file);
        }
        return result;
    }

    /**
     * readLine strips "\n", "\r" and "\r\n", and '\n' is appended after every line. So "a\r\nb" is
     * returned as "a\nb\n", with a trailing newline even when the file had none. FileReader
     * decodes with the platform default charset.
     */
    public String readFromFileCompat(File file) throws IOException {
        String result = null;
        if (file.exists()) {
            StringBuilder text = new StringBuilder();
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            result = text.toString();
            br.close();
        }
        return result;
    }

    /**
     * Gives the same text as readFromFileCompat but builds it by repeated String concatenation
     * instead of a StringBuilder.
     */
    public String readFromFileNew(File file) throws IOException {
        String result = null;
        if (file.exists()) {
            String ret = new String();
            BufferedReader inputReader = new BufferedReader(new FileReader(file));
            String inputString;
            while ((inputString = inputReader.readLine()) != null) {
                ret += inputString + "\n";
            }
            result = ret;
            inputReader.close();
        }
        return result;
    }

    public interface ThemesReaders {
        void onThemes(List<ThemeEntity> list);
    }

    /**
     * List callback that also carries an AppModel. getPromoThemes and getRelatedTheme pass a newly
     * constructed AppModel.
     */
    public interface ThemesReader {
        void onThemes(AppModel appModel, List<ThemeEntity> list);
    }

    /**
     * Single-theme callback. getTheme passes null when no theme matches.
     */
    public interface ThemeReader {
        void onTheme(ThemeEntity theme);
    }

    /**
     * The share text is the formatted share_launcher_theme3 string with themeName, followed
     * directly by packageName. Any exception, such as no app to handle the chooser, is ignored.
     */
    public static void shareLauncherTheme(final Activity context, final String packageName, final String themeName) {
        try {
            context.startActivity(Intent.createChooser(getShareIntent(context, context.getString(R.string.share_launcher_theme3, themeName) + packageName), context.getString(R.string.share_)));
        } catch (Exception e) {
        }
    }

    /**
     * Same chooser flow as shareLauncherTheme, with the share_launcher string followed by the
     * launcher package name.
     */
    public static void shareLauncher(final Activity context) {
        try {
            context.startActivity(Intent.createChooser(getShareIntent(context, context.getString(R.string.share_launcher) + "com.welrovan.smart.android\""), context.getString(R.string.share_)));
        } catch (Exception e) {
        }
    }

    /**
     * Builds a plain-text ACTION_SEND intent carrying the message in EXTRA_TEXT.
     */
    private static Intent getShareIntent(Activity activity, String meesage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, meesage);
        return intent;
    }

    public static void openMarketPackage(Activity context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void openThemePage(final Activity activity, final ThemeEntity entity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + entity.getPackageName())));
        } catch (Exception e) {
            try {
                if (!entity.getUrl().isEmpty()) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(entity.getUrl())));
                } else {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + entity.getPackageName())));
                }
            } catch (Exception ex) {
                Toast.makeText(activity, "Can't launch play store app", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a dialog naming entity.getName() that offers to install that app. The positive button
     * opens its store page through openMarketPackage and then dismisses. The negative button only
     * dismisses.
     */
    public static void openLauncherPage(final Activity activity, final AppModel entity) {
        String launchMessage = activity.getString(R.string.launcher_info1x, entity.getName());
        Dialog buildDialog = new Dialog(activity);
        // A transparent window background lets the inflated layout's own background show in place
        // of the default dialog frame.
        if (buildDialog.getWindow() != null)
            buildDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_install_launcher, null);
        buildDialog.setContentView(layout);
        ((TextView) layout.findViewById(R.id.dialog_title)).setText(launchMessage);
        // Glide loads the launcher_banner drawable into the promo image, tied to the activity's
        // lifecycle.
        Glide.with(activity)
                .load(R.drawable.launcher_banner)
                .into((ImageView) layout.findViewById(R.id.image_promo));
        layout.findViewById(R.id.dialog_negative).setOnClickListener(v -> {
            buildDialog.dismiss();
        });
        layout.findViewById(R.id.dialog_positive).setOnClickListener(v -> {
            openMarketPackage(activity, entity.getPackageName());
            buildDialog.dismiss();
        });
        buildDialog.show();
    }

    /**
     * Returns the package's versionCode, or -1 when it is not installed or the lookup throws.
     */
    public int getVersionCode(Context c, String pack) {
        try {
            return c.getPackageManager().getPackageInfo(pack, PackageManager.GET_META_DATA).versionCode;
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * ACTION_DELETE with a "package:" URI opens the system uninstall prompt; the user still has to
     * confirm. Exceptions are ignored.
     */
    public static void uninstall(Activity context, String packageName) {
        try {
            Uri packageUri = Uri.parse("package:" + packageName);
            context.startActivity(new Intent(Intent.ACTION_DELETE, packageUri));
        } catch (Exception e) {
        }
    }

    /**
     * Broadcasts UNREAD_CHANGED with the ComponentName of class_ and the count.
     * setPackage(c.getPackageName()) limits delivery to receivers in the calling app. A null
     * class_ sends nothing.
     */
    public void setLocalBadge(Context c, Class<?> class_, int number) {
        if (class_ != null) {
            ComponentName cn = new ComponentName(c, class_);
            c.sendBroadcast(new Intent(LAUNCHER_PACKAGE + ".action.UNREAD_CHANGED").setPackage(c.getPackageName())
                    .putExtra("component_name", cn)
                    .putExtra("unread_number", number));
        }
    }

    /**
     * Stores "total" as the new total before deciding, so a repeated call with the same value
     * yields a difference of 0. The first call is compared against 48. For example, total=55 gives
     * 7, the launcher badge shows 7, and the method returns true. total=60 gives 12, which is
     * greater than 10, so it returns false. A negative difference is sent as its absolute value.
     */
    public boolean sendPref(Context c, int total) {
        SharedPreferences preferences = c.getSharedPreferences("theme_number", Context.MODE_PRIVATE);
        int lastTotal = preferences.getInt("total_count", 48);
        int number = total - lastTotal;
        preferences.edit().putInt("total_count", total).apply();
        if (number > 10) {
            return false;
        } else if (ThemeUtils.get().isLauncherInstalled(c.getApplicationContext())) {
            // The component names a settings activity inside the launcher package. The broadcast
            // is still limited to the calling app's package, the same way as in setLocalBadge.
            String className = "com.welrovan.smart.android.settings.ui.ThemesActivity";
            ComponentName cn = new ComponentName(LAUNCHER_PACKAGE, className);
                        c.sendBroadcast(new Intent(LAUNCHER_PACKAGE + ".action.UNREAD_CHANGED").setPackage(c.getPackageName()).putExtra("component_name",
                                cn).putExtra("unread_number", Math.abs(number)));
            return true;
        }
        return false;
    }

    /**
     * Looks up a theme in this order. First the database on the I/O thread, delivered on the main
     * thread if found. If it is not found and the network is up, syncTheme runs, the database is
     * queried again, and if still nothing is found the installed-package scan is used. Offline, it
     * goes straight to the installed-package scan. Exceptions thrown while scheduling are
     * swallowed.
     */
    public void getThemeByPackage(final Context c, final String packageName, final ThemeReader reader) {
        try {
            AppExecutors.INSTANCE.executeOnIoThread(() -> {
                ThemeEntity entity = ThemesDatabase.getInstance(c).themesDao().getThemeByPackage(packageName);
                AppExecutors.INSTANCE.executeOnMainThread(() -> {
                    if (entity != null) {
                        reader.onTheme(entity);
                    } else {
                        if (RequestServiceImpl.isNetworkAvailable(c)) {
                            // The boolean from syncTheme is ignored, so the database is queried
                            // again whether the sync succeeded or failed.
                            syncTheme(c, (isDone) -> {
                                AppExecutors.INSTANCE.executeOnIoThread(() -> {
                                    ThemeEntity entityNew = ThemesDatabase.getInstance(c).themesDao().getThemeByPackage(packageName);
                                    if (entityNew != null) {
                                        AppExecutors.INSTANCE.executeOnMainThread(() -> reader.onTheme(entityNew));
                                    } else {
                                        ThemeEntity installedTheme = LocalThemeManager.getInstalledThemesByPackageInBg(c, packageName);
                                        AppExecutors.INSTANCE.executeOnMainThread(() -> {
                                            reader.onTheme(installedTheme);
                                        });
                                    }
                                });
                            });
                        } else {
                            AppExecutors.INSTANCE.executeOnIoThread(() -> {
                                ThemeEntity installedTheme = LocalThemeManager.getInstalledThemesByPackageInBg(c, packageName);
                                AppExecutors.INSTANCE.executeOnMainThread(() -> reader.onTheme(installedTheme));
                            });
                        }
                    }
                });
            });
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the caller's thread and calls reader synchronously. It returns the first database
     * theme tagged "PROMO" whose package is neither the launcher's active theme nor pack. When
     * none matches or anything throws, reader gets null. A null active theme package is replaced
     * by "" before the comparisons.
     */
    private void getTheme(Context c, String pack, ThemeReader reader) {
        try {
            String packageName = ThemeUtils.get().getThemePackage(c);
            if (packageName == null) {
                packageName = "";
            }
            ThemesDatabase db = ThemesDatabase.getInstance(c);
            List<ThemeEntity> entities = db.themesDao().getAllThemes();
            if (entities != null && entities.size() > 0) {
                for (ThemeEntity e : entities) {
                    if (!e.getPackageName().equals(packageName) && !e.getPackageName().equals(pack) && e.getTags().contains("PROMO")) {
                        reader.onTheme(e);
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
        reader.onTheme(null);
    }

    /**
     * Runs getTheme on the I/O executor. Because getTheme calls back synchronously, the result is
     * then moved to the main thread for reader.
     */
    private void getLatestTheme(final Context c, final String pack, final ThemeReader reader) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            getTheme(c, pack, (result) -> {
                AppExecutors.INSTANCE.executeOnMainThread(() -> {
                    reader.onTheme(result);
                });
            });
        });
    }

    /**
     * Returns the promo query result directly, or null if it throws.
     */
    private List<ThemeEntity> getPromoThemesSync(final Context c) {
        try {
            return ThemesDatabase.getInstance(c).themesDao().getPromoThemes();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Turns the loadThemes listener into a single boolean: onError reports false and setResult
     * reports true. The error text, launcher model and categories are dropped.
     */
    public void syncTheme(Context context, RequestService.IOnResponseListener listener) {
        RequestServiceImpl.get().loadThemes(context, new RequestService.IThemeSyncListener() {
            @Override
            public void onError(String error, List<ThemeEntity> result) {
                listener.onLoadingFinish(false);
            }

            @Override
            public void setResult(AppModel launcher, ArrayList<CatItem> category, boolean empty) {
                listener.onLoadingFinish(true);
            }
        });
    }

    /**
     * An empty list counts as non-null, so it is delivered without a sync. A sync only happens
     * when the query returns null and the network is up. When the query returns null while
     * offline, reader is not called.
     */
    public void getPromoThemes(final Context context, final ThemesReader reader) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            AppModel model = new AppModel();
            List<ThemeEntity> getPromoThemesResult = ThemesDatabase.getInstance(context).themesDao().getPromoThemes();
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                if (getPromoThemesResult != null) {
                    reader.onThemes(model, getPromoThemesResult);
                } else {
                    if (RequestServiceImpl.isNetworkAvailable(context)) {
                        syncTheme(context, (isDone) -> {
                            AppExecutors.INSTANCE.executeOnIoThread(() -> {
                                List<ThemeEntity> getPromoThemesResultRewuest = ThemesDatabase.getInstance(context).themesDao().getPromoThemes();
                                AppExecutors.INSTANCE.executeOnMainThread(() -> {
                                    if (getPromoThemesResultRewuest != null) {
                                        reader.onThemes(model, getPromoThemesResultRewuest);
                                    } else {
                                        reader.onThemes(model, new ArrayList<>());
                                    }
                                });
                            });

                        });

                    }
                }
            });
        });
    }

    /**
     * Scans every stored theme. The row whose package matches entity copies its downloads, rating
     * and tags onto the caller's entity object. Every other row is kept only if it is not
     * installed. Returns null if anything throws, for example when the theme list is null.
     */
    private List<ThemeEntity> getRelatedThemeSync(final Context c, ThemeEntity entity) {
        try {
            List<ThemeEntity> entities = ThemesDatabase.getInstance(c).themesDao().getAllThemes();
            List<ThemeEntity> newEntities = new ArrayList<>();
            for (ThemeEntity e : entities) {
                if (entity.getPackageName().equals(e.getPackageName())) {
                    entity.setDownloads(e.getDownloads());
                    entity.setRating(e.getRating());
                    entity.setTags(e.getTags());
                } else if (!e.isInstalled()) {
                    newEntities.add(e);
                }
            }
            // The sort runs after the loop, so the comparator built from entity sees the
            // downloads, rating and tags just copied onto it.
            Collections.sort(newEntities, RequestServiceImpl.getRelatedComparator(entity));
            return newEntities;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Follows the same null-then-sync flow as getPromoThemes. The difference is that offline, or
     * when the post-sync query is still null, reader gets an empty list.
     */
    public void getRelatedTheme(final Context context, final ThemeEntity entity, final ThemesReader reader) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            AppModel model = new AppModel();
            List<ThemeEntity> getRelatedThemeSyncResult = getRelatedThemeSync(context, entity);
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                if (getRelatedThemeSyncResult != null) {
                    reader.onThemes(model, getRelatedThemeSyncResult);
                } else {
                    if (RequestServiceImpl.isNetworkAvailable(context)) {
                        syncTheme(context, (isDone) -> {
                            AppExecutors.INSTANCE.executeOnIoThread(() -> {
                                List<ThemeEntity> getRelatedThemeSyncResultNew = getRelatedThemeSync(context, entity);
                                AppExecutors.INSTANCE.executeOnMainThread(() -> {
                                    if (getRelatedThemeSyncResultNew != null) {
                                        reader.onThemes(model, getRelatedThemeSyncResultNew);
                                    } else {
                                        reader.onThemes(model, new ArrayList<>());
                                    }
                                });
                            });
                        });
                    } else {
                        reader.onThemes(model, new ArrayList<>());
                    }
                }
            });
        });
    }

    /**
     * If no candidate is found and the network is up, it syncs and picks again. Only a non-null
     * theme is delivered. When nothing is found, or the device is offline, reader is never called.
     */
    public void getRecommendTheme(final Context context, final List<String> packages, final ThemeReader reader) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            ThemeEntity recommended = getThemeForNotification(context, packages);
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                if (recommended != null) {
                    reader.onTheme(recommended);
                } else {
                    if (RequestServiceImpl.isNetworkAvailable(context)) {
                        syncTheme(context, (isDone) -> {
                            AppExecutors.INSTANCE.executeOnIoThread(() -> {
                                ThemeEntity recommendedAfterSync = getThemeForNotification(context, packages);
                                AppExecutors.INSTANCE.executeOnMainThread(() -> {
                                    if (recommendedAfterSync != null) {
                                        reader.onTheme(recommendedAfterSync);
                                    }
                                });
                            });
                        });
                    }
                }
            });
        });
    }

    /**
     * Returns the first notification theme that is neither installed nor listed in packs, so the
     * order of the query decides the pick. Returns null when no theme qualifies or when anything
     * throws, including a null packs.
     */
    private ThemeEntity getThemeForNotification(final Context c, List<String> packs) {
        try {
            List<ThemeEntity> entities = ThemesDatabase.getInstance(c).themesDao().getNotificationsThemes();
            for (ThemeEntity e : entities) {
                if (e.isInstalled(c) || packs.contains(e.getPackageName())) {
                    continue;
                }
                return e;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * First starts the launcher's ApplyThemeActivity by explicit component, with the theme package
     * in the "package" extra. If that throws, for example because the activity is not found, it
     * sends the implicit "<launcher>.intent.action.APPLY" action scoped to the launcher package.
     * finishAffinity runs only after a start call returns without throwing.
     */
    public static void applyTheme(Activity activity, final String packageName) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(LAUNCHER_PACKAGE, "com.welrovan.smart.android.ApplyThemeActivity"));
            intent.putExtra("package", packageName).setPackage(LAUNCHER_PACKAGE);
            activity.startActivity(intent);
            activity.finishAffinity();
        } catch (Exception e) {
            try {
                activity.startActivity(new Intent(LAUNCHER_PACKAGE + ".intent.action.APPLY").putExtra("package", packageName).setPackage(LAUNCHER_PACKAGE));
                activity.finishAffinity();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Stamps the current time as the last open time and saves the row. Both steps run on the I/O
     * thread, so the caller's entity is changed off the main thread.
     */
    public static void updateThemeProTime(Context context, final ThemeEntity entity) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            entity.setLastOpenTime(System.currentTimeMillis());
            ThemesDatabase.getInstance(context).themesDao().updateTheme(entity);
        });
    }

    /**
     * Like updateThemeProTime, and also increments the launch count on the passed object before
     * saving. For example, a count of 3 is stored as 4.
     */
    public static void updateThemeLaunch(Context context, final ThemeEntity entity) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            entity.setLastOpenTime(System.currentTimeMillis());
            entity.setLaunchCount(entity.getLaunchCount() + 1);
            ThemesDatabase.getInstance(context).themesDao().updateTheme(entity);
        });
    }

    /**
     * Returns the shared instance created when the class is loaded.
     */
    public static ThemeUtils get() {
        return _instance;
    }
}
