/*
 * Provides the launcher's full-screen search panel: an empty query shows a four-column history
 * grid, and any other text shows a result list, each filled by one searcher task at a time. The
 * panel fades in and out while the status and navigation bar colours animate, and it tracks data
 * loading through local broadcasts that switch a loader bar and the hint. It also shows a
 * search-permission banner and reacts to permission and activity results by setting itself up
 * again. The view must be inflated and given a Launcher through initalize or setup first, because
 * most methods return early or do nothing while mLauncher is null. The shared searcher, isLoading
 * and isInTransition fields carry state between the text watcher, the broadcast receiver and the
 * show and hide paths.
 */
package com.welrovan.smart.android.search;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.news.SearchTrendingLayout;
import com.welrovan.smart.android.screenlock.locker.ActionConsts;
import com.welrovan.smart.android.search.provider.AppProvider;
import com.welrovan.smart.android.search.result.Result;
import com.welrovan.smart.android.search.searcher.BaseSearcher;
import com.welrovan.smart.android.search.searcher.HistorySearcher;
import com.welrovan.smart.android.search.searcher.QueryInterface;
import com.welrovan.smart.android.search.searcher.QuerySearcher;
import com.welrovan.smart.android.search.ui.BlockableListView;
import com.welrovan.smart.android.search.ui.BottomPullEffectView;
import com.welrovan.smart.android.search.ui.KeyboardScrollHider;
import com.welrovan.smart.android.search.utils.CameraHandler;
import com.welrovan.smart.android.search.utils.DataHandler;
import com.welrovan.smart.android.settings.SearchSettings;
import com.welrovan.smart.android.settings.ui.SettingsActivity;
import com.welrovan.smart.android.utils.PermisssionUtils;
import com.welrovan.smart.android.wizard.CleanWizard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Acts as the QueryInterface for the result adapter, the keyboard handler for its
 * KeyboardScrollHider, the touch listener for itself and the query box, and the permission
 * callback for the hosting activity.
 */
public class SearchLayout extends FrameLayout implements QueryInterface, KeyboardScrollHider.KeyboardHandler, View.OnTouchListener, ActionConsts, PermisssionUtils.IOnPermissionActivity {

    /**
     * Input type for the query box when the keyboard workaround setting is off; adjustInputType
     * picks it.
     */
    private static final int INPUT_TYPE_STANDARD = 0x090001;


    /**
     * Input type for the query box when the keyboard workaround setting is on.
     */
    private static final int INPUT_TYPE_WORKAROUND = 0x008091;


    private EditText mSearchEditText;
    private TextView cancelOrSearch;
    /**
     * Both adapters are created in setup and stay null until then.
     */
    public HistoryResultAdapter mHistoryAdapter;
    public SearchResultAdapter mAdapter;
    /**
     * mList shows query results in a single column, and mHistoryList shows history in a grid of
     * four columns.
     */
    private RecyclerView mList , mHistoryList;

    private View mMenuButton;

    private KeyboardScrollHider hider;

    /**
     * listContainer and listEmpty are switched against each other by itemSizeChanged, and
     * permission is the permission banner.
     */
    private View permission, listEmpty, listContainer;

    /**
     * Null until setup runs; most callbacks return early or skip their work while it is null.
     */
    public Launcher mLauncher;

    /**
     * The one running search task; it is cancelled before a new one replaces it, and resetTask
     * clears it.
     */
    private BaseSearcher searcher;

    /**
     * Read from SearchSettings in setup, before the first adjustInputType call.
     */
    private boolean searchEditTextWorkaround;

    private SearchTrendingLayout mTrendingLayout;

    private FrameLayout mAdParent;

    /**
     * Holds the clear button and the loader bar; displayClearOnInput and displayLoader decide
     * whether it is shown.
     */
    private View clearRefreshParent;

    /**
     * Set by the START_LOAD broadcast and cleared by FULL_LOAD_OVER; updateRecords uses it to pick
     * the hint for an empty query.
     */
    boolean isLoading = false;

