/*
 * Decides, each time the launcher finishes loading, whether to show one of three prompts: a
 * set-default dialog, a notification-access dialog or a theme dialog. The choice rests on launch
 * counters and timestamps kept in the "_welcome" preferences. onLoadComplete is the entry point
 * and returns true when it showed a prompt. The class also creates notification channels and posts
 * or cancels a "set default" reminder notification. A static flag links animateThemeView, which
 * puts a shine on the workspace's theme icon, to resetState, which restores that icon.
 */
package com.welrovan.smart.android.wizard;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.welrovan.smart.android.BubbleTextView;
import com.welrovan.smart.android.IconCache;
import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.ShortcutInfo;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.Workspace;
import com.welrovan.smart.android.blur.ShineDrawable;
import com.welrovan.smart.android.config.HomeUtils;
import com.welrovan.smart.android.screenlock.locker.NotificationViewController;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;
import com.welrovan.smart.android.settings.ui.SettingsActivity;
import com.welrovan.smart.android.theme.api.RequestService;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.theme.utils.ProUtils;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

public class WelcomeWizard {

    /**
     * Set only when animateThemeView actually wrapped a BubbleTextView icon and cleared by
     * resetState after restoring it, so resetState does nothing unless an animation was started.
     */
    private static boolean animating;

