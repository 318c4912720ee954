/*
 * Mirrors the device's active notifications into a shared static map and announces each change to
 * in-process listeners through local broadcasts. The system calls onNotificationPosted and
 * onNotificationRemoved. A posted notification that passes isBlack and is not minimum priority
 * becomes an NTBean stored under its key (its tag before API 21) and is announced with ADD. A
 * removal drops the entry and sends REMOVED with id, package and key. A receiver registered in
 * onCreate handles the CLEAR, CLEAR_ALL and SHOW_ALL commands, and SHOW_ALL rebuilds the map from
 * the active notifications.
 */
package com.welrovan.smart.android.screenlock;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.widget.RemoteViews;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.BuildConfig;
import com.welrovan.smart.android.screenlock.locker.NotificationViewController;

import java.util.ArrayList;
import java.util.HashMap;

public class NLService extends NotificationListenerService {

    /**
     * These extra names are shared by CLEAR requests and by the ADD and REMOVED broadcasts, so
     * senders and receivers must use the same constants.
     */
    public static final String EVENT_KEY = "notification_KEY";
    public static final String EVENT_ID = "notification_ID";
    public static final String EVENT_PACKAGE = "notification_package";

    /**
     * Entries are keyed by NTBean.mKey, so a repost under the same key replaces the earlier entry.
     * They are added in onPosted, removed in onNotificationRemoved and wiped on SHOW_ALL.
     */
    public static final HashMap<String, NotificationViewController.NTBean> _notifications = new HashMap<>();
    public static ArrayList<String> blacklistPackage = new ArrayList<>();

    /**
     * Returned by onBind for any bind whose action is not the listener interface.
     */
    private final IBinder binder = new ServiceBinder();
    private PackageManager packageManager;
    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy.
     */
    private static BroadcastReceiver mReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        packageManager = getPackageManager();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String Action = intent.getAction();
                if (Action == null)
                    return;

                if (Action.equals("com.welrovan.smart.android.NLService.CLEAR_ALL")) {
                    try {
                        // If the listener call throws SecurityException, the command is dropped
                        // without any broadcast.
                        cancelAllNotifications();
                    } catch (SecurityException ignored) {
                    }
                } else if (Action.equals("com.welrovan.smart.android.NLService.CLEAR")) {
                    String Key = intent.getStringExtra(EVENT_KEY);
                    // Id defaults to 0 when the extra is missing, and only the pre-Lollipop path
                    // uses it.
                    int Id = intent.getIntExtra(EVENT_ID, 0);
                    String packageName = intent.getStringExtra(EVENT_PACKAGE);
                    // From API 21 the key alone identifies a notification. Older versions need
                    // package, tag and id, and the key extra then holds the tag, as onPosted
                    // stores it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        doRemove(Key);
                    else
                        doRemove(packageName, Key, Id);

                } else if (Action.equals("com.welrovan.smart.android.NLService.SHOW_ALL")) {

                    // Local broadcasts are queued and delivered later on the main thread. UPDATE
                    // receivers therefore run after this handler has refilled the map, followed by
                    // one ADD per reposted entry.
                    Intent i = new Intent("com.welrovan.smart.android.NLService.UPDATE");
                    i.setPackage(getPackageName());
                    LocalBroadcastManager.getInstance(NLService.this).sendBroadcast(i);

                    _notifications.clear();
                    try {
                        // If this throws, the loop stops and the map keeps only the entries
                        // reposted so far.
                        StatusBarNotification[] array = getActiveNotifications();
                        if (array == null)
                            return;
                        for (StatusBarNotification sbn : array) {
                            // Uses the same filter as live posts, so a rebuilt map matches what
                            // onNotificationPosted would have built.
                            if (isBlack(sbn)) continue;
                            onPosted(sbn);
                        }
                    } catch (Exception ignored) {

                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welrovan.smart.android.NLService.CLEAR");
        intentFilter.addAction("com.welrovan.smart.android.NLService.SHOW_ALL");
        intentFilter.addAction("com.welrovan.smart.android.NLService.CLEAR_ALL");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);

    }

