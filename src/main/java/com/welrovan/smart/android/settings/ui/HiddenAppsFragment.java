/*
 * Shows, in a four-column grid, the launcher apps whose component names are on the saved hidden
 * list, and lets the user start them, go on to add more apps, or open the lock screen for them.
 * Loading runs prepareData on the IO thread, which refills the apps list that the adapter holds by
 * reference. Then populateView, on the main thread, calls done, which ends the loading state and
 * fetches icons in the background. While loading, the adapter shows one full-width placeholder row
 * and the button bar is hidden.
 */
package com.welrovan.smart.android.settings.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.LauncherAppState;
import com.welrovan.smart.android.LauncherModel;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.Utilities;
import com.welrovan.smart.android.config.MyAppFilter;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.theme.api.AppExecutors;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fragment for showing hidden apps.
 */
public class HiddenAppsFragment extends BaseSettingFragment {

    private static final boolean DEBUG = true;

    public static String TAG_HIDDEN_APPS = "HiddenAppsFragment";
    private static final String TAG = "HiddenAppsFragment";
    private AppAdapter mAppsAdapter;
    /**
     * Same list instance as the adapter's mApps; prepareData clears and refills it, and the
     * adapter shows the new contents only after a notify.
     */
    private ArrayList<AppModel> apps = new ArrayList<>();

    private View btnBar;