    /**
     * Returns the existing channel unless the user set it to IMPORTANCE_NONE; a blocked channel is
     * deleted and null is returned so the caller creates it again. Below API O, or on any
     * exception, it also returns null.
     */
    private static NotificationChannel removeOld(NotificationManager notificationManager, String ID) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final NotificationChannel oldChannel = notificationManager.getNotificationChannel(ID);
                if (oldChannel != null) {
                    if (oldChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                        notificationManager.deleteNotificationChannel(ID);
                    } else {
                        return oldChannel;
                    }
                }
            }
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    /**
     * Deletes the channel with this ID if it exists and ignores any exception from the lookup or
     * the delete.
     */
    private static void removeOnly(NotificationManager notificationManager, String ID) {
        try {
            if (notificationManager.getNotificationChannel(ID) != null) {
                notificationManager.deleteNotificationChannel(ID);
            }
        } catch (Exception e) {
            //ignore
        }
    }


    public static String getNotificationChannelId(Context context, String id, String name) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // endsWith on the literal matches when id equals it or is a suffix of it, so passing
            // "set_default_channel_1" deletes the older "set_default_channel" channel before the
            // new one is checked.
            if ("theme_notification_1".endsWith(id)) {
                removeOnly(notificationManager, "theme_notification");
            } else if ("set_default_channel_1".endsWith(id)) {
                removeOnly(notificationManager, "set_default_channel");
            }
            final NotificationChannel notificationChannel = removeOld(notificationManager, id);
            if (notificationChannel == null) {
                // Created only when there is no usable channel, so importance and other settings
                // on a channel the user kept are left alone.
                NotificationChannel channel = new NotificationChannel(id,
                        name,
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setSound(null, null);
                channel.setBypassDnd(false);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            // ignore
        }
        // The id is returned even when channel creation threw, so callers always get a channel ID
        // to build with.
        return id;
    }

    public static void showNotification(Launcher launcher) {
        // Once the launcher is the default home, the settings badge is reset to 0 and notification
        // 234 is cancelled. 234 is the same ID used for notify below, so the reminder is cleared.
        if (HomeUtils.isDefaultSet(launcher)) {
            ThemeUtils.get().setLocalBadge(launcher, SettingsActivity.class, 0);
            ((NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(234);
            return;
        }

        try {
            ThemeUtils.get().setLocalBadge(launcher, SettingsActivity.class, -2);
            final NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(launcher,
                        getNotificationChannelId(launcher, "set_default_channel_1", "Set Default Reminder")
                );
            } else {
                builder = new NotificationCompat.Builder(launcher);
            }

            builder.setContentText(launcher.getString(R.string.dialog_setdefault_message));
            builder.setContentTitle(launcher.getString(R.string.setting_title_home));
            builder.setSmallIcon(R.drawable.ic_launcher_home);

            // REORDER_TO_FRONT brings an existing Launcher activity forward, and the "setDefault"
            // extra lets it tell that it was opened from this reminder.
            Intent contentIntent = new Intent(launcher, Launcher.class);
            contentIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            contentIntent.putExtra("setDefault", 1);

            // Request code 3 with FLAG_UPDATE_CURRENT means a repeated call updates the extras of
            // the same PendingIntent. On API S and above the mutability flag has to be given
            // explicitly.
            PendingIntent contentPendingIntent = PendingIntent.getActivity(launcher, 3, contentIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(contentPendingIntent);

            final Notification notification = builder.build();
            ((NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE)).notify(234, notification);
        } catch (Exception e) {
            //ignore
        }
    }

    public static boolean onLoadComplete(Launcher launcher) {
        final SharedPreferences prefs = launcher.getSharedPreferences("_welcome", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editCache = prefs.edit();

        // The count is read before it is incremented, so the first launch sees 0 and the second
        // sees 1.
        final long count = prefs.getLong("launch_count", 0);
        final long lastLaunchTime = prefs.getLong("last_launch_time", 0);
        long lastThemeTime = prefs.getLong("last_theme_time", 0);

        editCache.putLong("last_launch_time", System.currentTimeMillis());
        editCache.putLong("launch_count", count + 1);

        Log.e("Launch", "count:" + count);

        // Themes are refreshed at most once every 24 hours, and only when the network is up. For
        // example, a stored time of 0 (never refreshed) always passes. The timestamp is written
        // only when a load is started.
        if (System.currentTimeMillis() - lastThemeTime > 24 * 60 * 60 * 1000) {
            if (Utilities.isNetworkAvailable(launcher)) {
                editCache.putLong("last_theme_time", System.currentTimeMillis());
                loadTheme(launcher);
            }
        }

        // Commits the launch counter and launch time before any prompt branch. Later branches
        // reuse the same editor and apply again.
        editCache.apply();

        // The set-default dialog appears from the second launch on, if the launcher is not the
        // default home and more than 15 minutes passed since the last launch. Two launches 10
        // minutes apart skip it.
        if (count > 0 && !HomeUtils.isDefaultSet(launcher) && (System.currentTimeMillis() - lastLaunchTime) > (15 * 60 * 1000)) {
            DialogUtils.showDefaultDialog(launcher);
            return true;
        } else {
            long animCount = prefs.getLong("anim_launch_count", 0);
            // The first two passes through this branch only raise the counter. Only from the third
            // pass on are the notification and theme prompts considered.
            if (animCount == 0 || animCount == 1) {
                editCache.putLong("anim_launch_count", animCount + 1).apply();
            } else {
                long lastNotificationTime = prefs.getLong("last_notification_time", 0);

                // The notification dialog appears at most once every 18 hours. It needs API 18 or
                // higher, the lock screen enabled, and NotificationViewController.isEnabled
                // returning false.
                if (System.currentTimeMillis() - lastNotificationTime > (18 * 60 * 60 * 1000) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && LockSetting.get().isLockScreenEnable() && !NotificationViewController.isEnabled(launcher)) {
                    DialogUtils.showNotificationDialog(launcher);
                    editCache.putLong("last_notification_time", System.currentTimeMillis()).apply();
                    return true;
                }

                // Read again because apply at 152 already updated the in-memory preferences. A
                // theme load started on this launch therefore sets a fresh time and blocks the
                // theme dialog below.
                lastThemeTime = prefs.getLong("last_theme_time", 0);
                long lastTime = AppSettings.get().getLastThemeChange();
                // Both limits must pass: the last theme change was over 12 hours ago, and the last
                // theme refresh or dialog was over 24 hours ago.
                if ((System.currentTimeMillis() - lastTime) > (12 * 60 * 60 * 1000) && (System.currentTimeMillis() - lastThemeTime) > (24 * 60 * 60 * 1000)) {
                    if (hasShownThemeDialog(launcher)) {
                        editCache.putLong("last_theme_time", System.currentTimeMillis()).apply();
                        return true;
                    }
                }
            }
        }

        // Reached only when no prompt was shown. From the third launch on (count of at least 2),
        // the home screen is cleaned while the launcher is not the default.
        if (count > 1 && !HomeUtils.isDefaultSet(launcher)) {
            HomeUtils.cleanHome(launcher);
        }

        return false;
    }

    /**
     * Returns false unless the launcher's own package is the current theme. Otherwise it offers
     * the first scanned theme package that is neither this package nor its ".beta" variant.
     */
    private static boolean hasShownThemeDialog(Launcher launcher) {
        final String currentTheme = ThemeUtils.get().getThemePackage(launcher);
        if (currentTheme == null || !currentTheme.equals(launcher.getPackageName())) {
            return false;
        }

        // Only the store, a theme notification or a detail screen scan the packs: on a cold start
        // nothing has yet.
        if (ProUtils.INSTANCE.getPackages().isEmpty())
            ProUtils.INSTANCE.getInstalledThemesInBackground(launcher.getApplicationContext());
        ThemeEntity theme = null;
        for (String key : ProUtils.INSTANCE.getPackages()) {
            if (key.equals(launcher.getPackageName()) || key.equalsIgnoreCase(launcher.getPackageName() + ".beta")) {
                continue;
            }

            // The loop breaks after the first eligible key even if this lookup gives null, so
            // other packages are never tried on this call.
            theme = LocalThemeManager.getExternalCMMTheme(launcher.getApplicationContext(), key, ProUtils.INSTANCE.getTime(key));

            break;
        }

        // A theme is only offered if its package is in the "com.welrovan.smart" namespace.
        if (theme != null && theme.getPackageName().startsWith("com.welrovan.smart")) {
            DialogUtils.showThemeDialog(launcher, theme.getName(), theme.getPackageName());
            return true;
        }

        return false;
    }

    /**
     * Index 1 of getCompoundDrawables is the top drawable, which holds the icon. It is wrapped
     * with the shine drawable and put back in the top slot.
     */
    static void animateThemeView(final Launcher launcher) {
        if (launcher.getWorkspace() == null) return;

        View view = launcher.getWorkspace().getThemeView();
        if (view instanceof BubbleTextView) {
            BubbleTextView textView = (BubbleTextView) view;
            Drawable icon = textView.getCompoundDrawables()[1];
            Drawable shine = ContextCompat.getDrawable(launcher, R.drawable.shine);
            ShineDrawable shineDrawable = new ShineDrawable(icon, shine);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, shineDrawable, null, null);
            shineDrawable.setIndeterminate(true);
            animating = true;
        }
    }

    public static void resetState(Workspace workspace, IconCache iconCache) {
        if (!animating) return;

        final View view = workspace.getThemeView();
        if (view == null) return;

        if (view instanceof BubbleTextView) {
            BubbleTextView textView = (BubbleTextView) view;

            // Rebuilds the icon from the ShortcutInfo kept in the view's tag, which replaces the
            // ShineDrawable. The cast assumes the theme view's tag is a ShortcutInfo.
            textView.applyFromShortcutInfo((ShortcutInfo) textView.getTag(), iconCache);
            animating = false;
        }
    }

    private static void loadTheme(Launcher launcher) {
        // The result is ignored. last_theme_time was already written by the caller, so a failed
        // load still waits another 24 hours before the next try.
        RequestServiceImpl.get().loadThemes(launcher, new RequestService.IOnResponseListener() {
            @Override
            public void onLoadingFinish(boolean success) {

            }

        });
    }

    /**
     * The first call only stores the current time. After that the time is stored again only when
     * more than five days have passed, for example after six days. The key "lastNotifcationTime"
     * must be spelled the same in every read and write.
     */
    public static void checkNewTheme(Context context) {

        SharedPreferences mLastValue = context.getSharedPreferences("_theme_reminder", Context.MODE_PRIVATE);
        SharedPreferences.Editor lastValueChange = mLastValue.edit();

        long lastNotification = mLastValue.getLong("lastNotifcationTime", 0);

        long time = System.currentTimeMillis();

        if (lastNotification == 0) {
            lastValueChange.putLong("lastNotifcationTime", time).apply();
            return;
        }


        if (time - lastNotification > 5 * (24 * 60 * 60 * 1000)) {

            lastValueChange.putLong("lastNotifcationTime", time).apply();
        }
    }
}
