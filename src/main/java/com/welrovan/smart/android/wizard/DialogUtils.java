/*
 * Static helpers that build and show the app's dialogs. Each one inflates a layout into a Dialog
 * with no title and a transparent background, wires its buttons, and usually posts show through
 * runOnUiThread. getIconFromPackageName supplies the icons for several of these dialogs. The
 * theme-rating helpers share the private "_theme_rate" preferences. launchTheme and
 * showThemeRateDialog write a time per package, and showThemeRateDialog also writes a count per
 * package. getRateThemePackage reads both values to decide whether a rating prompt is due.
 */
package com.welrovan.smart.android.wizard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.config.HomeUtils;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.utils.ProUtils;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.utils.Log;

public class DialogUtils {

    /**
     * Returns null only when both lookups fail. Otherwise it returns a high-density icon read from
     * the package's own resources, or the icon from PackageManager.
     */
    public static Drawable getIconFromPackageName(String packageName, Context objContext) {

        PackageManager objPackageManager = objContext.getPackageManager();
        try {
            PackageInfo objPackageInfo = objPackageManager.getPackageInfo(packageName, 0);
            // A package context is needed to read another app's resources directly.
            Context objCtx = objContext.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            Drawable d = null;
            // Tries the extra-extra-extra-high density only on API 18 or later, then falls back to
            // the extra-extra-high density.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                d = objCtx.getResources().getDrawableForDensity(objPackageInfo.applicationInfo.icon, DisplayMetrics.DENSITY_XXXHIGH);
            }
            if (d == null) {
                d = objCtx.getResources().getDrawableForDensity(objPackageInfo.applicationInfo.icon, DisplayMetrics.DENSITY_XXHIGH);
            }
            if (d != null)
                return d;
        } catch (Exception e) {
        }
        // Reached when the package or its resources cannot be read, or when neither density
        // returns a drawable.
        try {
            ApplicationInfo appInfo = objPackageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return appInfo.loadIcon(objPackageManager);
        } catch (final PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void showRateDialog(final Activity context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View v = context.getLayoutInflater().inflate(R.layout.layout_boost_rate, null);
        dialog.setContentView(v);
        v.findViewById(R.id.btn_boost_rate).setOnClickListener(v1 -> {
            dialog.dismiss();
            // The dialog is dismissed before the store page opens for this app's own package.
            ThemeUtils.openMarketPackage(context, context.getPackageName());
        });
        v.findViewById(R.id.btn_boost_rate_later).setOnClickListener(v12 -> dialog.dismiss());
        // runOnUiThread runs the call at once when already on the UI thread, and posts it
        // otherwise.
        context.runOnUiThread(dialog::show);
    }


    public static void showNotificationDialog(final Launcher context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final View v = context.getLayoutInflater().inflate(R.layout.dialog_notification_layout, null);
        dialog.setContentView(v);
        v.findViewById(R.id.dialog_cancel).setOnClickListener(v1 -> dialog.dismiss());
        v.findViewById(R.id.dialog_ok).setOnClickListener(v12 -> {
            // The Launcher handles the grant flow before the dialog closes.
            context.onNotificationAccess();
            dialog.dismiss();
        });
        context.runOnUiThread(dialog::show);
    }

    public static void showDefaultFirstDialog(final Launcher context) {
        // Does nothing when a default home is already set.
        if (HomeUtils.isDefaultSet(context)) return;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final View v = context.getLayoutInflater()
                .inflate(R.layout.cling_setdefault_layout, null);
        dialog.setContentView(v);
        // When no icon is found, the image defined in the layout stays.
        Drawable d = getIconFromPackageName(context.getPackageName(), context);
        if (d != null)
            ((ImageView) v.findViewById(R.id.theme_icon)).setImageDrawable(d);
        v.findViewById(R.id.dialog_cancel).setOnClickListener(v1 -> {
            dialog.dismiss();
            // Both buttons call boost after the dismiss. Only OK first asks HomeUtils to select
            // Launcher as home.
            context.boost();
        });
        v.findViewById(R.id.dialog_ok).setOnClickListener(v12 -> {
            dialog.dismiss();
            HomeUtils.selectHome(context, Launcher.class);
            context.boost();
        });
        context.runOnUiThread(dialog::show);

    }

    /**
     * Works like showDefaultFirstDialog but uses a fixed icon and never calls boost. Both button
     * clicks go through runOnUiThread.
     */
    public static void showDefaultDialog(final Activity context) {
        if (HomeUtils.isDefaultSet(context)) return;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final View v = context.getLayoutInflater()
                .inflate(R.layout.dialog_setdefault_layout, null);
        dialog.setContentView(v);
        final ImageButton _later = v.findViewById(R.id.dialog_cancel);
        ImageView imageView = v.findViewById(R.id.theme_icon);
        imageView.setImageResource(R.drawable.ic_launcher_home);
        _later.setOnClickListener(view ->
                context.runOnUiThread(dialog::dismiss));
        v.findViewById(R.id.dialog_ok).setOnClickListener(view ->
                context.runOnUiThread(() -> {
                    dialog.dismiss();
                    HomeUtils.selectHome(context, Launcher.class);

                }));

        context.runOnUiThread(
                dialog::show);
    }

    public static void showThemeDialog(final Activity context, String theme, final String pack) {
        // Shows nothing unless the theme package is installed.
        boolean isInst = ProUtils.INSTANCE.isInstalled(pack);
        if (!isInst) return;
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_theme_layout);
        // After setContentView with a layout id, the views are reached through the window's
        // content view.
        final View v = dialog.findViewById(android.R.id.content);
        TextView title = v.findViewById(R.id.dialog_theme_name);
        title.setText(context.getString(R.string.dialog_theme_message, theme));
        final ImageButton _later = v.findViewById(R.id.dialog_cancel);
        Drawable d = getIconFromPackageName(pack, context);
        if (d != null)
            ((ImageView) v.findViewById(R.id.theme_icon)).setImageDrawable(d);
        _later.setOnClickListener(view -> dialog.dismiss());
        v.findViewById(R.id.dialog_apply).setOnClickListener(view -> {
            dialog.dismiss();
            // Apply broadcasts the theme-change action with the package in the "package" extra.
            context.sendBroadcast(new Intent("com.welrovan.smart.android.intent.action.THEME_CHANGE").putExtra("package", pack));
        });


        context.runOnUiThread(dialog::show);
    }

