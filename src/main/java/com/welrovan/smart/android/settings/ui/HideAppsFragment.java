/*
 * Lists launchable apps in a four-column grid with a checkbox each, so the user can tick apps to
 * hide or, in search mode, to leave out of search. The stored picks seed an in-memory set and taps
 * toggle it. The hide button writes the set back to AppSettings or SearchSettings before going
 * back, while cancel leaves the stored list untouched. The app list is built on the I/O thread and
 * handed to the adapter on the main thread, with the button bar hidden until then.
 */
package com.welrovan.smart.android.settings.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.LauncherModel;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.config.MyAppFilter;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.SearchSettings;
import com.welrovan.smart.android.theme.api.AppExecutors;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks apps by ticking them: the apps hidden from the launcher, or, for search, the apps left out
 * of search results. The picks are stored as flattened component names when the hide button is
 * pressed.
 */
public class HideAppsFragment extends BaseSettingFragment {
    /**
     * Argument key set by getInstance and read once in onCreateView.
     */
    private static final String ARG_FOR_SEARCH = "for_search";

    private final List<App> mApps = new ArrayList<>();
    /**
     * Flattened component names of the ticked apps. The set keeps insertion order and drops
     * duplicates. Stored names whose app is no longer listed stay in it and are saved again.
     */
    private final Set<String> mPicks = new LinkedHashSet<>();
    private AppAdapter mAdapter;
    private View mButtonBar;
    private boolean mForSearch;

    public static HideAppsFragment getInstance(boolean forSearch) {
        HideAppsFragment fragment = new HideAppsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FOR_SEARCH, forSearch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments fall back to hide mode.
        mForSearch = getArguments() != null && getArguments().getBoolean(ARG_FOR_SEARCH);
        View view = inflater.inflate(R.layout.fragment_hidden_apps, container, false);
        mButtonBar = view.findViewById(R.id.button_bar);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.app_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mAdapter = new AppAdapter(inflater);
        recyclerView.setAdapter(mAdapter);

        // Cancel goes back without saving, so ticks made here are lost.
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> getActivity().onBackPressed());
        Button btnHide = (Button) view.findViewById(R.id.btn_hide);
        if (mForSearch) btnHide.setText(R.string.btn_exclude);
        btnHide.setOnClickListener(v -> {
            // Saving runs before going back, so the list is written while the activity is still
            // available.
            save();
            getActivity().onBackPressed();
        });

        // Called last, after mButtonBar and mAdapter exist, because loadApps uses both.
        loadApps();
        return view;
    }

    private void save() {
        ArrayList<String> picks = new ArrayList<>(mPicks);
        if (mForSearch) {
            SearchSettings.get().excludeAppInSearch(getActivity(), picks);
        } else {
            AppSettings.get().setHiddenAppsList(picks);
        }
    }

    private void loadApps() {
        // Hidden until the grid is filled, so the user cannot save before seeing the apps.
        mButtonBar.setVisibility(View.INVISIBLE);
        mPicks.clear();
        // The picks are read synchronously before the background query, so the checkboxes are
        // right as soon as rows bind.
        mPicks.addAll(mForSearch ? SearchSettings.get().excludeAppInSearch() : AppSettings.get().getHiddenAppsList());
        final PackageManager pm = getActivity().getPackageManager();
        // The package manager query and the loading of labels and icons run on the I/O thread. The
        // results go back to the main thread before mApps or the adapter are touched.
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            final List<App> apps = new ArrayList<>();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            MyAppFilter filter = new MyAppFilter();
            for (ResolveInfo info : pm.queryIntentActivities(mainIntent, 0)) {
                // Each launcher activity becomes a ComponentName and is kept only if
                // MyAppFilter.shouldShowApp accepts it.
                ComponentName code = LauncherModel.getComponentNameFromResolveInfo(info);
                if (filter.shouldShowApp(code)) {
                    apps.add(new App(code, info.loadLabel(pm).toString(), info.loadIcon(pm)));
                }
            }
            final Collator collator = Collator.getInstance();
            // Collator gives a locale-aware order, and names are trimmed so leading spaces do not
            // push an app to the top.
            Collections.sort(apps, (o1, o2) -> collator.compare(o1.name.trim(), o2.name.trim()));
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                // The fragment may have been detached while the query ran; in that case the result
                // is dropped.
                if (getActivity() == null) return;
                mApps.clear();
                mApps.addAll(apps);
                mAdapter.notifyDataSetChanged();
                mButtonBar.setVisibility(View.VISIBLE);
            });
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null)
            getActivity().setTitle(mForSearch ? R.string.title_exclude_apps : R.string.setting_title_hide_apps);
    }

    private static class App {
        final ComponentName code;
        final String name;
        final Drawable icon;

        App(ComponentName code, String name, Drawable icon) {
            this.code = code;
            this.name = name;
            this.icon = icon;
        }
    }

    private class AppAdapter extends RecyclerView.Adapter<AppHolder> {
        private final LayoutInflater mInflater;

        AppAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppHolder(mInflater.inflate(R.layout.hide_appitem2, parent, false));
        }

        @Override
        public void onBindViewHolder(final AppHolder holder, int position) {
            final App app = mApps.get(position);
            // The flattened name is both the key in mPicks and the value that gets stored.
            final String key = app.code.flattenToString();
            holder.name.setText(app.name);
            holder.icon.setImageDrawable(app.icon);
            // Holders are recycled, so the checkbox is set from mPicks on every bind instead of
            // keeping the state of an earlier row.
            holder.select.setChecked(mPicks.contains(key));
            holder.itemView.setOnClickListener(v -> {
                // remove returns false when the key is absent, and only then is the key added: one
                // tap ticks, the next unticks.
                if (!mPicks.remove(key)) mPicks.add(key);
                holder.select.setChecked(mPicks.contains(key));
            });
        }

        @Override
        public int getItemCount() {
            return mApps.size();
        }
    }

    private static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final CheckBox select;

        AppHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.IVappIcon);
            name = (TextView) itemView.findViewById(R.id.TVappName);
            select = (CheckBox) itemView.findViewById(R.id.CBappSelect);
        }
    }
}
