/*
 * Lets the user find themes by tag, by colour or by name, and opens a chosen theme's detail
 * screen. onCreate builds the views, then asks RequestServiceImpl for the tag list and the app
 * names. Its callback fills the colour swatches and tag chips, loads an autocomplete dropdown with
 * both kinds of entry, and wires the clear/mic button, the filter button and the keyboard search
 * action. Tag picks go through updateTag, which fills the two-column grid with that tag's themes.
 * Name picks go through updateTagApp, which opens the detail screen directly when exactly one
 * theme matches. The tag field, the hidePlaceholder flag and the visibility of emptyState (used as
 * the filter panel's open state) are shared across these callbacks.
 */
package com.welrovan.smart.android.theme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity;
import com.welrovan.smart.android.theme.adapter.BaseThemeAdapter;
import com.welrovan.smart.android.theme.adapter.SearchListAdapter;
import com.welrovan.smart.android.theme.adapter.ThemesAdapter;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.utils.SearchItem;
import com.welrovan.smart.android.theme.widget.FlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SearchThemeActivity extends LocalizationFragmentActivity {
    private AutoCompleteTextView etTheme;
    private BaseThemeAdapter recyclerAdapter;
    protected RecyclerView mRecyclerView;
    /**
     * Current search tag: taken from the "TAG" extra, or null when the screen opens without one;
     * updateTag replaces it. Being null at load time means the keyboard and filter panel open
     * instead of a tag search running at once.
     */
    private String tag;
    private FlowLayout mFlowLayout;
    private ImageButton clear;
    /**
     * Shown and hidden only by toggleFilter; the filter button reads its visibility to decide
     * which way to toggle.
     */
    private View emptyState;
    private FlowLayout colorLayout;
    /**
     * True once the tv_search_theme label is hidden and its text moved into the field's hint; it
     * is never reset, so that swap happens at most once.
     */
    private boolean hidePlaceholder = true;

    /**
     * Sends the theme as a JSON "THEME" extra with request code 36, which onActivityResult passes
     * to super only. A pro theme while online first shows a dialog whose positive button must get
     * a successful startWatch callback before the detail screen opens.
     */
    public void openThemeDetail(ThemeEntity theme) {
        if (shouldShowWatchButton(theme)) {
            final Dialog dialog = new Dialog(this);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            dialog.setContentView(R.layout.dialog_pro_theme);
            View layout = dialog.findViewById(R.id.root);
            // ThemesCollectionActivity.isDark is a static flag read here, in onCreate and in
            // addTag to pick dark or light resources.
            if (ThemesCollectionActivity.isDark)
                layout.findViewById(R.id.root).setBackgroundResource(R.drawable.round_dialog_bg_dark);

            final View progress = layout.findViewById(R.id.dialog_progress);

            layout.findViewById(R.id.dialog_negative).setOnClickListener(v -> {
                cancelRewardCallback();
                dialog.dismiss();
            });

            layout.findViewById(R.id.dialog_positive).setOnClickListener(v -> {
                // The spinner shows and the button stays disabled until startWatch calls back, so
                // a second tap cannot start another watch; both are restored whatever the result.
                progress.setVisibility(View.VISIBLE);
                v.setEnabled(false);
                startWatch((isSuccess) -> {
                    try {
                        progress.setVisibility(View.INVISIBLE);
                        v.setEnabled(true);
                        if (isSuccess) {
                            // The open time is stamped on this screen's copy only: toJSonString
                            // leaves it out, and the detail screen stamps the stored theme itself.
                            theme.setLastOpenTime(System.currentTimeMillis());
                            startActivityForResult(
                                    BaseThemeDetailActivity.getLaunchIntent(SearchThemeActivity.this).putExtra("THEME", theme.toJSonString()), 36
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
     * Both conditions must hold: a pro theme offline, or any free theme, skips the dialog and
     * opens straight away.
     */
    public final boolean shouldShowWatchButton(ThemeEntity theme) {
        return RequestServiceImpl.isNetworkAvailable(getApplicationContext())
                && theme.isPro();
    }

    /**
     * Empty hook, run when the dialog's negative button dismisses it.
     */
    protected void cancelRewardCallback() {

    }

    /**
     * Empty hook here; the dialog's positive path only continues when this invokes the callback.
     */
    protected void startWatch(final ThemesCollectionActivity.RewardAdCallback callback) {

    }

    public void onBackPressed() {
        // Keyboard is hidden before focus is cleared, because hideKeyboard needs the focused
        // view's window token.
        hideKeyboard();
        etTheme.clearFocus();
        super.onBackPressed();
    }

    /**
     * Takes a View so it fits a click handler; it closes the filter panel only once the results
     * grid is showing, so before any search the panel stays put.
     */
    public void hideFilter(View view) {
        if (mRecyclerView.getVisibility() == View.VISIBLE) {
            toggleFilter(false);
        }
    }

    private void startVoiceSearch() {
        Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        try {
            // Request code 1 links the reply to onActivityResult; a device with no speech activity
            // makes this throw, which turns into the toast.
            startActivityForResult(speech, 1);
        } catch (Exception e) {
            Toast.makeText(this, "Oops! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT).show();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the speech reply (code 1) is handled here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra(RecognizerIntent.EXTRA_RESULTS)) {
                try {
                    final List<String> keywords = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // The recognizer's first, best-ranked result is used. Setting it runs the text
                    // watcher, which swaps the mic icon for the close icon; the cursor is then
                    // moved to the end.
                    final String searchText = keywords.get(0);
                    etTheme.setText(searchText);
                    etTheme.setSelection(searchText.length());
                } catch (Exception e) {
                }
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the layout inflates with it.
        setTheme(ThemesCollectionActivity.isDark ? R.style.ThemeListThemeFixedLightStatus : R.style.ThemeListThemeFixedLightStatus_Light);
        setContentView(R.layout.activity_search_theme);

        mRecyclerView = findViewById(R.id.recyclerView);

        emptyState = findViewById(R.id.empty_state);
        mFlowLayout = findViewById(R.id.flow_tag_layout);
        colorLayout = findViewById(R.id.colorLayout);
        clear = findViewById(R.id.ib_clear);
        // Filter panel and grid start hidden; the loadTags callback decides what appears.
        emptyState.setVisibility(View.GONE);

        mRecyclerView.setVisibility(View.GONE);

        etTheme = findViewById(R.id.et_search_theme);

        findViewById(R.id.ib_back).setOnClickListener((v) -> onBackPressed());

        setupRecyclerView();

        // Opened for a given tag: the label is hidden and its text moved to the hint right away,
        // so hidePlaceholder starts true. Otherwise the label stays and gets transition names for
        // a shared-element entry.
        if (getIntent().hasExtra("TAG")) {
            tag = getIntent().getStringExtra("TAG");
            hideKeyboard();
            etTheme.clearFocus();
            findViewById(R.id.tv_search_theme).setVisibility(View.INVISIBLE);
            etTheme.setHint(getString(R.string.setting_title_search) + " " + getString(R.string.setting_title_theme));
            hidePlaceholder = true;
        } else {
            ((TextView) findViewById(R.id.tv_search_theme)).setText(getString(R.string.setting_title_search) + " " + getString(R.string.setting_title_theme));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                findViewById(R.id.search_bar).setTransitionName("search_bar");
                findViewById(R.id.im_search).setTransitionName("search_icon");
                findViewById(R.id.tv_search_theme).setTransitionName("text");
            }
            tag = null;
            hidePlaceholder = false;
        }

        clear.setVisibility(View.VISIBLE);
        RequestServiceImpl.get().loadTags(this, (list, appNames) -> {
            // Sorts the callback's list in place; the same sorted list then feeds the swatches,
            // the dropdown and the search-action check.
            Collections.sort(list);
            if (list.size() > 0) {
                addColors(list);
            }

            if (tag == null) {
                if (list.size() > 0) {
                    toggleFilter(true);
                }

                etTheme.setFocusableInTouchMode(true);
                etTheme.requestFocus();
                showKeyboard();

                etTheme.performClick();

                clear.setImageResource(R.drawable.ic_mic_search);
            } else {
                // The false argument sets the text without filtering, so no dropdown pops up over
                // the results updateTag loads.
                etTheme.setText(tag, false);
                updateTag(tag);
                toggleFilter(false);

                clear.setImageResource(R.drawable.ic_close_dialog);
                clear.setVisibility(View.VISIBLE);
            }

            // Tags come first in sorted order and are flagged isTag. App names follow,
            // de-duplicated through a HashSet, so their order is not fixed.
            List<SearchItem> allItems = new ArrayList<>();
            for (String t : list) {
                allItems.add(new SearchItem(t, true));
            }

            for (String t : new HashSet<String>(appNames)) {
                allItems.add(new SearchItem(t));
            }

            SearchListAdapter adapter = new SearchListAdapter(SearchThemeActivity.this, allItems);
            etTheme.setAdapter(adapter);
            // This listener and the click listener below route the same way: a tag entry loads
            // that tag's themes and any other entry searches by name.
            etTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    SearchItem item = adapter.getItem(i);
                    if (item.isTag) {
                        updateTag(item.name);
                    } else {
                        updateTagApp(item.name);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            etTheme.setOnItemClickListener((parent, view, position, id) -> {
                SearchItem item = adapter.getItem(position);
                if (item.isTag) {
                    updateTag(item.name);
                } else {
                    updateTagApp(item.name);
                }
            });

            clear.setOnClickListener((v) -> {
                // One button, two roles: with empty or whitespace-only text it starts voice
                // search, otherwise it clears the text, and the watcher then turns its icon back
                // into the mic.
                if (etTheme.getText().toString().trim().isEmpty()) {
                    startVoiceSearch();
                } else {
                    etTheme.setText("");
                }
            });

            etTheme.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Example: with hidePlaceholder false, the first typed character hides the
                    // label, sets the hint and sets the flag; later edits only swap the button
                    // icon.
                    final int length = s.length();
                    if (!hidePlaceholder && length > 0) {
                        hidePlaceholder = true;
                        findViewById(R.id.tv_search_theme).setVisibility(View.INVISIBLE);
                        etTheme.setHint(getString(R.string.setting_title_search) + " " + getString(R.string.setting_title_theme));
                    }

                    clear.setImageResource(length > 0 ? R.drawable.ic_close_dialog : R.drawable.ic_mic_search);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Toggles the panel: if emptyState is visible the click hides it, otherwise it shows
            // it.
            findViewById(R.id.ib_filter).setOnClickListener((v) -> toggleFilter(emptyState.getVisibility() != View.VISIBLE));

            // Returning true consumes the search action; false lets the default IME handling go
            // on.
            etTheme.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = v.getText().toString();

                    // A tag typed in any case is searched; updateTag receives the typed text.
                    // Other text just hides the keyboard and returns false.
                    for (String val : list) {
                        if (val.equalsIgnoreCase(text)) {
                            updateTag(text);
                            return true;
                        }
                    }

                    hideKeyboard();
                }
                return false;
            });
        });
    }

    /**
     * Adds a swatch only for each colorMap key that appears in tags with the exact same case, so
     * "blue" gets none. HashMap iteration decides the swatch order.
     */
    private void addColors(List<String> tags) {
        Map<String, Integer> colorMap = new HashMap<String, Integer>() {{
            put("WHITE", Color.WHITE);
            put("BLUE", Color.BLUE);
            put("RED", Color.RED);
            put("BROWN", 0xFF654321);
            put("BLACK", Color.BLACK);
            put("PINK", 0xFFFFC0CB);
            put("YELLOW", Color.YELLOW);
            put("GOLDEN", 0xFFFFD700);
            put("CYAN", Color.CYAN);
            put("PURPLE", 0xFF9400D3);
            put("GRAY", 0xFF787878);
            put("ORANGE", 0xFFFFA500);
            put("METAL", 0xFFC0C0C0);
            put("AQUA", Color.GREEN);
        }};
        colorLayout.removeAllViews();

        // Example at density 2.0: gap 16px, swatch 60px, padding 16 / 3 = 5px.
        final int gap = dip2px(this, 8);
        final int size = dip2px(this, 30);

        for (Map.Entry<String, Integer> color : colorMap.entrySet()) {
            final String name = color.getKey();
            if (tags.contains(name)) {
                ImageView colorView = new ImageView(this);
                int c = color.getValue();
                colorView.setImageResource(R.drawable.color_oval);
                colorView.setBackgroundResource(R.drawable.color_oval);
                // SRC_ATOP tints only the image; the same oval as an untinted background shows
                // around it through the padding.
                colorView.setColorFilter(c, PorterDuff.Mode.SRC_ATOP);
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(size, size);
                layoutParams.setMargins(gap, gap, gap, gap);

                final int padding = gap / 3;
                colorView.setPadding(padding, padding, padding, padding);
                colorLayout.addView(colorView, layoutParams);

                // A swatch click does the same as picking its name as a tag.
                colorView.setOnClickListener((v) -> {
                    etTheme.setText(name, false);
                    updateTag(name);
                    etTheme.clearFocus();
                });
            }
        }

        colorLayout.specifyLines(2);
        colorLayout.relayoutToCompressAndAlign();

        // A shuffled copy is used so the shared sorted list keeps its order for the dropdown and
        // search action.
        List<String> tagClone = new ArrayList<>(tags);
        Collections.shuffle(tagClone);

        for (String tag : tagClone) {
            addTag(tag);
        }

        mFlowLayout.specifyLines(4);
        mFlowLayout.relayoutToCompressAndAlign();
    }

    private void toggleFilter(boolean showFilter) {
        emptyState.setVisibility(showFilter ? View.VISIBLE : View.GONE);
    }

    /**
     * SHOW_FORCED toggles the soft keyboard on; any failure is ignored.
     */
    private void showKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {
        }
    }

    public void hideKeyboard() {
        try {
            // With nothing focused there is no window token, so the call does nothing.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    public void updateTag(String tagIn) {
        // The field is updated before the request starts, and the keyboard is hidden right after
        // the request is made, without waiting for the results.
        this.tag = tagIn;
        RequestServiceImpl.get().loadThemesOfTag(this, tag, (list) -> {
            // The results replace the filter panel and show the grid.
            toggleFilter(false);

            mRecyclerView.setVisibility(View.VISIBLE);
            recyclerAdapter.addItems(list);
            recyclerAdapter.notifyDataSetChanged();
            etTheme.clearFocus();
        });
        hideKeyboard();
    }

    /**
     * Leaves the tag field as it is. One match opens the detail screen with request code 36 and
     * leaves the grid unchanged; zero or several matches go to the grid.
     */
    public void updateTagApp(String appName) {
        RequestServiceImpl.get().searchThemeByName(this, appName, (list) -> {
            if (list.size() == 1) {
                startActivityForResult(
                        BaseThemeDetailActivity.getLaunchIntent(this).putExtra("THEME", list.get(0).toJSonString()), 36
                );
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                recyclerAdapter.addItems(list);
                recyclerAdapter.notifyDataSetChanged();

                toggleFilter(false);
                etTheme.clearFocus();
            }
        });
        hideKeyboard();
    }

    protected void setupRecyclerView() {
        // Two columns. The lookup gives single theme items one column each, and every other view
        // type both columns.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        recyclerAdapter = new ThemesAdapter(this);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = recyclerAdapter.getItemViewType(position);
                // view type 0 is a single theme item, every other type spans the full row
                if (viewType == BaseThemeAdapter.TYPE_ITEM) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });

        mRecyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * Builds a 30dp-high chip with 15dp side padding and 10dp side margins. Clicking it fills the
     * field without a dropdown, loads the tag's themes and moves focus to the grid.
     */
    private void addTag(final String tag) {
        final int height = dip2px(this, 30), padding = dip2px(this, 15);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        final int margin = dip2px(this, 10);
        layoutParams.setMargins(margin, 0, margin, 0);
        TextView tagView = new TextView(this);
        tagView.setPadding(padding, 0, padding, 0);
        tagView.setTextColor(Color.parseColor("#FF3030"));
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tagView.setText(tag);
        tagView.setGravity(Gravity.CENTER_VERTICAL);
        tagView.setLines(1);
        tagView.setBackgroundResource(ThemesCollectionActivity.isDark ? R.drawable.bg_tag_dark : R.drawable.bg_tag);

        mFlowLayout.addView(tagView, layoutParams);
        tagView.setOnClickListener((v) -> {
            etTheme.setText(tag, false);
            updateTag(tag);
            etTheme.clearFocus();
            mRecyclerView.requestFocus();
        });
    }

    /**
     * Adds 0.5 before truncating, so positive values round half up. Example: density 1.5, 15dp
     * gives 22.5 + 0.5 = 23px; density 2.0, 30dp gives 60px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