    public static void launchTheme(Activity context, String themePack) {
        // Skips null, empty and this app's own package. The stored time restarts the wait checked
        // by getRateThemePackage.
        if (themePack == null || themePack.isEmpty() || themePack.equals("com.welrovan.smart.android")) return;
        context.getSharedPreferences("_theme_rate", Context.MODE_PRIVATE)
                .edit().putLong("time_" + themePack, System.currentTimeMillis()).apply();
    }

    /**
     * Returns the current theme package only when it has the required prefix, is not this app's
     * own package, and enough time has passed for its count. With count 0 the wait is over 10
     * minutes. Under 3 it is over 10 hours, under 5 it is over 24 hours, and otherwise it is over
     * 48 hours. Example: count 2 with the last time 11 hours ago gives 39,600,000 ms, which is
     * over 36,000,000, so the theme is returned.
     */
    public static String getRateThemePackage(Activity context) {

        String theme = ThemeUtils.get().getThemePackage(context);
        if (theme != null && !theme.equals("com.welrovan.smart.android") && theme.startsWith("com.welrovan.smart")) {

            SharedPreferences prefs = context.getSharedPreferences("_theme_rate", Context.MODE_PRIVATE);
            int count = prefs.getInt("count" + theme, 0);
            // With no stored time, last is 0, so the elapsed value is huge and the first matching
            // tier passes.
            long last = prefs.getLong("time_" + theme, 0);
            long passed = (System.currentTimeMillis() - last);
            // The branches fall through in order. For example, count 0 after 5 minutes fails the
            // 10-minute tier and then every longer one, so the method returns null.
            if (count < 1 && (passed > (1000 * 60 * 10))) {
                return theme;
            } else if (count < 3 && (passed > (1000 * 60 * 60 * 10))) {
                return theme;
            } else if (count < 5 && passed > (1000 * 60 * 60 * 24)) {
                return theme;
            } else if ((passed > (1000 * 60 * 60 * 24 * 2))) {
                return theme;
            }
        }
        return null;
    }

