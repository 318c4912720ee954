/*
 * Builds the search settings screen: each row's tap goes to a multi-choice dialog, a confirmation
 * dialog, the hide-apps screen or a checkbox toggle. Every choice is saved straight into the
 * shared preferences held by SearchSettings. The engine and provider dialogs write a boolean per
 * entry under the key prefix + "enable-" + name, and getItems reads those same keys to pre-check
 * the dialogs. The two keyboard checkboxes save through SearchSettings setters and raise
 * Launcher.mShouldReloadSearch. setCheck needs the fragment's view, so it can only run once
 * onCreateView has returned.
 */
package com.welrovan.smart.android.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.search.provider.SearchProvider;
import com.welrovan.smart.android.search.utils.DataHandler;
import com.welrovan.smart.android.settings.SearchSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class  SearchFragment extends BaseSettingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final int REQUEST_VERIFY_LOCK = 18;
    /**
     * The dialog shows labels from R.array.search_engines but saves under the name at the same
     * index here, so the two must list engines in the same order.
     */
    public static List<String> searchEngines = Arrays.asList(new String[]{"CMM Search", "Bing", "DuckDuckGo", "Google", "Qwant", "StartPage", "Wikipedia", "Yahoo", "PlayStore"});

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null)
            getActivity().setTitle(R.string.setting_title_search);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.lin_search_search_name).setOnClickListener(this);
        view.findViewById(R.id.lin_search_search_provider).setOnClickListener(this);
        view.findViewById(R.id.lin_search_showhistory_excludeapps).setOnClickListener(this);
        view.findViewById(R.id.lin_search_showhistory_excludeapps_reset).setOnClickListener(this);
        view.findViewById(R.id.lin_search_showhistory_keyboard).setOnClickListener(this);
        view.findViewById(R.id.lin_search_showhistory_keyboardfix).setOnClickListener(this);

        // The listener is attached inside setCheck after the value is set, so loading the saved
        // state does not write it back or raise the reload flag.
        setCheck(R.id.cb_search_keyboard, SearchSettings.get().displayKeyboardOnStart());
        setCheck(R.id.cb_search_keyboardfix, SearchSettings.get().isEnabledKeyboardWorkaround());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.cb_search_keyboard) {
            SearchSettings.get().setDisplayKeyboardOnStart(isChecked);
        } else if (id == R.id.cb_search_keyboardfix) {
            SearchSettings.get().setIsEnabledKeyboardWorkaround(isChecked);
        } else {
            // Ids other than the two keyboard boxes return here, so the reload flag is only raised
            // when a keyboard setting actually changed.
            return;
        }
        Launcher.mShouldReloadSearch = true;
    }

    public void showFragment() {
        if (getActivity() != null) {
            HideAppsFragment hideApps = HideAppsFragment.getInstance(true);
            // The hide-apps screen is added on top rather than swapped in, and it goes on the back
            // stack, so Back pops it and shows this fragment again.
            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_settings, hideApps, "tag_hideapps").addToBackStack("tag_search").commit();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lin_search_showhistory_excludeapps) {
            showFragment();
        } else if (view.getId() == R.id.lin_search_showhistory_excludeapps_reset) {
            // Nothing is cleared until the user confirms; Cancel only closes the dialog.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.reset_excluded_apps_name)
                    .setMessage(R.string.reset_excluded_apps_warn)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Passing an empty list replaces the stored set of excluded apps.
                            SearchSettings.get().excludeAppInSearch(getActivity(), new ArrayList());
                        }
                    }).setNegativeButton(android.R.string.cancel, null).create().show();
        } else if (view.getId() == R.id.lin_search_search_name) {
            LinearLayout layout = (LinearLayout) view;
            showActionDialog(layout, R.array.search_engines, "search", searchEngines, getItems(searchEngines, false, "search"));
        } else if (view.getId() == R.id.lin_search_search_provider) {
            LinearLayout layout = (LinearLayout) view;
            showActionDialog(layout, R.array.search_providers, "", DataHandler.PROVIDER_NAMES, getItems(DataHandler.PROVIDER_NAMES, true, ""));
        } else if (view instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) view;
            if (layout.getChildCount() == 2) {
                View childView = layout.getChildAt(1);
                if (childView instanceof CheckBox) {
                    ((CheckBox) childView).toggle();
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The hide-apps screen opens only when this request code comes back with RESULT_OK; a
        // cancelled result does nothing.
        if (requestCode == REQUEST_VERIFY_LOCK && Activity.RESULT_OK == resultCode) {
            showFragment();
        }
    }

    /**
     * Returns one checked state per entry, in list order, to match the dialog's positions. With a
     * prefix, the default is whether SearchProvider._defaultsEnabled holds the name: prefix
     * "search" and "Bing" read "searchenable-Bing". With an empty prefix, every entry falls back
     * to isDefaultValue.
     */
    public boolean[] getItems(List<String> items, boolean isDefaultValue, String prefix) {
        boolean[] ret = new boolean[items.size()];
        SharedPreferences prefs = SearchSettings.get().getDefaultPreferences();
        int i = 0;
        for (String searchName : items) {
            ret[i++] = prefs.getBoolean(prefix + "enable-" + searchName, prefix.isEmpty() ? isDefaultValue : SearchProvider._defaultsEnabled.contains(searchName));
        }

        return ret;
    }

    public void setCheck(int id, boolean value) {
        CheckBox cb = (CheckBox) getView().findViewById(id);
        // The listener is detached for the set and then put back, so a programmatic change does
        // not trigger onCheckedChanged but later user taps do.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(value);
        cb.setOnCheckedChangeListener(this);
    }

    private void showActionDialog(LinearLayout layout, int actionsRes, final String prefix, final List<String> items, boolean[] checkItems) {
        // One editor is shared by every tap in the dialog, and each tap commits at once, so the OK
        // button only closes the dialog.
        final SharedPreferences.Editor prefs = SearchSettings.get().getDefaultPreferencesEditor();
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_gesture_action)
                .setMultiChoiceItems(actionsRes, checkItems, (dialog, which, isChecked) -> {
                    prefs.putBoolean(prefix + "enable-" + items.get(which), isChecked).commit();
                })
                .setNegativeButton(android.R.string.ok, null)
                .create()
                .show();

    }
}
