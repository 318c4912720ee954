/*
 * Keeps the lock screen's clock, date, AM/PM and battery views current. onInit binds the views and
 * styles them from the active LockPack. register then pushes an immediate time update, reads the
 * sticky battery broadcast for the starting level, and registers a static receiver for time and
 * battery broadcasts. The receiver only posts messages to a static Handler, which forwards them to
 * the single _instance. unRegister detaches the receiver.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.booster.DigitalClockView;
import com.welrovan.smart.android.diy.LockPack;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.utils.TypefaceHelper;

public class DynamicHandler {

    static DynamicHandler _instance = new DynamicHandler();

    private DynamicHandler() {

    }

    private static final int MSG_TIME_UPDATE = 301;
    private static final int MSG_BATTERY_UPDATE = 302;

    /**
     * Created at class load with no explicit Looper, so it binds to the Looper of the thread that
     * first loads this class. For battery messages arg1 carries the status and arg2 the level.
     */
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIME_UPDATE:
                    _instance.handleTimeUpdate();
                    break;
                case MSG_BATTERY_UPDATE:
                    _instance.handleBatteryUpdate(msg.arg1, msg.arg2);
                    break;
            }
        }
    };

    /**
     * Static and shared, so register and unRegister act on the same receiver. It only translates
     * broadcasts into messages, with level defaulting to 0 and status to unknown when the extras
     * are absent.
     */
    private static BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_TIME_UPDATE));
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

                Message msg = mHandler.obtainMessage(MSG_BATTERY_UPDATE, status, level);
                mHandler.sendMessage(msg);
            }
        }
    };

    LockPack lp;
    private DigitalClockView mClockView;
    private TextView tvDate;
    private TextView tvBattery;
    private TextView tvAm;
    private ImageView imageBattery;

    /**
     * Does nothing before onInit binds the views. Charging takes priority over level; otherwise
     * the level picks one of six images, so 45 falls in (30, 50] and shows battery_3 or
     * lock_battery_40. A level of 0 or below while not charging matches no branch and leaves the
     * image unchanged, though the text still updates.
     */
    protected void handleBatteryUpdate(int status, int level) {
        if (imageBattery == null)
            return;

        tvBattery.setText(level + "%");
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            setImage(imageBattery, "battery_0", R.drawable.lock_battery_charging);
        } else if (level > 0 && level <= 10) {
            setImage(imageBattery, "battery_1", R.drawable.lock_battery_0);
        } else if (level > 10 && level <= 30) {
            setImage(imageBattery, "battery_2", R.drawable.lock_battery_20);
        } else if (level > 30 && level <= 50) {
            setImage(imageBattery, "battery_3", R.drawable.lock_battery_40);
        } else if (level > 50 && level <= 70) {
            setImage(imageBattery, "battery_4", R.drawable.lock_battery_60);
        } else if (level > 70 && level <= 90) {
            setImage(imageBattery, "battery_5", R.drawable.lock_battery_80);
        } else if (level > 90) {
            setImage(imageBattery, "battery_6", R.drawable.lock_battery_100);
        }
    }

    /**
     * Prefers the lock pack's bitmap with the given name and falls back to the bundled resource
     * when there is no pack or the pack lacks that image.
     */
    public void setImage(ImageView imageView, String image, int defaultIcon) {
        if (lp != null) {
            Bitmap background = lp.loadBitmap(image);
            if (background != null) {
                imageView.setImageBitmap(background);
                return;
            }
        }

        imageView.setImageResource(defaultIcon);
    }

    /**
     * The null check lets a time message that arrives before onInit do nothing.
     */
    protected void handleTimeUpdate() {
        if (mClockView != null)
            mClockView.setCurrentTime(true);
    }

    public void onInit(Context context, View view) {
        lp = ThemeHelper.get().getLockPack(context);
        mClockView = view.findViewById(R.id.digitalClockView);
        tvDate = view.findViewById(R.id.date_view);
        tvAm = view.findViewById(R.id.am_view);
        tvBattery = view.findViewById(R.id.text_battery_value);
        imageBattery = view.findViewById(R.id.image_battery_indicator);

        // Each text color falls back to the given default when the pack does not define it.
        tvDate.setTextColor(lp.getColor("clock_date", 0xfffafafa));
        tvAm.setTextColor(lp.getColor("clock_am", 0xfffafafa));
        tvBattery.setTextColor(lp.getColor("battery_text", 0xfffafafa));

        // Failures while loading the camera icon or typeface are swallowed so that register below
        // still runs. The pack's date typeface wins over the bundled font.
        try {
            Drawable camera = lp.loadDrawable("camera");
            ImageButton btnCamera = view.findViewById(R.id.image_camera);
            if (camera != null) {
                btnCamera.setImageDrawable(camera);
            }

            Typeface typeface = lp.getDateTypeface();
            if (typeface == null)
                typeface = TypefaceHelper.get(context, "font/helveticanue.ttf");
            if (typeface != null) {
                tvAm.setTypeface(typeface);
                tvDate.setTypeface(typeface);
                tvBattery.setTypeface(typeface);
            }

        } catch (Exception e) {
        }

        register(context);
    }

    public void register(Context context) {
        // Updates the clock at once rather than waiting for the first tick.
        handleTimeUpdate();
        try {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent intent = null;
            // Registering a null receiver only returns the last sticky battery broadcast, giving
            // the current level immediately; from Android 13 the overload with an explicit export
            // flag is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent = context.registerReceiver(null, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                intent = context.registerReceiver(null, intentFilter);
            }
            int b_level = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
            int status = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN) : -1;
            // A level of -1 means there was no broadcast or no level extra, so no update is made.
            if (b_level != -1) {
                handleBatteryUpdate(status, b_level);
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            ThemeUtils.registerExported(mReceiver, filter, context);
        } catch (Exception e) {
        }
    }

    /**
     * Exceptions, such as unregistering a receiver that was never registered, are ignored.
     */
    public void unRegister(Context context) {
        try {
            context.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }
}
