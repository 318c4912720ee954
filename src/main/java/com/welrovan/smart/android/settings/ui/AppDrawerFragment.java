/*
 * Settings screen for the app drawer, inflated from fragment_app_drawer. onViewCreated reads
 * AppSettings once and binds three choice rows and two switch rows through BaseSettingFragment's
 * helpers, and each pick or toggle is written straight to AppSettings. onResume sets the activity
 * title each time the screen comes back to the front, for example when a screen stacked above it
 * is popped.
 */
package com.welrovan.smart.android.settings.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.AppSettings;

/**
 * App drawer grid, page transition, labels and whether the drawer reopens on its last page.
 */
public class AppDrawerFragment extends BaseSettingFragment {
    /**
     * gridItems(3, 6) offers Auto, 3, 4, 5, 6, and gridItems(4, 7) offers Auto, 4, 5, 6, 7.
     */
    private static final int MIN_COLUMNS = 3, MAX_COLUMNS = 6;
    private static final int MIN_ROWS = 4, MAX_ROWS = 7;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final AppSettings settings = AppSettings.get();

        // A stored 5 selects position 3 (5 - 3 + 1); picking position 0 stores -1 for Auto, and
        // position 4 stores 6.
        bindChoice(view, R.id.lin_drawer_columns, R.id.tv_drawer_columns, R.string.setting_title_columns,
                gridItems(MIN_COLUMNS, MAX_COLUMNS), gridIndex(settings.getDrawerColumnCount(), MIN_COLUMNS, MAX_COLUMNS),
                (dialog, which) -> settings.setDrawerColumnCount(gridCount(which, MIN_COLUMNS)));
        // A stored 7 selects position 4, while a stored 8 or -1 falls outside 4..7 and shows Auto.
        bindChoice(view, R.id.lin_drawer_rows, R.id.tv_drawer_rows, R.string.setting_title_rows,
                gridItems(MIN_ROWS, MAX_ROWS), gridIndex(settings.getDrawerRowCount(), MIN_ROWS, MAX_ROWS),
                (dialog, which) -> settings.setDrawerRowCount(gridCount(which, MIN_ROWS)));

        // Names and values are parallel arrays: the stored value is looked up among the values, an
        // unknown value selects the first entry, and a pick at index which stores effects[which].
        final String[] effects = getResources().getStringArray(R.array.transition_effect_values);
        bindChoice(view, R.id.lin_drawer_transition, R.id.tv_drawer_transition, R.string.setting_title_transition,
                getResources().getStringArray(R.array.transition_effect_names), indexOf(effects, settings.getPagerScreenTransition()),
                (dialog, which) -> settings.setPagerScreenTransition(effects[which]));

        bindSwitch(view, R.id.lin_drawer_label, R.id.sw_drawer_label, settings.isDrawerShowLabel(),
                (buttonView, isChecked) -> settings.setDrawerShowLabel(isChecked));
        bindSwitch(view, R.id.lin_drawer_remember, R.id.sw_drawer_remember, settings.getPagerRememberPosition(),
                (buttonView, isChecked) -> settings.setPagerRememberPosition(isChecked));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while the fragment is detached, when there is no activity to set a title on.
        if (getActivity() != null) getActivity().setTitle(R.string.setting_title_app_drawer);
    }
}
