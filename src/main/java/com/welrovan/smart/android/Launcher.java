/*
 * Runs the home screen activity: onCreate builds the workspace, weather, search, effect and
 * booster views, registers for theme broadcasts and asks the process-wide LauncherModel to load
 * the apps, which arrive later in bindApps on the main thread. The public static flags are raised
 * by other screens or receivers and are only read and cleared in onResume, where a pending restart
 * recreates the activity before any other flag is handled. A home press that arrives as a new
 * intent closes the search panel and returns to the default page; the back key falls back to the
 * default page once search and overview mode are closed. The booster kills other apps' background
 * processes and reports the memory gained.
 */
package com.welrovan.smart.android;

import android.app.ActivityManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.blur.BlurImageTask;
import com.welrovan.smart.android.blur.RippleLayout;
import com.welrovan.smart.android.config.HomeUtils;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.news.NewsLayout;
import com.welrovan.smart.android.search.SearchLayout;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.theme.api.AppExecutors;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.utils.PermisssionUtils;
import com.welrovan.smart.android.weather.WeatherLayout;
import com.welrovan.smart.android.widget.SnakeGameLayout;
import com.welrovan.smart.android.wizard.CleanWizard;
import com.welrovan.smart.android.wizard.WelcomeWizard;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: the Workspace with the apps, the weather widget, the search panel, the game
 * page, the transition effect panel and the booster result.
 */
public class Launcher extends Activity implements View.OnClickListener, LauncherModel.Callbacks {
    /**
     * Set once the blurred wallpaper has been saved again.
     */
    public static boolean mIsWallpaperChanged = false;
    /**
     * Set while a theme's wallpaper still has to be applied.
     */
    public static boolean mShouldChangeWallpaper = false;
    /**
     * Set while a theme is applied; a launcher resumed meanwhile starts again with the new icons.
     */
    public static boolean mShouldRestart = false;
    /**
     * Set when the search settings changed.
     */
    public static boolean mShouldReloadSearch = false;

    private IconCache mIconCache;
    private LauncherModel mModel;
    private Workspace mWorkspace;
    private View mDesktopHeader;
    private WeatherLayout mWeatherLayout;
    private SearchLayout mSearchLayout;
    /**
     * Stays null when the layout has no scroll_page, which is why each use checks it first.
     */
    private SnakeGameLayout mSnakeGameLayout;
    private EffectLayoutContainer mEffectLayout;
    private RippleLayout mRippleLayout;
    /**
     * Turns true on the first bindApps of this activity instance, so the welcome wizard steps run
     * once even though package changes bind the apps again.
     */
    private boolean mLoadComplete;