    public static HiddenAppsFragment getInstance() {
        return new HiddenAppsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_lock, menu);
    }

    /**
     * Returns early when detached; before onCreateView has built the adapter, it only sets the
     * title.
     */
    public void reload() {
        if (getActivity() == null) return;
        getActivity().setTitle(R.string.setting_title_hidden);
        if (mAppsAdapter == null) return;
        mAppsAdapter.loading = true;
        mAppsAdapter.notifyDataSetChanged();
        loadApps();
    }

    /**
     * Puts the adapter in loading state and hides the buttons before the background work. Both are
     * undone on the main thread even if prepareData throws, because that error is caught first.
     */
    private void loadApps() {
        mAppsAdapter.loading = true;
        mAppsAdapter.notifyDataSetChanged();
        btnBar.setVisibility(View.INVISIBLE);

        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            try {
                prepareData(AppSettings.get().getHiddenAppsList());
            } catch (Throwable e) {
                e.printStackTrace();
            }

            AppExecutors.INSTANCE.executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    populateView();
                    btnBar.setVisibility(View.VISIBLE);
                }
            });
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Replaces this fragment with LockHiddenFragment on the back stack, so back returns here.
        if (item.getItemId() == R.id.lock) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_settings, new LockHiddenFragment(), "tag_hiddenlock")
                    .remove(this)
                    .addToBackStack("tag_hiddenapps")
                    .commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hidden_apps, container, false);
        btnBar = view.findViewById(R.id.button_bar);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.app_grid);
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        mAppsAdapter = new AppAdapter(this, apps);
        // App cells take one of the four spans; the loading and empty rows take all four so they
        // fill the width.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mAppsAdapter.getItemViewType(position) == 1) {
                    return 1;
                }
                return 4;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mAppsAdapter);
        getActivity().setTitle(R.string.setting_title_hidden);

        view.findViewById(R.id.btn_cancel).setOnClickListener(view1 -> getActivity().onBackPressed());

        Button btnAdd = (Button) view.findViewById(R.id.btn_hide);
        btnAdd.setText(R.string.btn_add_apps);
        // HideAppsFragment is added on top without removing this fragment, under the same
        // back-stack name used by the empty-row click.
        btnAdd.setOnClickListener(view1 -> getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.content_settings, HideAppsFragment.getInstance(false), "tag_hideapps")
                .addToBackStack("tag_hiddenapps")
                .commit());

        // The first load starts as soon as the view exists, before onResume.
        loadApps();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.setting_title_hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        getActivity().setTitle(R.string.setting_title_hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Component and display label of one listed app; the component gives the icon lookup key and
     * the launch target.
     */
    static class AppModel {

        private ComponentName code;
        private CharSequence name;

        AppModel(ComponentName code, CharSequence name) {
            this.code = code;
            this.name = name;
        }

        public ComponentName getCode() {
            return code;
        }

        public CharSequence getName() {
            return name;
        }
    }

    /**
     * Sorts by trimmed label with the default-locale Collator, then by component, so two apps both
     * labelled Mail keep a fixed order.
     */
    private static Comparator<AppModel> getAppNameComparator() {
        final Collator collator = Collator.getInstance();
        return (o1, o2) -> {
            int compareValue = collator.compare(o1.name.toString().trim(), o2.name.toString().trim());
            if (compareValue == 0) {
                return o1.code.compareTo(o2.code);
            } else return compareValue;
        };
    }

    /**
     * Keeps an activity only if it handles MAIN with LAUNCHER, passes MyAppFilter, and its
     * flattened component name, in package/class form, appears in picks. picks.contains is a
     * linear scan for each app. The result is sorted in place before the main thread sees it.
     */
    private void prepareData(List<String> picks) {
        PackageManager pm = LauncherAppState.getInstance().getContext().getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        apps.clear();
        MyAppFilter filter = new MyAppFilter();
        List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo info : list) {
            ComponentName code = LauncherModel.getComponentNameFromResolveInfo(info);
            if (filter.shouldShowApp(code)) {
                if (picks.contains(code.flattenToString())) {
                    apps.add(new AppModel(code, info.loadLabel(pm).toString()));
                }
            }
        }
        Collections.sort(apps, getAppNameComparator());
    }

    private void populateView() {
        // The background load can finish after the fragment is detached; in that case the adapter
        // is left in its loading state.
        if (getActivity() == null) return;
        mAppsAdapter.done();
    }


    private static class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {

        private final List<AppModel> mApps;
        private final PackageManager mPackageManager;
        /**
         * Icons keyed by flattened component name; a concurrent map because the IO thread writes
         * while onBindViewHolder reads on the main thread.
         */
        private final ConcurrentHashMap<String, Drawable> mIcons = new ConcurrentHashMap<>();
        /**
         * Shown for any app whose icon is not loaded yet or failed to load.
         */
        private final Drawable mDefaultImg;
        private final LayoutInflater inflater;
        private final FragmentActivity activity;
        /**
         * While true, the adapter shows a single loading row whatever mApps holds.
         */
        boolean loading = true;

        private AppAdapter(HiddenAppsFragment fragment, List<AppModel> apps) {
            mApps = apps;
            activity = fragment.getActivity();
            inflater = LayoutInflater.from(fragment.getActivity());
            mPackageManager = fragment.getActivity().getPackageManager();
            mDefaultImg = fragment.getResources().getDrawable(android.R.mipmap.sym_def_app_icon);
        }


        // Show the icons after all data loaded.
        public void done() {
            // Clearing first makes every listed app fetch its icon again on each load.
            mIcons.clear();
            loading = false;

            if (mApps.size() > 0) {
                AppExecutors.INSTANCE.executeOnIoThread(() -> {
                    // Each icon found triggers a full refresh on the main thread; lookups that
                    // throw are skipped, and that app keeps the default icon. getApplicationIcon
                    // is used only when the activity icon is null.
                    for (final AppModel appInfo : mApps) {
                        try {
                            if (mIcons.containsKey(appInfo.code.flattenToString()))
                                continue;
                            Drawable img = mPackageManager.getActivityIcon(appInfo.code);
                            if (img == null)
                                img = mPackageManager.getApplicationIcon(appInfo.code.getPackageName());

                            mIcons.put(appInfo.code.flattenToString(), img);
                            AppExecutors.INSTANCE.executeOnMainThread(() -> notifyDataSetChanged());
                        } catch (Exception ignored) {
                        }
                    }
                });
            }

            // Refreshes right away so the list appears with default icons while the real icons
            // load.
            notifyDataSetChanged();
        }

        // Loading task
        private class LoadIconsTask extends AsyncTask<AppModel, Void, Void> {
            @Override
            protected Void doInBackground(AppModel... params) {
                // Same lookup as in done, with publishProgress driving the refresh on the main
                // thread after each icon.
                for (AppModel appInfo : params) {
                    try {
                        if (mIcons.containsKey(appInfo.code.flattenToString()))
                            continue;
                        Drawable img = mPackageManager.getActivityIcon(appInfo.code);
                        if (img == null)
                            img = mPackageManager.getApplicationIcon(appInfo.code.getPackageName());
                        mIcons.put(appInfo.code.flattenToString(), img);
                        publishProgress();
                    } catch (Exception ignored) {
                    }
                }


                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Example: loading with five apps gives type 3; not loading with zero apps gives 2.
            if (loading) return 3;//loading
            if (mApps.size() > 0)
                return 1;//app
            else return 2;//empty
        }

        @Override
        public int getItemCount() {
            // One placeholder row while loading or when empty, matching type 3 or 2 at position 0.
            if (mApps.size() == 0 || loading) return 1;
            return mApps.size();//app
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Loading rows bind nothing.
            if (holder instanceof AppHolder) {
                AppHolder appHolder = (AppHolder) holder;
                AppModel appInfo = mApps.get(position);
                appHolder.apkName.setText(appInfo.getName());
                Drawable img = mIcons.get(appInfo.getCode().flattenToString());
                appHolder.apkIcon.setImageDrawable(img == null ? mDefaultImg : img);

                appHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        launchIntent.setComponent(appInfo.code);
                        Utilities.startActivitySafely(activity, launchIntent);
                    }
                });
            } else if (holder.getItemViewType() == 2) {

                holder.itemView.setOnClickListener(v -> activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_settings, HideAppsFragment.getInstance(false), "tag_hideapps")
                    .addToBackStack("tag_hiddenapps")
                    .commit());

            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 2, and any type other than 1 or 3, gets the empty layout.
            if (viewType == 1)
                return new AppHolder(inflater.inflate(R.layout.hide_appitem2, parent, false));
            else if (viewType == 3)
                return new ViewHolder(inflater.inflate(R.layout.hide_appitem_loading, parent, false));
            return new ViewHolder(inflater.inflate(R.layout.hide_appitem_empty, parent, false));
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        static class AppHolder extends ViewHolder {
            private TextView apkName;
            private ImageView apkIcon;

            AppHolder(View itemView) {
                super(itemView);
                apkIcon = (ImageView) itemView.findViewById(R.id.IVappIcon);
                apkName = (TextView) itemView.findViewById(R.id.TVappName);
                // The selection box is made INVISIBLE, which keeps its space, since this list only
                // launches apps.
                itemView.findViewById(R.id.CBappSelect).setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Does the same work as loadApps through AsyncTask: onPreExecute shows loading, doInBackground
     * fills apps, and onPostExecute shows the result. The private constructor means only code
     * inside HiddenAppsFragment can create one.
     */
    public class AsyncWorkerList extends AsyncTask<String, Integer, String> {
        private AsyncWorkerList() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mAppsAdapter.loading = true;
            mAppsAdapter.notifyDataSetChanged();
            btnBar.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                prepareData(AppSettings.get().getHiddenAppsList());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            populateView();
            btnBar.setVisibility(View.VISIBLE);
        }
    }
}
