/*
 * Drives the lock screen's quick-settings panel through one shared instance. init binds the
 * panel's checkboxes, torch button, brightness seek bar and boost button, seeds them from the
 * current system state and attaches listeners. After that, user actions go to TogglesHandler,
 * CameraHandler, the system brightness settings or the booster view. setTheme restyles the same
 * panel from a LockPack. The static brightness helpers read and write Settings.System and push the
 * level to either an Activity window or the ScreenLockImpl window. mContext and mToggleHandler are
 * set only by init, so every listener and reset need init to have run first.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.booster.BoosterViewLock;
import com.welrovan.smart.android.diy.LockPack;
import com.welrovan.smart.android.diy.ThemeProvider;
import com.welrovan.smart.android.screenlock.views.StateCheckBox;
import com.welrovan.smart.android.search.utils.CameraHandler;
import com.welrovan.smart.android.search.utils.TogglesHandler;

public class ControlPanelHanlder {

    // Support ScreenControl
    private CheckBox mCheckWifi;
    private ImageButton mCheckFlash;
    private CheckBox mCheckAutoRotate;
    private CheckBox mCheckAutoBright;
    private CheckBox mCheckBluetooth;
    private CheckBox mCheckRing;
    private SeekBar mSeekBarBrightness;

    private Context mContext;
    private TogglesHandler mToggleHandler;

    private View boosterResultLayout;

    private BoosterViewLock mBoosterView;
    private ImageButton ibtnBoost;

    /**
     * Single eagerly created instance; the private constructor leaves every field null until init
     * is called, and a later init rebinds all fields to the new views.
     */
    public static ControlPanelHanlder _instance = new ControlPanelHanlder();
    private ControlPanelHanlder() {

    }

    /**
     * Shared by the Wi-Fi, Bluetooth, auto-brightness and rotation checkboxes and dispatched on
     * view id; the ring checkbox has its own listener. Turning auto-brightness on disables the
     * seek bar and turning it off re-enables it, so the slider is only usable in manual mode.
     */
    private CompoundButton.OnCheckedChangeListener mChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            int id = buttonView.getId();
            if (id == R.id.check_control_wifi) {
                mToggleHandler.setWifiState(isChecked);
            } else if (id == R.id.check_control_bluetooth) {
                mToggleHandler.setBluetoothState(isChecked);
            } else if (id == R.id.check_control_auto_bright) {
                mSeekBarBrightness.setEnabled(!isChecked);
                setAutoBrightness(mContext, isChecked);
            } else if (id == R.id.check_control_rotate) {
                mToggleHandler.setAutorotationState(isChecked);
            }
        }
    };

    // Cycles silent -> vibrate -> normal -> silent
    private void setRingMode(int soundLevel) {
        Drawable icSoundIcRes;

        // The icon and tint describe the mode being switched to, not soundLevel: from silent the
        // vibrate icon is shown, and only the move to normal gets the selected color. An unknown
        // level falls to the else branch, which switches to normal with the sound-on icon but
        // keeps the deselected tint.
        int next = AudioManager.RINGER_MODE_NORMAL;
        int color = StateCheckBox.colorDeselect;
        if (soundLevel == AudioManager.RINGER_MODE_SILENT) {
            next = AudioManager.RINGER_MODE_VIBRATE;
            icSoundIcRes = ContextCompat.getDrawable(mContext, R.drawable.cp_vibrate);

        } else if (soundLevel == AudioManager.RINGER_MODE_VIBRATE) {
            next = AudioManager.RINGER_MODE_NORMAL;
            color = StateCheckBox.colorSelect;
            icSoundIcRes = ContextCompat.getDrawable(mContext, R.drawable.cp_sound_on);
        } else if (soundLevel == AudioManager.RINGER_MODE_NORMAL) {
            next = AudioManager.RINGER_MODE_SILENT;

            icSoundIcRes = ContextCompat.getDrawable(mContext, R.drawable.cp_sound_off);
        } else {
            icSoundIcRes = ContextCompat.getDrawable(mContext, R.drawable.cp_sound_on);
        }

        icSoundIcRes.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // The checkbox's own checked state is never consulted, so the compound icon is the only
        // visible record of the mode.
        mToggleHandler.setSoundMode(next);

        mCheckRing.setCompoundDrawablesWithIntrinsicBounds(null, icSoundIcRes, null, null);
    }

    /**
     * Refreshes the booster view; init must have run first because mBoosterView is null until
     * then.
     */
    public void reset() {
        mBoosterView.update();
    }
    /**
     * Shows the current mode without changing it, unlike setRingMode, which shows the next mode.
     * Only normal mode is tinted as selected. An unrecognised mode disables the ring checkbox and
     * falls back to the sound-off icon with the deselected tint.
     */
    private void initRingMode(int soundLevel) {
        Drawable icSoundIcRes = null;
        int color = StateCheckBox.colorDeselect;

        switch (soundLevel) {
            case AudioManager.RINGER_MODE_SILENT: {
                icSoundIcRes = ContextCompat.getDrawable(mContext, R.drawable.cp_sound_off);
            }
            break;
            case AudioManager.RINGER_MODE_VIBRATE:
                icSoundIcRes = ContextCompat.getDrawable(mContext, R.drawable.cp_vibrate);
                break;
            case AudioManager.RINGER_MODE_NORMAL: {
                icSoundIcRes = ContextCompat.getDrawable(mContext, R.drawable.cp_sound_on);
                color = StateCheckBox.colorSelect;
            }
            break;
            default:
                mCheckRing.setEnabled(false);
                icSoundIcRes = ContextCompat.getDrawable(mContext, R.drawable.cp_sound_off);
                break;
        }

        icSoundIcRes.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mCheckRing.setCompoundDrawablesWithIntrinsicBounds(null, icSoundIcRes, null, null);
    }

    public void init(Context context, View v, View boosteResultLayout) {
        mContext = context;
        v.setVisibility(View.VISIBLE);
        boosterResultLayout = boosteResultLayout;
        // A new TogglesHandler is created on every init, bound to the given context.
        mToggleHandler = new TogglesHandler(context);

        mCheckWifi = v.findViewById(R.id.check_control_wifi);
        mCheckFlash = v.findViewById(R.id.btn_control_torch);
        mCheckAutoRotate = v.findViewById(R.id.check_control_rotate);
        mCheckAutoBright = v.findViewById(R.id.check_control_auto_bright);
        mCheckBluetooth = v.findViewById(R.id.check_control_bluetooth);
        mCheckRing = v.findViewById(R.id.check_control_ring);
        mSeekBarBrightness = v.findViewById(R.id.control_seek_brightness);

        // The seek bar thumb and the brightness icon both take the shared selected color.
        Drawable thumb = mSeekBarBrightness.getThumb();
        thumb.setColorFilter(StateCheckBox.colorSelect, PorterDuff.Mode.SRC_ATOP);
        mSeekBarBrightness.setThumb(thumb);

        ImageView imgContro = v.findViewById(R.id.control_seek_icon);
        imgContro.setColorFilter(StateCheckBox.colorSelect, PorterDuff.Mode.SRC_ATOP);
        ibtnBoost = v.findViewById(R.id.btn_control_cleaner);
        mBoosterView = v.findViewById(R.id.booster_control_cleaner);
        mBoosterView.setTextDisable();
        // The booster progress view stays hidden until a boost starts; the boost button is shown
        // in its place.
        mBoosterView.setVisibility(View.INVISIBLE);

        // Initial states are set before any listener is attached below, so seeding the checkboxes
        // does not fire toggles back at the system.
        boolean isAuto = isAutoBrightness(mContext);

        mCheckAutoBright.setChecked(isAuto);

        mCheckWifi.setChecked(mToggleHandler.getWifiState());

        mCheckBluetooth.setChecked(mToggleHandler.getBluetoothState());

        mCheckAutoRotate.setChecked(mToggleHandler.getAutorotationState());

        // Disabled when CameraHandler reports no torch; the button's selected state is only ever
        // set by clicks.
        mCheckFlash.setEnabled(CameraHandler.getCameraHandler().isTorchAvailable());

        mCheckWifi.setOnCheckedChangeListener(mChangeListener);
        mCheckBluetooth.setOnCheckedChangeListener(mChangeListener);
        mCheckAutoRotate.setOnCheckedChangeListener(mChangeListener);
        mCheckAutoBright.setOnCheckedChangeListener(mChangeListener);


        initRingMode(mToggleHandler.getSoundMode());
        // The checked value is ignored: each click re-reads the current ringer mode and advances
        // it one step via setRingMode, so the cycle follows the real mode even if it was changed
        // elsewhere.
        mCheckRing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setRingMode(mToggleHandler.getSoundMode());
            }
        });

        mSeekBarBrightness.setEnabled(!isAuto);
        // The 0–255 range matches the value read from SCREEN_BRIGHTNESS and the /255 scaling in
        // setBrightness.
        mSeekBarBrightness.setMax(255);
        mSeekBarBrightness.setProgress(getBrightness(mContext));

        mSeekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the release writes the system setting; while dragging, onProgressChanged
                // changes just the window brightness, so the setting is written once per gesture.
                ControlPanelHanlder.setBrightness(mContext, seekBar.getProgress(), true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic changes such as the setProgress call above report fromUser false
                // and are ignored.
                if (fromUser) {
                    ControlPanelHanlder.setBrightness(mContext, seekBar.getProgress(), false);
                }
            }
        });

        mCheckFlash.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CameraHandler.getCameraHandler().isTorchAvailable()) {
                    // The new state is the inverse of the torch's current state. The button's
                    // selected flag mirrors it, which picks the press color from getShapeDrawable.
                    boolean isFlashOn = !CameraHandler.getCameraHandler().getTorchState();
                    CameraHandler.getCameraHandler().setTorchState(isFlashOn);
                    mCheckFlash.setSelected(isFlashOn);
                }
            }
        });

        ibtnBoost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // boost returns whether a boost actually started, and only then is the button
                // swapped for the progress view. The completion callback swaps them back and shows
                // the result text.
                if (mBoosterView.boost(new BoosterViewLock.IBoosterListener() {
                    @Override
                    public void onBoostComplated(String result) {
                        mBoosterView.setVisibility(View.INVISIBLE);
                        ibtnBoost.setVisibility(View.VISIBLE);
                        showResult(result);
                    }

                })) {
                    ibtnBoost.setVisibility(View.INVISIBLE);
                    mBoosterView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The seek bar field is re-bound from viewControl here, so this works whether or not init has
     * run. The progress drawable is replaced only when the lock pack supplies one.
     */
    public void setTheme(View viewControl, LockPack lockPack) {
        mSeekBarBrightness = viewControl.findViewById(R.id.control_seek_brightness);
        Drawable seekbar = lockPack.loadDrawable("seekbar");
        if (seekbar != null) {
            mSeekBarBrightness.setProgressDrawable(seekbar);
        }

        // Each button gets its own drawable from a separate call, since one Drawable instance
        // shared between views would share its state.
        viewControl.findViewById(R.id.btn_control_calc).setBackground(getShapeDrawable(lockPack));
        viewControl.findViewById(R.id.btn_control_torch).setBackground(getShapeDrawable(lockPack));
        viewControl.findViewById(R.id.fr_control_boost).setBackground(getShapeDrawable(lockPack));
    }

    /**
     * Builds an oval background that uses the lock pack's press color when the view is selected
     * and its normal color otherwise, with fixed fallbacks when the pack defines neither.
     */
    public static Drawable getShapeDrawable(LockPack lockPack) {

        int colorNormal = lockPack.getColor("bg_control_cirle_normal", 0xff0a45a8);
        int colorPress = lockPack.getColor("bg_control_cirle_press", 0xb10a45a8);

        ShapeDrawable normal = new ShapeDrawable(new OvalShape());
        normal.getPaint().setColor(colorNormal);

        ShapeDrawable pressed = new ShapeDrawable(new OvalShape());
        pressed.getPaint().setColor(colorPress);

        LayerDrawable norDrawble = new LayerDrawable(new Drawable[]{normal});
        LayerDrawable preDrawble = new LayerDrawable(new Drawable[]{pressed});

        // StateListDrawable uses the first matching state set, so the empty catch-all must be
        // added last or it would hide the selected state.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_selected}, preDrawble);
        states.addState(new int[]{}, norDrawble);

        return states;
    }

    /**
     * Returns a PendingIntent launching the app that ThemeProvider tags as the calculator, or null
     * when none is found. From Android 12 a mutability flag must be given, so that branch uses
     * FLAG_MUTABLE with FLAG_CANCEL_CURRENT; older versions update any existing intent under
     * request code 2.
     */
    public static PendingIntent getCalcApp(Context context) {
        Intent intent = ThemeProvider.getIntentByTag(context, "app_calculator");
        if (intent != null) {
            return PendingIntent.getActivity(context, 2, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return null;
    }

    private void showResult(String result) {
        ((TextView) boosterResultLayout.findViewById(R.id.boost_result)).setText(result);

        // If the result is already showing, only the text is replaced and the running fade keeps
        // its timing.
        if (boosterResultLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        boosterResultLayout.setVisibility(View.VISIBLE);
        // Fades in over 1 s, holds for 3 s through the close animator's start delay, fades out
        // over 1 s, then is set GONE: about 5 s in all.
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator alpha_show = ObjectAnimator.ofFloat(boosterResultLayout, "alpha", 0, 1);
        alpha_show.setDuration(1000);
        alpha_show.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator alpha_close = ObjectAnimator.ofFloat(boosterResultLayout, "alpha", 1, 0);
        alpha_close.setDuration(1000);
        alpha_close.setStartDelay(3000);
        alpha_close.setInterpolator(new DecelerateInterpolator());
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                boosterResultLayout.setVisibility(View.GONE);
            }
        });
        animSet.playSequentially(alpha_show, alpha_close);
        animSet.start();
    }


    /**
     * Returns 255 when the setting is missing, and that value also becomes the seek bar's initial
     * progress.
     */
    public static int getBrightness(Context context) {
        int current = 255;
        try {
            current = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return current;
    }

    /**
     * A missing setting is treated as manual mode.
     */
    public static boolean isAutoBrightness(Context context) {
        boolean autoBrightness = false;
        try {
            autoBrightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return autoBrightness;
    }

    /**
     * Any exception from the write, such as a SecurityException when the app may not change system
     * settings, is printed and otherwise ignored.
     */
    public static void setAutoBrightness(Context context, boolean isOn) {
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    isOn ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                            : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With modified false only the displayed window brightness changes; true also stores the value
     * in SCREEN_BRIGHTNESS. The 0–255 value is scaled to the window's 0–1 range, so 128 gives
     * about 0.502. As in setAutoBrightness, a refused write is printed and the window brightness
     * still changes.
     */
    public static void setBrightness(Context context, int brightness, boolean modified) {
        if (modified) {
            try {
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, brightness);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (context instanceof Activity) {
            Window ww = ((Activity) context).getWindow();
            WindowManager.LayoutParams params = ww.getAttributes();
            params.screenBrightness = (float) brightness / 255;
            ww.setAttributes(params);
        } else {
            // Outside an Activity the lock screen window is adjusted instead; nothing happens when
            // no ScreenLockImpl instance exists or it has no layout params.
            if (ScreenLockImpl._instance == null)
                return;
            WindowManager.LayoutParams params = ScreenLockImpl._instance.getWindowLayoutParams();
            if (params != null) {
                params.screenBrightness = (float) brightness / 255;
                ScreenLockImpl._instance.updateLayoutParam(params);
            }
        }
    }

    static Handler handler = new Handler();

}