    /**
     * Returns without showing when the package label cannot be loaded. The count and time are
     * written before the dialog appears, so each display counts as one prompt.
     */
    public static void showThemeRateDialog(final Activity context, final String pack) {
        CharSequence label;
        try {
            PackageManager pm = context.getPackageManager();
            label = pm.getApplicationInfo(pack, PackageManager.GET_META_DATA).loadLabel(pm);
        } catch (Exception ignored) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("_theme_rate", Context.MODE_PRIVATE);
        int count = prefs.getInt("count" + pack, 0);
        final SharedPreferences.Editor _edit = prefs.edit();
        _edit.putLong("time_" + pack, System.currentTimeMillis())
                .putInt("count" + pack, count + 1).apply();
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final View v = context.getLayoutInflater()
                .inflate(R.layout.dialog_rate_theme_layout, null);
        dialog.setContentView(v);
        TextView title = v.findViewById(R.id.dialog_theme_name);
        title.setText(context.getString(R.string.dialog_rate_theme_message, label));
        final ImageButton _later = v.findViewById(R.id.dialog_cancel);
        Drawable d = getIconFromPackageName(pack, context);
        if (d != null)
            ((ImageView) v.findViewById(R.id.theme_icon)).setImageDrawable(d);
        _later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.dialog_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Uses the count read before this display. For example, 0 becomes 1 on show and
                // then 5 after Rate, not 6, which moves the theme into the 48-hour tier.
                _edit.putInt("count" + pack, count + 5).apply();
                ThemeUtils.openMarketPackage(context, pack);
            }
        });

        // Called directly rather than through runOnUiThread, so callers must already be on the UI
        // thread.
        dialog.show();
    }


    public static void showTwoDialog(Activity context, int title, int subtitle, int ok, int no, Runnable r) {
        // Resolves the resource ids to strings and delegates to the String overload.
        showTwoDialog(context, context.getString(title), context.getString(subtitle), context.getString(ok), context.getString(no), r);
    }

    /**
     * A null title or button label keeps the layout's text, and a null subtitle hides that view.
     * Only the positive button runs r, after the dismiss.
     */
    public static void showTwoDialog(Activity context, String title, String subtitle, String ok, String no, Runnable r) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View v = context.getLayoutInflater()
                .inflate(R.layout.dialog_two_button, null);
        dialog.setContentView(v);
        if (title != null) {
            TextView title_tv = v.findViewById(R.id.dialog_title);
            title_tv.setText(title);
        }

        if (subtitle != null) {
            TextView subtitle_tv = v.findViewById(R.id.dialog_subtitle);
            subtitle_tv.setText(subtitle);
        } else {
            v.findViewById(R.id.dialog_subtitle).setVisibility(View.GONE);
        }

        final Button _negative = v.findViewById(R.id.dialog_negative);
        if (no != null)
            _negative.setText(no);
        _negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        final Button _positive = v.findViewById(R.id.dialog_positive);
        if (ok != null)
            _positive.setText(ok);
        _positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (r != null)
                    r.run();
            }
        });
        context.runOnUiThread(dialog::show);
    }

    public static void showNewThemeDialog(final Activity context, final ThemeEntity theme, String title, String image) {
        // Shown only for packages with the app's prefix and only while the activity is not
        // finishing.
        if (!theme.getPackageName().startsWith("com.welrovan.smart")) return;
        if (context.isFinishing()) return;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.i(context.getClass().getName() + "", "showNewThemeDialog", "SHOW:" + theme.getPackageName());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final View v = context.getLayoutInflater()
                .inflate(R.layout.dialog_newtheme_layout, null);
        dialog.setContentView(v);
        // Loading with the application context keeps the image request from being tied to this
        // activity's lifecycle.
        Glide.with(context.getApplicationContext())
                .load(image)
                .into((ImageView) v.findViewById(R.id.image_promo));
        v.findViewById(R.id.dialog_cancel).setOnClickListener(view -> dialog.dismiss());
        v.findViewById(R.id.dialog_download).setOnClickListener(view -> {
            ThemeUtils.openMarketPackage(context, theme.getPackageName());
            dialog.dismiss();
        });
        context.runOnUiThread(() -> {
            // The check is repeated because a posted show may run after the activity has finished
            // or been destroyed.
            if (!context.isFinishing() && !context.isDestroyed())
                dialog.show();
        });

    }

}
