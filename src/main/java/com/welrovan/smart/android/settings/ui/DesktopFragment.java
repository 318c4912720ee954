/*
 * Binds the desktop settings screen to AppSettings. It has three single-choice rows (columns,
 * rows, page transition) and seven switches. Each one shows its stored value and writes the new
 * value back through an AppSettings setter as soon as the user picks or toggles. The rows and
 * switches are wired by helpers inherited from BaseSettingFragment, which are given the row, the
 * value view, the current state and a listener.
 */
package com.welrovan.smart.android.settings.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.AppSettings;

/**
 * Home screen grid, page transition and what the home screen shows.
 */
public class DesktopFragment extends BaseSettingFragment {
    /**
     * Column and row bounds. The same minimum goes to gridItems, gridIndex and gridCount, so the
     * list shown, the selected index and the stored count share one range.
     */
    private static final int MIN_COLUMNS = 3, MAX_COLUMNS = 6;
    private static final int MIN_ROWS = 4, MAX_ROWS = 7;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_desktop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final AppSettings settings = AppSettings.get();

        // which is the position picked in the dialog; gridCount turns it back into a count using
        // the same minimum that built the list.
        bindChoice(view, R.id.lin_desktop_columns, R.id.tv_desktop_columns, R.string.setting_title_columns,
                gridItems(MIN_COLUMNS, MAX_COLUMNS), gridIndex(settings.getDesktopColumnCount(), MIN_COLUMNS, MAX_COLUMNS),
                (dialog, which) -> settings.setDesktopColumnCount(gridCount(which, MIN_COLUMNS)));
        bindChoice(view, R.id.lin_desktop_rows, R.id.tv_desktop_rows, R.string.setting_title_rows,
                gridItems(MIN_ROWS, MAX_ROWS), gridIndex(settings.getDesktopRowCount(), MIN_ROWS, MAX_ROWS),
                (dialog, which) -> settings.setDesktopRowCount(gridCount(which, MIN_ROWS)));

        // Names and values are read as parallel arrays: the picked position indexes both the name
        // shown and the value stored, so the two arrays must keep the same order and length.
        final String[] effects = getResources().getStringArray(R.array.transition_effect_values);
        bindChoice(view, R.id.lin_desktop_transition, R.id.tv_desktop_transition, R.string.setting_title_transition,
                getResources().getStringArray(R.array.transition_effect_names), indexOf(effects, settings.getDesktopEffect()),
                (dialog, which) -> settings.setDesktopEffect(effects[which]));

        // Each switch writes its new state at once; nothing waits for a confirm step.
        bindSwitch(view, R.id.lin_desktop_label, R.id.sw_desktop_label, settings.isDesktopShowLabel(),
                (buttonView, isChecked) -> settings.setDesktopShowLabel(isChecked));
        bindSwitch(view, R.id.lin_desktop_weather, R.id.sw_desktop_weather, settings.isDesktopWeatherInfo(),
                (buttonView, isChecked) -> settings.setDesktopWeatherInfo(isChecked));
        bindSwitch(view, R.id.lin_desktop_widget, R.id.sw_desktop_widget, settings.isDesktopWidgetInfo(),
                (buttonView, isChecked) -> settings.setDesktopWidgetInfo(isChecked));
        bindSwitch(view, R.id.lin_desktop_booster, R.id.sw_desktop_booster, settings.canAddBooster(),
                (buttonView, isChecked) -> settings.setDesktopBooster(isChecked));
        bindSwitch(view, R.id.lin_desktop_search_bar, R.id.sw_desktop_search_bar, settings.getSearchBarEnable(),
                (buttonView, isChecked) -> settings.setSeachBarEnabled(isChecked));
        bindSwitch(view, R.id.lin_desktop_left_page, R.id.sw_desktop_left_page, settings.isShowLeftPage(),
                (buttonView, isChecked) -> settings.setShowLeftPage(isChecked));
        bindSwitch(view, R.id.lin_desktop_lock, R.id.sw_desktop_lock, settings.isDesktopLocked(),
                (buttonView, isChecked) -> settings.setLockDesktop(isChecked));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so coming back from another settings screen restores
        // it; the null check covers a fragment that is no longer attached.
        if (getActivity() != null) getActivity().setTitle(R.string.setting_title_desktop);
    }
}