    /**
     * Filters out system notifications and this app's own whose title mentions "CMM Launcher",
     * which includes this app's own foreground notification. A null sbn counts as filtered; below
     * API 19 nothing is filtered because extras is unavailable.
     */
    static boolean isBlack(StatusBarNotification sbn) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        if (sbn == null) return true;
        // Any exception here, such as missing extras, counts as not filtered. Notifications from
        // other packages are never filtered, whatever their title.
        try {
            if (sbn.getPackageName().equals("android") || sbn.getPackageName().equals("com.android.systemui") || sbn.getPackageName().equals(BuildConfig.APPLICATION_ID)) {
                String title = sbn.getNotification().extras.getString(Notification.EXTRA_TITLE);
                if (title != null && title.contains("CMM Launcher")) return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (isBlack(sbn)) return;
        onPosted(sbn);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with SERVICE_INTERFACE and needs the listener binder from the
        // superclass. Any other bind gets ServiceBinder, which exposes this instance directly.
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    private void onPosted(StatusBarNotification sbn) {
        // Any failure while building the entry drops the notification silently, with no map change
        // and no ADD.
        try {
            Notification notification = sbn.getNotification();
            // Minimum-priority notifications are never stored or announced.
            if (notification.priority == Notification.PRIORITY_MIN) return;
            Intent i = new Intent("com.welrovan.smart.android.NLService.ADD");

            NotificationViewController.NTBean notificationInfo = new NotificationViewController.NTBean();
            String title = sbn.getNotification().extras.getString(Notification.EXTRA_TITLE);
            // If there is no title, NTBean.title keeps whatever value the bean had when created.
            if (title != null) notificationInfo.title = title;
            notificationInfo.appName = appName(sbn.getPackageName());
            notificationInfo.packageName = sbn.getPackageName();
            // Null when there is neither a stored content view nor one rebuilt on API 24 or later.
            notificationInfo.viewSmall = getContentView(this,notification);
            // Records only whether an expanded view exists. The view itself is not kept.
            notificationInfo.hasLarge = getBigContentView(this,notification);
            notificationInfo.cancelable = sbn.isClearable();
            // Before API 21 the tag is used, and it may be null. HashMap accepts a null key, so
            // untagged notifications then share one entry and replace each other.
            notificationInfo.mKey = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? sbn.getKey() : sbn.getTag();
            notificationInfo.mId = sbn.getId();
            notificationInfo.pIntent = notification.contentIntent;

            i.putExtra(EVENT_KEY, notificationInfo.mKey);
            // The entry is stored before the broadcast, so an ADD receiver can look it up with the
            // key carried in EVENT_KEY.
            _notifications.put(notificationInfo.mKey, notificationInfo);
            i.setPackage(getPackageName());
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        } catch (Exception ignored) {}
    }

    /**
     * Returns an empty string when the package lookup or label read fails, for example after the
     * app is uninstalled.
     */
    private String appName(String packageName) {
        String name = "";
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            name = packageManager.getApplicationLabel(info).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return name;
    }

    public void doRemove(String key) {
        try {
            cancelNotification(key);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void doRemove(String packageName, String key, int id) {
        try {
            cancelNotification(packageName, key, id);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if the notification already carries an expanded view. On API 24 or later it
     * also returns true when rebuilding with recoverBuilder yields one. Any exception gives false.
     */
    private static boolean getBigContentView(Context context, Notification notification) {
        try{
            if(notification.bigContentView != null)
            {
                return true;
            }else{
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    Notification.Builder b = Notification.Builder.recoverBuilder(context, notification);
                    RemoteViews contentView = b.createBigContentView();
                    if(contentView != null) {
                        return true;
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Prefers the stored content view and falls back to a view rebuilt with recoverBuilder on API
     * 24 or later. Otherwise, or on any exception, it returns null.
     */
    private static RemoteViews getContentView(Context context, Notification notification) {
        try{
            if(notification.contentView != null)
            {
                return notification.contentView;
            }else{
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    Notification.Builder b = Notification.Builder.recoverBuilder(context, notification);
                    RemoteViews contentView = b.createContentView();
                    if(contentView != null) {
                        return contentView;
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Lets bound components call methods such as doRemove on the running instance.
     */
    public class ServiceBinder extends Binder {
        public NLService getService() {
            return NLService.this;
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

        if (sbn == null) return;
        // Derived the same way as in onPosted, so the key matches the map entry and the key sent
        // in ADD.
        String key = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? sbn.getKey() : sbn.getTag();

        Intent i = new Intent("com.welrovan.smart.android.NLService.REMOVED");
        i.putExtra(NLService.EVENT_ID, sbn.getId());
        i.putExtra(NLService.EVENT_PACKAGE, sbn.getPackageName());
        i.putExtra(NLService.EVENT_KEY, key);
        i.setPackage(getPackageName());

        try {
            if (_notifications.containsKey(key))
                _notifications.remove(key);
        } catch (Exception ex) { }

        // REMOVED is sent whether or not the key was in the map.
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * Returns 10 if every attempt fails. Every attempt returns the plain byte count.
     */
    public int getBundleSizeInBytes(android.os.Bundle bundle) {
        int dataSize =10;
        // Each later attempt runs only if the previous one threw. It reads a different parcel
        // measure: marshall length first, then dataSize, then dataPosition. The first attempt that
        // succeeds sets the result.
        try {
            Parcel tempParcel = Parcel.obtain();
            tempParcel.writeValue(bundle);
            dataSize = tempParcel.marshall().length;
            tempParcel.recycle();
        } catch (Exception ex) {
            try {
                Parcel tempParcel = Parcel.obtain();
                tempParcel.writeValue(bundle);
                dataSize = tempParcel.dataSize();
                tempParcel.recycle();
            } catch (Exception ex1) {
                try {
                    Parcel tempParcel = Parcel.obtain();
                    tempParcel.writeValue(bundle);
                    dataSize = tempParcel.dataPosition();
                    tempParcel.recycle();
                } catch (Exception ex2) { }
            }
        }
        return dataSize;
    }

    public static void startService(Context applicationContext) {
        // Starts the listener only when it is not already among the running services.
        ScreenRecieverService.checkAndStartService(applicationContext,NLService.class);
    }
}
