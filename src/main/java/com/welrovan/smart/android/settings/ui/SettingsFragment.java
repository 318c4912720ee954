/*
 * Serves as the launcher's main settings screen. onViewCreated wires each row to onClick, which
 * adds a sub-settings fragment through showFragment, starts another activity, or runs an action
 * such as restart. Hidden apps are gated: when a lock mode with a recovery value is set, a verify
 * activity is started with REQUEST_VERIFY_LOCK, and onActivityResult opens the hidden-apps screen
 * only on RESULT_OK. onResume refreshes the set-as-home row whenever the screen returns, and an
 * intent extra can name a row to open on first creation.
 */
package com.welrovan.smart.android.settings.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.config.HomeUtils;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.lock.PasscodeActivity;
import com.welrovan.smart.android.lock.PatternActivity;
import com.welrovan.smart.android.search.utils.DataHandler;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.utils.InMobiSettingsManager;
import com.welrovan.smart.android.weather.WeatherActivity;
import com.welrovan.smart.android.wizard.CustomToast;

import java.security.SecureRandom;

public class SettingsFragment extends BaseSettingFragment implements View.OnClickListener {
    /**
     * Request code shared by the verify activities started in onClick and the check in
     * onActivityResult; results with any other code are ignored there.
     */
    private static final int REQUEST_VERIFY_LOCK = 18;
    /**
     * Back-stack name given to every transaction in showFragment; the other tags label the
     * fragment each row adds.
     */
    public static final String TAG_SETTINGS = "tag_main";
    public static final String TAG_HELP = "tag_help";
    public static final String TAG_DISPLAY = "tag_display";
    public static final String TAG_EFFECT = "tag_effects";
    public static final String TAG_DESKTOP = "tag_desktop";
    public static final String TAG_DRAWER = "tag_drawer";
    public static final String TAG_LOCKER = "tag_lockscreen";
    public static final String TAG_HIDEAPPS = "tag_hideapps";
    public static final String TAG_SEARCH = "tag_search";
    public static final String TAG_GESTURE = "tag_gesture";
    public static final String TAG_HIDENLOC = "tag_hiddenlock";
    public static final String TAG_HIDDENAPPS = "tag_hiddenapps";
    public static final String TAG_ICONSIZE = "tag_iconsize";
    public static final String TAG_ABOUT = "tag_about";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.lin_home).setOnClickListener(this);
        view.findViewById(R.id.lin_display).setOnClickListener(this);
        view.findViewById(R.id.lin_desktop).setOnClickListener(this);
        view.findViewById(R.id.lin_app_drawer).setOnClickListener(this);
        view.findViewById(R.id.lin_locker).setOnClickListener(this);
        view.findViewById(R.id.lin_themes).setOnClickListener(this);
        view.findViewById(R.id.lin_search).setOnClickListener(this);
        view.findViewById(R.id.lin_hideapps).setOnClickListener(this);
        view.findViewById(R.id.lin_gesture).setOnClickListener(this);
        view.findViewById(R.id.lin_iconsize).setOnClickListener(this);
        view.findViewById(R.id.lin_about).setOnClickListener(this);
        view.findViewById(R.id.lin_rate).setOnClickListener(this);
        view.findViewById(R.id.lin_restart).setOnClickListener(this);
        view.findViewById(R.id.lin_share).setOnClickListener(this);
        // With the pro flag set, the buy row and its divider are removed; otherwise only the row
        // gets a listener.
        if (LauncherApplication.isProInstalled) {
            view.findViewById(R.id.lin_buy_pro).setVisibility(View.GONE);
            view.findViewById(R.id.divider_buy_pro).setVisibility(View.GONE);
        } else view.findViewById(R.id.lin_buy_pro).setOnClickListener(this);

        view.findViewById(R.id.lin_fblike).setOnClickListener(this);
        view.findViewById(R.id.lin_help).setOnClickListener(this);
        view.findViewById(R.id.lin_weather).setOnClickListener(this);

        // The icon_change marker shows only when newLayoutIcon is true; clicking the buy row hides
        // it again.
        boolean isNewIcon = Utilities.newLayoutIcon(getActivity());
        view.findViewById(R.id.icon_change).setVisibility(isNewIcon ? View.VISIBLE : View.GONE);

        Activity activity = getActivity();
        // Listeners are already wired at this point, so without an activity only the intent-driven
        // click is skipped.
        if (activity == null) return;

        //Open specific fragment
        if (activity.getIntent().hasExtra(SettingsActivity.EXTRA_ID) && savedInstanceState == null) {
            // Runs only on first creation, because a non-null savedInstanceState stops a rotation
            // from adding the sub-screen a second time. The extra holds a view id: 0, which is
            // also the default, means no row, while a nonzero id runs that row's onClick as if
            // tapped.
            final int id = activity.getIntent().getIntExtra(SettingsActivity.EXTRA_ID, 0);
            if (id != 0) view.findViewById(id).performClick();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed verification opens nothing, so the user stays on this screen.
        if (REQUEST_VERIFY_LOCK == requestCode) if (Activity.RESULT_OK == resultCode)
            showFragment(HiddenAppsFragment.getInstance(), TAG_HIDDENAPPS);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Rechecked on every resume, so after the user picks a home app in the system picker
            // the row disappears once this launcher is the default.
            getView().findViewById(R.id.lin_set_home).setVisibility(HomeUtils.isDefaultSet(getActivity()) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lin_home) {
            // Opens the home picker only while this app is not the default home; otherwise the tap
            // does nothing.
            if (!HomeUtils.isDefaultSet(getActivity()))
                HomeUtils.selectHome(getActivity(), SettingsActivity.class);
        } else if (v.getId() == R.id.lin_display) {
            DisplayFragment fragment = new DisplayFragment();
            showFragment(fragment, TAG_DISPLAY);

        } else if (v.getId() == R.id.lin_desktop) {
            DesktopFragment fragment = new DesktopFragment();
            showFragment(fragment, TAG_DESKTOP);

        } else if (v.getId() == R.id.lin_app_drawer) {
            AppDrawerFragment fragment = new AppDrawerFragment();
            showFragment(fragment, TAG_DRAWER);

        } else if (v.getId() == R.id.lin_locker) {
            // Devices whose Build.BRAND contains the checked string get a toast and no lock
            // settings screen.
            if (Build.BRAND.contains("Amazon")) {
                new CustomToast.Builder(getActivity()).center().setMessage("Sorry!! Unfortunately We don't support lock screen on Amazon Devices due to their permission").show();
                return;
            }
            LockSettingFragment fragment = new LockSettingFragment();
            showFragment(fragment, TAG_LOCKER);
        } else if (v.getId() == R.id.lin_themes) {
            Intent i = new Intent(getActivity(), ThemesActivity.class);
            startActivity(i);
        } else if (v.getId() == R.id.lin_search) {
            SearchFragment fragment = new SearchFragment();
            showFragment(fragment, TAG_SEARCH);
        } else if (v.getId() == R.id.lin_hideapps) {
            //Check Lock Screen Mode
            int lockMode = LockSetting.get().getLockMode();
            // Mode 1 requires the passcode check and mode 2 the pattern check, but only when a
            // recovery value is stored. For example, mode 1 with an empty recovery passcode falls
            // through and opens the hidden apps list directly, as does any other mode.
            if (lockMode == 1 && !AppSettings.get().getRecoveryPasscode().isEmpty()) {
                Intent i = new Intent(getActivity(), PasscodeActivity.class);
                startActivityForResult(i, REQUEST_VERIFY_LOCK);
            } else if (lockMode == 2 && !AppSettings.get().getRecoveryPattern().isEmpty()) {
                Intent i = new Intent(getActivity(), PatternActivity.class);
                startActivityForResult(i, REQUEST_VERIFY_LOCK);
            } else {
                HiddenAppsFragment fragment = HiddenAppsFragment.getInstance();
                showFragment(fragment, TAG_HIDDENAPPS);
            }
        } else if (v.getId() == R.id.lin_gesture) {
            GestureFragment fragment = new GestureFragment();
            showFragment(fragment, TAG_GESTURE);
        } else if (v.getId() == R.id.lin_iconsize) {
            IconSizeFragment fragment = new IconSizeFragment();
            showFragment(fragment, TAG_ICONSIZE);
        } else if (v.getId() == R.id.lin_about) {
            startActivity(new Intent(getActivity(), AboutusActivity.class));
        } else if (v.getId() == R.id.lin_help) {
            showFragment(new HelpFragment(), TAG_HELP);
        } else if (v.getId() == R.id.lin_buy_pro) {
            // Hides the marker in this view only; a new view recomputes it in onViewCreated.
            if (getView() != null) {
                getView().findViewById(R.id.icon_change).setVisibility(View.GONE);
            }
            ThemeUtils.openMarketPackage(getActivity(), "com.welrovan.smart.android.pro");
        } else if (v.getId() == R.id.lin_fblike) {
            // Opens the page in the installed app when that package is present, else in the
            // browser.
            if (Utilities.isPackageInstalled(getActivity(), "com.facebook.katana"))
                Utilities.openFacebookApp(getActivity());
            else Utilities.openFbInBrowser(getActivity());
        } else if (v.getId() == R.id.lin_rate) {
            ThemeUtils.openMarketPackage(getActivity(), "com.welrovan.smart.android");
        } else if (v.getId() == R.id.lin_share) {
            ThemeUtils.shareLauncher(getActivity());
        } else if (v.getId() == R.id.lin_weather) {
            Intent i = new Intent(getActivity(), WeatherActivity.class);
            startActivity(i);
        } else if (v.getId() == R.id.lin_restart) restartLauncher();
    }

    /**
     * Releases the data handler's connections and resets the theme helper on the application
     * context before killing the current process, then builds a home intent with CLEAR_TASK and
     * NEW_TASK. The outer catch swallows every exception, so a failure shows no message.
     */
    private void restartLauncher() {
        try {
            Activity activity = getActivity();
            if (activity == null) return;
            DataHandler dataHandler = DataHandler.get(activity.getApplicationContext());
            dataHandler.disconnectAll();
            ThemeHelper.get().reset(activity.getApplicationContext());
            android.os.Process.killProcess(android.os.Process.myPid());
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The home intent is first limited to this package; if starting it throws, the
            // explicit Launcher component is used instead, and the activity is finished either
            // way.
            try {
                intent.setPackage(activity.getPackageName());
                startActivity(intent);
            } catch (Exception ignored) {
                intent.setComponent(new ComponentName(activity.getApplicationContext(), Launcher.class));
                startActivity(intent);
            } finally {
                activity.finish();
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Adds the fragment on top of content_settings rather than replacing it, so the list stays
     * underneath and Back pops the sub-screen through the TAG_SETTINGS entry.
     * commitAllowingStateLoss lets the commit run even after state was saved, though it may then
     * be lost on restore.
     */
    public void showFragment(Fragment fragment, String tag) {
        FragmentActivity context = getActivity();
        if (context == null) return;
        FragmentManager fragmentManager = context.getSupportFragmentManager();
        fragmentManager.beginTransaction().add(R.id.content_settings, fragment, tag).addToBackStack(TAG_SETTINGS).commitAllowingStateLoss();
        // Shows the up arrow now that a sub-screen is on the stack.
        context.getActionBar().setDisplayHomeAsUpEnabled(true);

        // nextBoolean gives about an even chance per call, so roughly every second sub-screen
        // opened also calls show on the manager singleton.
        if (new SecureRandom().nextBoolean()) InMobiSettingsManager.instance().show(context);

    }

}
