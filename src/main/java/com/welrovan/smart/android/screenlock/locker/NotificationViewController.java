/*
 * Shows the phone's current notifications as a swipeable list on the lock screen and sends the
 * user's clear, clear-all and open actions back as local broadcasts. A single static receiver
 * turns the ADD, UPDATE and REMOVED broadcasts into changes on the shared adapter, then resizes
 * the panel through invalidateItems. init must run first: it creates the adapter and finds the
 * views that the receiver and invalidateItems use. Each row renders the notification's
 * RemoteViews, and rows whose colours look like the system defaults are recoloured. unregister
 * detaches the receiver when the lock screen closes.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.screenlock.NLService;
import com.welrovan.smart.android.settings.LockSetting;

import java.util.ArrayList;
import java.util.List;

public class NotificationViewController {
    private Context mContext;
    private static final NotificationViewController instance = new NotificationViewController();
    /**
     * One static receiver serves the single controller instance, so registering and unregistering
     * always refer to the same object.
     */
    private static final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            try {

                if (action.equals("com.welrovan.smart.android.NLService.UPDATE")) {
                    // If init has not yet created the adapter, synchronizing on null throws
                    // NullPointerException, and the catch below drops the broadcast.
                    synchronized (instance.mAdapter) {
                        // UPDATE empties the list and hides the panel; the ADDs that follow fill
                        // and show it again.
                        instance.mAdapter.clearAll();
                        instance.invalidateItems();
                    }

                } else if (action.equals("com.welrovan.smart.android.NLService.ADD")) {
                    Bundle bundle = intent.getExtras();
                    // The extras carry only a key, so the full bean is read from
                    // NLService._notifications; a missing key or a null entry ends handling
                    // without touching the list.
                    String key = bundle.getString(NLService.EVENT_KEY);
                    if (!NLService._notifications.containsKey(key)) {
                        return;
                    }
                    NTBean data = NLService._notifications.get(key);
                    if (data == null) {
                        return;
                    }
                    synchronized (instance.mAdapter) {
                        instance.mAdapter.add(data);
                        instance.invalidateItems();
                    }

                } else if (action.equals("com.welrovan.smart.android.NLService.REMOVED")) {
                    Bundle bundle = intent.getExtras();
                    int id = bundle.getInt(NLService.EVENT_ID);
                    String packageName = bundle.getString(NLService.EVENT_PACKAGE);
                    String key = bundle.getString(NLService.EVENT_KEY);
                    synchronized (instance.mAdapter) {
                        // Matching uses only the id and package, as documented on remove.
                        instance.mAdapter.remove(id, packageName, key);
                        instance.invalidateItems();
                    }
                }

            } catch (Exception ignore) {
            }

        }
    };

    /**
     * Created in init and used by the receiver, so every change to it is made while holding its
     * monitor.
     */
    private InfoListAdapter mAdapter;
    private View container;
    private View clearNotification;

    public static NotificationViewController getInstance() {
        return instance;
    }

    public static class NTBean {
        public int mId;
        public String mKey;
        public String packageName;
        public String appName;
        public boolean hasLarge;
        public String title = "";
        public boolean cancelable;
        public RemoteViews viewSmall;
        public PendingIntent pIntent;

        public String toString() {
            return "{mId=" + mId
                    + ",packageName=" + packageName
                    + ",mKey=" + mKey
                    + ",cancelable=" + cancelable
                    + "}";
        }

        /**
         * Two beans are equal when the ids match, the other bean's key ends with this bean's key,
         * and the packages match. A null key or package throws, and the catch then falls back to
         * identity comparison.
         */
        public boolean equals(Object obj) {
            try {
                if (obj instanceof NTBean) {
                    NTBean bean = (NTBean) obj;
                    return ((bean.mId == this.mId) && (bean.mKey.endsWith(this.mKey)) && bean.packageName.equals(this.packageName));

                } else {
                    return super.equals(obj);
                }

            } catch (Exception ignore) {
            }
            return super.equals(obj);

        }
    }

    private NotificationViewController() {

    }

    /**
     * Does nothing below API 18. The panel starts invisible and stays so until invalidateItems
     * sees at least one item. Setup stops before registering the receiver when this app is not an
     * enabled notification listener or the user has turned notifications off in the lock settings.
     */
    public void init(Context context, View rootView, ScreenLock lock) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }

        mContext = context;

        container = rootView.findViewById(R.id.notifiation_container);
        container.setVisibility(View.INVISIBLE);
        if (!isEnabled(mContext) || !LockSetting.get().isNotificationEnabled()) {
            container.setVisibility(View.INVISIBLE);
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welrovan.smart.android.NLService.ADD");
        filter.addAction("com.welrovan.smart.android.NLService.UPDATE");
        filter.addAction("com.welrovan.smart.android.NLService.REMOVED");

        try {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(mReceiver, filter);
        } catch (Exception e) {

        }


        final ListView listView = rootView.findViewById(R.id.list_noti);

        clearNotification = rootView.findViewById(R.id.im_clear_all_notification);
        clearNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends a request to clear everything; the list itself is not touched here.
                LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(new Intent("com.welrovan.smart.android.NLService.CLEAR_ALL").setPackage(mContext.getPackageName()));
            }
        });

        mAdapter = new InfoListAdapter(mContext);

        listView.setAdapter(mAdapter);

        // The list starts empty and is filled only through the receiver's ADD handling.
        mAdapter.clearAll();

        try {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(new Intent("com.welrovan.smart.android.NLService.SHOW_ALL").setPackage(mContext.getPackageName()));
        } catch (Exception ex) {

        }


        // Swipe-to-dismiss is attached to the ViewPager through setViewPager so horizontal swipes
        // on rows can be told apart from page swipes.
        SwipeDismissListViewTouchListener tr = new SwipeDismissListViewTouchListener(
                listView,
                new SwipeDismissListViewTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(int position) {
                        try {

                            // Returns the bean's cancelable flag. When getItem returns null,
                            // reading the field throws and the catch makes the row dismissible.
                            return mAdapter.getItem(position).cancelable;
                        } catch (Exception ex) {

                        }
                        return true;
                    }

                    @Override
                    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                        // Positions arrive highest first, so removeAt on a later index never
                        // shifts an index still waiting in the loop. A null item ends the whole
                        // loop, not just that position.
                        for (int position : reverseSortedPositions) {
                            NTBean ntBean = mAdapter.getItem(position);
                            if (ntBean == null) {
                                return;
                            }
                            // Sends a CLEAR broadcast with the id, key and package so the
                            // notification can be cancelled, then drops the row from the local
                            // list.
                            Intent intent = new Intent("com.welrovan.smart.android.NLService.CLEAR");
                            intent.putExtra(NLService.EVENT_ID, ntBean.mId);
                            intent.putExtra(NLService.EVENT_KEY, ntBean.mKey);
                            intent.putExtra(NLService.EVENT_PACKAGE, ntBean.packageName);
                            intent.setPackage(mContext.getPackageName());

                            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);

                            // hide Ui
                            mAdapter.removeAt(position);
                            invalidateItems();
                        }
                    }

                });
        ViewPager pager = rootView.findViewById(R.id.pager_lock);
        tr.setViewPager(pager);
        listView.setOnTouchListener(tr);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                NTBean ntBean = mAdapter.getItem(i);
                if (ntBean == null) {
                    return;
                }

                // The intent is only stored. ScreenLockImpl.onStop sends it once the lock window
                // closes, so the tapped notification opens after unlocking.
                if (ntBean.pIntent != null) {
                    lock.setPendingIntent(ntBean.pIntent);
                }

                // With a secure lock, the passcode handler is opened by simulating a click, and
                // the stored intent waits until the lock really stops. Without one, the lock
                // closes at once.
                if (LockSetting.get().isSecLockEnabled()) {
                    rootView.findViewById(R.id.passcode_handler_open).performClick();
                } else {
                    lock.onStop(true);
                }
            }
        });
    }

    private void invalidateItems() {
        // The clear-all button is shown only when at least one listed notification can be
        // cancelled.
        if (mAdapter.getCount() > 0) {
            container.setVisibility(View.VISIBLE);
            clearNotification.setVisibility(mAdapter.isAnyCancelable() ? View.VISIBLE : View.INVISIBLE);
        } else {
            container.setVisibility(View.INVISIBLE);
        }
    }

    private static class InfoListAdapter extends BaseAdapter {

        private final List<NotificationViewController.NTBean> nInfoList = new ArrayList<>();
        private final LayoutInflater nInflater;
        private final Context nContext;

        public InfoListAdapter(Context context) {
            nInflater = LayoutInflater.from(context);
            nContext = context;
        }

        public void add(NotificationViewController.NTBean ntBean) {
            // Collects the indices of every bean with the same id and package, and removes them
            // before the new bean is added. If an existing match has a large view and the new bean
            // does not, the new bean is dropped and the list is left as it was.
            List<Integer> indexRemoves = new ArrayList<>();
            int index = 0;
            for (NotificationViewController.NTBean bean : nInfoList) {
                if ((ntBean.mId == bean.mId) && (ntBean.packageName.equals(bean.packageName))) {
                    if (bean.hasLarge && !ntBean.hasLarge) {//bỏ qua những gói tin ko chứa bigContentView
                        return;
                    }
                    indexRemoves.add(index);
                }
                ++index;
            }

            for (int i : indexRemoves) {
                nInfoList.remove(i);
            }

            // The new bean goes first, so the newest is at the top. For example, [B, A] plus C
            // becomes [C, B, A].
            nInfoList.add(0, ntBean);

            notifyDataSetChanged();
        }

        public boolean isAnyCancelable() {
            for (NTBean bean : nInfoList) {
                if (bean.cancelable) {
                    return true;
                }
            }
            return false;
        }

        public void removeAt(int position) {
            nInfoList.remove(position);
            notifyDataSetChanged();
        }

        /**
         * Removes the first item matching the id and package; the key is not used.
         */
        public void remove(int id, String packageName, String key) {
            for (NotificationViewController.NTBean bean : nInfoList) {
                if ((bean.mId == id) && (bean.packageName.equals(packageName))) {
                    nInfoList.remove(bean);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        public void clearAll() {
            nInfoList.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Shows at most 10 rows even when more beans are held; getItem still reaches every
            // index.
            return Math.min(nInfoList.size(), 10);
        }

        @Override
        public NTBean getItem(int position) {
            try {
                return nInfoList.get(position);
            } catch (Exception ignore) {
            }

            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = nInflater.inflate(R.layout.layout_notification_item, viewGroup, false);
                holder = new ViewHolder();
                holder.contentView = view.findViewById(R.id.noti_content_view);
                holder.bigContentView = view.findViewById(R.id.noti_content_view_large);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Only the small RemoteViews is inflated into the row. Both holders are emptied first
            // because recycled rows still hold the previous notification's views.
            if (i < nInfoList.size()) {
                NotificationViewController.NTBean ntBean = nInfoList.get(i);
                holder.contentView.removeAllViews();
                holder.bigContentView.removeAllViews();

                if (ntBean.viewSmall != null) {
                    try {

                        // Any failure while applying the RemoteViews is caught as a Throwable,
                        // which leaves that row blank instead of breaking the list.
                        View view2 = ntBean.viewSmall.apply(nContext, holder.contentView);
                        holder.contentView.addView(view2);

                        int color = getBgColor(view2);
                        // Recolours the row when its text or icons look like system defaults, or
                        // when its background is not a solid colour, for which getBgColor returns
                        // 0.
                        if (isSystemView(view2) || color == 0) {
                            traceView(view2, ntBean);
                        }
                    } catch (Throwable ignore) {
                    }
                }

            }

            return view;
        }

        /**
         * Returns 0 both for a transparent ColorDrawable and for any other kind of background,
         * including none.
         */
        public int getBgColor(View view) {
            Drawable bg = view.getBackground();
            return bg instanceof ColorDrawable ? ((ColorDrawable) bg).getColor() : 0;
        }

        /**
         * Weighted brightness of the red, green and blue channels, compared with 186. Mid grey
         * (128,128,128) scores 128 and counts as dark; white scores 255 and does not.
         */
        boolean isDark(int color) {
            double red = Color.red(color);
            double green = Color.green(color);
            double blue = Color.blue(color);
            return red * 0.299 + green * 0.587 + blue * 0.114 <= 186.0;
        }

        /**
         * Depth-first search of the tree. It is true as soon as one TextView has dark text or the
         * text1 or title id, or one ImageView has the icon id.
         */
        boolean isSystemView(View view) {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View view2 = vg.getChildAt(i);
                    if (isSystemView(view2)) {
                        return true;
                    }
                }
            } else if (view instanceof TextView) {
                if (isDark(((TextView) view).getCurrentTextColor())) {
                    return true;
                }

                if (view.getId() == android.R.id.text1) {
                    return true;
                }

                if (view.getId() == android.R.id.title) {
                    return true;
                }
            } else if (view instanceof ImageView) {
                if (view.getId() == android.R.id.icon) return true;
            }

            return false;
        }

        /**
         * Walks the whole tree. ImageButton is tested before ImageView because it is a subclass
         * and would otherwise reach the ImageView branch. Every TextView, including buttons, gets
         * black text. The icon view keeps its own background.
         */
        private void traceView(View view, NotificationViewController.NTBean ntBean) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;

                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View v2 = viewGroup.getChildAt(i);
                    traceView(v2, ntBean);
                }

            } else if (view instanceof ImageButton) {
                view.setBackgroundColor(0x80898989);

            } else if (view instanceof TextView) {
                TextView textView = (TextView) view;

                // A line equal to the app name is hidden, but isAppName keeps it visible when it
                // is also the title.
                if (isAppName(textView.getText().toString(), ntBean)) {
                    textView.setVisibility(View.INVISIBLE);
                }

                textView.setTextColor(Color.BLACK);

            } else if (view instanceof ImageView) {
                if (view.getId() == android.R.id.icon) return;
                view.setBackgroundColor(0x80898989);
            }
        }


        public static class ViewHolder {
            public ViewGroup contentView;
            public ViewGroup bigContentView;
        }

    }

    /**
     * The receiver is unregistered through the context saved by init; the argument is only checked
     * for null. If init returned early, mContext is null and the resulting exception is swallowed.
     */
    public void unregister(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }

        try {
            if (context != null && mReceiver != null) {
                LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(mReceiver);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Example: with appName "Mail" and title "Inbox", the text "Mail" matches and is hidden. With
     * title "Mail" as well, the same text is kept.
     */
    public static boolean isAppName(String text, NTBean bean) {
        return text.equals(bean.appName) && !(bean.appName.equals(bean.title));
    }

    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    /**
     * The secure setting holds flattened component names separated by colons, such as
     * "pkg/.Svc:other/.Listener". The method is true when any entry parses and belongs to this
     * package, and false for an empty or missing setting or below API 18.
     */
    public static boolean isEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }

        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