    public SearchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchLayout(Context context) {
        super(context);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setBackgroundColor(0xffe8e8e8);
        permission = findViewById(R.id.permission);
        // The banner starts hidden; setup and showSearch later decide from
        // PermisssionUtils.showSearch whether to show it.
        permission.setVisibility(View.GONE);

        mTrendingLayout = (SearchTrendingLayout) findViewById(R.id.search_trending);
        mList = (RecyclerView) findViewById(android.R.id.list);
        mHistoryList = (RecyclerView) findViewById(R.id.history_search_list);
        listContainer = findViewById(R.id.search_layout_result_container);
        listEmpty = findViewById(R.id.main_empty);

        mMenuButton = findViewById(R.id.menu_btn_search_bar);

        mSearchEditText = (EditText) findViewById(R.id.edit_search_input);
        clearRefreshParent = findViewById(R.id.search_webview_clear_refresh_icon_container);

        cancelOrSearch = (TextView)findViewById(R.id.search_or_cancel_button);
        mAdParent = (FrameLayout) findViewById(R.id.fan_ad_content);
        cancelOrSearch.setVisibility(View.VISIBLE);

        // Hides the keyboard and fades the panel out.
        cancelOrSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                showSearch(false, true);
            }
        });

        View clearButton = findViewById(R.id.search_webview_clear_btn);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEditText.setText("");
            }
        });

        // Opens the settings screen at the search section; the click is ignored before setup.
        mMenuButton.setOnClickListener(view -> {
            if(mLauncher == null) {
                return;
            }
            Utilities.startActivitySafely(mLauncher,new Intent(mLauncher,SettingsActivity.class).putExtra(SettingsActivity.EXTRA_ID, R.id.lin_search));
        });
        findViewById(R.id.btn_search_allow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermisssion();
            }
        });

        // Saves the "don't ask" choice as a false setting and hides the banner.
        findViewById(R.id.btn_search_dontask).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchSettings.get().setBool("show_search_permission", false);
                permission.setVisibility(View.GONE);
            }
        });

        // Only hides the banner for now; the next showSearch checks again whether it should
        // appear.
        findViewById(R.id.btn_search_later).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                permission.setVisibility(View.GONE);
            }
        });
    }

    /**
     * True while a 300 ms fade runs; showSearch ignores every call until it ends, so a second tap
     * during a fade is dropped.
     */
    private boolean isInTransition = false;

    /**
     * newStatus true shows the panel and false hides it; barkeyboard picks a 300 ms alpha fade
     * instead of an immediate switch. A request for the state the panel is already in does
     * nothing.
     */
    public void showSearch(boolean newStatus, boolean barkeyboard) {
        if (mLauncher == null) return;
        if (isInTransition) return;

        int visibility = (newStatus) ? View.VISIBLE : View.GONE;

        if (newStatus) {
            if (getVisibility() == visibility) return;
            permission.setVisibility(PermisssionUtils.showSearch(mLauncher) ? View.VISIBLE : View.GONE);
            // The overridden setVisibility also loads the ad when the panel becomes visible.
            setVisibility(visibility);
            if (barkeyboard) {
                updateStatusBarColor(0xFF3E4D5F);
                isInTransition = true;
                // The panel fades from 0 to 1, and onInit and bringToFront run only after the fade
                // ends, so records and keyboard are refreshed once it is fully shown.
                Animator alpha = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
                alpha.setDuration(300);
                alpha.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        onInit();
                        bringToFront();
                        isInTransition = false;
                    }
                });
                alpha.start();
            } else {
                // Without animation, the same steps run at once and no transition is marked.
                updateStatusBarColor(0xFF3E4D5F);
                onInit();
                bringToFront();
                isInTransition = false;
            }
        } else {
            // Hiding goes on only from VISIBLE; a GONE or INVISIBLE panel returns here.
            if (getVisibility() != View.VISIBLE)
                return;

            if (barkeyboard) {
                isInTransition = true;
                // The status bar moves to transparent at the start, alongside the alpha fade.
                updateStatusBarColor(Color.TRANSPARENT);
                Animator alpha = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
                alpha.setDuration(300);
                alpha.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // onStop() runs while the view is still VISIBLE, because it only clears
                        // the text and releases the camera when visible. The view is hidden only
                        // after that, and given back its full alpha for the next show.
                        onStop();
                        setVisibility(visibility);
                        setAlpha(1f);
                        isInTransition = false;
                    }
                });
                alpha.start();
            } else {
                // onStop runs before the panel is hidden here as well; alpha needs no reset
                // because it never changed.
                onStop();
                isInTransition = false;
                updateStatusBarColor(Color.TRANSPARENT);
                setVisibility(visibility);
            }
        }
    }


    /**
     * Only the first call with no launcher set runs setup; setup itself can be called again, as
     * onPermissionAllowed does.
     */
    public void initalize(Launcher launcher) {
        if (mLauncher == null) {
            setup(launcher);
        }
    }

    public void setup(Launcher launcher) {

        mLauncher = launcher;
        mTrendingLayout.create(mLauncher);
        permission.setVisibility(PermisssionUtils.showSearch(mLauncher) ? View.VISIBLE : View.GONE);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welrovan.smart.android.search.START_LOAD");
        filter.addAction("com.welrovan.smart.android.search.LOAD_OVER");
        filter.addAction("com.welrovan.smart.android.search.FULL_LOAD_OVER");
        // LOAD_OVER runs the current query again, START_LOAD and FULL_LOAD_OVER switch the loader
        // on and off, and actions are compared without regard to case.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase("com.welrovan.smart.android.search.LOAD_OVER")) {
                    updateRecords(mSearchEditText.getText().toString());
                } else if (intent.getAction().equalsIgnoreCase("com.welrovan.smart.android.search.FULL_LOAD_OVER")) {
                    isLoading = false;
                    displayLoader(false);
                } else if (intent.getAction().equalsIgnoreCase("com.welrovan.smart.android.search.START_LOAD")) {
                    isLoading = true;
                    displayLoader(true);
                }
            }
        };
        // mLauncher was just set from the argument, so a null launcher stops here before
        // registration and leaves the adapters null.
        if (mLauncher == null) {
            return;
        }
        // Registered with the application context's LocalBroadcastManager; onDestroy unregisters
        // the same static receiver.
        LocalBroadcastManager.getInstance(mLauncher.getApplicationContext()).registerReceiver(mReceiver,
                filter);
        DataHandler.initInstance(mLauncher);


        setOnTouchListener(this);

        mAdapter = new SearchResultAdapter(this, this, new ArrayList<Result>());
        // The history adapter gets its own QueryInterface: a launch only hides the keyboard
        // without clearing the text, resetTask clears the outer searcher, and itemSizeChanged does
        // nothing.
        mHistoryAdapter = new HistoryResultAdapter(this, new QueryInterface() {
            @Override
            public void launchOccurred(int mode, Result result) {
                hideKeyboard();
            }

            @Override
            public void resetTask() {
                searcher = null;
            }

            @Override
            public Launcher getLauncher() {
                return mLauncher;
            }

            @Override
            public void updateHistory(boolean ishistory) {
                try {
                    TextView txt = (TextView) findViewById(R.id.text_recent_search);
                    // true picks the "search apps" header and false the "recent apps" one; any
                    // exception, such as a missing header view, is ignored.
                    txt.setText(ishistory ? R.string.search_header_search_apps : R.string.search_header_recent_apps);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void itemSizeChanged(int size) {

            }

        }, new ArrayList<Result>());
        mList.setLayoutManager(new LinearLayoutManager(mLauncher));
        mList.addItemDecoration(new DividerItemDecoration(mLauncher, null));
        mHistoryList.setLayoutManager(new GridLayoutManager(mLauncher,4, RecyclerView.VERTICAL,false));
        mList.setAdapter(mAdapter);
        mHistoryList.setAdapter(mHistoryAdapter);
        // Each text change adjusts the keyboard type, starts a new search and updates the clear
        // button.
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                adjustInputType(text);
                updateRecords(text);
                displayClearOnInput();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes one leading space per pass; the deletion fires the watcher again, so "
                // ab" becomes " ab" and then "ab".
                if (s.length() > 0) {
                    char first = s.charAt(0);
                    if (first == ' ') {
                        s.delete(0, 1);
                    }
                }
            }
        });
        // Any editor action, whatever its id, opens the first result when there is one, then hides
        // the keyboard and consumes the event.
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (mAdapter.getItemCount() > 0) {
                    mAdapter.onClick(0, v);
                }
                hideKeyboard();
                return true;
            }
        });
        // Touches on the query box go to onTouch, which shows the keyboard.
        mSearchEditText.setOnTouchListener(this);

        launcher.registerForContextMenu(mMenuButton);
        mList.setLongClickable(true);

        // The hider gets this layout as its keyboard handler, together with the result list and
        // the pull-effect view.
        hider = new KeyboardScrollHider(this, (BlockableListView) mList, (BottomPullEffectView) findViewById(R.id.listEdgeEffect));
        hider.start();

        searchEditTextWorkaround = SearchSettings.get().isEnabledKeyboardWorkaround();
        // Passing null skips the phone-number check, so the first type comes from the workaround
        // flag alone.
        adjustInputType(null);
        displayClearOnInput();
        configureFirstRun();
    }

    // A query like "+123" switches the keyboard to the phone layout
    private void adjustInputType(String text) {
        int currentType = mSearchEditText.getInputType();
        int desiredType;
        // Pattern.matches needs the whole string to match: "+123" gets the phone layout, while "+"
        // or "+12a" falls back.
        if (text != null && Pattern.matches("[+]\\d+", text)) {
            desiredType = InputType.TYPE_CLASS_PHONE;
        } else if (searchEditTextWorkaround) {
            desiredType = INPUT_TYPE_WORKAROUND;
        } else {
            desiredType = INPUT_TYPE_STANDARD;
        }
        // Sets the type only when it differs, so typing plain text does not reset the input type
        // on every key.
        if (currentType != desiredType) {
            mSearchEditText.setInputType(desiredType);
        }
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Refreshes only when the panel is shown.
     */
    public void onResume() {
        if (getVisibility() == View.VISIBLE)
            onInit();
    }


    /**
     * Re-initialises the DataHandler if needed, runs the current query again, updates the trending
     * view with the ad flag, and touches the keyboard only once the app provider exists and is
     * loaded.
     */
    public void onInit() {
        DataHandler.get(mLauncher).reInitIfNot(mLauncher);
        updateRecords(mSearchEditText.getText().toString());
        displayClearOnInput();
        mTrendingLayout.update(LauncherApplication.LAUNCHER_SHOW_ADS());

        final AppProvider appProvider = DataHandler.get(mLauncher).getAppProvider();

        if (appProvider != null && appProvider.isLoaded()) {
            if (SearchSettings.get().displayKeyboardOnStart()) {
                // Shows the keyboard now and asks again at 10, 100 and 500 ms; each retry focuses
                // the box and requests the soft input again.
                showKeyboard();
                new Handler().postDelayed(displayKeyboardRunnable, 10L);
                new Handler().postDelayed(displayKeyboardRunnable, 100L);
                new Handler().postDelayed(displayKeyboardRunnable, 500L);
            } else {
                hideKeyboard();
            }
        }
    }

    private final Runnable displayKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            showKeyboard();
        }
    };

    /**
     * Disconnects the DataHandler and unregisters the receiver, ignoring any exception such as a
     * null launcher; the camera is released in every case.
     */
    public void onDestroy() {
        try {
            DataHandler.get(mLauncher).disconnectAll();
            LocalBroadcastManager.getInstance(mLauncher.getApplicationContext()).unregisterReceiver(mReceiver);
        } catch (Exception ignored) {
        }
        CameraHandler.getCameraHandler().releaseCamera();
    }

    /**
     * Releases the camera only while the panel is shown.
     */
    public void onPause() {
        if (getVisibility() == View.VISIBLE) {
            CameraHandler.getCameraHandler().releaseCamera();
        }
    }

    /**
     * Clearing the text also fires the watcher, which starts a history search.
     */
    public void onStop() {
        if (getVisibility() == View.VISIBLE) {
            mSearchEditText.setText("");
            CameraHandler.getCameraHandler().releaseCamera();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == mSearchEditText.getId()) {
            showKeyboard();
        }
        return true;
    }

    /**
     * INVISIBLE rather than GONE keeps the container's space in the bar.
     */
    private void displayClearOnInput() {
        if (mSearchEditText.getText().length() > 0) {
            clearRefreshParent.setVisibility(View.VISIBLE);
        } else {
            clearRefreshParent.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * false restores the hint, fades the clear button in and the loader out, then hides the loader
     * and the whole container and resets the loader alpha for the next load. true shows the
     * loading hint and loader and hides the clear button.
     */
    private void displayLoader(Boolean isLoading) {
        clearRefreshParent.setVisibility(View.VISIBLE);

        final View loaderBar = findViewById(R.id.loaderBar);
        final View clearButton = findViewById(R.id.search_webview_clear_btn);
        final int duration = getResources().getInteger(android.R.integer.config_longAnimTime);

        if (!isLoading) {

            mSearchEditText.setHint(R.string.search_hint);
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setAlpha(0f);
            clearButton.animate()
                    .alpha(1f)
                    .setDuration(duration)
                    .setListener(null);
            loaderBar.animate()
                    .alpha(0f)
                    .setDuration(duration)
                    .setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            loaderBar.setVisibility(View.GONE);
                            loaderBar.setAlpha(1f);
                            clearRefreshParent.setVisibility(View.GONE);
                        }
                    });

        } else {

            mSearchEditText.setHint(R.string.loading_please_wait);
            clearButton.setVisibility(View.INVISIBLE);
            loaderBar.setAlpha(1f);
            loaderBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every call goes through the ad logic: VISIBLE loads the ad into its container, and any other
     * value releases the ad and empties the container; nothing happens while the container is
     * null.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE && mAdParent != null) {
            CleanWizard.loadAdnShowSearchUi(mLauncher, mAdParent);
        } else if (mAdParent != null) {
            CleanWizard.releaseAd();
            mAdParent.removeAllViews();
        }
    }

    public void updateRecords() {
        updateRecords(mSearchEditText.getText().toString());
    }

    /**
     * Cancels the previous task with cancel(true) first; typing "ab" starts a query for "a", and
     * the "b" cancels it and starts one for "ab".
     */
    private void updateRecords(String text) {
        if (searcher != null)
            searcher.cancel(true);
        // An empty query runs a HistorySearcher on the history adapter and shows the empty view
        // through itemSizeChanged(0).
        if (text.length() == 0) {
            mList.setVerticalScrollBarEnabled(true);
            mSearchEditText.setHint(isLoading ? R.string.loading_please_wait : R.string.ui_search_hint);
            searcher = new HistorySearcher(this, mHistoryAdapter);
            itemSizeChanged(0);
        } else {
            // Any other text runs a QuerySearcher on the result adapter.
            searcher = new QuerySearcher(this, mAdapter, text);
            canEarnCoin();
        }
        searcher.execute();
    }

    @Override
    public void updateHistory(boolean ishistory) {
        try {
            ((TextView) findViewById(R.id.text_recent_search)).setText(ishistory ? R.string.search_header_search_apps : R.string.search_header_recent_apps);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void launchOccurred(int mode, Result result) {
        String query = mSearchEditText.getText().toString();

        if (!query.equals("")) {
            mSearchEditText.setText("");
            hideKeyboard();
        }

    }

    /**
     * Static, so one receiver is shared by every instance; each setup replaces it.
     */
    private static BroadcastReceiver mReceiver;
    private void canEarnCoin() {
    }

    @Override
    public void showKeyboard() {
        if (mLauncher != null) {
            if (mSearchEditText != null) {
                mSearchEditText.requestFocus();
                InputMethodManager keyboard = (InputMethodManager) mLauncher.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(mSearchEditText, InputMethodManager.SHOW_IMPLICIT);
                cancelOrSearch.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void hideKeyboard() {
        if (mLauncher == null) {
            return;
        }
        View view = mLauncher.getCurrentFocus();
        if (view != null) {
            InputMethodManager keyboard = (InputMethodManager) mLauncher.getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            cancelOrSearch.setVisibility(GONE);
        }
    }


    private void updateStatusBarColor(int color) {
        updateStatusBarColor(color,300);
    }

    /**
     * Runs only when Utilities.isLlpOrAbove() holds and a launcher is set; both bars animate from
     * their current colour through ArgbEvaluator, so the channels blend instead of the raw
     * integers.
     */
    private void updateStatusBarColor(int color,int duration) {
        if (Utilities.isLlpOrAbove() && mLauncher != null) {
            Window window = mLauncher.getWindow();
            ObjectAnimator statusBarColorAnimator = ObjectAnimator.ofInt(window, "statusBarColor", window.getStatusBarColor(), color);
            statusBarColorAnimator.setEvaluator(new ArgbEvaluator());
            statusBarColorAnimator.setDuration(duration);
            statusBarColorAnimator.start();

            // A target other than TRANSPARENT makes the navigation bar black; TRANSPARENT gives
            // 0x01000000 on Q and above and TRANSPARENT below it.
            int endnavColor = color != Color.TRANSPARENT ? Color.BLACK : Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 0x01000000 :Color.TRANSPARENT;
            ObjectAnimator navigationBarColorAnimator = ObjectAnimator.ofInt(window, "navigationBarColor", window.getNavigationBarColor(), endnavColor);
            navigationBarColorAnimator.setEvaluator(new ArgbEvaluator());
            navigationBarColorAnimator.setDuration(duration);
            navigationBarColorAnimator.start();
        }
    }


    @Override
    public void itemSizeChanged(int size) {
        if (size == 0) {
            listContainer.setVisibility(GONE);
            listEmpty.setVisibility(VISIBLE);
        } else {
            listContainer.setVisibility(VISIBLE);
            listEmpty.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void requestPermisssion() {
        if (mLauncher == null) {
            return;
        }
        PermisssionUtils.onSearchPermissionRequest(mLauncher);
    }

    @Override
    public boolean hasPermissions() {
        if (mLauncher == null) {
            return true;
        } else {
            return PermisssionUtils.hasAllSearchPermission(mLauncher);
        }
    }

    @Override
    public boolean onRequestPermissionsResultHandle(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS_SEARCH) {
            if (Arrays.asList(permissions).contains(Manifest.permission.READ_CONTACTS) && PermisssionUtils.hasPermission(mLauncher, Manifest.permission.READ_CONTACTS)) {
                DataHandler.get(mLauncher).reloadContacts();
            }

            if (grantResults.length > 0) {
                onPermissionAllowed(false);
            }

            if (!PermisssionUtils.canWrite(mLauncher)) {
                PermisssionUtils.showWriteSettingsAlert(mLauncher);
            } else if (PermisssionUtils.hasAllSearchPermission(mLauncher)) {
                onPermissionAllowed(true);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onActivityResultHandle(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PERMISSIONS_APPSETTING) {
            if (PermisssionUtils.hasAllSearchPermission(mLauncher)) {
                onPermissionAllowed(true);
            }
            return true;
        } else if (requestCode == REQUEST_CODE_PERMISSIONS_WRITE) {
            if (PermisssionUtils.canWrite(mLauncher)) {
                onPermissionAllowed(false);
            } else {
                onPermissionDeclined();
            }
            return true;
        }
        return false;
    }

    private void onPermissionDeclined() {
    }

    /**
     * Tears down and runs setup again, which re-registers the receiver and builds new adapters and
     * a new hider. It then hides the banner, hides a panel that was visible without animation, and
     * shows the write alert only when showable is true and writing is still not allowed.
     */
    private void onPermissionAllowed(boolean showable) {
        boolean visble = isVisible();
        onDestroy();
        setup(mLauncher);
        permission.setVisibility(View.GONE);
        if (visble) {
            showSearch(false, false);
        }
        if (!PermisssionUtils.canWrite(mLauncher) && showable) {
            PermisssionUtils.showWriteSettingsAlert(mLauncher);
        }
    }

    private void configureFirstRun() {
    }

    @Override
    public Launcher getLauncher() {
        return mLauncher;
    }

    /**
     * Resets the search task reference.
     */
    @Override
    public void resetTask() {
        searcher = null;
    }
}
