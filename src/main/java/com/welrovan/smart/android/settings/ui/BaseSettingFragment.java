package com.welrovan.smart.android.settings.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welrovan.smart.android.R;

/**
 * Base of the settings screens, which SettingsActivity stacks over each other in its content
 * frame. Holds the row bindings the simple screens share.
 */
public abstract class BaseSettingFragment extends Fragment {

    /**
     * Shows the stored value in the row's switch and reports changes. A tap anywhere on the row
     * toggles the switch.
     */
    protected void bindSwitch(View root, int rowId, int switchId, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        final CompoundButton button = (CompoundButton) root.findViewById(switchId);
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
        root.findViewById(rowId).setOnClickListener(v -> button.toggle());
    }

    /**
     * Shows the picked item in the row's summary. A tap on the row opens a single-choice dialog;
     * a pick updates the summary and is passed to the listener.
     */
    protected void bindChoice(View root, int rowId, int summaryId, final int titleRes, final String[] items, int checked,
                              final DialogInterface.OnClickListener listener) {
        final TextView summary = (TextView) root.findViewById(summaryId);
        final int[] current = {checked};
        summary.setText(items[checked]);
        root.findViewById(rowId).setOnClickListener(v -> new AlertDialog.Builder(getActivity())
                .setTitle(titleRes)
                .setSingleChoiceItems(items, current[0], (dialog, which) -> {
                    current[0] = which;
                    summary.setText(items[which]);
                    listener.onClick(dialog, which);
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show());
    }

    /**
     * Grid sizes offered for a count setting: "Auto" (stored as -1), then from..to.
     */
    protected String[] gridItems(int from, int to) {
        String[] items = new String[to - from + 2];
        items[0] = getString(R.string.grid_size_auto);
        for (int i = from; i <= to; i++) items[i - from + 1] = Integer.toString(i);
        return items;
    }

    /**
     * Position of a stored count in gridItems(from, to); -1 and values out of range read as
     * "Auto".
     */
    protected static int gridIndex(int count, int from, int to) {
        return count < from || count > to ? 0 : count - from + 1;
    }

    /**
     * The count a gridItems position stands for.
     */
    protected static int gridCount(int index, int from) {
        return index == 0 ? -1 : from + index - 1;
    }

    protected static int indexOf(String[] values, String value) {
        for (int i = 0; i < values.length; i++) if (values[i].equals(value)) return i;
        return 0;
    }
}