    /**
     * The theme dialog asks for a theme with THEME_CHANGE; ApplyThemeActivity applies it.
     */
    private final BroadcastReceiver mThemeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The requested theme's package is passed on under the same "package" extra, and the
            // Launcher itself starts ApplyThemeActivity.
            startActivity(new Intent(context, ApplyThemeActivity.class).putExtra("package", intent.getStringExtra("package")));
        }
    };

    /**
     * ApplyThemeActivity was left before it finished.
     */
    private final BroadcastReceiver mRestartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only raises the flag; the restart happens in the next onResume, so a launcher that
            // is in the background picks it up when it returns.
            mShouldRestart = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherAppState app = LauncherAppState.getInstance();
        // Both come from LauncherAppState, so they outlive this activity and are shared with any
        // recreated launcher.
        mIconCache = app.getIconCache();
        mModel = app.getModel();

        setContentView(R.layout.launcher);
        // The pages reach under the status bar, whose colour the search panel animates.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        ViewGroup root = findViewById(R.id.launcher);
        mWorkspace = findViewById(R.id.workspace);
        // setup receives this Launcher before any page work below uses the workspace.
        mWorkspace.setup(this);
        mDesktopHeader = findViewById(R.id.desktop_header);
        mRippleLayout = findViewById(R.id.ripple_layout);

        mWeatherLayout = findViewById(R.id.weather_layout);
        mWeatherLayout.load();

        // The effect panel, the search panel and the booster result lie between the desktop and
        // the ripple, in this order.
        int index = root.indexOfChild(mRippleLayout);
        mEffectLayout = (EffectLayoutContainer) getLayoutInflater().inflate(R.layout.layout_effect_container, root, false);
        // Each insert at index pushes the ripple one slot right, and the post-increment keeps the
        // views in order: with the ripple at index 3, the effect panel lands at 3, the search
        // panel at 4, the booster result at 5, and the ripple ends at 6, still drawn last.
        root.addView(mEffectLayout, index++);
        mSearchLayout = (SearchLayout) getLayoutInflater().inflate(R.layout.search_layout, root, false);
        root.addView(mSearchLayout, index++);
        root.addView(getLayoutInflater().inflate(R.layout.layout_booster_result, root, false), index);
        // The search panel is initialised with this activity and then hidden; the search bar or
        // showSearch opens it later.
        mSearchLayout.initalize(this);
        mSearchLayout.setVisibility(View.GONE);
        View searchBar = findViewById(R.id.search_bar);
        // The search bar follows the setting as read at creation; onResume does not change its
        // visibility.
        searchBar.setVisibility(AppSettings.get().getSearchBarEnable() ? View.VISIBLE : View.GONE);
        searchBar.setOnClickListener(v -> showSearch());

        // The news feed and the game below it are there only while the left page is shown.
        if (findViewById(R.id.scroll_page) != null) {
            ((NewsLayout) findViewById(R.id.news_layout)).create(this);
            ViewGroup gameContainer = findViewById(R.id.game_container);
            mSnakeGameLayout = (SnakeGameLayout) getLayoutInflater().inflate(R.layout.layout_snake_game, gameContainer, false);
            gameContainer.addView(mSnakeGameLayout);
            mSnakeGameLayout.initView(this);
            // Scrolls the left page's scroll view straight to the top of the game view, which was
            // added just above.
            findViewById(R.id.fab_to_game).setOnClickListener(v ->
                    findViewById(R.id.scroll_page).scrollTo(0, mSnakeGameLayout.getTop()));
        }

        mEffectLayout.initEffect(mWorkspace);
        // Before the first layout the width is 0 and the scroll lands at 0, but PagedView.onLayout
        // then scrolls to the current page times the real width, because setCurrentPage aborted
        // the scroller.
        mWorkspace.setCurrentPage(mWorkspace.getDefaultPage());

        // RECEIVER_NOT_EXPORTED keeps other apps from sending the theme request; both receivers
        // are unregistered in onDestroy.
        ContextCompat.registerReceiver(this, mThemeChangeReceiver,
                new IntentFilter(ThemeUtils.THEME_ACTION_CHANGE_REQUEST), ContextCompat.RECEIVER_NOT_EXPORTED);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRestartReceiver,
                new IntentFilter("com.welrovan.smart.android.action.THEME_LOADED_NEED_RESTART"));

        // The callbacks must be set before startLoader, or the loaded list finds no receiver when
        // it reaches the main thread and is dropped.
        mModel.initialize(this);
        mModel.startLoader();
        handleIntent(getIntent());
    }

    @Override
    public void bindApps(ArrayList<ShortcutInfo> apps) {
        // Runs for every load, including the reloads that package changes start.
        mWorkspace.bindApps(apps, mIconCache);
        if (!mLoadComplete) {
            mLoadComplete = true;
            WelcomeWizard.onLoadComplete(this);
            WelcomeWizard.showNotification(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Home pressed while the launcher is in front.
        mSearchLayout.showSearch(false, false);
        // Snaps with animation to the default page after closing search; handleIntent then checks
        // the new intent.
        mWorkspace.snapToPage(mWorkspace.getDefaultPage());
        handleIntent(intent);
    }

    /**
     * The set-default reminder notification opens the launcher with "setDefault".
     */
    private void handleIntent(Intent intent) {
        // A missing extra reads as 0 and a null intent is skipped, so only the notification's
        // value 1 opens the home chooser.
        if (intent != null && intent.getIntExtra("setDefault", 0) == 1) {
            HomeUtils.selectHome(this, Launcher.class);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag before recreate keeps the new instance from recreating again; the
        // theme helper is reloaded and the icon cache emptied so the new workspace draws icons
        // with the new theme. The return leaves the other flags set, so the recreated activity
        // handles them in its own onResume.
        if (mShouldRestart) {
            mShouldRestart = false;
            ThemeHelper.init(this);
            mIconCache.flush();
            recreate();
            return;
        }
        if (mShouldChangeWallpaper) {
            mShouldChangeWallpaper = false;
            // The icon pack name is read here on the main thread and captured for the IO job.
            final String pack = AppSettings.get().getIconPack();
            AppExecutors.INSTANCE.executeOnIoThread(() -> {
                ThemeHelper.setWallpaper(this, pack);
                // Posted from inside the IO job, so the blur task starts only after setWallpaper
                // has returned.
                AppExecutors.INSTANCE.executeOnMainThread(() -> new BlurImageTask(this).execute());
            });
        }
        if (mIsWallpaperChanged) {
            // post runs initLayer later on the main thread, after this resume has returned.
            mIsWallpaperChanged = false;
            // The ripple draws over a snapshot that holds the wallpaper.
            mRippleLayout.post(mRippleLayout::initLayer);
        }
        if (mShouldReloadSearch) {
            mShouldReloadSearch = false;
            // The old search state is torn down before setup builds it again with the changed
            // settings.
            mSearchLayout.onDestroy();
            mSearchLayout.setup(this);
        }
        // These calls run on every resume that does not restart, after any reload above.
        mSearchLayout.onResume();
        mWeatherLayout.onResume();
        if (mSnakeGameLayout != null) {
            mSnakeGameLayout.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSearchLayout.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSearchLayout.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the search panel and the game before the receivers registered in onCreate are
        // unregistered.
        mSearchLayout.onDestroy();
        if (mSnakeGameLayout != null) {
            mSnakeGameLayout.destroy();
        }
        unregisterReceiver(mThemeChangeReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mRestartReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back closes the search panel first, then leaves overview mode through the effect panel,
        // and only otherwise returns to the default page.
        if (mSearchLayout.isVisible()) {
            mSearchLayout.showSearch(false, true);
        } else if (mWorkspace.isInOverviewMode()) {
            showEffectLayout(false);
        } else {
            mWorkspace.snapToPage(mWorkspace.getDefaultPage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermisssionUtils sees every result; the weather layout gets it only when the search
        // layout reports it did not handle it.
        PermisssionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        if (!mSearchLayout.onRequestPermissionsResultHandle(requestCode, permissions, grantResults)) {
            mWeatherLayout.onRequestPermissionsResultHandle(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same chain as for permissions: search first, weather only when search returns false.
        if (!mSearchLayout.onActivityResultHandle(requestCode, resultCode, data)) {
            mWeatherLayout.onActivityResultHandle(requestCode, resultCode, data);
        }
    }

    /**
     * A tap on an icon starts its app; the booster runs boost().
     */
    @Override
    public void onClick(View v) {
        // The booster is handled apart so its ripple starts from the tapped view.
        if (v.getId() == R.id.workspace_booster) {
            boost(v);
            return;
        }
        if (v == mWorkspace.getThemeView()) {
            // Tapping the theme view resets the welcome wizard state first and then still launches
            // the view's tag like any other icon.
            WelcomeWizard.resetState(mWorkspace, mIconCache);
        }
        // The tag must be a ShortcutInfo, as BubbleTextView.applyFromShortcutInfo sets it.
        ShortcutInfo info = (ShortcutInfo) v.getTag();
        Utilities.startActivitySafely(this, info.intent);
    }

    /**
     * The header is hidden on the game page, and the game runs only while its page shows.
     */
    void onPageChanged(int page) {
        // The header is hidden on the left page, and the game only gets onShow or onHide when it
        // exists.
        boolean leftPage = mWorkspace.isLeftPage(page);
        mDesktopHeader.setVisibility(leftPage ? View.GONE : View.VISIBLE);
        if (mSnakeGameLayout != null) {
            if (leftPage) {
                mSnakeGameLayout.onShow();
            } else {
                mSnakeGameLayout.onHide();
            }
        }
    }

    public void showSearch() {
        mSearchLayout.showSearch(true, true);
    }

    public void showEffectLayout(boolean show) {
        mEffectLayout.showEffectLayout(this, show);
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    /**
     * Opens the system screen that grants notification access to the lock screen's listener.
     */
    public void onNotificationAccess() {
        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }

    public void boost() {
        // Without a tapped view the ripple starts from the workspace.
        boost(mWorkspace);
    }

    /**
     * Stops the background processes of the installed apps and shows how much memory that freed,
     * in MB, with the ripple starting at the given view.
     */
    private void boost(View view) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo before = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(before);
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(mainIntent, 0);
        for (ResolveInfo info : apps) {
            // The launcher's own package is skipped so it never kills itself.
            if (!info.activityInfo.packageName.equals(getPackageName())) {
                am.killBackgroundProcesses(info.activityInfo.packageName);
            }
        }
        ActivityManager.MemoryInfo after = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(after);
        // Free memory is read just before and after the kills; the gain is cut to whole MB and
        // floored at 0, e.g. 1,500,000,000 then 1,620,000,000 bytes gives 120,000,000 / 1,048,576
        // = 114 MB, and a drop gives 0.
        long freed = Math.max(0, (after.availMem - before.availMem) / (1024 * 1024));
        // onCleanCompleted's returned flag is passed on as showRate, and freed fills
        // R.string.launcher_boost_result.
        boolean showRate = CleanWizard.onCleanCompleted(this, freed, true);
        CleanWizard.showBoostResult(this, getString(R.string.launcher_boost_result, freed), showRate, view);
    }
}
