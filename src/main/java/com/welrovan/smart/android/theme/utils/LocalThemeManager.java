/*
 * Static helpers that build ThemeEntity records for locally installed themes and put them in
 * display order. The list of installed themes comes from ProUtils. Entries for this app and for a
 * given external package are built from that package's theme.json asset plus fixed fields, then
 * passed to ThemeEntity.fromJson. The comparator factory orders themes by package, applied state
 * and time.
 */
package com.welrovan.smart.android.theme.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.welrovan.smart.android.theme.api.db.ThemeEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalThemeManager {

    private LocalThemeManager() {
        // The class has only static members; throwing here stops instantiation even through
        // reflection.
        throw new IllegalStateException("Can't create object");
    }


    public static ThemeEntity getInstalledThemesByPackageInBg(Context context, String packageName) {
        // Scans the full installed list in order: the first entry with an equal package name is
        // returned, and null means there is no match.
        List<ThemeEntity> mThemesList = ProUtils.INSTANCE.getInstalledThemesInBackground(context);
        for (ThemeEntity themes : mThemesList) {
            if (themes.getPackageName().equals(packageName)) {
                return themes;
            }
        }
        return null;
    }


    public static List<ThemeEntity> getInstalledInBg(Context context) {
        return ProUtils.INSTANCE.getInstalledThemesInBackground(context);
    }



    /**
     * Ordering: the launcher package comes first, defaultPackage goes last, and the applied theme
     * sorts after the others. Remaining ties fall to time and then to reverse collation
     * order of the package name.
     */
    static Comparator<ThemeEntity> sortLocalThemes(String selected, String defaultPackage)
            throws IllegalArgumentException {
        // One Collator is created per comparator, in the default locale, and is used only for the
        // last tie-break.
        Collator collator = Collator.getInstance();
        return (e1, e2) -> {
            int result = 0;
            //CMM
            if (e1.getPackageName().equals("com.welrovan.smart.android") && !e2.getPackageName().equals("com.welrovan.smart.android"))
                result = -1;
            else if (!e1.getPackageName().equals("com.welrovan.smart.android") && e2.getPackageName().equals("com.welrovan.smart.android"))
                result = 1;
                //DEFAULT
            else if (e1.getPackageName().equals(defaultPackage) && !e2.getPackageName().equals(defaultPackage))
                result = 1;
            else if (!e1.getPackageName().equals(defaultPackage) && e2.getPackageName().equals(defaultPackage))
                result = -1;
                //SELECTED
            else if (e1.isApplied(selected) && !e2.isApplied(selected))
                result = 1;
            else if (!e1.isApplied(selected) && e2.isApplied(selected))
                result = -1;
                //TIME
            else {
                // Older first, then reverse package-name order; the caller reverses the list, so
                // the newest theme comes first.
                long res = e2.getTime() - e1.getTime();
                // Example: e1 time 100 and e2 time 200 give res 100, so e1 sorts first (-1). Equal
                // times fall through to the collator with its arguments swapped, which gives
                // descending name order.
                if (res > 0) {
                    result = -1;
                } else if (res < 0) {
                    result = 1;
                } else
                    result = collator.compare(e2.getPackageName(), e1.getPackageName());
            }
            return result;
        };
    }

    public static ThemeEntity getMyTheme(Context context) {
        try {
            JSONObject obj = null;
            try {
                // A missing or unparsable theme.json is logged and replaced by an empty object, so
                // the entry is still built from the fixed fields below.
                String text = readAssetFile(context.getAssets());
                obj = new JSONObject(text);
            } catch (Exception ex) {
                ex.printStackTrace();
                obj = new JSONObject();
            }
            // These puts overwrite any keys of the same name from theme.json. Id 0 separates this
            // entry from external ones, which get -1, and the time is refreshed on every call.
            obj.put("id", 0);
            obj.put("version", ThemeUtils.get().getVersionCode(context, context.getPackageName()));
            obj.put("name", "Default Theme");
            obj.put("time", System.currentTimeMillis());
            obj.put("packageName", context.getPackageName());
            obj.put("downloads", 0);
            obj.put("urlDownload", "https://play.google.com/store/apps/details?id=" + context.getPackageName());
            obj.put("tags", new JSONArray());
            return ThemeEntity.fromJson(obj, 0L, "");
        } catch (Exception ex) {
            return null;
        }
    }

    public static ThemeEntity getExternalCMMTheme(Context context, String appPackage, Long time) {
        try {
            JSONObject obj = new JSONObject();
            try {
                // Reads theme.json from the other package's assets. If the package is missing or
                // the file cannot be read, the entry is still built, but unlike getMyTheme no name
                // key is added here.
                Resources resources = context.getPackageManager().getResourcesForApplication(appPackage);
                String text = readAssetFile(resources.getAssets());
                obj = new JSONObject(text);
            } catch (Exception ex) {
                ex.printStackTrace();
                obj = new JSONObject();
            }
            obj.put("version", ThemeUtils.get().getVersionCode(context, appPackage));
            obj.put("id", -1);
            // The caller supplies the time, instead of the current clock used by getMyTheme.
            obj.put("time", time);
            obj.put("packageName", appPackage);
            obj.put("downloads", 0);
            obj.put("urlDownload", "https://play.google.com/store/apps/details?id=" + appPackage);
            obj.put("tags", new JSONArray());
            return ThemeEntity.fromJson(obj, -1L, appPackage);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String readAssetFile(AssetManager asset) throws IOException {
        // Throws FileNotFoundException, a kind of IOException, when the asset is absent; both
        // callers in this class catch it.
        InputStream input = asset.open("theme.json");

        StringBuilder buf = new StringBuilder();
        BufferedReader in =
                new BufferedReader(new InputStreamReader(input));
        String str;

        // readLine strips line endings, so a '\n' is appended after each line; the text ends with
        // a newline unless the file is empty.
        while ((str = in.readLine()) != null) {
            buf.append(str);
            buf.append('\n');
        }
        in.close();
        return buf.toString();
    }


}
