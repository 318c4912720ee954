package com.welrovan.smart.android.theme;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.welrovan.smart.android.theme.adapter.AllThemesAdapter;
import com.welrovan.smart.android.theme.adapter.BaseThemeAdapter;
import com.welrovan.smart.android.theme.adapter.MineThemeAdapter;
import com.welrovan.smart.android.theme.api.RequestService;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.CatItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Theme store: the catalogue (search bar, categories and all themes) and the installed themes, in
 * two lists. Subclasses call init themselves from onCreate, and hook ads into startWatch,
 * cancelRewardCallback, contentLoaded and onLoadCompleted.
 */
public class ThemesCollectionActivity extends LocalizationActivity {

    /**
     * Dark style of every theme screen; read from the "_theme" preferences when the store opens.
     */
    public static boolean isDark = false;

    public interface RewardAdCallback {
        void onComplete(boolean isSuccess);
    }

    private View mContent;
    private View mProgress;
    private RecyclerView mRecyclerView;
    private RecyclerView mInstalledView;
    private View tabStore;
    private View tabInstalled;
    private AllThemesAdapter allThemesAdapter;
    private MineThemeAdapter mineThemeAdapter;

    private boolean isSystemNightMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored "dark" preference wins; the system night mode is only the default.
        isDark = getApplicationContext().getSharedPreferences("_theme", Context.MODE_PRIVATE).getBoolean("dark", isSystemNightMode());
        setTheme(isDark ? R.style.ThemeListThemeFixedLightStatus : R.style.ThemeListThemeFixedLightStatus_Light);
    }

    /**
     * Builds the screen and starts loading the catalogue. Not called from onCreate here: the
     * subclass decides when (for example after a permission is granted).
     */
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_themes_collection);
        mContent = findViewById(R.id.content);
        mProgress = findViewById(R.id.progress);
        mRecyclerView = findViewById(R.id.recyclerView);
        mInstalledView = findViewById(R.id.recyclerView_installed);
        tabStore = findViewById(R.id.tab_store);
        tabInstalled = findViewById(R.id.tab_installed);

        allThemesAdapter = new AllThemesAdapter(this);
        setupRecyclerView(mRecyclerView, allThemesAdapter);
        mineThemeAdapter = new MineThemeAdapter(this);
        setupRecyclerView(mInstalledView, mineThemeAdapter);

        tabStore.setOnClickListener(v -> showInstalled(false));
        tabInstalled.setOnClickListener(v -> showInstalled(true));
        showInstalled(false);

        loadContent();

        // A theme sent by a notification opens at once.
        if (savedInstanceState == null && getIntent().hasExtra("THEME")) {
            try {
                openThemeDetail(ThemeEntity.fromString(getIntent().getStringExtra("THEME")));
            } catch (JSONException ignored) {
            }
        }
    }

    private void setupRecyclerView(RecyclerView recyclerView, final BaseThemeAdapter adapter) {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // View type 0 is a theme and takes one of the two columns; the header and the empty row
        // span both.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == BaseThemeAdapter.TYPE_ITEM ? 1 : 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void showInstalled(boolean installed) {
        tabStore.setSelected(!installed);
        tabInstalled.setSelected(installed);
        mRecyclerView.setVisibility(installed ? View.GONE : View.VISIBLE);
        mInstalledView.setVisibility(installed ? View.VISIBLE : View.GONE);
    }

    /**
     * Syncs the catalogue (or reads the saved one), then lists the themes of the database. Without
     * any, the installed themes are shown.
     */
    private void loadContent() {
        mineThemeAdapter.updatePackages();
        RequestServiceImpl.get().loadThemes(getApplicationContext(), new RequestService.IThemeSyncListener() {
            @Override
            public void setResult(AppModel result, ArrayList<CatItem> catItems, boolean finish) {
                if (isFinishing() || isDestroyed()) return;
                allThemesAdapter.setCategories(catItems);
                loadStoreThemes();
            }

            @Override
            public void onError(String error, List<ThemeEntity> themeCats) {
                if (isFinishing() || isDestroyed()) return;
                loadStoreThemes();
            }
        });
    }

    private void loadStoreThemes() {
        RequestServiceImpl.get().loadTheme(getApplicationContext(), 0, themeEntities -> {
            if (isFinishing() || isDestroyed()) return;
            allThemesAdapter.addItems(themeEntities);
            allThemesAdapter.notifyDataSetChanged();
            if (themeEntities.isEmpty()) {
                showInstalled(true);
            }
            contentLoaded();
            onLoadCompleted(false);
        });
    }

    /**
     * Shows the lists once they are loaded; may be called again.
     */
    protected void contentLoaded() {
        if (mContent == null) return;
        mProgress.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
    }

    /**
     * Called each time the catalogue has been loaded; does nothing here.
     */
    protected void onLoadCompleted(boolean isAppMenu) {
    }

    /**
     * Status bar in the colour of the list, with dark icons on the light style.
     */
    protected void updateStatusColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, isDark ? R.color.theme_primary_dark : R.color.theme_primary_light));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = window.getDecorView();
                int flags = decorView.getSystemUiVisibility();
                decorView.setSystemUiVisibility(isDark ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        : flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Themes may have been installed, removed or applied meanwhile.
        if (mineThemeAdapter != null) {
            mineThemeAdapter.updatePackages();
            allThemesAdapter.updatePackages();
        }
        onResumeX();
    }

    /**
     * Called from onResume; does nothing here.
     */
    protected void onResumeX() {
    }

    public Intent getSearchIntent() {
        return new Intent(this, SearchThemeActivity.class);
    }

    /**
     * Pro themes open a confirm dialog while the network is up, and the detail screen opens only
     * after startWatch reports success. Other themes open the detail screen directly, with request
     * code 36.
     */
    public void openThemeDetail(ThemeEntity theme) {
        if (RequestServiceImpl.isNetworkAvailable(getApplicationContext()) && theme.isPro()) {
            final Dialog dialog = new Dialog(this);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            dialog.setContentView(R.layout.dialog_pro_theme);
            View layout = dialog.findViewById(R.id.root);
            if (isDark)
                layout.findViewById(R.id.root).setBackgroundResource(R.drawable.round_dialog_bg_dark);

            final View progress = layout.findViewById(R.id.dialog_progress);

            layout.findViewById(R.id.dialog_negative).setOnClickListener(v -> {
                cancelRewardCallback();
                dialog.dismiss();
            });

            layout.findViewById(R.id.dialog_positive).setOnClickListener(v -> {
                progress.setVisibility(View.VISIBLE);
                v.setEnabled(false);
                startWatch((isSuccess) -> {
                    // The callback may arrive after the dialog or activity has gone away.
                    try {
                        progress.setVisibility(View.INVISIBLE);
                        v.setEnabled(true);
                        if (isSuccess) {
                            dialog.dismiss();
                            startActivityForResult(
                                    BaseThemeDetailActivity.getLaunchIntent(ThemesCollectionActivity.this).putExtra("THEME", theme.toJSonString()), 36
                            );
                        }
                    } catch (Exception e) {
                    }
                });
            });

            dialog.show();
        } else {
            startActivityForResult(
                    BaseThemeDetailActivity.getLaunchIntent(this).putExtra("THEME", theme.toJSonString()), 36
            );
        }
    }

    /**
     * Does nothing here; subclasses override it together with startWatch.
     */
    protected void cancelRewardCallback() {
    }

    /**
     * Never calls the callback here; subclasses show the reward video.
     */
    protected void startWatch(RewardAdCallback callback) {
    }
}
